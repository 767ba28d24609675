/*
 * Records one application access entry for a contact, with company, access and contact sequence
 * held as strings.
 */
package com.talrorel.mobilepos.Object;

import com.google.gson.annotations.SerializedName;

public class ContactApplication {
	
	/**
	 * Gson reads and writes this field under the JSON key "application", not "contactApp".
	 * Renaming the field leaves the key unchanged; changing the annotation changes it.
	 */
	@SerializedName("application")
	private String contactApp = "";
	private String company = "";
	private String access = "";
	private String contactSeq = "";
	
	public ContactApplication() {
		
	}

	public String getContactApp() {
		return contactApp;
	}

	public void setContactApp(String contactApp) {
		this.contactApp = contactApp;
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
}
