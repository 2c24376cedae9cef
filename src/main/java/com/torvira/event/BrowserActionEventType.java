/*
 * A fixed set of fifteen action kinds, each holding an id from 1 to 15. Because the constructor is
 * private and equals is not overridden, these constants are the only instances and can be compared
 * with ==.
 */
package com.torvira.event;

public class BrowserActionEventType {

	public static final BrowserActionEventType OPEN = new BrowserActionEventType(1);
	public static final BrowserActionEventType EDIT = new BrowserActionEventType(2);
	public static final BrowserActionEventType CUT = new BrowserActionEventType(3);
	public static final BrowserActionEventType COPY = new BrowserActionEventType(4);
	public static final BrowserActionEventType PASTE = new BrowserActionEventType(5);
	public static final BrowserActionEventType DELETE = new BrowserActionEventType(6);
	public static final BrowserActionEventType RENAME = new BrowserActionEventType(7);
	public static final BrowserActionEventType NEWFOLDER = new BrowserActionEventType(8);
	public static final BrowserActionEventType PROPERTIES = new BrowserActionEventType(9);
	public static final BrowserActionEventType SPLIT = new BrowserActionEventType(10);
	public static final BrowserActionEventType REDOIMAGE = new BrowserActionEventType(11);
	public static final BrowserActionEventType LOADLEFT = new BrowserActionEventType(12);
	public static final BrowserActionEventType LOADRIGHT = new BrowserActionEventType(13);
	public static final BrowserActionEventType OPEN_IMEDIATELY = new BrowserActionEventType(14);
	public static final BrowserActionEventType MERGEPAIR = new BrowserActionEventType(15);
	

	/**
	 * Ids are distinct per constant, from OPEN (1) to MERGEPAIR (15).
	 */
	int eventId = 0;

	/**
	 * Being private, this constructor can only be called by the constants above, so no new kinds
	 * can be made elsewhere.
	 */
	private BrowserActionEventType(int eventId) {
		this.eventId = eventId;
	}
}
