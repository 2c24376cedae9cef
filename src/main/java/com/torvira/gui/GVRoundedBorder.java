/*
 * Paints a two-pixel rounded frame. It draws a translucent white highlight inside the top and left
 * edges and a faint dark shadow inside the bottom and right edges. The black outline's corners are
 * softened by single pixels of lower alpha. A default GVButton gets a second outline one pixel
 * inside the first. The insets are 2 on every side, matching the frame's thickness.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class GVRoundedBorder extends AbstractBorder {

	public GVRoundedBorder() {
		super();
	}

	public void paintBorder(Component comp, Graphics g, int x, int y, int width,
			int height) {
		Color c = Color.black;
		// For a default button the inner outline is drawn first and the outer one on top, giving a
		// doubled frame.
		if (comp != null && comp instanceof GVButton
				&& ((GVButton) comp).isDefaultButton()) {
			drawBorder(g, x + 1, y + 1, width - 2, height - 2, c);
		}
		drawBorder(g, x, y, width, height, c);
	}

	/**
	 * The outline sits on the outermost pixel ring, from x to x+width-1. Its straight runs stop
	 * three pixels short of each corner: for width 10 the top run spans x+3 to x+6. The gaps are
	 * filled pixel by pixel below.
	 */
	public static void drawBorder(Graphics g, int x, int y, int width,
			int height, Color color) {
		int a = 128; // main alpha

		g.setColor(new Color(255, 255, 255, 200));
		g.drawLine(x + 2, y + 1, x + width - 3, y + 1);
		g.drawLine(x + 1, y + 2, x + 1, y + height - 3);
		g.drawLine(x + 2, y + 2, x + 2, y + 2);

		g.setColor(new Color(255, 255, 255, 100));
		g.drawLine(x + 3, y + 2, x + 3, y + 2);
		g.drawLine(x + 2, y + 3, x + 2, y + 3);

		g.setColor(new Color(0, 0, 0, 55));
		g.drawLine(x + 2, y + height - 2, x + width - 3, y + height - 2);
		g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 3);

		
		g.setColor(color);
		// straight lines
		g.drawLine(x + 3, y, x + width - 4, y);
		g.drawLine(x + 3, y + height - 1, x + width - 4, y + height - 1);
		g.drawLine(x, y + 3, x, y + height - 4);
		g.drawLine(x + width - 1, y + 3, x + width - 1, y + height - 4);

		// ends of the straight lines
		plot(g, x + 2, y, color, a);
		plot(g, x + width - 3, y, color, a);
		plot(g, x, y + 2, color, a);
		plot(g, x, y + height - 3, color, a);

		plot(g, x + 2, y + height - 1, color, a);
		plot(g, x + width - 3, y + height - 1, color, a);
		plot(g, x + width - 1, y + 2, color, a);
		plot(g, x + width - 1, y + height - 3, color, a);

		// left, top
		plot(g, x, y + 1, color, 64);
		plot(g, x + 1, y, color, 64);
		plot(g, x + 1, y + 1, color, 200);
		plot(g, x + 1, y + 2, color, 64);
		plot(g, x + 2, y + 1, color, 64);
		// right, top
		plot(g, width + x - 1, y + 1, color, 64);
		plot(g, width + x - 2, y, color, 64);
		plot(g, width + x - 2, y + 1, color, 200);
		plot(g, width + x - 2, y + 2, color, 64);
		plot(g, width + x - 3, y + 1, color, 64);
		// left, bottom
		plot(g, x, height + y - 2, color, 64);
		plot(g, x + 1, height + y - 1, color, 64);
		plot(g, x + 1, height + y - 2, color, 200);
		plot(g, x + 1, height + y - 3, color, 64);
		plot(g, x + 2, height + y - 2, color, 64);

		// bottom, right
		plot(g, width + x - 1, height + y - 2, color, 64);
		plot(g, width + x - 2, height + y - 1, color, 64);
		plot(g, width + x - 2, height + y - 2, color, 200);
		plot(g, width + x - 2, height + y - 3, color, 64);
		plot(g, width + x - 3, height + y - 2, color, 64);

	}

	/**
	 * Graphics has no single-point method, so a zero-length line marks the pixel. The given alpha
	 * replaces any alpha the colour already had.
	 */
	private static void plot(Graphics g, int x, int y, Color c, int alpha) {
		g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
		g.drawLine(x, y, x, y);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets( 2, 2, 2, 2 );
	}

	/**
	 * Fills the caller's Insets in place with the same 2-pixel values as the allocating overload.
	 */
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.bottom = 2;
		insets.right = 2;
		insets.top = 2;
		insets.left = 2;
		return insets;
	}
}
