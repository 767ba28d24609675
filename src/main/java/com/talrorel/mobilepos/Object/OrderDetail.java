/*
 * One class serves three uses, so in any given use many fields stay at their defaults. For
 * example, a search hit may carry availability and uomList while docid is empty, and a synced line
 * gains lineNo and syncId. The class only stores values: price, overridePrice, linePrice and
 * lineDiscount are never reconciled here, and overridePriceFlag is kept apart from overridePrice,
 * so setting one does not set the other.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * One item line: a product search hit, a cart line or a line of a submitted order. docid is ""
 * for an item not in the cart; status "D" marks a line removed but not yet synced. quantity is
 * the ordered quantity, split into shipQuantity and boQuantity (back order). errorMessage is null
 * unless pricing rejected the line. lineNo and syncId come back from the server when the line syncs.
 */
public class OrderDetail {
	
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
	/**
	 * Test with isEmpty or equals: "" means the item is not in the cart, and any other value is
	 * whatever id was set.
	 */
	private String docid = "";
	private String cartId = "";
	/**
	 * A line marked "D" is still an OrderDetail in whatever list holds it, so code walking that
	 * list sees the line unless it tests this field.
	 */
	private String status = "";
	private String syncStatus = "";
	private String smallImage = "";
	private String generalComments = "";
	private String internalComments = "";
	private String department = "";
	private String divisionName = "";
	private String manufacturerName = "";
	private String priceCode = "";
	private String priceSource = "";
	/**
	 * Quantities are boxed Double while prices are primitive double. setQuantity(null) is
	 * accepted, and a later unboxing throws NullPointerException. Because == between two Double
	 * objects compares references, use equals or doubleValue.
	 */
	private Double quantity = 0.0;
	/**
	 * For example, quantity 10 might be split as shipQuantity 7 and boQuantity 3. Nothing here
	 * keeps the three in step, so a change to quantity must also update both parts.
	 */
	private Double shipQuantity = 0.0;
	private Double boQuantity = 0.0;
	/**
	 * Starts at 0.0 and is a separate field; this class never derives the ship and back-order
	 * split from it.
	 */
	private Double availability = 0.0;
	private double price = 0.0;
	private double cost = 0.0;
	/**
	 * Kept beside price rather than replacing it, so the original price stays readable after an
	 * override; overridePriceFlag separately records whether an override applies.
	 */
	private double overridePrice = 0.0;
	private double linePrice = 0.0;
	private double lineDiscount = 0.0;
	private boolean overridePriceFlag = false;
	/**
	 * Defaults to false and changes only through its setter. Nothing here clears it after pricing,
	 * so a caller that sets it true must also set it back.
	 */
	private boolean needSyncPrice = false;
	/**
	 * Starts at 0, the value every line holds until a server line number is set.
	 */
	private int lineNo = 0;
	private String syncId = "";
	/**
	 * Has no initializer, so it is null on every new line; test for null before calling getCode or
	 * getDescription.
	 */
	private ErrorMessage errorMessage;
	/**
	 * Created empty, so callers may add units directly; the getter returns this same list, not a
	 * copy.
	 */
	private ArrayList<ProductUOM> uomList = new ArrayList<ProductUOM>();
	
	public OrderDetail() {
		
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

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getGeneralComments() {
		return generalComments;
	}

	public void setGeneralComments(String generalComments) {
		this.generalComments = generalComments;
	}

	public String getInternalComments() {
		return internalComments;
	}

	public void setInternalComments(String internalComments) {
		this.internalComments = internalComments;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDivisionName() {
		return divisionName;
	}

	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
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

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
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

	public boolean isNeedSyncPrice() {
		return needSyncPrice;
	}

	public void setNeedSyncPrice(boolean needSyncPrice) {
		this.needSyncPrice = needSyncPrice;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public String getSyncId() {
		return syncId;
	}

	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ArrayList<ProductUOM> getUomList() {
		return uomList;
	}

	public void setUomList(ArrayList<ProductUOM> uomList) {
		this.uomList = uomList;
	}
}
