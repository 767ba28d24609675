/*
 * Holds the header and totals of one server order as separate numbers. None is derived from
 * another here, so orderTotal is whatever was set, not a sum of materialTotal, charges, tax and
 * discounts. Order, invoice and ship dates share the int encoding, and formatting one means
 * splitting its eight digits into year, month and day.
 */
package com.talrorel.mobilepos.Object;

/**
 * Header and totals of a server order. Dates are yyyyMMdd numbers, 0 when there is none.
 */
public class InquiryDetailSummary {
	
	private int orderNo = 0;
	private int backOrderCode = 0;
	/**
	 * An eight-digit yyyyMMdd value is at most 99999999, far below the int limit of 2147483647, so
	 * the encoding cannot overflow; the 0 for no date must be handled before formatting.
	 */
	private int orderDate = 0;
	private int invoiceDate = 0;
	private int shipDate = 0;
	private int invoiceNo = 0;
	private double materialTotal = 0.0;
	/**
	 * The discountN amounts pair by number with discountPct1 to discountPct3. No setter is offered
	 * for these six, so the class's own methods never move them off 0.0.
	 */
	private double discount1 = 0.0;
	private double discount2 = 0.0;
	private double discount3 = 0.0;
	private double discountPct1 = 0.0;
	private double discountPct2 = 0.0;
	private double discountPct3 = 0.0;
	private double handlingCharge = 0.0;
	private double freight = 0.0;
	private double miscCharge = 0.0;
	private double tax = 0.0;
	/**
	 * Double arithmetic: a total built by adding these amounts may differ from orderTotal in the
	 * last decimal place, so compare after rounding.
	 */
	private double orderTotal = 0.0;
	private double orderDeposit = 0.0;
	private String poNumber = "";
	private String shipVia = "";
	private String specialInstruction = "";
	/**
	 * Three independent text lines, each "" when unset; nothing here joins or trims them.
	 */
	private String comment1 = "";
	private String comment2 = "";
	private String comment3 = "";
	
	public InquiryDetailSummary() {
		
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public int getBackOrderCode() {
		return backOrderCode;
	}

	public void setBackOrderCode(int backOrderCode) {
		this.backOrderCode = backOrderCode;
	}

	public int getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(int orderDate) {
		this.orderDate = orderDate;
	}

	public int getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(int invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public int getShipDate() {
		return shipDate;
	}

	public int getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(int invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public double getMaterialTotal() {
		return materialTotal;
	}

	public double getDiscount1() {
		return discount1;
	}

	public double getDiscount2() {
		return discount2;
	}

	public double getDiscount3() {
		return discount3;
	}

	public double getDiscountPct1() {
		return discountPct1;
	}

	public double getDiscountPct2() {
		return discountPct2;
	}

	public double getDiscountPct3() {
		return discountPct3;
	}

	public double getHandlingCharge() {
		return handlingCharge;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	public double getMiscCharge() {
		return miscCharge;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public double getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}

	public double getOrderDeposit() {
		return orderDeposit;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getShipVia() {
		return shipVia;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public String getSpecialInstruction() {
		return specialInstruction;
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

	public String getComment3() {
		return comment3;
	}

	public void setComment3(String comment3) {
		this.comment3 = comment3;
	}
}
