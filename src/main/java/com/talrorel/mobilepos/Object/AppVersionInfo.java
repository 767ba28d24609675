/*
 * Carries version details for one application: a type, a version string, a numeric build, a
 * release label, a URL and an update-required flag, all with non-null defaults.
 */
package com.talrorel.mobilepos.Object;

public class AppVersionInfo {
	
	private String appType = "";
	private String appVersion = "";
	/**
	 * The build is a Double starting at 0.0 and is kept apart from the text in appVersion; nothing
	 * here keeps the two consistent.
	 */
	private Double build = 0.0;
	private String s2kRelease = "";
	private String URL = "";
	private Boolean updateRequired = false;

	public AppVersionInfo() {

	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public Double getBuild() {
		return build;
	}

	public void setBuild(Double build) {
		this.build = build;
	}

	public String getS2kRelease() {
		return s2kRelease;
	}

	public void setS2kRelease(String s2kRelease) {
		this.s2kRelease = s2kRelease;
	}

	public String getURL() {
		return URL;
	}

	/**
	 * The parameter name differs from the field name, so the assignment reaches the field without
	 * a this prefix.
	 */
	public void setURL(String uRL) {
		URL = uRL;
	}

	public Boolean getUpdateRequired() {
		return updateRequired;
	}

	public void setUpdateRequired(Boolean updateRequired) {
		this.updateRequired = updateRequired;
	}
}
