package com.talrorel.mobilepos.Object;

/**
 * An error code and its text, as in the errorMessage of a WebServiceError or the errorInfo of a
 * pricing reply.
 */
public class ErrorMessage {
	
	private String code = "";
	private String description = "";
	
	public ErrorMessage() {
		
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
