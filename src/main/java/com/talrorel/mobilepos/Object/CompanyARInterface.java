/*
 * Holds company-level receivables settings: a credit processing flag, a days-past-due count, and
 * minimum and maximum Gp percentages at order level and at item level.
 */
package com.talrorel.mobilepos.Object;

public class CompanyARInterface {
	
	private boolean creditProcessing = false;
	/**
	 * daysPastDue is a primitive int starting at 0, so unlike the Double fields it cannot be null.
	 */
	private int daysPastDue = 0;
	/**
	 * Both bounds of each min/max pair default to 0.0. Nothing here checks that a minimum stays at
	 * or below its maximum, so callers that compare against these values may see a 0.0 to 0.0
	 * range.
	 */
	private Double orderGpMinPct = 0.0;
	private Double orderGpMaxPct = 0.0;
	private Double itemGpMinPct = 0.0;
	private Double itemGpMaxPct = 0.0;
	
	public CompanyARInterface() {
	
	}

	public boolean isCreditProcessing() {
		return creditProcessing;
	}

	public void setCreditProcessing(boolean creditProcessing) {
		this.creditProcessing = creditProcessing;
	}

	public int getDaysPastDue() {
		return daysPastDue;
	}

	public void setDaysPastDue(int daysPastDue) {
		this.daysPastDue = daysPastDue;
	}

	public Double getOrderGpMinPct() {
		return orderGpMinPct;
	}

	public void setOrderGpMinPct(Double orderGpMinPct) {
		this.orderGpMinPct = orderGpMinPct;
	}

	public Double getOrderGpMaxPct() {
		return orderGpMaxPct;
	}

	public void setOrderGpMaxPct(Double orderGpMaxPct) {
		this.orderGpMaxPct = orderGpMaxPct;
	}

	public Double getItemGpMinPct() {
		return itemGpMinPct;
	}

	public void setItemGpMinPct(Double itemGpMinPct) {
		this.itemGpMinPct = itemGpMinPct;
	}

	public Double getItemGpMaxPct() {
		return itemGpMaxPct;
	}

	public void setItemGpMaxPct(Double itemGpMaxPct) {
		this.itemGpMaxPct = itemGpMaxPct;
	}
}
