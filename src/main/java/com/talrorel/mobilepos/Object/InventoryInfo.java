/*
 * Describes the stock of one item at one location. The four quantities are independent boxed
 * values, and nothing here checks that available equals onHand minus committed. Bins and lots hang
 * off the record as lists that are created empty.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * Stock of one item at one location (inventoryList of GetProductDetail), with its bins and lots.
 */
public class InventoryInfo {
	
	private String company = "";
	private String itemNumber = "";
	private String location = "";
	private String locationName = "";
	private String uom = "";
	/**
	 * Boxed Double, so setOnHand(null) is accepted and a later unboxing to double throws
	 * NullPointerException. Compare values with equals or doubleValue, since == on two Double
	 * objects compares references.
	 */
	private Double onHand = 0.0;
	private Double committed = 0.0;
	private Double available = 0.0;
	private Double onOrder = 0.0;
	private ArrayList<BinInfo> binList = new ArrayList<BinInfo>();
	/**
	 * Created empty, so getLotList is never null unless setLotList(null) is called; the getter
	 * returns this same list, and adding to it changes the record.
	 */
	private ArrayList<InventoryLots> lotList = new ArrayList<InventoryLots>();
	
	public InventoryInfo() {
		
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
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

	public Double getOnOrder() {
		return onOrder;
	}

	public ArrayList<InventoryLots> getLotList() {
		return lotList;
	}

	public void setLotList(ArrayList<InventoryLots> lotList) {
		this.lotList = lotList;
	}
}
