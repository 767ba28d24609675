/*
 * Holds one past sale line as a plain bean. Text fields start as "" and amounts as 0.0, and each
 * setter stores its value with no check. Nothing in the class computes one field from another.
 */
package com.talrorel.mobilepos.Object;

/**
 * One past sale of an item to an account (salesDetailList), shown as purchase history.
 */
public class SalesDetailInfo {
	
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String itemNumber = "";
	private String desc1 = "";
	private String uom = "";
	private String orderNo = "";
	private String invoiceNo = "";
	/**
	 * Stored as text, with no date format checked or enforced here.
	 */
	private String invoiceDate = "";
	private double quantity = 0.0;
	private double price = 0.0;
	/**
	 * Stored as given, not derived. With quantity 3 and price 2.50, extPrice reads 7.50 only if
	 * setExtPrice was called with 7.50; otherwise it stays at whatever was last set, 0.0 by
	 * default.
	 */
	private double extPrice = 0.0;
	
	public SalesDetailInfo() {
		
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getShipto() {
		return shipto;
	}

	public void setShipto(String shipto) {
		this.shipto = shipto;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(String invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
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
}
