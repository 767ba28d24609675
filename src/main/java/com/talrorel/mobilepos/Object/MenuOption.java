package com.talrorel.mobilepos.Object;

/**
 * One entry of an option list (e.g. CallHistoryEntryType): its position in the list, the code
 * sent to the server and the label shown to the user.
 */
public class MenuOption {
	
	private int index = 0;
	private String code = "";
	private String label = "";
	
	public MenuOption() {
		
	}
	
	public MenuOption(int index, String code, String label) {
		this.index = index;
		this.code = code;
		this.label = label;
	}

	public int getIndex() {
		return index;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
