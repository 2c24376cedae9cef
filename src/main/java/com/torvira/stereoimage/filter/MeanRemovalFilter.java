/*
 * Sharpens by mean removal: each pixel is boosted against the average of its eight neighbours. Its
 * strength comes from a 0–100 slider. fillMatrix builds the 3x3 kernel from the slider for the
 * convolution base class. The filter can also be called from scripts as meanRemovalSharpen, which
 * sets the slider and then runs the filter on the image passed in.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class MeanRemovalFilter extends ConvulsionBaseFilter implements Callable {
	
	GVSlider strength;
	
	public MeanRemovalFilter() {
		super();
		strength = getSlider(Lang.get("Strength"), 0, 100, 10, 25, Lang.get("Weak"), Lang.get("Strong"), null);
		createChannelSelector();
		generatePanel();
	}
	
	public String shortName() {
		return Lang.get("Meanremoval");
	}
	
	public String longName() {
		return Lang.get("Meanremoval");
	}
	
	/**
	 * The kernel always sums to div: 8*(-10v) + 1000 + 80v = 1000, so overall brightness is kept.
	 * At strength 25, the neighbours are -250 and the centre is 3000.
	 */
	void fillMatrix() {
		double val = strength.getDoubleValue();
		int s = (int)-(10d*val);
		matrix = new int[] {s, s, s, s, 1000+(int)(80.0d*val), s, s, s, s};
		div = 1000;
		constant = 0;
	}
	
	void storeProperties() {
		setProperty("Strength", (double)strength.getDoubleValue());
        setProperty("channel", channelSelector.getSelectedIndex());
	}
	
	void loadProperties() {
		strength.setValue(getPropertyDouble("Strength") );
        channelSelector.setSelectedIndex(getPropertyInt("channel") );
	}
	
	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.EFFECT;
	}
	
	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}
	
	public String getCallName() {
		return "meanRemovalSharpen";
	}
	
	public String getCallDescription() {
		return "meanRemovalSharpen(img image, num strength)";
	}
	
	/**
	 * Needs exactly two arguments, an image and a Double in 0–100. Any other shape throws
	 * "Parameter mismatch", and the script sees null as the return value.
	 */
	public Object call(StereoImage sti, ArrayList p) throws ScriptException {
		if ((p.size() == 2) && (p.get(0) instanceof GVImage) && (p.get(1) instanceof Double)) {
			GVImage img = (GVImage)p.get(0);
			double val = (Double)p.get(1);
			if ((val < 0.0d) || (val > 100.0d)) {
				throw new ScriptException("Strength "+val+" must be between 0 and 100");
			}
			strength.setValue(val);
			applyFilterTo(img, null);
			return null;
		}
		else {
			throw new ScriptException("Parameter mismatch");
		}
		
	}
}
