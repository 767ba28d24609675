package com.talrorel.mobilepos.Object;

/**
 * A payment type the company accepts (paymentTypes of GetPaymentTypes).
 */
public class PaymentType {
	
	private String code = "";
	private String description = "";
	
	public PaymentType() {
		
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
