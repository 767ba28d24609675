/*
 * Describes one storage bin: location attributes as strings, an availability flag and three
 * quantities. Strings default to empty and quantities to 0.0. Nothing here ties onHand, committed
 * and available together, so a caller that sets one must keep the others consistent.
 */
package com.talrorel.mobilepos.Object;

public class BinInfo {
	
	private String bin = "";
	private String area = "";
	private String binZone = "";
	private String level = "";
	private String type = "";
	private String path = "";
	/**
	 * The availability flag is stored on its own; setting it does not change the available
	 * quantity, and setting the quantity does not change the flag.
	 */
	private Boolean availability = false;
	/**
	 * Quantities are Double wrappers, so a setter may store null, and unboxing that value then
	 * throws.
	 */
	private Double onHand = 0.0;
	private Double committed = 0.0;
	private Double available = 0.0;
	
	public BinInfo() {
	
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getBinZone() {
		return binZone;
	}

	public void setBinZone(String binZone) {
		this.binZone = binZone;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Boolean getAvailability() {
		return availability;
	}

	public void setAvailability(Boolean availability) {
		this.availability = availability;
	}

	public Double getOnHand() {
		return onHand;
	}

	public void setOnHand(Double onHand) {
		this.onHand = onHand;
	}

	public Double getCommitted() {
		return committed;
	}

	public void setCommitted(Double committed) {
		this.committed = committed;
	}

	public Double getAvailable() {
		return available;
	}

	public void setAvailable(Double available) {
		this.available = available;
	}
}
