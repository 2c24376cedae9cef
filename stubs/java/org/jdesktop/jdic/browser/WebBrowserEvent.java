/*
 * Stand-in for JDIC (org.jdesktop.jdic.browser), which no registry serves: only the event type
 * that Advert's browser callbacks take.
 */
package org.jdesktop.jdic.browser;

import java.util.EventObject;

public class WebBrowserEvent extends EventObject
{
	public WebBrowserEvent(Object source)
	{
		super(source);
	}
}
