/*
 * Holds an order or quote header as flat text fields: customer and contact data, ship-to address,
 * override bill-to address, comments and totals. No field is parsed, validated or derived from
 * another, so the caller must set each one. Every field starts as "", so an unset value reads as
 * empty text rather than null, and the accessors do no copying or trimming. A few fields
 * (storeCode, ovrrideShipTo, oBillToPhone, taxId, invoiceNumber) have only setters, so their
 * values are held in the object without a getter here.
 */
package com.talrorel.mobilepos.Object;

/**
 * The header of a submitted order or quote (orderType "O" or "Q"), sent to the server inside
 * Order. The amounts are text, as they are shown and sent. The oBillTo fields override the bill-to.
 */
public class OrderHeader {
	
	private String company = "";
	private String customer = "";
	private String shipto = "";
	/**
	 * Plain text with no link to any cart object. Deposit and OrderDetail carry their own cartId
	 * fields, and nothing here keeps those equal to this one.
	 */
	private String cartId = "";
	/**
	 * Text set by the caller; the class does not check it against company or customer.
	 */
	private String userId = "";
	/**
	 * s2kReferenceId and s2kOrderNo are both text, so an order number keeps any leading zeros or
	 * padding exactly as set.
	 */
	private String s2kReferenceId = "";
	private String s2kOrderNo = "";
	/**
	 * Stored as free text; nothing restricts it to "O" or "Q", so tests should use equals with one
	 * of those values.
	 */
	private String orderType = "";
	private String storeCode = "";
	private String poNumber = "";
	private String contactName = "";
	private String contactPhone = "";
	private String contactEmail = "";
	/**
	 * Held as text with no date parsing, so its format is whatever the caller wrote; comparing or
	 * sorting it only works when every writer uses the same format.
	 */
	private String requestedShipDate = "";
	private String shipVia = "";
	private String terms = "";
	private String location = "";
	/**
	 * These shipto address fields are text copied into the header, independent of the shipto code
	 * above; changing shipto does not refresh them.
	 */
	private String shiptoName = "";
	private String shiptoAddress1 = "";
	private String shiptoAddress2 = "";
	private String shiptoCity = "";
	private String shiptoState = "";
	private String shiptoZip = "";
	private String shiptoCountry = "";
	/**
	 * Setter only here. The oBillTo fields that follow are separate strings, each set on its own,
	 * so a partial override leaves the untouched ones at "".
	 */
	private String ovrrideShipTo = "";
	/**
	 * The accessor names keep the field's leading lowercase o right after get or set
	 * (getoBillToName), a pattern that in this class only the oBillTo fields follow.
	 */
	private String oBillToName = "";
	private String oBillToAddr1 = "";
	private String oBillToAddr2 = "";
	private String oBillToCity = "";
	private String oBillToState = "";
	private String oBillToZipcode = "";
	private String oBillToCountry = "";
	private String oBillToPhone = "";
	private String taxId = "";
	/**
	 * comments, comment1, comment2 and specialNote are four separate fields; nothing here joins
	 * them or copies one into another.
	 */
	private String comments = "";
	private String comment1 = "";
	private String comment2 = "";
	private String specialNote = "";
	/**
	 * Any text of any length is stored as given; nothing here encodes, checks or shortens it.
	 */
	private String signature = "";
	private String invoiceNumber = "";
	/**
	 * Amounts are strings, so "12.50" and "12.5" are different values here. String order also does
	 * not follow numeric order: "9.00" sorts after "10.00". Parse the amounts before any sum or
	 * comparison; nothing in this class ties orderTotal to the other amounts.
	 */
	private String subTotal = "";
	private String discount = "";
	private String miscCharges = "";
	private String freight = "";
	private String handCharges = "";
	private String tax = "";
	/**
	 * Set independently: a caller changing subTotal, freight or tax must set this too, since no
	 * recalculation happens here.
	 */
	private String orderTotal = "";
	
	public OrderHeader() {
		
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

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getS2kReferenceId() {
		return s2kReferenceId;
	}

	public void setS2kReferenceId(String s2kReferenceId) {
		this.s2kReferenceId = s2kReferenceId;
	}

	public String getS2kOrderNo() {
		return s2kOrderNo;
	}

	public void setS2kOrderNo(String s2kOrderNo) {
		this.s2kOrderNo = s2kOrderNo;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getRequestedShipDate() {
		return requestedShipDate;
	}

	public void setRequestedShipDate(String requestedShipDate) {
		this.requestedShipDate = requestedShipDate;
	}

	public String getShipVia() {
		return shipVia;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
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

	public String getShiptoCountry() {
		return shiptoCountry;
	}

	public void setShiptoCountry(String shiptoCountry) {
		this.shiptoCountry = shiptoCountry;
	}

	public void setOvrrideShipTo(String ovrrideShipTo) {
		this.ovrrideShipTo = ovrrideShipTo;
	}

	public String getoBillToName() {
		return oBillToName;
	}

	public void setoBillToName(String oBillToName) {
		this.oBillToName = oBillToName;
	}

	public String getoBillToAddr1() {
		return oBillToAddr1;
	}

	public void setoBillToAddr1(String oBillToAddr1) {
		this.oBillToAddr1 = oBillToAddr1;
	}

	public String getoBillToAddr2() {
		return oBillToAddr2;
	}

	public void setoBillToAddr2(String oBillToAddr2) {
		this.oBillToAddr2 = oBillToAddr2;
	}

	public String getoBillToCity() {
		return oBillToCity;
	}

	public void setoBillToCity(String oBillToCity) {
		this.oBillToCity = oBillToCity;
	}

	public String getoBillToState() {
		return oBillToState;
	}

	public void setoBillToState(String oBillToState) {
		this.oBillToState = oBillToState;
	}

	public String getoBillToZipcode() {
		return oBillToZipcode;
	}

	public void setoBillToZipcode(String oBillToZipcode) {
		this.oBillToZipcode = oBillToZipcode;
	}

	public String getoBillToCountry() {
		return oBillToCountry;
	}

	public void setoBillToCountry(String oBillToCountry) {
		this.oBillToCountry = oBillToCountry;
	}

	public void setoBillToPhone(String oBillToPhone) {
		this.oBillToPhone = oBillToPhone;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getComment1() {
		return comment1;
	}

	public void setComment1(String comment1) {
		this.comment1 = comment1;
	}

	public String getComment2() {
		return comment2;
	}

	public void setComment2(String comment2) {
		this.comment2 = comment2;
	}

	public String getSpecialNote() {
		return specialNote;
	}

	public void setSpecialNote(String specialNote) {
		this.specialNote = specialNote;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getMiscCharges() {
		return miscCharges;
	}

	public void setMiscCharges(String miscCharges) {
		this.miscCharges = miscCharges;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getHandCharges() {
		return handCharges;
	}

	public void setHandCharges(String handCharges) {
		this.handCharges = handCharges;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}
}
