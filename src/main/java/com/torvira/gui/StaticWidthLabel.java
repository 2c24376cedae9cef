package com.torvira.gui;

import java.awt.Dimension;

/**
 * Label that is as wide as the widest label sharing its WidthContainer has ever been, so the
 * slider between a low and a high label stays in place.
 */
class StaticWidthLabel extends GVLabel
{
	private final WidthContainer wc;

	StaticWidthLabel(WidthContainer wc)
	{
		this.wc = wc;
	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		wc.setWidth(d.width);
		return new Dimension(wc.getWidth(), d.height);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
}
