package com.torvira.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * Element with two NumBoxes with a comma between them.
 */
public class SMPointField extends JPanel implements FocusListener {

	/**
	 * Creates an PointField with the specified values and delimiter.
	 * 
	 * @param one
	 *            the first value
	 * @param two
	 *            the seconf value
	 * @param delimiter
	 *            the String between them
	 */
	public SMPointField(double one, double two, String delimiter) {
		super();
		// Linking the fields to this panel makes them size from fieldWidth; without a parent their
		// width is 0.
		this.one.setParent(this);
		this.two.setParent(this);
		this.setLayout(new GridBagLayout());
		this.setOpaque(false);
		divider.setText(delimiter);
		this.one.setText(String.valueOf(one));
		this.two.setText(String.valueOf(two));
		// These are the sub-fields' own listener methods, so their focus events reach this panel
		// and are forwarded from here.
		this.one.addFocusListener(this);
		this.two.addFocusListener(this);
		// Add the elements
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
		gridBagConstraints.gridwidth = 1;
		// Both number fields share the extra width equally, while the divider keeps its natural
		// size.
		gridBagConstraints.weightx = 1.0;
		this.add(this.one, gridBagConstraints);
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		this.add(this.divider, gridBagConstraints);
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1.0;
		this.add(this.two, gridBagConstraints);
	}

	/**
	 * Adjusts the sizes of the fields to fit both the PointField. Then the size
	 * is returned
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// The 8 is the 4-pixel insets on each side of the divider. With a width of 100 and a
		// divider width of 4, each field gets (100 - 12) / 2 = 44.
		fieldWidth = (int) ((d.getWidth() - (8 + divider.getWidth())) / 2);
		return d;
	}

	/**
	 * Returns the width of the panel
	 */
	public int getWidth() {
		// Reading the width also recalculates fieldWidth as a side effect.
		int val = super.getWidth();
		fieldWidth = (val - (8 + divider.getWidth())) / 2;
		return val;
	}

	/**
	 * Sets whether both fields are editable
	 */
	public void setEditable(final boolean f) {
		one.setEditable(f);
		two.setEditable(f);
	}

	/**
	 * Gets the first value
	 */
	public double getFirstValue() {
		// This throws NumberFormatException if the field holds text that is not a number.
		return Double.parseDouble(one.getText());
	}

	/**
	 * Gets the second value
	 */
	public double getSecondValue() {
		return Double.parseDouble(two.getText());
	}

	/**
	 * Sets the value of the PointField
	 */
	public void setValues(final double one, final double two) {
		// The stored precision is used here, initially 2 decimals.
		this.one.setText(String.valueOf(round(one, this.precision)));
		this.two.setText(String.valueOf(round(two, this.precision)));
		// Hiding and reshowing the panel makes the new text get laid out and painted.
		this.setVisible(false);
		this.setVisible(true);
	}

	/**
	 * Sets the value of the PointField
	 */
	public void setValues(final double one, final double two,
			final int precision) {
		this.precision = precision;
		this.one.setText(String.valueOf(round(one, precision)));
		this.two.setText(String.valueOf(round(two, precision)));
		this.setVisible(false);
		this.setVisible(true);
	}

	/**
	 * Rounds a double to the given number of decimal places.
	 */
	public static double round(double value, int roundAt) {
		// This rounds half up. round(2.345, 2) = floor(234.5 + 0.5) / 100 = 2.35, and round(-2.5,
		// 0) = -2.0.
		return Math.floor(value * Math.pow(10, roundAt) + 0.5)
				/ Math.pow(10, roundAt);
	}

	/**
	 * Sets the precision of the values
	 */
	public void setPrecision(int p) {
		precision = p;
	}

	/**
	 * Sets the value of the PointField
	 */
	public void setFirstValue(final double one) {
		// No rounding is applied here, unlike setValues.
		this.one.setText(Double.toString(one));
	}

