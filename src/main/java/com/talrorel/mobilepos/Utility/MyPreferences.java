package com.talrorel.mobilepos.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.AppVersionInfo;
import com.talrorel.mobilepos.Object.CompanyInfo;
import com.talrorel.mobilepos.Object.PaymentType;
import com.talrorel.mobilepos.Object.ShipVia;
import com.talrorel.mobilepos.Object.StoreInfo;
import com.talrorel.mobilepos.Object.UserProfile;

/**
 * The app's persistent state, kept in one private SharedPreferences file. Strings read back as ""
 * when unset. Objects are stored as Gson JSON and read back as a new default object when unset,
 * so no getter returns null. Values about the signed-in user come from the stored UserProfile;
 * the display settings (back orders, currency, decimals, quantity limit...) come from the stored
 * AppPreference of the last login.
 */
public class MyPreferences {

	private static final String PREFS_NAME = "MobilePOSPreferences";

	private static final String KEY_SERVICE_URL = "serviceUrl";
	private static final String KEY_SESSION_ID = "sessionId";
	private static final String KEY_LOGGED_OUT = "loggedOut";
	private static final String KEY_APP_VERSION_CHECK_DATE = "appVersionCheckDate";
	private static final String KEY_APP_VERSION_INFO = "appVersionInfo";
	private static final String KEY_USER_AUTHENTICATED = "userAuthenticated";
	private static final String KEY_FROM_LOGIN = "fromLoginFlag";
	private static final String KEY_PREVIOUS_USER_ID = "previousUserId";
	private static final String KEY_USER_INFO = "userInfo";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_APP_PREFERENCE = "appPreference";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_DEFAULT_STORE_ACCOUNT = "accountForDefaultStore";
	private static final String KEY_ONLINE = "currentOnlineStatus";
	private static final String KEY_SHIP_METHOD = "shipMethod";
	private static final String KEY_TAX_AMOUNT = "taxAmount";
	private static final String KEY_PAYMENT_TYPES = "paymentTypes";
	private static final String KEY_SYNC_ACCOUNTS_SERVER_DATE = "syncAccountsServerDate";
	private static final String KEY_ACCOUNT_SYNC = "accountSyncSuccess";
	private static final String KEY_PRODUCT_SYNC = "productSyncSuccess";
	private static final String KEY_PRICE_SYNC = "priceSyncSuccess";
	private static final String KEY_INVENTORY_SYNC = "inventorySyncSuccess";
	private static final String KEY_SALES_HISTORY_SYNC = "salesHistorySyncSuccess";

	private final SharedPreferences prefs;
	private final Gson gson = new Gson();

	public MyPreferences(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		return prefs.getString(key, "");
	}

	private void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/** Stores the object as JSON; null removes the entry. */
	private void putObject(String key, Object value) {
		if (value == null) {
			prefs.edit().remove(key).commit();
		} else {
			putString(key, gson.toJson(value));
		}
	}

	/** The stored object, or null when none is stored. */
	private <T> T readObject(String key, Class<T> cls) {
		String json = getString(key);
		if (json.isEmpty()) {
			return null;
		}
		return gson.fromJson(json, cls);
	}

	// ---- connection and session

	public String getServiceUrl() {
		return getString(KEY_SERVICE_URL);
	}

	public void setServiceUrl(String serviceUrl) {
		putString(KEY_SERVICE_URL, serviceUrl);
	}

	public String getSessionId() {
		return getString(KEY_SESSION_ID);
	}

	public void setSessionId(String sessionId) {
		putString(KEY_SESSION_ID, sessionId);
	}

	public boolean isLoggedOut() {
		return prefs.getBoolean(KEY_LOGGED_OUT, false);
	}

	public void setLoggedOut(boolean loggedOut) {
		putBoolean(KEY_LOGGED_OUT, loggedOut);
	}

	/** The day (yyyyMMdd) the app version was last checked, "" before the first check. */
	public String getAppVersionCheckDate() {
		return getString(KEY_APP_VERSION_CHECK_DATE);
	}

	public void setAppVersionCheckDate(String date) {
		putString(KEY_APP_VERSION_CHECK_DATE, date);
	}

	public void setAppVersionInfo(AppVersionInfo versionInfo) {
		putObject(KEY_APP_VERSION_INFO, versionInfo);
	}

