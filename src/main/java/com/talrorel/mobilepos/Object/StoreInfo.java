/*
 * Holds the user's store as a plain bean: its address, stock location, two local fields and four
 * separate tax rates. store and storeAccount have getters only, so in the code shown they keep
 * their default "" unless written without a setter. Every other field has a setter that stores its
 * value with no check.
 */
package com.talrorel.mobilepos.Object;

/**
 * The user's store: its account, address, stock location and tax rates.
 */
public class StoreInfo {
	
	private String store = "";
	private String storeAccount = "";
	private String name = "";
	private String address1 = "";
	private String address2 = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String country = "";
	/**
	 * local1 and local2 are plain text fields that are independent of each other and of the tax
	 * rates.
	 */
	private String local1 = "";
	private String local2 = "";
	private String location = "";
	/**
	 * The four rates are kept apart, and no combined rate is computed here. A caller wanting one
	 * adds them itself; for example 6.0 + 1.0 + 0.5 + 0.0 gives 7.5.
	 */
	private double stateTaxPercent = 0.0;
	private double countyTaxPercent = 0.0;
	private double loc1taxPercent = 0.0;
	private double loc2taxPercent = 0.0;
	
	public StoreInfo() {
		
	}

	/**
	 * With no setter in this class, this returns "" unless the field was filled some other way.
	 */
	public String getStore() {
		return store;
	}

	public String getStoreAccount() {
		return storeAccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLocal1() {
		return local1;
	}

	public void setLocal1(String local1) {
		this.local1 = local1;
	}

	public String getLocal2() {
		return local2;
	}

	public void setLocal2(String local2) {
		this.local2 = local2;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getStateTaxPercent() {
		return stateTaxPercent;
	}

	public void setStateTaxPercent(double stateTaxPercent) {
		this.stateTaxPercent = stateTaxPercent;
	}

	public double getCountyTaxPercent() {
		return countyTaxPercent;
	}

	public void setCountyTaxPercent(double countyTaxPercent) {
		this.countyTaxPercent = countyTaxPercent;
	}

	public double getLoc1taxPercent() {
		return loc1taxPercent;
	}

	public void setLoc1taxPercent(double loc1taxPercent) {
		this.loc1taxPercent = loc1taxPercent;
	}

	public double getLoc2taxPercent() {
		return loc2taxPercent;
	}

	public void setLoc2taxPercent(double loc2taxPercent) {
		this.loc2taxPercent = loc2taxPercent;
	}
}
