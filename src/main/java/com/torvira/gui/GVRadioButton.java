/*
 * Radio button with a custom UI, no margin, transparent background and shared rendering hints,
 * carrying an arbitrary value object. The text-only constructor uses the text as the value. The
 * constructors taking a value store it, and the rest leave it null until setValue.
 */
package com.torvira.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class GVRadioButton extends JRadioButton {
	private Object value = null;

	public GVRadioButton() {
		super();
		init();
	}

	public GVRadioButton(String text) {
		super(text);
		value = text;
		init();
	}

	public GVRadioButton(String text, Object value) {
		super(text);
		this.value = value;
		init();
	}

	public GVRadioButton(String text, boolean selected) {
		super(text, selected);
		init();
	}

	public GVRadioButton(Action a) {
		super(a);
		init();
	}

	public GVRadioButton(Icon icon) {
		super(icon);
		init();
	}

	public GVRadioButton(Icon icon, boolean selected) {
		super(icon, selected);
		init();
	}

	public GVRadioButton(Icon icon, Object value) {
		super(icon);
		this.value = value;
		init();
	}

	public GVRadioButton(String text, Icon icon) {
		super(text, icon);
		init();
	}

	public GVRadioButton(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		init();
	}


	/**
	 * Every constructor calls this. Calling it again replaces the UI delegate and resets margin
	 * and opacity.
	 */
	public void init() {
		setUI(new SMRadioButtonUI());
		setMargin(new Insets( 0, 0, 0, 0 ));
		setOpaque(false);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
	/**
	 * The shared hints are set on the supplied Graphics before the normal painting, so they also
	 * stay on that context afterwards.
	 */
	@Override
	public void paint(Graphics g1) {
		
		((Graphics2D) g1).setRenderingHints(RenderHints.renderHints);
		super.paint(g1);
	}

}
