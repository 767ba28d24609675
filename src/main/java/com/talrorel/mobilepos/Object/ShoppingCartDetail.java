package com.talrorel.mobilepos.Object;

/**
 * One line of a cart held by the server (orderDetailList of an open cart or of CartReprice).
 * Names and types follow OrderDetail, so a line converts field by field.
 */
public class ShoppingCartDetail {
	
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String location = "";
	private String itemNumber = "";
	private String customerItemNo = "";
	private String desc1 = "";
	private String desc2 = "";
	private String desc3 = "";
	private String uom = "";
	private String docid = "";
	private String status = "";
	private String priceCode = "";
	private String priceSource = "";
	private Double quantity = 0.0;
	private Double shipQuantity = 0.0;
	private Double boQuantity = 0.0;
	private Double availability = 0.0;
	private double price = 0.0;
	private double overridePrice = 0.0;
	private double linePrice = 0.0;
	private double lineDiscount = 0.0;
	private boolean overridePriceFlag = false;
	private int lineNo = 0;
	
	public ShoppingCartDetail() {
		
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getCustomerItemNo() {
		return customerItemNo;
	}

	public void setCustomerItemNo(String customerItemNo) {
		this.customerItemNo = customerItemNo;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getDesc3() {
		return desc3;
	}

	public void setDesc3(String desc3) {
		this.desc3 = desc3;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}

	public String getPriceSource() {
		return priceSource;
	}

	public void setPriceSource(String priceSource) {
		this.priceSource = priceSource;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getShipQuantity() {
		return shipQuantity;
	}

	public void setShipQuantity(Double shipQuantity) {
		this.shipQuantity = shipQuantity;
	}

	public Double getBoQuantity() {
		return boQuantity;
	}

	public void setBoQuantity(Double boQuantity) {
		this.boQuantity = boQuantity;
	}

	public Double getAvailability() {
		return availability;
	}

	public void setAvailability(Double availability) {
		this.availability = availability;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOverridePrice() {
		return overridePrice;
	}

	public void setOverridePrice(double overridePrice) {
		this.overridePrice = overridePrice;
	}

	public double getLinePrice() {
		return linePrice;
	}

	public void setLinePrice(double linePrice) {
		this.linePrice = linePrice;
	}

	public double getLineDiscount() {
		return lineDiscount;
	}

	public void setLineDiscount(double lineDiscount) {
		this.lineDiscount = lineDiscount;
	}

	public boolean getOverridePriceFlag() {
		return overridePriceFlag;
	}

	public void setOverridePriceFlag(boolean overridePriceFlag) {
		this.overridePriceFlag = overridePriceFlag;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}
}
