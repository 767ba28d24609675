package com.talrorel.mobilepos.Object;

/**
 * A code and its display name from one of the CRM lookup tables (state, country, address type,
 * department, job title, application).
 */
public class CRMType {
	
	private String company = "";
	private String code = "";
	private String name = "";
	
	public CRMType() {
		
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
