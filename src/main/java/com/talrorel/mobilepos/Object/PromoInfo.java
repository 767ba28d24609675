package com.talrorel.mobilepos.Object;

/**
 * A promotional (gift) item the server offers for the cart (giftList of CartReprice).
 */
public class PromoInfo {
	
	private String promoItem = "";
	private String description = "";
	private String uom = "";
	private double promoQty = 0.0;
	
	public PromoInfo() {
		
	}

	public String getPromoItem() {
		return promoItem;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public double getPromoQty() {
		return promoQty;
	}

}
