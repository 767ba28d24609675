/*
 * A flat summary of one order from the history list, separate from the fuller InquiryDetailSummary
 * of the same order. The two share orderNo, backOrderCode, orderDate, poNumber and orderTotal, and
 * nothing here keeps them in step.
 */
package com.talrorel.mobilepos.Object;

/**
 * One order of the server's order history list (GetOrders).
 */
public class OrderInquiryHeader {
	
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String statusDescription = "";
	private String poNumber = "";
	/**
	 * orderNo and backOrderCode are ints, so a number loses any leading zeros unless it is
	 * formatted with padding.
	 */
	private int orderNo = 0;
	private int backOrderCode = 0;
	private int orderDate = 0;
	/**
	 * A double, so totals added across many orders may pick up rounding error in the last place;
	 * format to two decimals for display.
	 */
	private double orderTotal = 0.0;
	
	public OrderInquiryHeader() {
		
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

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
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

	public double getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}
}
