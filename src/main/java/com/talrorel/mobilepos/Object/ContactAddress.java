/*
 * Plain holder of ten String fields, each with a getter and setter that store and return values
 * unchanged; every field starts as "" and none is checked.
 */
package com.talrorel.mobilepos.Object;

/**
 * One address of a contact. company, access and contactSeq tie it to its contact, as in ContactApplication.
 */
public class ContactAddress {
	
	/**
	 * Nothing here checks these three values against any Contact. An address belongs to a contact
	 * only when whoever fills it copies that contact's company, access and contactSeq exactly.
	 */
	private String company = "";
	private String access = "";
	private String contactSeq = "";
	private String address1 = "";
	private String address2 = "";
	private String address3 = "";
	private String city = "";
	private String zip = "";
	private String state = "";
	private String country = "";
	
	public ContactAddress() {
		
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getContactSeq() {
		return contactSeq;
	}

	public void setContactSeq(String contactSeq) {
		this.contactSeq = contactSeq;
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

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
