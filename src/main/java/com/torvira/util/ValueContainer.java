package com.torvira.util;

/**
 * A value with the label a combo box shows for it.
 */
public class ValueContainer
{
	private final Object value;
	private final String label;

	public ValueContainer(Object value, String label)
	{
		this.value = value;
		this.label = label;
	}

	public Object getValue()
	{
		return value;
	}

	public String toString()
	{
		return label;
	}
}
