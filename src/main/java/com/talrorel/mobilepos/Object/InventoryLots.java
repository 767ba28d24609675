/*
 * Plain record of one lot. The quantities are doubles defaulting to 0.0, and only description and
 * expDate can be changed through setters.
 */
package com.talrorel.mobilepos.Object;

/**
 * One lot of an item: lot number, description, expiry date (yyyyMMdd) and quantities.
 */
public class InventoryLots {
	
	private String lot = "";
	private String description = "";
	/**
	 * Kept as text, so sorting lots by expiry through string comparison gives date order only
	 * while every value has all eight digits.
	 */
	private String expDate = "";
	private double availQty = 0.0;
	private double committedQty = 0.0;
	
	public InventoryLots() {
		
	}

	public String getLot() {
		return lot;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public double getAvailQty() {
		return availQty;
	}

	public double getCommittedQty() {
		return committedQty;
	}

}
