/*
 * Holds one set of application settings as plain fields with getters and setters, and no logic
 * links one setting to another. Each field starts at the default in its initializer, so a new
 * instance can be used before any setter runs. Setters store whatever they receive, with no range
 * or null check. Most settings are Boolean or Integer wrapper types, while the later flags are
 * primitive boolean.
 */
package com.talrorel.mobilepos.Object;

public class AppPreference {
	
	/**
	 * Wrapper Boolean fields start with a real value, but a setter given null stores null, and a
	 * caller that unboxes the getter's result then gets a NullPointerException.
	 */
	private Boolean collectARPayments = false;
	private Boolean collectOrderPayments = false;
	private Boolean displayBackorder = false;
	/**
	 * All three decimal counts default to 2. Nothing here limits them, so negative or very large
	 * values are kept as given.
	 */
	private Integer costDecimal = 2;
	private Integer priceDecimal = 2;
	private Integer qtyDecimal = 2;
	private Boolean allowItemImageLoad = false;
	/**
	 * The image location and both suffixes default to empty strings, not null.
	 */
	private String imageURL = "";
	private String smallImageSuffix = "";
	private String largeImageSuffix = "";
	private Boolean allowPrint = false;
	private Boolean orderEntrySignature = false;
	private Boolean arPaymentSignature = false;
	/**
	 * Currency defaults to the dollar sign and is stored as text, so a symbol longer than one
	 * character also fits.
	 */
	private String currency = "$";
	/**
	 * multiStateTax and allowOrderGuide are the only flags here that default to true; every other
	 * flag starts false.
	 */
	private Boolean multiStateTax = true;
	private Boolean allowShipViaChange = false;
	private Boolean forceSingleSync = false;
	private Boolean bluetoothPrint = false;
	private Boolean allowOffline = false;
	private Boolean allowMultipleUom = false;
	/**
	 * Defaults to 30. As an Integer with no lower bound, it passes zero or negative values through
	 * unchanged.
	 */
	private Integer daysKeepHistoryData = 30;
	private Boolean appDebug = false;
	/**
	 * maxQtyLimit (999) and searchResultsLimit (100) are plain defaults; nothing here checks them
	 * against each other or against any minimum.
	 */
	private Integer maxQtyLimit = 999;
	/**
	 * The remaining flags are primitive boolean, so they cannot hold null and would be false even
	 * without their initializers.
	 */
	private boolean ecommerceData = false;
	private boolean typeAheadSearch = false;
	private boolean customerMessages = false;
	private boolean allowInactiveItem = false;
    private boolean allowSuspendedItem = false;
    private boolean allowOrderGuide = true;
    private Integer searchResultsLimit = 100;
    private boolean allowQuickReturns = false;
	
	public AppPreference() {
		
	}
	
	/**
	 * Returns the stored wrapper as is, which is null only if a caller has set null.
	 */
	public Boolean getCollectARPayments() {
		return collectARPayments;
	}

	public void setCollectARPayments(Boolean collectARPayments) {
		this.collectARPayments = collectARPayments;
	}

	public Boolean getCollectOrderPayments() {
		return collectOrderPayments;
	}

	public void setCollectOrderPayments(Boolean collectOrderPayments) {
		this.collectOrderPayments = collectOrderPayments;
	}

	public Boolean getDisplayBackorder() {
		return displayBackorder;
	}

	public void setDisplayBackorder(Boolean displayBackorder) {
		this.displayBackorder = displayBackorder;
	}

	public Integer getCostDecimal() {
		return costDecimal;
	}

	public void setCostDecimal(Integer costDecimal) {
		this.costDecimal = costDecimal;
	}

	public Integer getPriceDecimal() {
		return priceDecimal;
	}

	public void setPriceDecimal(Integer priceDecimal) {
		this.priceDecimal = priceDecimal;
	}

	public Integer getQtyDecimal() {
		return qtyDecimal;
	}

	public void setQtyDecimal(Integer qtyDecimal) {
		this.qtyDecimal = qtyDecimal;
	}

	public Boolean getAllowItemImageLoad() {
		return allowItemImageLoad;
	}

