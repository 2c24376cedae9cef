/*
 * Sharpens an image with a convolution kernel whose strength comes from one 0..100 slider.
 * fillMatrix turns the slider into the kernel weights, div and constant used by
 * ConvulsionBaseFilter. createChannelSelector adds a channel choice, which is saved along with the
 * strength. Scripts reach the filter as sharpen(img, strength), which sets the slider and then
 * applies the filter.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class SharpenFilter extends ConvulsionBaseFilter implements Callable
{
	GVSlider sharpen = getSlider(Lang.get("Sharpen"), 0, 100, 0, 0, Lang.get("Weak"), Lang.get("Strong"), null);

	public SharpenFilter()
	{
		createChannelSelector();
		generatePanel();
	}
	
	public String shortName()
	{
		return  	Lang.get("Sharpen");
	}

	public String longName()
	{
		return	 Lang.get("Sharpen");
	}

	void fillMatrix()
	{
		float 	a, b;
		// Example: strength 50 gives a = 2 and b = 9. The centre entry is then 9000 and entries 1,
		// 3, 5 and 7 are -2000, summing to 1000, so with div = 1000 flat areas keep their value.
		// Strength 0 leaves only a centre of 1000.
		a = (float)(sharpen.getDoubleValue() / 25);
		b = (float)(a * 4 + 1);
		// Clearing first leaves every other entry at zero, whatever the previous strength was.
		for (int i = 0; i < matrix.length; i++) matrix[i] = 0;
		matrix[1] = -(int)(a * 1000);	matrix[3] = -(int)(a * 1000);
		matrix[4] = (int)(b * 1000);
		matrix[5] = -(int)(a * 1000);	matrix[7] = -(int)(a * 1000);
		div = 1000; constant = 0;
	}

	void storeProperties()
	{
		setProperty("sharpen", sharpen.getDoubleValue());
		setProperty("channel", channelSelector.getSelectedIndex());
	}
	
	void loadProperties()
	{
		sharpen.setValue(getPropertyDouble("sharpen"));
		channelSelector.setSelectedIndex(getPropertyInt("channel"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.EFFECT;
	}

	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}

	public String getCallName() {
		return "sharpen";
	}

	public String getCallDescription() {
		return "sharpen(img image, num strength)";
	}

	public Object call(StereoImage img, ArrayList list) throws ScriptException {
		// Expects exactly an image followed by a number. A number outside 0..100 gets its own
		// message; any other argument shape falls through to Parameter mismatch.
		if (list.size() == 2) {
			Object obj = list.get(0);
			if (obj instanceof GVImage) {
				obj = list.get(1);
				if (obj instanceof Double) {
					double dTmp = (Double) obj;
					if (dTmp >= 0 && dTmp <= 100) {
						sharpen.setValue(dTmp);
						applyFilterTo((GVImage) list.get(0), null);
						return null;
					}
					throw new ScriptException("Strength " + dTmp + " must be between 0 and 100");
				}
				
			}
		}
		throw new ScriptException("Parameter mismatch");
	}
}
