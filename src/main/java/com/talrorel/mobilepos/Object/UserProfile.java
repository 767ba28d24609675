/*
 * Holds the signed-in user and the permission flags that control what the screens allow. Most
 * fields have getters only, so in the code shown they keep their defaults ("" or false) unless
 * written without a setter. The store and company objects are created along with the profile and
 * returned by reference, so callers edit them in place.
 */
package com.talrorel.mobilepos.Object;

/**
 * The signed-in user (userInfo of the Login reply). userType is "C" (customer), "S" (salesman),
 * "A" (admin) or "O" (store). displayInventory "N" hides stock figures.
 */
public class UserProfile {
	
	private String userId = "";
	private String userName = "";
	private String userType = "";
	private String company = "";
	private String email = "";
	private String displayInventory = "";
	/**
	 * All five permission flags default to false, so a profile that is never filled allows no
	 * overrides, shows no gross profit and does not hide pricing.
	 */
	private boolean allowDecimalShipQty = false;
	private boolean allowDiscountOverride = false;
	private boolean allowPriceOverride = false;
	private boolean displayGrossProfit = false;
	private boolean hidePricing = false;
	/**
	 * Created empty with the profile, so getStoreInfo returns an object rather than null before
	 * anything is loaded.
	 */
	private StoreInfo storeInfo = new StoreInfo();
	private CompanyInfo companyInfo = new CompanyInfo();
	
	public UserProfile() {
		
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDisplayInventory() {
		return displayInventory;
	}

	public boolean isAllowDecimalShipQty() {
		return allowDecimalShipQty;
	}

	public boolean isAllowDiscountOverride() {
		return allowDiscountOverride;
	}

	public boolean isAllowPriceOverride() {
		return allowPriceOverride;
	}

	public boolean isDisplayGrossProfit() {
		return displayGrossProfit;
	}

	public boolean isHidePricing() {
		return hidePricing;
	}

	/**
	 * Returns the same instance every time, so changes made through it persist in this profile.
	 */
	public StoreInfo getStoreInfo() {
		return storeInfo;
	}

	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}

}