	/** Whether the app is working online (the default) or offline from the local tables. */
	public boolean getCurrentOnlineStatus() {
		return prefs.getBoolean(KEY_ONLINE, true);
	}

	public void setCurrentOnlineStatus(boolean online) {
		putBoolean(KEY_ONLINE, online);
	}

	// ---- the signed-in user

	public boolean isUserAuthenticated() {
		return prefs.getBoolean(KEY_USER_AUTHENTICATED, false);
	}

	public void setUserAuthenticated(boolean authenticated) {
		putBoolean(KEY_USER_AUTHENTICATED, authenticated);
	}

	public void setFromLoginFlag(boolean fromLogin) {
		putBoolean(KEY_FROM_LOGIN, fromLogin);
	}

	/** Set by a login and cleared by the home menu once it has done its start-up work. */
	public boolean isFromLoginFlag() {
		return prefs.getBoolean(KEY_FROM_LOGIN, false);
	}

	/** The user id of the last successful login, "" before the first. */
	public String getPreviousUserId() {
		return getString(KEY_PREVIOUS_USER_ID);
	}

	/**
	 * Stores the profile of a user who has just logged in and records its user id as the previous
	 * one. Returns true when that id differs from the previous login's (the first login included),
	 * so the caller can clear the last user's data.
	 */
	public boolean setUserInfo(UserProfile userProfile) {
		String userId = userProfile.getUserId() == null ? "" : userProfile.getUserId().trim();
		boolean newUser = !userId.equalsIgnoreCase(getPreviousUserId().trim());
		putObject(KEY_USER_INFO, userProfile);
		putString(KEY_PREVIOUS_USER_ID, userId);
		return newUser;
	}