	public void setAllowItemImageLoad(Boolean allowItemImageLoad) {
		this.allowItemImageLoad = allowItemImageLoad;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getSmallImageSuffix() {
		return smallImageSuffix;
	}

	public void setSmallImageSuffix(String smallImageSuffix) {
		this.smallImageSuffix = smallImageSuffix;
	}

	public String getLargeImageSuffix() {
		return largeImageSuffix;
	}

	public void setLargeImageSuffix(String largeImageSuffix) {
		this.largeImageSuffix = largeImageSuffix;
	}

	public Boolean getAllowPrint() {
		return allowPrint;
	}

	public void setAllowPrint(Boolean allowPrint) {
		this.allowPrint = allowPrint;
	}

	public Boolean getOrderEntrySignature() {
		return orderEntrySignature;
	}

	public void setOrderEntrySignature(Boolean orderEntrySignature) {
		this.orderEntrySignature = orderEntrySignature;
	}

	public Boolean getArPaymentSignature() {
		return arPaymentSignature;
	}

	public void setArPaymentSignature(Boolean arPaymentSignature) {
		this.arPaymentSignature = arPaymentSignature;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Boolean getMultiStateTax() {
		return multiStateTax;
	}

	public void setMultiStateTax(Boolean multiStateTax) {
		this.multiStateTax = multiStateTax;
	}

	public Boolean getAllowShipViaChange() {
		return allowShipViaChange;
	}

	public void setAllowShipViaChange(Boolean allowShipViaChange) {
		this.allowShipViaChange = allowShipViaChange;
	}

	public Boolean getForceSingleSync() {
		return forceSingleSync;
	}

	public void setForceSingleSync(Boolean forceSingleSync) {
		this.forceSingleSync = forceSingleSync;
	}

	public Boolean getBluetoothPrint() {
		return bluetoothPrint;
	}

	public void setBluetoothPrint(Boolean bluetoothPrint) {
		this.bluetoothPrint = bluetoothPrint;
	}

	public Boolean getAllowOffline() {
		return allowOffline;
	}

	public void setAllowOffline(Boolean allowOffline) {
		this.allowOffline = allowOffline;
	}

	public Boolean getAllowMultipleUom() {
		return allowMultipleUom;
	}

	public void setAllowMultipleUom(Boolean allowMultipleUom) {
		this.allowMultipleUom = allowMultipleUom;
	}

	public Integer getDaysKeepHistoryData() {
		return daysKeepHistoryData;
	}

	public void setDaysKeepHistoryData(Integer daysKeepHistoryData) {
		this.daysKeepHistoryData = daysKeepHistoryData;
	}

	public Boolean getAppDebug() {
		return appDebug;
	}

	public void setAppDebug(Boolean appDebug) {
		this.appDebug = appDebug;
	}

	public Integer getMaxQtyLimit() {
		return maxQtyLimit;
	}

	public void setMaxQtyLimit(Integer maxQtyLimit) {
		this.maxQtyLimit = maxQtyLimit;
	}

	/**
	 * These primitive flags use is-prefixed getters, except getAllowOrderGuide and
	 * getAllowQuickReturns below, which use the get prefix.
	 */
	public boolean isEcommerceData() {
		return ecommerceData;
	}

	public void setEcommerceData(boolean ecommerceData) {
		this.ecommerceData = ecommerceData;
	}

	public boolean isTypeAheadSearch() {
		return typeAheadSearch;
	}

	public void setTypeAheadSearch(boolean typeAheadSearch) {
		this.typeAheadSearch = typeAheadSearch;
	}

	public boolean isCustomerMessages() {
		return customerMessages;
	}

	public void setCustomerMessages(boolean customerMessages) {
		this.customerMessages = customerMessages;
	}

	public boolean isAllowInactiveItem() {
		return allowInactiveItem;
	}

	public void setAllowInactiveItem(boolean allowInactiveItem) {
		this.allowInactiveItem = allowInactiveItem;
	}

	public boolean isAllowSuspendedItem() {
		return allowSuspendedItem;
	}

	public void setAllowSuspendedItem(boolean allowSuspendedItem) {
		this.allowSuspendedItem = allowSuspendedItem;
	}

    /**
     * Takes a primitive, so null cannot be stored in allowOrderGuide.
     */
    public void setAllowOrderGuide(boolean allowOrderGuide) {
        this.allowOrderGuide = allowOrderGuide;
    }

    /**
     * Returns a Boolean boxed from the primitive field, so the result is never null even though
     * the return type allows it.
     */
    public Boolean getAllowOrderGuide() {
        return allowOrderGuide;
    }

    /**
     * Defaults to 100 and accepts null, since the field is an Integer.
     */
    public Integer getSearchResultsLimit() {
        return searchResultsLimit;
    }

    public void setSearchResultsLimit(Integer searchResultsLimit) {
        this.searchResultsLimit = searchResultsLimit;
    }

    /**
     * Returns the primitive directly, with the get prefix rather than the is prefix used by the
     * primitive flags above.
     */
    public boolean getAllowQuickReturns() {
        return allowQuickReturns;
    }

    public void setAllowQuickReturns(boolean allowQuickReturns) {
        this.allowQuickReturns = allowQuickReturns;
    }
}
