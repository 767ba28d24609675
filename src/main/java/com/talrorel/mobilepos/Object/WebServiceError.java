package com.talrorel.mobilepos.Object;

/**
 * The JSON MyWebService returns when a request fails: {"success":false,"errorMessage":{...}}.
 * errorMessage starts as an empty ErrorMessage, so callers can set its code and description at once.
 */
public class WebServiceError {
	
	private boolean success = false;
	private ErrorMessage errorMessage = new ErrorMessage();
	
	public WebServiceError() {
		
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}
}
