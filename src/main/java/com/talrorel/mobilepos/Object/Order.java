/*
 * Bundles one order's header, lines and payments for sending. All three start non-null, and the
 * getters return the held objects, so callers either add to them or replace them through the
 * setters. Nothing here checks that lines and deposits match the header's customer or cartId.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * A submitted order as sent to the server (orderData of SyncOrders): header, lines and payments.
 */
public class Order {
	
	private OrderHeader orderHeader = new OrderHeader();
	private ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
	private ArrayList<Deposit> depositList = new ArrayList<Deposit>();
	
	public Order() {
		
	}

	public OrderHeader getOrderHeader() {
		return orderHeader;
	}

	public void setOrderHeader(OrderHeader orderHeader) {
		this.orderHeader = orderHeader;
	}

	public ArrayList<OrderDetail> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(ArrayList<OrderDetail> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public ArrayList<Deposit> getDepositList() {
		return depositList;
	}

	public void setDepositList(ArrayList<Deposit> depositList) {
		this.depositList = depositList;
	}
}
