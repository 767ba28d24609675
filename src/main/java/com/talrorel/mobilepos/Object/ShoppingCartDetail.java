package com.talrorel.mobilepos.Object;

/**
 * One line of a cart held by the server (orderDetailList of an open cart or of CartReprice).
 * Its fields are OrderDetail's, under the same names and types.
 */
public class ShoppingCartDetail extends OrderDetail {

	public ShoppingCartDetail() {

	}
}
