/*
 * Holds an account's values in private fields that are read and written through getter and setter
 * methods. No method computes, validates or converts anything: each getter returns its field as
 * stored, and each setter replaces only its own field. The empty constructor leaves every field at
 * its initializer, so unset text reads as "", numbers as 0 and flags as false.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * One customer ship-to account, as the server sends it in accountsList and as AccountDb stores it.
 * Field names are the JSON keys; the getter-derived names prcmatix, docid, loc1taxPercent and
 * loc2taxPercent are stored in AccountDb's prcmatrix, accountDocid, local1TaxPercent and
 * local2TaxPercent columns. The flags are stored as "Y" or "" by AccountDb. orginOrdDiscount,
 * openCartList and sortByTimeStamp never reach the Account table.
 */
public class Account {
	
	/**
	 * Every String field starts as "". None of the setters checks its argument, so a setter given
	 * null stores null, and its getter then returns null.
	 */
	private String status = "";
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String salesrep = "";
	/**
	 * The c-prefixed fields and the s-prefixed fields from sname on mirror each other one for one;
	 * each has its own setter, so changing one set never touches the other.
	 */
	private String cname = "";
	private String caddress1 = "";
	private String caddress2 = "";
	private String caddress3 = "";
	private String ccity = "";
	private String cstate = "";
	private String czip = "";
	private String ccountry = "";
	private String sname = "";
	private String saddress1 = "";
	private String saddress2 = "";
	private String saddress3 = "";
	private String scity = "";
	private String sstate = "";
	private String szip = "";
	private String scountry = "";
	private String terms = "";
	private String location = "";
	private String priceclass = "";
	private String prcgroup = "";
	private String prcmatix = "";
	private String crcd = "";
	/**
	 * curr, age1 to age4, baldue and future are independent amounts that start at 0.0; no method
	 * here totals them or compares baldue with the rest.
	 */
	private double curr = 0.0;
	private double age1 = 0.0;
	private double age2 = 0.0;
	private double age3 = 0.0;
	private double age4 = 0.0;
	private double baldue = 0.0;
	private double future = 0.0;
	private String pomn = "";
	private String termsDesc = "";
	private String exclTerms = "";
	private String promoFlag = "";
	private String bestPrice = "";
	private String chrgFrt = "";
	private String phone = "";
	/**
	 * taxPercent and the four rate fields below it sit side by side, and none is derived from
	 * another, so setting a part rate leaves taxPercent unchanged.
	 */
	private double taxPercent = 0.0;
	/**
	 * ordDiscount and orginOrdDiscount are separate fields: setOrdDiscount leaves orginOrdDiscount
	 * as it was, so the two can differ after either one is changed.
	 */
	private double ordDiscount = 0.0;
	private double orginOrdDiscount = 0.0;
	private double stateTaxPercent = 0.0;
	private double countyTaxPercent = 0.0;
	private double loc1taxPercent = 0.0;
	private double loc2taxPercent = 0.0;
	private String orderGuide = "";
	private double creditLimit = 0.0;
	/**
	 * Boolean fields start false, so an account built without them reads each flag as off.
	 */
	private boolean creditCheck = false;
	/**
	 * creditLimit, creditCheck and openOrdAmt are stored apart; no method here compares openOrdAmt
	 * against creditLimit.
	 */
	private double openOrdAmt = 0.0;
	/**
	 * This is a boxed Integer, unlike the other numbers. Its initializer boxes 0, but
	 * setPastDueHoldDays accepts null, after which the getter returns null and unboxing that into
	 * an int throws NullPointerException.
	 */
	private Integer pastDueHoldDays = 0;
	private String email = "";
	/**
	 * Stays "" until setDocid is called, because the class never generates an id itself.
	 */
	private String docid = "";
	private boolean defaultAccount = false;
	private String accessId = "";
	private String accountType = "";
	private String licence = "";
	private String county = "";
	private String local1 = "";
	private String local2 = "";
	private String shipVia = "";
	/**
	 * Coordinates are held as text and nothing here parses them, so an empty or non-numeric value
	 * shows up only where a caller converts it.
	 */
	private String latitude = "";
	private String longitude = "";
	private boolean restrictOrderGuide = false;
	private boolean createTransfer = false;
	private String interLocation = "";
	private String newAccountId = "";
	private String oeMessage = "";
	private String salesInfo = "";
	private String chargeHandling = "";
	/**
	 * Created once with the object and given no setter; getOpenCartList returns this same list, so
	 * entries added through it stay in the Account.
	 */
	private ArrayList<OpenCart> openCartList = new ArrayList<OpenCart>();
	private boolean sortByTimeStamp = false;
	
