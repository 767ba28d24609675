/*
 * Defines single-letter codes and display labels for call history entry kinds, and builds a menu
 * list from them.
 */
package com.talrorel.mobilepos.Object;

import java.util.ArrayList;

public class CallHistoryEntryType {
	
	public CallHistoryEntryType() {
		
	}
	
	public static final String A = "A";
	public static final String ALERT = "Alert";
	public static final String C = "C";
	public static final String CALL = "Call";
	public static final String E = "E";
	public static final String EVENT = "Event";
	public static final String T = "T";
	public static final String TASK = "Task";
	
	/**
	 * Builds a new list on every call, so callers may change it freely. It holds Task, Event,
	 * Alert and Call at positions 0 to 3, an order unlike the alphabetical order of the constants.
	 */
	public static final ArrayList<MenuOption> getEntryTypeList() {
		
		ArrayList<MenuOption> returnList = new ArrayList<MenuOption>();
		
		returnList.add(new MenuOption(0, T, TASK));
		returnList.add(new MenuOption(1, E, EVENT));
		returnList.add(new MenuOption(2, A, ALERT));
		returnList.add(new MenuOption(3, C, CALL));
		
		return returnList;
	}
	
}
