/*
 * Swing list model that wraps the caller's ArrayList directly, so changes made here show in that
 * list and the other way round. add ignores duplicates by equals and fires an added event for the
 * new last index; remove fires for the removed index.
 */
package com.torvira.util;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class GVListModel extends AbstractListModel
{
	ArrayList list;
	public GVListModel(ArrayList list)
	{
		super();
		this.list = list;
	}
	public int getSize()
	{
		return list.size();
	}
	public Object getElementAt(int index)
	{
		// Indexes out of range return null instead of throwing.
		if(index >= list.size() || index < 0)
			return null;
		return list.get(index);
	}
	/**
	 * Swaps the backing list without firing any event.
	 */
	public void setData(ArrayList list)
	{
		this.list = list;
	}
	public void add(Object obj)
	{
		if(!list.contains(obj))
		{
			list.add(obj);
			fireIntervalAdded(this, list.size() - 1, list.size() - 1);
		}
	}
	public void remove(Object obj)
	{
		int index = list.indexOf(obj);
		if(index >= 0)
		{
			list.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}
	public Object[] getElements()
	{
		return list.toArray(new Object[]{});
	}
}
