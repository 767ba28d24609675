/*
 * Carries one line of an order read back from the server. The class only stores values, so
 * quantities, prices and discount are never recomputed from one another here. A line may hold lot
 * detail through lotList, with each entry an InventoryLots.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * One line of a server order. A comment line (comment true) carries only its descriptions.
 * discount is a percent. The pc fields give the price in the pricing unit when it differs from uom.
 */
public class InquiryDetail {
	
	/**
	 * Test this first: on a comment line the numeric fields sit at their 0.0 defaults unless
	 * something sets them.
	 */
	private boolean comment = false;
	private String itemNumber = "";
	private String description1 = "";
	private String description2 = "";
	private String uom = "";
	private String pcUOM = "";
	/**
	 * Held as a percent number, so 10.0 means ten percent and 0.10 would mean a tenth of one
	 * percent.
	 */
	private double discount = 0.0;
	private double linePrice = 0.0;
	private double price = 0.0;
	private double extPrice = 0.0;
	private double pricePcUOM = 0.0;
	private double qtyOrd = 0.0;
	private double qtyShip = 0.0;
	private double qtyBo = 0.0;
	private double totalCatchWeight = 0.0;
	/**
	 * Unlike most fields this has no initializer, so getLotList returns null until setLotList is
	 * called; check for null before iterating.
	 */
	private ArrayList<InventoryLots> lotList;
	
	public InquiryDetail() {
		
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getDescription1() {
		return description1;
	}

	public String getDescription2() {
		return description2;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getPcUOM() {
		return pcUOM;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getLinePrice() {
		return linePrice;
	}

	public void setLinePrice(double linePrice) {
		this.linePrice = linePrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getExtPrice() {
		return extPrice;
	}

	public void setExtPrice(double extPrice) {
		this.extPrice = extPrice;
	}

	public double getPricePcUOM() {
		return pricePcUOM;
	}

	public double getQtyShip() {
		return qtyShip;
	}

	public double getQtyBo() {
		return qtyBo;
	}

	public double getTotalCatchWeight() {
		return totalCatchWeight;
	}

	public ArrayList<InventoryLots> getLotList() {
		return lotList;
	}

	public void setLotList(ArrayList<InventoryLots> lotList) {
		this.lotList = lotList;
	}
}