	private UserProfile getUserInfo() {
		UserProfile userProfile = readObject(KEY_USER_INFO, UserProfile.class);
		return userProfile == null ? new UserProfile() : userProfile;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	public String getUserId() {
		return nonNull(getUserInfo().getUserId());
	}

	/** "C" customer, "S" salesman, "A" admin or "O" store user; "" when nobody logged in. */
	public String getUserType() {
		return nonNull(getUserInfo().getUserType());
	}

	public String getEmail() {
		return nonNull(getUserInfo().getEmail());
	}

	public String getCompany() {
		return nonNull(getUserInfo().getCompany());
	}

	/** "N" hides stock figures. */
	public String getDisplayInventory() {
		return nonNull(getUserInfo().getDisplayInventory());
	}

	public boolean isAllowDecimalShipQty() {
		return getUserInfo().isAllowDecimalShipQty();
	}

	public boolean isAllowDiscountOverride() {
		return getUserInfo().isAllowDiscountOverride();
	}

	public boolean isAllowPriceOverride() {
		return getUserInfo().isAllowPriceOverride();
	}

	public boolean isDisplayGrossProfit() {
		return getUserInfo().isDisplayGrossProfit();
	}

	public boolean isHidePricing() {
		return getUserInfo().isHidePricing();
	}

	public StoreInfo getStoreInfo() {
		StoreInfo storeInfo = getUserInfo().getStoreInfo();
		return storeInfo == null ? new StoreInfo() : storeInfo;
	}

	public CompanyInfo getCompanyInfo() {
		CompanyInfo companyInfo = getUserInfo().getCompanyInfo();
		return companyInfo == null ? new CompanyInfo() : companyInfo;
	}

	/** The salted hash ("salt:hash") of the last successful login's password, for offline login. */
	public String getPassword() {
		return getString(KEY_PASSWORD);
	}

	public void setPassword(String passwordHash) {
		putString(KEY_PASSWORD, passwordHash);
	}

	// ---- app settings from the login reply

	public AppPreference getAppPreference() {
		AppPreference appPreference = readObject(KEY_APP_PREFERENCE, AppPreference.class);
		return appPreference == null ? new AppPreference() : appPreference;
	}

	public void setAppPreference(AppPreference appPreference) {
		putObject(KEY_APP_PREFERENCE, appPreference);
	}

	public boolean isDisplayBackorder() {
		return Boolean.TRUE.equals(getAppPreference().getDisplayBackorder());
	}

	public boolean getAllowMultiUom() {
		return Boolean.TRUE.equals(getAppPreference().getAllowMultipleUom());
	}

	public boolean getTypeAheadSearchFlag() {
		return getAppPreference().isTypeAheadSearch();
	}

	public boolean getAllowEcommerceDataTracking() {
		return getAppPreference().isEcommerceData();
	}

	public String getCurrency() {
		return nonNull(getAppPreference().getCurrency());
	}

	/** The largest quantity one line may take; 999 when the setting is missing. */
	public int getMaxQtyLimit() {
		Integer limit = getAppPreference().getMaxQtyLimit();
		return limit == null ? 999 : limit.intValue();
	}

	/**
	 * Prices with the company's price decimals, e.g. "0.00" for 2. Neither format groups
	 * thousands, so their text parses back as a number.
	 */
	public DecimalFormat getPriceFormat() {
		return decimalFormat(getAppPreference().getPriceDecimal(), '0');
	}

	/** Extended amounts (line totals, order totals, payments): always two decimals. */
	public DecimalFormat getPriceExtFormat() {
		return new DecimalFormat("0.00");
	}

	/** Quantities with up to the quantity decimals, e.g. "0.##" for 2: 3 shows as "3", 2.5 as "2.5". */
	public DecimalFormat getQtyFormat() {
		return decimalFormat(getAppPreference().getQtyDecimal(), '#');
	}

	private static DecimalFormat decimalFormat(Integer decimals, char digit) {
		int n = (decimals == null || decimals < 0) ? 2 : decimals;
		StringBuilder pattern = new StringBuilder("0");
		if (n > 0) {
			pattern.append('.');
			for (int i = 0; i < n; i++) {
				pattern.append(digit);
			}
		}
		return new DecimalFormat(pattern.toString());
	}

	// ---- the current account and cart

	/** The current account, or null while none has been chosen (the screens check for that). */
	public Account getAccount() {
		return readObject(KEY_ACCOUNT, Account.class);
	}

	public void setAccount(Account account) {
		putObject(KEY_ACCOUNT, account);
	}

	/** The store's own account (store users, type "O"); an empty Account when none is stored. */
	public Account getAccountForDefaultStore() {
		Account account = readObject(KEY_DEFAULT_STORE_ACCOUNT, Account.class);
		return account == null ? new Account() : account;
	}

	public void setAccountForDefaultStore(Account account) {
		putObject(KEY_DEFAULT_STORE_ACCOUNT, account);
	}

	public void setShipMethod(ShipVia shipVia) {
		putObject(KEY_SHIP_METHOD, shipVia);
	}

	public void setTaxAmount(String taxAmount) {
		putString(KEY_TAX_AMOUNT, taxAmount);
	}

	/** The cart's tax from the last CartReprice reply; "" when none (S2kUtility.getSummaryInfo reads it). */
	public String getTaxAmount() {
		return getString(KEY_TAX_AMOUNT);
	}

	public void setPaymentType(ArrayList<PaymentType> paymentTypes) {
		putObject(KEY_PAYMENT_TYPES, paymentTypes);
	}

	/** The payment types of the last GetPaymentTypes reply; empty when none was stored. */
	public ArrayList<PaymentType> getPaymentTypes() {
		PaymentType[] types = readObject(KEY_PAYMENT_TYPES, PaymentType[].class);
		return types == null ? new ArrayList<PaymentType>() : new ArrayList<PaymentType>(Arrays.asList(types));
	}

	// ---- offline sync state

	/** The server's startTime of the last accounts sync, "" before the first. */
	public String getSyncAccountsServerDate() {
		return getString(KEY_SYNC_ACCOUNTS_SERVER_DATE);
	}

	public void setSyncAccountsServerDate(String syncDate) {
		putString(KEY_SYNC_ACCOUNTS_SERVER_DATE, syncDate);
	}

	public void setAccountSyncSuccess(boolean success) {
		putBoolean(KEY_ACCOUNT_SYNC, success);
	}

	public void setProductSyncSuccess(boolean success) {
		putBoolean(KEY_PRODUCT_SYNC, success);
	}

	public boolean isPriceSyncSuccess() {
		return prefs.getBoolean(KEY_PRICE_SYNC, false);
	}

	public void setPriceSyncSuccess(boolean success) {
		putBoolean(KEY_PRICE_SYNC, success);
	}

	public void setInventorySyncSuccess(boolean success) {
		putBoolean(KEY_INVENTORY_SYNC, success);
	}

	public void setSalesHistorySyncSuccess(boolean success) {
		putBoolean(KEY_SALES_HISTORY_SYNC, success);
	}
}
