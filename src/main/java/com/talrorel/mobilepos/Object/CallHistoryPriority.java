/*
 * Pairs priority labels with numeric string codes and builds a menu list from them.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

public class CallHistoryPriority {
	
	public CallHistoryPriority() {
		
	}
	
	/**
	 * Codes run opposite to urgency: High is "1", Normal "2" and Low "3".
	 */
	public static final String H = "1";
	public static final String HIGH = "High";
	public static final String L = "3";
	public static final String LOW = "Low";
	public static final String N = "2";
	public static final String NORMAL = "Normal";
	
	/**
	 * Positions rise from Low to High, so position 0 carries code "3" and position 2 carries code
	 * "1". A new list is built on every call.
	 */
	public static final ArrayList<MenuOption> getPriorityList() {
		
		ArrayList<MenuOption> returnList = new ArrayList<MenuOption>();
		
		returnList.add(new MenuOption(0, L, LOW));
		returnList.add(new MenuOption(1, N, NORMAL));
		returnList.add(new MenuOption(2, H, HIGH));
		
		return returnList;
	}
	
}
