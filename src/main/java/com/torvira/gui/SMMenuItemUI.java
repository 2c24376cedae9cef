/*
 * Widens a menu item and paints its SMMenuItem shortcut text right-aligned after the base look has
 * drawn the item; other item classes, and SMMenuItems whose shortcut is null, keep the plain
 * BasicMenuItemUI size and painting.
 */
package com.torvira.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Menu item look that shows the shortcut text of an SMMenuItem right-aligned, where an accelerator
 * would stand.
 */
class SMMenuItemUI extends BasicMenuItemUI
{
	/**
	 * Pixels added beyond the shortcut's width so it does not run into the item's label.
	 */
	private static final int GAP = 16;

	private String getShortCut(JComponent c)
	{
		return (c instanceof SMMenuItem) ? ((SMMenuItem) c).getShortCutKey() : null;
	}

	protected Dimension getPreferredMenuItemSize(JComponent c, javax.swing.Icon checkIcon,
			javax.swing.Icon arrowIcon, int defaultTextIconGap)
	{
		Dimension d = super.getPreferredMenuItemSize(c, checkIcon, arrowIcon, defaultTextIconGap);
		String shortCut = getShortCut(c);
		if (shortCut != null)
			d.width += c.getFontMetrics(acceleratorFont).stringWidth(shortCut) + GAP;
		return d;
	}

	public void paint(Graphics g, JComponent c)
	{
		super.paint(g, c);
		String shortCut = getShortCut(c);
		if (shortCut == null)
			return;
		((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
		ButtonModel model = ((JMenuItem) c).getModel();
		if (!model.isEnabled())
			g.setColor(disabledForeground);
		else if (model.isArmed())
			g.setColor(acceleratorSelectionForeground);
		else
			g.setColor(acceleratorForeground);
		g.setFont(acceleratorFont);
		FontMetrics fm = g.getFontMetrics();
		// The right edge sits 4 pixels inside the right inset, and y centres the font's line box:
		// height 20, font height 14 and ascent 11 give y = 3 + 11 = 14.
		int x = c.getWidth() - c.getInsets().right - fm.stringWidth(shortCut) - 4;
		int y = (c.getHeight() - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(shortCut, x, y);
	}
}
