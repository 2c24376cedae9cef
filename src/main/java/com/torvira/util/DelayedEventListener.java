/*
 * Callback receiving a DelayedEvent once a delayed invocation fires.
 */
package com.torvira.util;

public interface DelayedEventListener 
{
	public void delayedEvent(DelayedEvent event);	
}