	/**
	 * Sets the value of the PointField
	 */
	public void setSecondValue(final double two) {
		this.two.setText(Double.toString(two));
	}

	/**
	 * Adds a new FocusListener to the Pointfield. The field gains focus, if any
	 * of the elements gains the focus.
	 */
	public void addFocusListener(FocusListener f) {
		// While the fields are still unset, the listener is dropped. Listeners go only into this
		// list, never to the component itself, so they hear only the events forwarded from the
		// sub-fields.
		if (one != null && two != null)
			focusListeners.add(f);
	}

	/**
	 * Removes a specified FocusListener.
	 */
	public void removeFocusListener(FocusListener f) {
		if (one != null && two != null)
			focusListeners.remove(f);
	}

	/**
	 * Notify all listeners about the focus change event.
	 */
	public void focusGained(FocusEvent arg0) {
		Iterator it = focusListeners.iterator();
		// The source is rewritten so listeners see the point field rather than the sub-field that
		// had focus.
		arg0.setSource(this);
		while (it.hasNext())
			((FocusListener) it.next()).focusGained(arg0);
	}

	/**
	 * Notify all listeners about the focus change event.
	 */
	public void focusLost(FocusEvent arg0) {
		Iterator it = focusListeners.iterator();
		arg0.setSource(this);
		while (it.hasNext())
			((FocusListener) it.next()).focusLost(arg0);

	}

	/**
	 * Sets the absolute width of the compnent. I.e., no extra space is used to
	 * fill out the space in the PointField
	 */
	public void setAbsoluteWidth(final String s) {
		// This is the pixel width of the text plus 16 pixels of padding.
		absoluteWidth = getFontMetrics(getFont()).stringWidth(s) + 16;
	}

	/**
	 * Sets the absolute width of the compnent. I.e., no extra space is used to
	 * fill out the space in the PointField
	 */
	public void setAbsoluteWidth(final int w) {
		absoluteWidth = w;
	}

	/**
	 * Uses the absolute width instead of the given width, if one is set
	 */
	public void setBounds(int x, int y, int width, int height) {
		// An absoluteWidth of -1 means the width given by the layout is used.
		super.setBounds(x, y,
				(absoluteWidth == -1) ? width : absoluteWidth, height);
	}

	/**
	 * A number field that returns the widht specified by the parent, if any
	 */
	static class GVSizedNumField extends GVNumField {

		public GVSizedNumField(final SMPointField parent) {
			super();
			this.parentField = null;
		}

		public GVSizedNumField(final SMPointField parent, final double aValue,
				final int aDecimals) {
			super(aValue, aDecimals);
			this.parentField = null;
		}

		public GVSizedNumField(final SMPointField parent, final double aValue) {
			super(aValue);
			this.parentField = null;
		}

		public GVSizedNumField(final SMPointField parent, final int aValue) {
			super(aValue);
			this.parentField = null;
		}

		public GVSizedNumField(final SMPointField parent, final String aValue) {
			super(aValue);
			this.parentField = null;
		}

		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			// The preferred width comes from the parent's fieldWidth; only the height comes from
			// the number field.
			return new Dimension(this.getWidth(), (int) d.getHeight());
		}

		public int getWidth() {
			if (parentField == null)
				return 0;
			return parentField.fieldWidth;
		}

		public void setParent(final SMPointField p) {
			parentField = p;
		}

		/** Reference to the parent field */
		private SMPointField parentField;

	}

	/** The width of the sub fields (in pixels) */
	int fieldWidth = 20;

	/** The division character */
	GVLabel divider = new GVLabel(",");

	/** The left & right numeric fields */
	GVSizedNumField one = new GVSizedNumField(this, 0.0);

	GVSizedNumField two = new GVSizedNumField(this, 0.0);

	/** Array of focus listeners */
	ArrayList focusListeners = new ArrayList();

	/** The decimal fields. Initally two decimals */
	int precision = 2;

	/** The fixed width of the component, -1 if none */
	int absoluteWidth = -1;

}
