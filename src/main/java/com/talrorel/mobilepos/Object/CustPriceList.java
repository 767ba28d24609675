/*
 * Holds one customer price row for a specific item and uom, together with company, prcmatrix,
 * prcgroup, customer, date range, location, sqty, price, priceclass, crcd, and discount and markup
 * settings. Every field defaults to an empty string or zero, and setters store input with no
 * check.
 */
package com.talrorel.mobilepos.Object;

public class CustPriceList {
	
	private String company = "";
	private String prcmatrix = "";
	private String prcgroup = "";
	private String cust = "";
	/**
	 * Dates are plain ints defaulting to 0. No format is enforced, and nothing here checks that
	 * fromDate comes at or before toDate.
	 */
	private int fromDate = 0;
	private int toDate = 0;
	private String loc = "";
	/**
	 * item and uom identify what is priced here; CustDivPriceList has div and cls in their place.
	 */
	private String item = "";
	private String uom = "";
	/**
	 * sqty and price are Double wrappers defaulting to 0.0, so a setter may store null, and
	 * unboxing that value throws.
	 */
	private Double sqty = 0.0;
	private Double price = 0.0;
	private String priceclass = "";
	private String crcd = "";
	/**
	 * discRate and markup are each paired with strings (discBased, markupOn, markupType) whose
	 * values are not checked here.
	 */
	private Double discRate = 0.0;
	private String discBased = "";
	private Double markup = 0.0;
	private String markupOn = "";
	private String markupType = "";

	/**
	 * Leaves every field at its initializer, so strings start empty and numbers at zero.
	 */
	public CustPriceList() {
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPrcmatrix() {
		return prcmatrix;
	}

	public void setPrcmatrix(String prcmatrix) {
		this.prcmatrix = prcmatrix;
	}

	public String getPrcgroup() {
		return prcgroup;
	}

	public void setPrcgroup(String prcgroup) {
		this.prcgroup = prcgroup;
	}

	public String getCust() {
		return cust;
	}

	public void setCust(String cust) {
		this.cust = cust;
	}

	public int getFromDate() {
		return fromDate;
	}

	public void setFromDate(int fromDate) {
		this.fromDate = fromDate;
	}

	public int getToDate() {
		return toDate;
	}

	public void setToDate(int toDate) {
		this.toDate = toDate;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public Double getSqty() {
		return sqty;
	}

	public void setSqty(Double sqty) {
		this.sqty = sqty;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getPriceclass() {
		return priceclass;
	}

	public void setPriceclass(String priceclass) {
		this.priceclass = priceclass;
	}

	public String getCrcd() {
		return crcd;
	}

	public void setCrcd(String crcd) {
		this.crcd = crcd;
	}

	public Double getDiscRate() {
		return discRate;
	}

	public void setDiscRate(Double discRate) {
		this.discRate = discRate;
	}

	public String getDiscBased() {
		return discBased;
	}

	public void setDiscBased(String discBased) {
		this.discBased = discBased;
	}

	public Double getMarkup() {
		return markup;
	}

	public void setMarkup(Double markup) {
		this.markup = markup;
	}

	public String getMarkupOn() {
		return markupOn;
	}

	public void setMarkupOn(String markupOn) {
		this.markupOn = markupOn;
	}

	public String getMarkupType() {
		return markupType;
	}

	public void setMarkupType(String markupType) {
		this.markupType = markupType;
	}
}
