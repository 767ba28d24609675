/*
 * Holds one payment as plain fields with getters and setters. Nothing here checks or links the
 * values, so whoever builds a Deposit decides which fields belong together, for example a check
 * number for one payment and card fields for another. Every String starts as "" and every number
 * at zero, so an unset field reads as empty or zero rather than null.
 */
package com.talrorel.mobilepos.Object;

/**
 * One payment taken on the device. voidStatus is "Y" for voided, "D" for declined, else "".
 * cartId is "S2kShoppingCart" until the order is placed. rowId is the DepositDb row.
 */
public class Deposit {
	
	/**
	 * Starts at 0 and keeps whatever number is set; this class never assigns a row itself.
	 */
	private long rowId = 0;
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String cartId = "";
	private String refNumber = "";
	private String paymentType = "";
	private String paymentTypeDisplay = "";
	private String dailySummaryDate = "";
	private String checkNumber = "";
	/**
	 * Compared as text, so a test for a voided payment must use "Y".equals(voidStatus); the
	 * default "" is the state that is neither voided nor declined.
	 */
	private String voidStatus = "";
	/**
	 * Stored separately from cardNumber and never derived from it here, so setting cardNumber
	 * leaves last4Digits unchanged and both must be set.
	 */
	private String last4Digits = "";
	private String cardType = "";
	private String cardNumber = "";
	private String expDate = "";
	private String cvv = "";
	private boolean forOpenAR = false;
	/**
	 * A binary double, so sums of tender amounts can drift in the last place (0.1 + 0.2 gives
	 * 0.30000000000000004); compare totals after rounding or within a tolerance.
	 */
	private double tenderAmt = 0.0;
	
	public Deposit() {
		
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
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

	public String getRefNumber() {
		return refNumber;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getPaymentTypeDisplay() {
		return paymentTypeDisplay;
	}

	public void setPaymentTypeDisplay(String paymentTypeDisplay) {
		this.paymentTypeDisplay = paymentTypeDisplay;
	}

	public String getDailySummaryDate() {
		return dailySummaryDate;
	}

	public void setDailySummaryDate(String dailySummaryDate) {
		this.dailySummaryDate = dailySummaryDate;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public String getVoidStatus() {
		return voidStatus;
	}

	public void setVoidStatus(String voidStatus) {
		this.voidStatus = voidStatus;
	}

	public String getLast4Digits() {
		return last4Digits;
	}

	public void setLast4Digits(String last4Digits) {
		this.last4Digits = last4Digits;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public boolean isForOpenAR() {
		return forOpenAR;
	}

	public void setForOpenAR(boolean forOpenAR) {
		this.forOpenAR = forOpenAR;
	}

	public double getTenderAmt() {
		return tenderAmt;
	}

	public void setTenderAmt(double tenderAmt) {
		this.tenderAmt = tenderAmt;
	}
}
