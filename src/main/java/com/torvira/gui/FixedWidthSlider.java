/*
 * Pins a JSlider to one width, read once from the look-and-feel key "Slider.width", so layout
 * managers cannot stretch or shrink it. setBounds, getWidth and every size query replace the width
 * with that value and keep the height the superclass works out.
 */
package com.torvira.gui;

import java.awt.Dimension;

import javax.swing.JSlider;
import javax.swing.UIManager;

class FixedWidthSlider extends JSlider {
	/**
	 * UIManager.getInt yields 0 when the key holds no Integer, which would make the slider zero
	 * pixels wide.
	 */
	int width;

	private final GVSlider owner;

	FixedWidthSlider(GVSlider owner, int orientation, int min, int max, int val) {
		super(orientation, min, max, val);
		this.owner = owner;
		this.width = UIManager.getInt("Slider.width");
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, this.width, height);
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.setSize(width, d.getHeight());
		return d;
	}

	public Dimension getSize() {
		Dimension d = super.getSize();
		d.setSize(width, d.getHeight());
		return d;
	}

	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		d.setSize(width, d.getHeight());
		return d;
	}

	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		d.setSize(width, d.getHeight());
		return d;
	}

	public int getWidth() {
		return width;
	}

}
