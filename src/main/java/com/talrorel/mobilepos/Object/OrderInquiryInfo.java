/*
 * Groups what the server returns for one order. Every part starts non-null and the getters return
 * the held objects, so each part can be filled in place, but only the detail list and shipTo can
 * be replaced through setters.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * A server order: lines, summary, addresses and tracking numbers.
 */
public class OrderInquiryInfo {
	
	private ArrayList<InquiryDetail> orderDetailList = new ArrayList<InquiryDetail>();
	private InquiryDetailSummary orderSummary = new InquiryDetailSummary();
	private BillTo billTo = new BillTo();
	private ShipTo shipTo = new ShipTo();
	/**
	 * getTrackingInfo returns this same list, so adding a tracking number through it changes this
	 * order.
	 */
	private ArrayList<String> trackingInfo = new ArrayList<String>();
	
	public OrderInquiryInfo() {
		
	}

	public ArrayList<InquiryDetail> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(ArrayList<InquiryDetail> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public InquiryDetailSummary getOrderSummary() {
		return orderSummary;
	}

	public BillTo getBillTo() {
		return billTo;
	}

	public ShipTo getShipTo() {
		return shipTo;
	}

	public void setShipTo(ShipTo shipTo) {
		this.shipTo = shipTo;
	}

	public ArrayList<String> getTrackingInfo() {
		return trackingInfo;
	}

}
