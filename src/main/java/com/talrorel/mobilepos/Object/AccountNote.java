package com.talrorel.mobilepos.Object;

/**
 * A note on an account. Notes written on the device start with status "" (unsynced) and are
 * sent as accountNotes; the server returns them in notesList, and AccountNoteDb marks them processed.
 */
public class AccountNote {
	
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String noteId = "";
	private String noteType = "";
	private String note = "";
	private String userId = "";
	private String noteDate = "";
	private String status = "";
	
	public AccountNote() {
		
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

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNoteDate() {
		return noteDate;
	}

	public void setNoteDate(String noteDate) {
		this.noteDate = noteDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
