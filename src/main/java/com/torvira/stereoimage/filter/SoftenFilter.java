/*
 * Softens an image by convolution, with weights derived from one strength slider, and offers the
 * same operation to scripts as soften(image, strength). fillMatrix turns the slider value into
 * matrix weights for ConvulsionBaseFilter. call sets that slider before convolving.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class SoftenFilter extends ConvulsionBaseFilter implements Callable {

	GVSlider soften;

	// /////////////////////////////////////////////////////////
	// Constructor
	public SoftenFilter() {
		// Strength slider
		soften =
			getSlider(
				Lang.get("Soften"),
				0,
				100,
				0,
				0,
				Lang.get("Weak"),
				Lang.get("Strong"),
				null);
		// Channel selector
		createChannelSelector();
		// Generate the panel
		generatePanel();
	}

	public String shortName() {
		return Lang.get("Soften");
	}

	public String longName() {
		return Lang.get("Softenfilter");
	}

	void fillMatrix() {
		// Each cell gets fRatio and the centre gets 1 - 8*fRatio, both scaled by div 1000. Soften
		// 70 gives 0.1, so the neighbours are 100 and the centre 200, and with eight neighbours
		// the weights total 1000.
		float fRatio = (float) (soften.getValue() / 700.0);
		float fRatioC = 1.0f - 8.0f * fRatio;
		for (int i = 0; i < matrix.length; i++)
			matrix[i] = (int) (fRatio * 1000);
		matrix[4] = (int) (fRatioC * 1000);
		div = 1000;
		constant = 0;
	}

	void storeProperties() {
		setProperty("matrix", soften.getValue());
		setProperty("channel", channelSelector.getSelectedIndex());
	}

	void loadProperties() {
		soften.setValue(getPropertyInt("matrix"));
		channelSelector.setSelectedIndex(getPropertyInt("channel"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.EFFECT;
	}

	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}

	// ///////////////////////////////////////////////////////
	// Interface Callable implementation

	public String getCallName() {
		return "soften";
	}

	public String getCallDescription() {
		return "soften(img image, num strength)";
	}

	/**
	 * Expects exactly two arguments, a GVImage and a Double from 0 to 100; any other shape throws
	 * "Parameter mismatch". The strength is written into the slider, so it remains the filter's
	 * setting afterwards, and a successful call returns null.
	 */
	public Object call(StereoImage si, ArrayList params) throws ScriptException {
		if (params.size() == 2) {
			Object oImgObj = params.get(0);
			if (oImgObj instanceof GVImage) {
				GVImage img = (GVImage) oImgObj;
				Object oStrength = params.get(1);

				if (oStrength instanceof Double) {
					double strength = ((Double) oStrength).doubleValue();

					if (strength < 0 || strength > 100)
						throw new ScriptException(
							"Strength " + strength + " must be between 0 and 100");
					soften.setValue(strength);
					// Convolute the image
					applyFilterTo(img, null);
					return null;
				}
			}
		}
		throw new ScriptException("Parameter mismatch");
	}
}
