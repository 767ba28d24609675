/*
 * Holds six text labels, a current one, four age ones and a future one, each defaulting to an
 * empty string.
 */
package com.talrorel.mobilepos.Object;

public class CrossApps {
	
	private String currText = "";
	/**
	 * The four age labels are separate fields, so adding a fifth needs a new field, getter and
	 * setter rather than a new index.
	 */
	private String age1Text = "";
	private String age2Text = "";
	private String age3Text = "";
	private String age4Text = "";
	private String futureText = "";
	
	public CrossApps() {
	
	}

	public String getCurrText() {
		return currText;
	}

	public void setCurrText(String currText) {
		this.currText = currText;
	}

	public String getAge1Text() {
		return age1Text;
	}

	public void setAge1Text(String age1Text) {
		this.age1Text = age1Text;
	}

	public String getAge2Text() {
		return age2Text;
	}

	public void setAge2Text(String age2Text) {
		this.age2Text = age2Text;
	}

	public String getAge3Text() {
		return age3Text;
	}

	public void setAge3Text(String age3Text) {
		this.age3Text = age3Text;
	}

	public String getAge4Text() {
		return age4Text;
	}

	public void setAge4Text(String age4Text) {
		this.age4Text = age4Text;
	}

	public String getFutureText() {
		return futureText;
	}

	public void setFutureText(String futureText) {
		this.futureText = futureText;
	}
}
