/*
 * Configures the convolution base class with a 3x3 Gaussian kernel and a channel selector, and
 * exposes the blur to scripts as gaussianBlur.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

/**
 * A simple Gaussian blurring filter.
 */
public class GaussianBlurFilter extends ConvulsionBaseFilter implements Callable {

	public GaussianBlurFilter() {
		super();
		createChannelSelector();
		generatePanel();
	}

	public String shortName() {
		return Lang.get("Gaussianblur");
	}

	public String longName() {
		return Lang.get("Gaussianblur");
	}

	/**
	 * The kernel weights add up to 16, matching div, so a flat area keeps its value: nine pixels
	 * of 100 give 1600 / 16 = 100.
	 */
	void fillMatrix() {
		matrix = new int[] { 1, 2, 1,
							 2, 4, 2,
							 1, 2, 1 };
		div = 16;
		constant = 0;
	}

	/**
	 * Saves the selector index, not its label, so loadProperties depends on the selector keeping
	 * the same item order.
	 */
	void storeProperties() {
		setProperty("channel", channelSelector.getSelectedIndex());
	}

	void loadProperties() {
		channelSelector.setSelectedIndex(getPropertyInt("channel"));
	}

	public String getCallName() {
		return "gaussianBlur";
	}

	public String getCallDescription() {
		return "gaussianBlur(img image)";
	}

	/**
	 * Accepts exactly one GVImage argument, passes it to applyFilterTo with a null second
	 * argument, and returns null; any other argument list throws a ScriptException.
	 */
	public Object call(StereoImage si, ArrayList parameters) throws ScriptException {
		if (parameters.size() == 1 && (parameters.get(0) instanceof GVImage)) {
			GVImage img = (GVImage) parameters.get(0);
			applyFilterTo(img, null);
			return null;
		}
		throw new ScriptException("Parameter mismatch");
	}

}
