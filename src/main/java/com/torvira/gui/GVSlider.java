/*
 * Combines a fixed-width slider, optional labels or icons at both ends, and a numeric field. The
 * field shows the slider's integer position turned into a real number by a SlideConverter. A typed
 * number is clamped to the converter's range and sent back into the slider when the field loses
 * focus. Slider changes are re-sent to this panel's own listeners with the panel as source. A
 * double-click on the slider jumps to the default value or the midpoint. The built-in converter
 * maps integers one to one within the constructor's min and max.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GVSlider extends GVPanel implements ChangeListener, FocusListener, MouseListener {
	/**
	 * Raw list of ChangeListener. Registering a listener twice notifies it twice, and remove drops
	 * only one entry.
	 */
	ArrayList changeListeners = new ArrayList();
	/**
	 * These wide limits are replaced by the constructor's integer bounds, which the default
	 * converter reports.
	 */
	double max = 1e23;
	double min = -1e23;
	/**
	 * The default converter truncates toward zero, so 3.9 maps to 3 and -2.7 maps to -2.
	 */
	SlideConverter converter = new SlideConverter() {

		public double min() {
			return GVSlider.this.min;
		}

		public double max() {
			return GVSlider.this.max;
		}

		public int toSlider(double forObj) {
			return (int) forObj;
		}

		public double toField(int forSlider) {
			return forSlider;
		}
	};
	// guts
	JSlider slider;
	GVNumField field = new GVNumField(0.0);

	public static final int HORIZONTAL = 0;
	private WidthContainer labelWidth = new WidthContainer();
	private StaticWidthLabel lowLabel = new StaticWidthLabel(labelWidth);
	private StaticWidthLabel highLabel = new StaticWidthLabel(labelWidth);
	private Integer defaultValue = null;
	
	/**
	 * Hack: sometimes when the slider is moved with arrow keys and the text
	 * field fires an event, the value is/can be set to 0;
	 */
	boolean valueSetting = false;

	Font font = new GVLabel().getFont();

	public GVSlider(int orientation, int min, int max, int value) {
		super();
		this.min = min;
		this.max = max;
		// The inner slider is the fixed-width variant, whose width comes from the look and feel.
		slider = new FixedWidthSlider(this, orientation, min, max, value);
		slider.addChangeListener(this);
		slider.addMouseListener(this);
		slider.setOpaque(false);
		// The field is filled before any change event, so both show the same starting value.
		field.setValue(value, 3);
		field.setSize("000.000");
		field.addFocusListener(this);
		
		lowLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		highLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		GVPanel gg = new GVPanel();
		gg.setOpaque(false);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, 1, 0, 1);
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(0, 8, 0, 8);
		constraints.anchor = GridBagConstraints.EAST;
		gg.add(lowLabel, constraints);
		constraints.anchor = GridBagConstraints.CENTER;
		gg.add(slider, constraints);
		
		constraints.anchor = GridBagConstraints.WEST;
		gg.add(highLabel, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 1;
		// The inner panel keeps the labels and slider together, and the field follows as the last
		// cell of the row.
		add(gg,constraints);
		constraints.insets = new Insets(0, 1, 0, 1);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0;
		add(field, constraints);
		// The fully transparent background lets the gradient behind show through.
		slider.setBackground(new Color(0, 0, 0, 0));
	}

	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		changeListeners.remove(l);
	}

	public void setMajorTickSpacing(int s) {
		slider.setMajorTickSpacing(s);
	}

	public void setMinorTickSpacing(int s) {
		slider.setMinorTickSpacing(s);
	}

	public void setPaintTicks(boolean b) {
		slider.setPaintTicks(b);
	}

	public void setPaintLabels(boolean b) {
		slider.setPaintLabels(b);
	}

	public int getMaximum() {
		return slider.getMaximum();
	}

	public int getMinimum() {
		return slider.getMinimum();
	}

	/**
	 * Only the slider is set here. The field follows through stateChanged.
	 */
	public void setValue(int i) {
		slider.setValue(i);
	}

	public void setSnapToTicks(boolean b) {
		slider.setSnapToTicks(b);
	}

	public int getValue() {
		return slider.getValue();
	}

	public double getDoubleValue() {
		return field.getDoubleValue();
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * While valueSetting is true the change came from the field, so the field is not overwritten.
	 * A typed 2.5 then stays 2.5 instead of becoming the round trip 2.0 through the integer
	 * position. Listeners are told in registration order in both cases.
	 */
	public void stateChanged(ChangeEvent e) {
		ChangeEvent k = new ChangeEvent(this);
		if (!valueSetting) {
			field.setValue(converter.toField(slider.getValue()), 3);
		}
		for (int i = 0; i < changeListeners.size(); i++) {
			((ChangeListener) changeListeners.get(i))
					.stateChanged(k);
		}
	}

	/**
	 * A typed number is clamped, then sent to the slider. With a range of 0 to 100, typing 150
	 * sets the field to 100 and the slider to 100.
	 */
	public void focusLost(FocusEvent e) {
		valueSetting = true;
		if (field.getDoubleValue() > converter.max()) {
			field.setValue(converter.max(), 3);
		}
		if (field.getDoubleValue() < converter.min()) {
			field.setValue(converter.min(), 3);
		}
		slider.setValue(converter.toSlider(field.getDoubleValue()));
		valueSetting = false;
	}
	
	public void setLowLabel(String s) {
		lowLabel.setText(s);
	}
	
	public void setHighLabel(String s) {
		highLabel.setText(s);
	}
	
	public void setLowImage(ImageIcon icon) {
		lowLabel.setText(null);
		lowLabel.setIcon(icon);
	}
	
	public void setHighImage(ImageIcon icon) {
		highLabel.setText(null);
		highLabel.setIcon(icon);
	}
	
	public void setDefaultValue(int value) {
		defaultValue = new Integer(value);
	}
	
	public void setDefaultAndValue(int value) {
		setDefaultValue(value);
		setValue(value);
	}

	/**
	 * Without a default, the midpoint uses integer division: 0 and 5 give 2, and -5 and 0 give -2.
	 * The slider's change event then updates the field and listeners.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && e.getSource() instanceof JSlider) {
			int value;
			if(defaultValue != null)
				value = defaultValue.intValue();
			else
				value = (((JSlider) e.getSource()).getMaximum()
					+ ((JSlider) e.getSource()).getMinimum()) / 2;
			((JSlider) e.getSource()).setValue(value);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void setConverter(SlideConverter cvt) {
		converter = cvt;
	}

	/**
	 * Follows the same clamp-and-push path as focusLost, but starts from a program-supplied value.
	 */
	public void setValue(double v) {
		valueSetting = true;
		field.setValue(v);
		if (field.getDoubleValue() > converter.max()) {
			field.setValue(converter.max(), 3);
		}
		if (field.getDoubleValue() < converter.min()) {
			field.setValue(converter.min(), 3);
		}
		slider.setValue(converter.toSlider(field.getDoubleValue()));
		valueSetting = false;
	}
	
	public void setFieldVisible(boolean b) {
		field.setVisible(b);
	}

	/**
	 * Only the inner slider and field change state. The panel's own enabled flag is left as it
	 * was.
	 */
	public void setEnabled(boolean b) {
		slider.setEnabled(b);
		field.setEnabled(b);
	}
	
	public void paint(Graphics g1) {
		
		((Graphics2D) g1).setRenderingHints(RenderHints.renderHints);
		super.paint(g1);
	}
}
