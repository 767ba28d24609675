/*
 * Pairs a cart header with its lines. Both start non-null, as a fresh header and an empty list,
 * and the getters hand back the held objects themselves, so edits made through them change this
 * cart.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * An open shopping cart held by the server: its header and lines.
 */
public class OpenCart {
	
	private ShoppingCartHeader orderHeader = new ShoppingCartHeader();
	private ArrayList<ShoppingCartDetail> orderDetailList = new ArrayList<ShoppingCartDetail>();
	
	public OpenCart() {
		
	}

	public ShoppingCartHeader getOrderHeader() {
		return orderHeader;
	}

	public void setOrderHeader(ShoppingCartHeader orderHeader) {
		this.orderHeader = orderHeader;
	}

	public ArrayList<ShoppingCartDetail> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(ArrayList<ShoppingCartDetail> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}
}
