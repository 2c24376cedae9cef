/*
 * Callback interface taking a List through its single method, dropped.
 */
package com.torvira.util;

import java.util.List;

public interface GVDropListener
{
	public void dropped(List list);
}
