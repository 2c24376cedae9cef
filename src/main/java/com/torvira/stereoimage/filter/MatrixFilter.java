/*
 * Convolves the image with a user-edited 3x3 matrix, which can be filled from a combo box of named
 * presets. Choosing a preset loads its values into the matrix field through itemStateChanged.
 * fillMatrix turns the field's doubles into the integer matrix and divisor that the convolution
 * base class uses. storeProperties and loadProperties save and restore the matrix as a
 * '|'-separated string, along with the chosen channel.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVMatrixField;
import com.torvira.gui.SMComboBox;
import com.torvira.stereomerger.lang.Lang;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

public class MatrixFilter extends ConvulsionBaseFilter implements ItemListener {
	
	SMComboBox preDefs = new SMComboBox();
	GVMatrixField matrixFields;
	
	public MatrixFilter() {
		super();
		// The presets are nine values in row order; Blur spreads each pixel equally over the
		// neighbourhood at 0.1111 each.
		preDefs.addItem(new MatrixHolder(new double[] {0.1111f, 0.1111f, 0.1111f, 0.1111f, 0.1111f, 0.1111f, 0.1111f, 0.1111f, 0.1111f},
																																								Lang.get("Blur") ));
		preDefs.addItem(new MatrixHolder(new double[] {0.0f, -0.75f, 0.0f, -0.75f, 4, -0.75f, 0.0f, -0.75f, 0.0f},
																																								Lang.get("Sharpen") ));
		preDefs.addItem(new MatrixHolder(new double[] {0.0f, -0.75f, 0.0f, -0.75f, 3, -0.75f, 0.0f, -0.75f, 0.0f},
																																								Lang.get("Edgedetect") ));
		preDefs.addItem(new MatrixHolder(new double[] {0.0f, 0.0f, 0.0f, 0.0f, 0.75f, 0.0f, 0.0f, 0.0f, 0.0f},
																																								Lang.get("Darken") ));
		preDefs.addItem(new MatrixHolder(new double[] {0.0f, 0.0f, 0.0f, 0.0f, 1.25f, 0.0f, 0.0f, 0.0f, 0.0f},
																																								Lang.get("Lighten") ));
		// The starting matrix has the same values as the Edgedetect preset.
		matrixFields = getMatrix(Lang.get("Matrix"), new double[] {0.0f, -0.75f, 0.0f, -0.75f, 3, -0.75f, 0.0f, -0.75f, 0.0f}, preDefs);
		createChannelSelector();
		preDefs.addItemListener(this);
		generatePanel();
	}
	
	public String shortName() {
		return Lang.get("Matrix");
	}
	
	public String longName() {
		return Lang.get("Matrixfilter");
	}
	
	
	/**
	 * Each value is scaled by 1000 and truncated to an int, with div set to 1000 to undo the
	 * scaling, so -0.75 becomes -750 and 0.1111 becomes 111; precision below 0.001 is lost.
	 */
	void fillMatrix() {
		double[] data = matrixFields.getMatrix();
		div = 1000;
		for (int i = 0; i < data.length; i++) {
			matrix[i] = (int)(data[i]*div);
		}
		constant = 0;
	}
	
	/**
	 * The string gets a separator after every value, e.g. "0.0|-0.75|0.0|...|0.0|"; loadProperties
	 * skips the empty trailing token.
	 */
	void storeProperties() {
		double[] data = matrixFields.getMatrix();
		String matrixString = "";
		for (int i = 0; i < data.length; i++) {
			matrixString = matrixString + Double.toString(data[i]) +"|";
		}
		setProperty("matrixFields", matrixString);
		setProperty("channel", channelSelector.getSelectedIndex());
	}
	
	/**
	 * Tokens fill the matrix in order; extra tokens are ignored, and if there are too few, the
	 * rest keep their current values. A token that fails to parse ends the block through the empty
	 * catch, so the channel is still restored.
	 */
	void loadProperties() {
		try {
			String matrixString = getPropertyString("matrixFields");
			
			if (matrixString != null) {
				double[] data = matrixFields.getMatrix();
				StringTokenizer st = new StringTokenizer(matrixString, "|");
				int i = 0;
				while ((i < data.length) && (st.hasMoreTokens())) {
					data[i++] = Double.valueOf(st.nextToken() ).doubleValue();
				}
				matrixFields.newMatrix(data);
			}
			else {
				// With no saved matrix, the first preset (Blur) is loaded.
				MatrixHolder mh = (MatrixHolder)preDefs.getItemAt(0);
				matrixFields.newMatrix(mh.matrix);
			}
		}	catch (Exception e) {
		}
		channelSelector.setSelectedIndex(getPropertyInt("channel") );
	}
	
	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.EFFECT;
	}
	
	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}
	
	/**
	 * Only SELECTED events are used, because the combo also sends a DESELECTED event for the item
	 * it leaves.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource().equals(preDefs)) {
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				MatrixHolder mh = (MatrixHolder)preDefs.getSelectedItem();
				matrixFields.newMatrix(mh.matrix);
			}
		}
	}
	
	/**
	 * Pairs a preset matrix with its display name; toString gives the combo box the text it shows.
	 */
	class MatrixHolder {
		public double[] matrix;
		String name = "";
		
		public MatrixHolder(double[] d, String s) {
			matrix = d;
			name = s;
		}
		
		public String toString() {
			return name;
		}
		
	}
}
