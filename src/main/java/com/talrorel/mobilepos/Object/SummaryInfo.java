/*
 * Holds cart totals as ten independent doubles that start at 0.0. Each setter stores its value and
 * each getter returns it. No total is recomputed here, so the caller that fills the object decides
 * how the figures relate.
 */
package com.talrorel.mobilepos.Object;

/**
 * Cart totals worked out on the device. discountPct is a fraction (0.05 = 5%).
 */
public class SummaryInfo {
	
	private double subTotal = 0.0;
	/**
	 * A money amount, separate from discountPct and not derived from it. With subTotal 200 and
	 * discountPct 0.05, this reads 10 only if setDiscount(10) was called.
	 */
	private double discount = 0.0;
	private double discountPct = 0.0;
	private double miscCharges = 0.0;
	/**
	 * shipUnit and backOrdUnit are stored counts, independent of the money fields.
	 */
	private double shipUnit = 0.0;
	private double backOrdUnit = 0.0;
	private double freight = 0.0;
	private double handCharges = 0.0;
	private double tax = 0.0;
	/**
	 * Not summed here. It holds whatever the caller last set, even if the other fields change
	 * afterwards.
	 */
	private double orderTotal = 0.0;
	
	public SummaryInfo() {
		
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getDiscountPct() {
		return discountPct;
	}

	public void setDiscountPct(double discountPct) {
		this.discountPct = discountPct;
	}

	public double getMiscCharges() {
		return miscCharges;
	}

	public void setMiscCharges(double miscCharges) {
		this.miscCharges = miscCharges;
	}

	public double getShipUnit() {
		return shipUnit;
	}

	public void setShipUnit(double shipUnit) {
		this.shipUnit = shipUnit;
	}

	public double getBackOrdUnit() {
		return backOrdUnit;
	}

	public void setBackOrdUnit(double backOrdUnit) {
		this.backOrdUnit = backOrdUnit;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	public double getHandCharges() {
		return handCharges;
	}

	public void setHandCharges(double handCharges) {
		this.handCharges = handCharges;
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

	/**
	 * Stores the total as given, with no check that it matches the other fields.
	 */
	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}
}
