package com.torvira.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tab look of the program: transparent pane without content border, tabs with the gradient of a
 * GVButton (the selected tab in the selected colour).
 */
class SMTabbedPaneUI extends BasicTabbedPaneUI
{
	public void installUI(JComponent c)
	{
		super.installUI(c);
		c.setOpaque(false);
	}

	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected)
	{
		Color c = UIManager.getColor(isSelected ? "GVButton.background.selected" : "GVButton.background");
		if (c == null)
			c = tabPane.getBackground();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(new GradientPaint(0, y, c.brighter().brighter().brighter(), 0, y + h / 2, c));
		g2d.fillRect(x + 1, y + 1, w - 2, h / 2);
		g2d.setPaint(new GradientPaint(0, y + h / 2, c, 0, y + h, c.darker()));
		g2d.fillRect(x + 1, y + h / 2, w - 2, h - h / 2);
	}

	protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex)
	{
	}
}
