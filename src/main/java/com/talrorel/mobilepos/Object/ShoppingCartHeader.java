/*
 * Holds the header of a cart as a plain bean: account keys, ship-to address, server reference,
 * shipping choice, comments, dates, charges and line count. Text fields start as "", discountPct
 * as 0.0 and totalLines as 0. Every setter stores its value with no check or conversion, and
 * nothing here is derived from another field. Callers must keep related fields consistent
 * themselves: the ship-to columns against shipto, and the charge texts against shipVia.
 */
package com.talrorel.mobilepos.Object;

/**
 * The header of the open cart of one account and user. s2kReferenceId is the server's id for the
 * cart ("" until the server gave one). requestedShipDate is yyyyMMdd or "". freightAmt and
 * handlingAmt are the charges of the chosen ship via, as text.
 */
public class ShoppingCartHeader {
	
	/**
	 * company, customer, shipto and userId together name the account and user this cart belongs
	 * to. The class itself does not enforce that they are filled.
	 */
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String userId = "";
	/**
	 * These are copies of the ship-to address kept on the header. Changing shipto does not refresh
	 * them.
	 */
	private String shiptoName = "";
	private String shiptoAddress1 = "";
	private String shiptoAddress2 = "";
	private String shiptoAddress3 = "";
	private String shiptoCity = "";
	private String shiptoState = "";
	private String shiptoZip = "";
	private String shiptoPhone = "";
	/**
	 * Callers test this for "" to tell whether the server has assigned an id yet.
	 */
	private String s2kReferenceId = "";
	private String status = "";
	private String shipVia = "";
	private String poNumber = "";
	private String contactEmail = "";
	private String specialNote = "";
	/**
	 * There are three separate comment fields, each stored independently. None is split or joined
	 * here.
	 */
	private String comment = "";
	private String comment2 = "";
	private String comment3 = "";
	/**
	 * Neither setRequestedShipDate nor anything else here checks the yyyyMMdd form, so any text is
	 * kept as it is.
	 */
	private String requestedShipDate = "";
	private String terms = "";
	private String location = "";
	/**
	 * Text, not a number. A caller that totals charges must convert freightAmt and handlingAmt
	 * itself.
	 */
	private String freightAmt = "";
	private String handlingAmt = "";
	/**
	 * A plain double with no scale stated here. Whether 5 or 0.05 means five percent is up to the
	 * code that sets and reads it.
	 */
	private double discountPct = 0.0;
	/**
	 * A stored count, not computed from any list held here. It changes only through setTotalLines.
	 */
	private int totalLines = 0;
	
	public ShoppingCartHeader() {
		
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShiptoName() {
		return shiptoName;
	}

	public void setShiptoName(String shiptoName) {
		this.shiptoName = shiptoName;
	}

	public String getShiptoAddress1() {
		return shiptoAddress1;
	}

	public void setShiptoAddress1(String shiptoAddress1) {
		this.shiptoAddress1 = shiptoAddress1;
	}

	public String getShiptoAddress2() {
		return shiptoAddress2;
	}

	public void setShiptoAddress2(String shiptoAddress2) {
		this.shiptoAddress2 = shiptoAddress2;
	}

	public String getShiptoAddress3() {
		return shiptoAddress3;
	}

	public void setShiptoAddress3(String shiptoAddress3) {
		this.shiptoAddress3 = shiptoAddress3;
	}

	public String getShiptoCity() {
		return shiptoCity;
	}

	public void setShiptoCity(String shiptoCity) {
		this.shiptoCity = shiptoCity;
	}

	public String getShiptoState() {
		return shiptoState;
	}

	public void setShiptoState(String shiptoState) {
		this.shiptoState = shiptoState;
	}

	public String getShiptoZip() {
		return shiptoZip;
	}

	public void setShiptoZip(String shiptoZip) {
		this.shiptoZip = shiptoZip;
	}

	public String getShiptoPhone() {
		return shiptoPhone;
	}

	public void setShiptoPhone(String shiptoPhone) {
		this.shiptoPhone = shiptoPhone;
	}

	public String getS2kReferenceId() {
		return s2kReferenceId;
	}

	/**
	 * Storing a non-empty value here marks the cart as known to the server. Storing "" returns it
	 * to the not-yet-assigned state.
	 */
	public void setS2kReferenceId(String s2kReferenceId) {
		this.s2kReferenceId = s2kReferenceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getShipVia() {
		return shipVia;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getSpecialNote() {
		return specialNote;
	}

	public void setSpecialNote(String specialNote) {
		this.specialNote = specialNote;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment2() {
		return comment2;
	}

	public void setComment2(String comment2) {
		this.comment2 = comment2;
	}

	public String getComment3() {
		return comment3;
	}

	public void setComment3(String comment3) {
		this.comment3 = comment3;
	}

	public String getRequestedShipDate() {
		return requestedShipDate;
	}

	/**
	 * The value is kept as given, with no format or range checked.
	 */
	public void setRequestedShipDate(String requestedShipDate) {
		this.requestedShipDate = requestedShipDate;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFreightAmt() {
		return freightAmt;
	}

	/**
	 * Stored as text with no parsing. A malformed amount is kept and only fails when a caller
	 * converts it.
	 */
	public void setFreightAmt(String freightAmt) {
		this.freightAmt = freightAmt;
	}

	public String getHandlingAmt() {
		return handlingAmt;
	}

	public void setHandlingAmt(String handlingAmt) {
		this.handlingAmt = handlingAmt;
	}

	public double getDiscountPct() {
		return discountPct;
	}

	/**
	 * Stored with no range check, so negative values or values above 100 are kept.
	 */
	public void setDiscountPct(double discountPct) {
		this.discountPct = discountPct;
	}

	public int getTotalLines() {
		return totalLines;
	}

	/**
	 * Callers must update this themselves when lines are added or removed, since nothing keeps it
	 * in step.
	 */
	public void setTotalLines(int totalLines) {
		this.totalLines = totalLines;
	}
}
