/*
 * A float input made of a GVNumField with up and down arrow buttons stacked on its right. The
 * arrows change the number by a fixed step or, in percent mode, by step percent of the current
 * value, and losing focus commits typed text. Every change goes through setValue, which shows
 * SMMath.mid(min, value, max) with the given precision and notifies each registered ActionListener
 * with the command "Changed".
 */
package com.torvira.stereomerger.gui;

import com.torvira.gui.GVNumField;
import com.torvira.util.SMMath;

import java.awt.GridBagConstraints;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class GVUpDownFloatField extends com.torvira.gui.GVPanel implements java.awt.event.ActionListener,
		java.awt.event.FocusListener {

	private GVNumField field = new GVNumField(1.0, 2);

	private SMArrowButton up = new SMArrowButton(SwingConstants.NORTH, 11), down = new SMArrowButton(
			SwingConstants.SOUTH, 11);

	private float min, max, step;

	private int precision;

	private float value;

	private boolean percent;

	private Vector<java.awt.event.ActionListener> listeners = new Vector<java.awt.event.ActionListener>();

	public GVUpDownFloatField(float value, final float min, final float max,
			final float step, final boolean percent, final int precision) {

		super();

		this.min = min;
		this.max = max;
		this.step = step;
		this.precision = precision;
		this.percent = percent;

		setValue(value);

		field.setOpaque(true);

		GridBagConstraints c = new GridBagConstraints();

		// The field spans two rows. Each arrow ends its row with REMAINDER, so up sits above down
		// on the right.
		c.gridheight = 2;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(field, c);

		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(up, c);
		add(down, c);

		setOpaque(false);

		up.addActionListener(this);
		down.addActionListener(this);

		field.addFocusListener(this);

	}

	public void actionPerformed(java.awt.event.ActionEvent a) {
		if (a.getSource().equals(up) && percent) {
			// Percent mode multiplies the value: with step 10, 2.0 becomes 2.2 going up and 1.8
			// going down.
			setValue((float) (field.getDoubleValue() * (1.0 + step / 100.0)));
		} else if (a.getSource().equals(up)) {
			setValue((float) (field.getDoubleValue() + step));
		} else if (a.getSource().equals(down) && percent) {
			setValue((float) (field.getDoubleValue() * (1.0 - step / 100.0)));
		} else if (a.getSource().equals(down)) {
			setValue((float) (field.getDoubleValue() - step));
		}
	}

	private void callListeners() {
		java.awt.event.ActionEvent a = new java.awt.event.ActionEvent(this,
				1, "Changed");
		// Null entries are skipped, and listeners are called in the order they were added.
		for (Enumeration<java.awt.event.ActionListener> list = listeners.elements(); list
				.hasMoreElements();) {
			java.awt.event.ActionListener l = list.nextElement();
			if (l != null)
				l.actionPerformed(a);
		}
	}

	public void setValue(float value) {
		// value keeps the argument as given, while the field shows the mid of min, value and max.
		// After an out-of-range entry the two can differ, and focusLost compares against this raw
		// value.
		this.value = value;
		field.setValue(SMMath.mid(min, value, max), precision);

		// Hiding and showing the field again makes it redraw with the new number.
		field.setVisible(false);
		field.setVisible(true);

		// Listeners fire even when the number has not changed. The call from the constructor
		// reaches no one, because no listener can be added yet.
		callListeners();
	}

	public void addActionListener(java.awt.event.ActionListener l) {
		listeners.add(l);
	}

	public void removeActionListener(java.awt.event.ActionListener l) {
		listeners.remove(l);
	}

	public void focusGained(java.awt.event.FocusEvent e) {
	}

	public void focusLost(java.awt.event.FocusEvent e) {

		// Commits only when the typed number, as a float, differs from the last value set, so
		// focus changes alone send no event.
		if ((float) field.getDoubleValue() != value) {
			setValue((float) field.getDoubleValue());
		}
	}

	public float getValue() {
		// Reads the field, so the result includes text typed but not yet committed, and the shown
		// number rather than the raw value.
		return (float) field.getDoubleValue();
	}

}
