/*
 * Holds the full description of one item as a plain bean. Text fields start as "", the two
 * sub-class codes as "0000", the numbers as zero and both lists as new empty lists, so a fresh
 * object returns no null until a setter stores one. Each getter returns the stored value as it is,
 * and each setter replaces it with no check or conversion. The message and unit-of-measure lists
 * are handed out and taken in by reference, so whoever holds a list shares it with this object.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * Full description of one item (productDetail of GetProductDetail, or ProductDb offline).
 * subClass and subSubClass are "0000" when the item has none. taxable, lotControlled and
 * serialized are shown as text.
 */
public class ProductDetail {
	
	private String company = "";
	private String itemNumber = "";
	private String desc1 = "";
	private String desc2 = "";
	private String desc3 = "";
	private String status = "";
	private String manufacturer = "";
	private String manufacturerName = "";
	private String manufacturerStockNo = "";
	private String division = "";
	private String divisionName = "";
	private String itemClass = "";
	private String itemClassName = "";
	/**
	 * The default is "0000", not "", so an object that is never given a sub-class already holds
	 * the no-sub-class code. Code that builds one by hand should keep to that rather than storing
	 * "".
	 */
	private String subClass = "0000";
	private String subClassName = "";
	private String subSubClass = "0000";
	private String subSubClassName = "";
	private String upc = "";
	private String ean = "";
	/**
	 * Kept as text with "" as the default, so callers compare strings rather than test a boolean.
	 */
	private String taxable = "";
	private String lotControlled = "";
	private String serialized = "";
	/**
	 * Whole pack counts that start at 0. Nothing here ties them to each other or to the factors in
	 * uomList.
	 */
	private int innerPack = 0;
	private int masterPack = 0;
	/**
	 * The dimensions are plain doubles with no unit stored alongside them. Each stays 0.0 until
	 * its setter runs.
	 */
	private double weight = 0.0;
	private double height = 0.0;
	private double width = 0.0;
	private double length = 0.0;
	/**
	 * Each instance creates its own list, so two objects share messages only if setMessageList is
	 * given the same list.
	 */
	private ArrayList<String> messageList = new ArrayList<String>();
	/**
	 * Holds ProductUOM entries, each carrying its own factor. The list's order is whatever order
	 * the entries were added or set in.
	 */
	private ArrayList<ProductUOM> uomList = new ArrayList<ProductUOM>();
	
	public ProductDetail() {
		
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public String getManufacturerStockNo() {
		return manufacturerStockNo;
	}

	public void setManufacturerStockNo(String manufacturerStockNo) {
		this.manufacturerStockNo = manufacturerStockNo;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String getDivisionName() {
		return divisionName;
	}

	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}

	public String getItemClass() {
		return itemClass;
	}

	public void setItemClass(String itemClass) {
		this.itemClass = itemClass;
	}

	public String getItemClassName() {
		return itemClassName;
	}

	public void setItemClassName(String itemClassName) {
		this.itemClassName = itemClassName;
	}

	public String getSubClass() {
		return subClass;
	}

	public void setSubClass(String subClass) {
		this.subClass = subClass;
	}

	public String getSubClassName() {
		return subClassName;
	}

	public void setSubClassName(String subClassName) {
		this.subClassName = subClassName;
	}

	public String getSubSubClass() {
		return subSubClass;
	}

	public void setSubSubClass(String subSubClass) {
		this.subSubClass = subSubClass;
	}

	public String getSubSubClassName() {
		return subSubClassName;
	}

	public void setSubSubClassName(String subSubClassName) {
		this.subSubClassName = subSubClassName;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public String getTaxable() {
		return taxable;
	}

	public void setTaxable(String taxable) {
		this.taxable = taxable;
	}

	public String getLotControlled() {
		return lotControlled;
	}

	public void setLotControlled(String lotControlled) {
		this.lotControlled = lotControlled;
	}

	public String getSerialized() {
		return serialized;
	}

	public void setSerialized(String serialized) {
		this.serialized = serialized;
	}

	public int getInnerPack() {
		return innerPack;
	}

	public void setInnerPack(int innerPack) {
		this.innerPack = innerPack;
	}

	public int getMasterPack() {
		return masterPack;
	}

	public void setMasterPack(int masterPack) {
		this.masterPack = masterPack;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	/**
	 * Returns the object's own list, not a copy, so adding to or clearing the result changes this
	 * ProductDetail.
	 */
	public ArrayList<String> getMessageList() {
		return messageList;
	}

	/**
	 * Stores the given reference as it is. Passing null makes later getMessageList calls return
	 * null instead of an empty list.
	 */
	public void setMessageList(ArrayList<String> messageList) {
		this.messageList = messageList;
	}

	/**
	 * Returns the object's own list, not a copy, so changes made through the result show up here.
	 */
	public ArrayList<ProductUOM> getUomList() {
		return uomList;
	}

	/**
	 * Replaces the list reference. Null is stored as it is.
	 */
	public void setUomList(ArrayList<ProductUOM> uomList) {
		this.uomList = uomList;
	}
}
