/*
 * Lists what a call history entry can relate to, as codes with labels, and builds a five-option
 * menu list from them.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

public class CallHistoryRelatedTo {
	
	public CallHistoryRelatedTo() {
		
	}
	
	public static final String A = "A";
	public static final String ACCOUNT = "Account";
	public static final String C = "C";
	public static final String CASE = "Case";
	public static final String CONTACT = "Contact";
	/**
	 * K holds the same text as CASE, so the Case option's code and label are both "Case". CONTACT
	 * has no code constant of its own and uses C.
	 */
	public static final String K = "Case";
	/**
	 * The N/A option uses an asterisk as its code.
	 */
	public static final String N = "*";
	public static final String NA = "N/A";
	public static final String O = "O";
	public static final String OPPOTUNITY = "Opportunity";
	
	/**
	 * Each call returns a new list in the order Account, Opportunity, Contact, Case, N/A at
	 * positions 0 to 4.
	 */
	public static final ArrayList<MenuOption> getRelatedToList() {
		
		ArrayList<MenuOption> returnList = new ArrayList<MenuOption>();
		
		returnList.add(new MenuOption(0, A, ACCOUNT));
		returnList.add(new MenuOption(1, O, OPPOTUNITY));
		returnList.add(new MenuOption(2, C, CONTACT));
		returnList.add(new MenuOption(3, K, CASE));
		returnList.add(new MenuOption(4, N, NA));
		
		return returnList;
	}
	
}
