/*
 * Shared cursors built once when the class loads: standard AWT resize, hand, move and crosshair
 * cursors, plus an invisible one made from one transparent pixel. The two icons come from
 * Images.get, so first use may wait for Images.load to finish.
 */
package com.torvira.stereomerger.gui;

public class Cursors {
	public static final java.awt.Cursor EW_CURSOR = new java.awt.Cursor(
			java.awt.Cursor.E_RESIZE_CURSOR), EMPTY_CURSOR = java.awt.Toolkit
			.getDefaultToolkit().createCustomCursor(
					new java.awt.image.BufferedImage(1, 1,
							java.awt.image.BufferedImage.TYPE_INT_ARGB),
					new java.awt.Point(0, 0), "Empty"),

	NS_CURSOR = new java.awt.Cursor(java.awt.Cursor.N_RESIZE_CURSOR),
			NE_CURSOR = new java.awt.Cursor(java.awt.Cursor.NE_RESIZE_CURSOR),
			NW_CURSOR = new java.awt.Cursor(java.awt.Cursor.NW_RESIZE_CURSOR),
			HAND_CURSOR = new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR),
			MOVE_CURSOR = new java.awt.Cursor(java.awt.Cursor.MOVE_CURSOR),
			CROSSHAIR_CURSOR = new java.awt.Cursor(
					java.awt.Cursor.CROSSHAIR_CURSOR);

	public static final javax.swing.ImageIcon cursor = Images.get("CURSOR");

	public static final javax.swing.ImageIcon AIM = Images.get("AIM");

	/**
	 * Negative half of the icon size, used as an offset that centres the icon on a point; a 21x21
	 * icon gives (-21)/2 = -10 for both.
	 */
	public static final int aimX = -AIM.getIconWidth() / 2, aimY = -AIM
			.getIconHeight() / 2;

}
