/*
 * Holds one contact's text fields and two child lists, each list created empty along with the
 * Contact. The list getters return the held list itself, so items added through them become part
 * of this Contact, while the setters replace the list outright.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

/**
 * One CRM contact of an account (contactList from the server, contacts when sent back).
 * status "P" marks a contact that came from the server (processed); other values still need sending.
 */
public class Contact {
	
	private String company = "";
	private String access = "";
	private String contactSeq = "";
	private String firstName = "";
	private String middleName = "";
	private String lastName = "";
	private String contactMethod = "";
	private String phone = "";
	private String email = "";
	private String addressType = "";
	private String department = "";
	private String jobTitle = "";
	/**
	 * Starts as "", which is not "P", so a Contact created on the device counts as still to be
	 * sent until its status is set to "P".
	 */
	private String status = "";
	/**
	 * Both lists start non-null and empty, so a contact with no addresses or applications yields
	 * an empty list rather than null, unless a setter later stores null.
	 */
	private ArrayList<ContactAddress> addressList = new ArrayList<ContactAddress>();
	private ArrayList<ContactApplication> applicationList = new ArrayList<ContactApplication>();
	
	public Contact() {
		
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getContactSeq() {
		return contactSeq;
	}

	public void setContactSeq(String contactSeq) {
		this.contactSeq = contactSeq;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getContactMethod() {
		return contactMethod;
	}

	public void setContactMethod(String contactMethod) {
		this.contactMethod = contactMethod;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<ContactAddress> getAddressList() {
		return addressList;
	}

	/**
	 * Replaces the reference, so the earlier list is no longer held, and null is stored as given.
	 */
	public void setAddressList(ArrayList<ContactAddress> addressList) {
		this.addressList = addressList;
	}

	public ArrayList<ContactApplication> getApplicationList() {
		return applicationList;
	}

	public void setApplicationList(ArrayList<ContactApplication> applicationList) {
		this.applicationList = applicationList;
	}
}