	/**
	 * Does nothing itself: all defaults come from the field initializers, which run for every
	 * instance made through this constructor.
	 */
	public Account() {
		
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getShipto() {
		return shipto;
	}

	public void setShipto(String shipto) {
		this.shipto = shipto;
	}

	public String getSalesrep() {
		return salesrep;
	}

	public void setSalesrep(String salesrep) {
		this.salesrep = salesrep;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCaddress1() {
		return caddress1;
	}

	public void setCaddress1(String caddress1) {
		this.caddress1 = caddress1;
	}

	public String getCaddress2() {
		return caddress2;
	}

	public void setCaddress2(String caddress2) {
		this.caddress2 = caddress2;
	}

	public String getCaddress3() {
		return caddress3;
	}

	public void setCaddress3(String caddress3) {
		this.caddress3 = caddress3;
	}

	public String getCcity() {
		return ccity;
	}

	public void setCcity(String ccity) {
		this.ccity = ccity;
	}

	public String getCstate() {
		return cstate;
	}

	public void setCstate(String cstate) {
		this.cstate = cstate;
	}

	public String getCzip() {
		return czip;
	}

	public void setCzip(String czip) {
		this.czip = czip;
	}

	public String getCcountry() {
		return ccountry;
	}

	public void setCcountry(String ccountry) {
		this.ccountry = ccountry;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSaddress1() {
		return saddress1;
	}

	public void setSaddress1(String saddress1) {
		this.saddress1 = saddress1;
	}

	public String getSaddress2() {
		return saddress2;
	}

	public void setSaddress2(String saddress2) {
		this.saddress2 = saddress2;
	}

	public String getSaddress3() {
		return saddress3;
	}

	public void setSaddress3(String saddress3) {
		this.saddress3 = saddress3;
	}

	public String getScity() {
		return scity;
	}

	public void setScity(String scity) {
		this.scity = scity;
	}

	public String getSstate() {
		return sstate;
	}

	public void setSstate(String sstate) {
		this.sstate = sstate;
	}

	public String getSzip() {
		return szip;
	}

	public void setSzip(String szip) {
		this.szip = szip;
	}

	public String getScountry() {
		return scountry;
	}

	public void setScountry(String scountry) {
		this.scountry = scountry;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPriceclass() {
		return priceclass;
	}

	public void setPriceclass(String priceclass) {
		this.priceclass = priceclass;
	}

	public String getPrcgroup() {
		return prcgroup;
	}

	public void setPrcgroup(String prcgroup) {
		this.prcgroup = prcgroup;
	}

	public String getPrcmatix() {
		return prcmatix;
	}

	public void setPrcmatix(String prcmatix) {
		this.prcmatix = prcmatix;
	}

	public String getCrcd() {
		return crcd;
	}

	public void setCrcd(String crcd) {
		this.crcd = crcd;
	}

	public double getCurr() {
		return curr;
	}

	public void setCurr(double curr) {
		this.curr = curr;
	}

	public double getAge1() {
		return age1;
	}

	public void setAge1(double age1) {
		this.age1 = age1;
	}

	public double getAge2() {
		return age2;
	}

	public void setAge2(double age2) {
		this.age2 = age2;
	}

	public double getAge3() {
		return age3;
	}

	public void setAge3(double age3) {
		this.age3 = age3;
	}

	public double getAge4() {
		return age4;
	}

	public void setAge4(double age4) {
		this.age4 = age4;
	}

	public double getBaldue() {
		return baldue;
	}

	public void setBaldue(double baldue) {
		this.baldue = baldue;
	}

	public double getFuture() {
		return future;
	}

	public void setFuture(double future) {
		this.future = future;
	}

	public String getPomn() {
		return pomn;
	}

	public void setPomn(String pomn) {
		this.pomn = pomn;
	}

	public String getTermsDesc() {
		return termsDesc;
	}

	public void setTermsDesc(String termsDesc) {
		this.termsDesc = termsDesc;
	}

	public String getExclTerms() {
		return exclTerms;
	}

	public void setExclTerms(String exclTerms) {
		this.exclTerms = exclTerms;
	}

	public String getPromoFlag() {
		return promoFlag;
	}

	public void setPromoFlag(String promoFlag) {
		this.promoFlag = promoFlag;
	}

	public String getBestPrice() {
		return bestPrice;
	}

	public void setBestPrice(String bestPrice) {
		this.bestPrice = bestPrice;
	}

	public String getChrgFrt() {
		return chrgFrt;
	}

	public void setChrgFrt(String chrgFrt) {
		this.chrgFrt = chrgFrt;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getTaxPercent() {
		return taxPercent;
	}

	public void setTaxPercent(double taxPercent) {
		this.taxPercent = taxPercent;
	}

	public double getOrdDiscount() {
		return ordDiscount;
	}

	public void setOrdDiscount(double ordDiscount) {
		this.ordDiscount = ordDiscount;
	}

	public double getOrginOrdDiscount() {
		return orginOrdDiscount;
	}

	public void setOrginOrdDiscount(double orginOrdDiscount) {
		this.orginOrdDiscount = orginOrdDiscount;
	}

	public double getStateTaxPercent() {
		return stateTaxPercent;
	}

	public void setStateTaxPercent(double stateTaxPercent) {
		this.stateTaxPercent = stateTaxPercent;
	}

	public double getCountyTaxPercent() {
		return countyTaxPercent;
	}

	public void setCountyTaxPercent(double countyTaxPercent) {
		this.countyTaxPercent = countyTaxPercent;
	}

	public double getLoc1taxPercent() {
		return loc1taxPercent;
	}

	public void setLoc1taxPercent(double loc1taxPercent) {
		this.loc1taxPercent = loc1taxPercent;
	}

	public double getLoc2taxPercent() {
		return loc2taxPercent;
	}

	public void setLoc2taxPercent(double loc2taxPercent) {
		this.loc2taxPercent = loc2taxPercent;
	}

	public String getOrderGuide() {
		return orderGuide;
	}

	public void setOrderGuide(String orderGuide) {
		this.orderGuide = orderGuide;
	}

	public double getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(double creditLimit) {
		this.creditLimit = creditLimit;
	}

	public boolean isCreditCheck() {
		return creditCheck;
	}

	public void setCreditCheck(boolean creditCheck) {
		this.creditCheck = creditCheck;
	}

	public double getOpenOrdAmt() {
		return openOrdAmt;
	}

	public void setOpenOrdAmt(double openOrdAmt) {
		this.openOrdAmt = openOrdAmt;
	}

	public Integer getPastDueHoldDays() {
		return pastDueHoldDays;
	}

	public void setPastDueHoldDays(Integer pastDueHoldDays) {
		this.pastDueHoldDays = pastDueHoldDays;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public boolean isDefaultAccount() {
		return defaultAccount;
	}

	public void setDefaultAccount(boolean defaultAccount) {
		this.defaultAccount = defaultAccount;
	}

	public String getAccessId() {
		return accessId;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getLicence() {
		return licence;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getLocal1() {
		return local1;
	}

	public void setLocal1(String local1) {
		this.local1 = local1;
	}

	public String getLocal2() {
		return local2;
	}

	public void setLocal2(String local2) {
		this.local2 = local2;
	}

	public String getShipVia() {
		return shipVia;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public boolean isRestrictOrderGuide() {
		return restrictOrderGuide;
	}

	public void setRestrictOrderGuide(boolean restrictOrderGuide) {
		this.restrictOrderGuide = restrictOrderGuide;
	}

	public boolean isCreateTransfer() {
		return createTransfer;
	}

	public void setCreateTransfer(boolean createTransfer) {
		this.createTransfer = createTransfer;
	}

	public String getInterLocation() {
		return interLocation;
	}

	public void setInterLocation(String interLocation) {
		this.interLocation = interLocation;
	}

	public String getNewAccountId() {
		return newAccountId;
	}

	public void setNewAccountId(String newAccountId) {
		this.newAccountId = newAccountId;
	}

	public String getOeMessage() {
		return oeMessage;
	}

	public void setOeMessage(String oeMessage) {
		this.oeMessage = oeMessage;
	}

	public String getSalesInfo() {
		return salesInfo;
	}

	public void setSalesInfo(String salesInfo) {
		this.salesInfo = salesInfo;
	}

	public String getChargeHandling() {
		return chargeHandling;
	}

	public void setChargeHandling(String chargeHandling) {
		this.chargeHandling = chargeHandling;
	}

	public ArrayList<OpenCart> getOpenCartList() {
		return openCartList;
	}

	public void setSortByTimeStamp(boolean sortByTimeStamp) {
		this.sortByTimeStamp = sortByTimeStamp;
	}
}
