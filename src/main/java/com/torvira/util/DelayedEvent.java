package com.torvira.util;

import java.util.EventObject;

/**
 * The event a DelayedInvokation hands to its listener: the invoker is the source, the data is the
 * value of the latest invokeLater call (null for invokeLater()).
 */
public class DelayedEvent extends EventObject
{
	private volatile Object data;

	public DelayedEvent(Object source, Object data)
	{
		super(source);
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}
}
