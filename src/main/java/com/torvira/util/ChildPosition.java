/*
 * Records where a component sits among its parent's children so it can later be put back at the
 * same index with reset. getComponentPosition finds that index by scanning the parent's children
 * with equals. scrollToVisible is a separate helper that walks up the parent chain to a JViewport.
 */
package com.torvira.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JViewport;

public class ChildPosition
{
	Container parent = null;
	int pos = 0;
	Component child = null;

	private ChildPosition(Container cont, Component child, int pos)
	{
		parent = cont;
		this.pos = pos;
		this.child = child;
	}

	public static final ChildPosition getComponentPosition(Component comp)
	{
		// The component must already have a parent, because getComponents is called on the result
		// directly.
		Container parent = comp.getParent();
		Component[] comps = parent.getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i].equals(comp))
				return new ChildPosition(parent, comp, i);
		}
		// A component not found among the children gets a null parent, which makes reset do
		// nothing.
		return new ChildPosition(null, comp, 0);
	}

	// Searches up to 20 levels of parents for a JViewport and scrolls the component into view
	// Any exception while doing so is ignored
	public static final void scrollToVisible(Component comp)
	{
		Container parent = comp.getParent();
		try
		{
			int counter = 0;
			while (parent != null && !(parent instanceof JViewport) && counter < 20)
			{
				parent = parent.getParent();
				counter++;
			}
			if (parent instanceof JViewport)
				((JViewport) parent).scrollRectToVisible(comp.getBounds());
		}
		catch (Exception e)
		{
		}

	}

	public void reset()
	{
		// Container.add with an index inserts the child at that position, so the index must still
		// be within the parent's current child count.
		if (parent != null)
			parent.add(child, pos);
	}
}
