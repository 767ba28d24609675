/*
 * Holds the company code and name with getters and setters. priceByLoc has a getter only, so it
 * stays false unless code that writes the field directly changes it.
 */
package com.talrorel.mobilepos.Object;

/**
 * Settings of the user's company. priceByLoc makes offline pricing use location prices.
 */
public class CompanyInfo {
	
	private String company = "";
	private String name = "";
	private boolean priceByLoc = false;
	private CompanyARInterface arInterface = new CompanyARInterface();
	private CrossApps crossApps = new CrossApps();
	
	public CompanyInfo() {
		
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPriceByLoc() {
		return priceByLoc;
	}

}
