/*
 * Carries the server address, session id and account keys as a plain bean whose fields start as
 * "". Each setter stores its value with no check, so the caller must fill every field before the
 * request is built.
 */
package com.talrorel.mobilepos.Object;

/**
 * The values S2kUtility needs to send a SyncSingleAccount request.
 */
public class WebServiceParam {
	
	/**
	 * Stored exactly as given. No trimming or URL validation happens here.
	 */
	private String serviceURL = "";
	private String sessionId = "";
	private String company = "";
	private String customer = "";
	/**
	 * Kept as text, with "" as the default when the account has no ship-to.
	 */
	private String shipTo = "";
	
	public WebServiceParam() {
		
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getShipTo() {
		return shipTo;
	}

	public void setShipTo(String shipTo) {
		this.shipTo = shipTo;
	}
}
