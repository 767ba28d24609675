/*
 * Holds one shipping method. Only code has a setter, so in the code shown desc keeps its default
 * of "" and both charges keep 0.0 unless the fields are written without a setter.
 */
package com.talrorel.mobilepos.Object;

/**
 * A shipping method with its charges (shipViaMethods of GetShippingOptions).
 */
public class ShipVia {
	
	private String code = "";
	private String desc = "";
	private double shippingCharges = 0.0;
	private double handlingCharges = 0.0;
	
	public ShipVia() {
		
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public double getShippingCharges() {
		return shippingCharges;
	}

	public double getHandlingCharges() {
		return handlingCharges;
	}

}
