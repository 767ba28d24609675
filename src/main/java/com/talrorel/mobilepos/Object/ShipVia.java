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

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getShippingCharges() {
		return shippingCharges;
	}

	public void setShippingCharges(double shippingCharges) {
		this.shippingCharges = shippingCharges;
	}

	public double getHandlingCharges() {
		return handlingCharges;
	}

	public void setHandlingCharges(double handlingCharges) {
		this.handlingCharges = handlingCharges;
	}
}
