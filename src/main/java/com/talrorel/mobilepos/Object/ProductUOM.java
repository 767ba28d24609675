package com.talrorel.mobilepos.Object;

/**
 * One unit of measure of an item. factor is the number of stocking units in one of this unit
 * (1 for the stocking unit itself).
 */
public class ProductUOM {
	
	private String uom = "";
	private String description = "";
	private double factor = 1.0;
	
	public ProductUOM() {
		
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getFactor() {
		return factor;
	}

}
