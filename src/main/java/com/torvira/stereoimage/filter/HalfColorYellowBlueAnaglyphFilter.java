package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

/**
 * @class HalfColorYellowBlueAnaglyphFilter
 * This is a yellow/blue anaglyph
 * Keeps the red and green channels of the left eye and puts the grayscale of the right eye into the blue channel
 */
public class HalfColorYellowBlueAnaglyphFilter extends BaseAnaglyphFilter {
	public String shortName() {
		return Lang.get("Halfcolana") +" - "+Lang.get("Yellowblue");
	}
	public String longName() {
		return Lang.get("Halfcolouranaglyph") + " - " +Lang.get("Yellowblue");
	}
	public String viewName() {
		return Lang.get("Yellowblue") + " - " +Lang.get("Halfcolouranaglyph");
	}
	protected void createAnaglyph(int[] data, int[] result, int w, int h, int sW, int offsetR) {
		for (int y=0; y<h; y++){
			for (int x=0; x<w; x++){
				int pixV1=data[x+y*sW+offsetR];
				pixV1= 0xFF & ((299*((pixV1>>16)&0xFF) + 587*((pixV1>>8)&0xFF) + 114*(pixV1&0xFF)) / 1000);
				// The mask keeps left-eye red and green and drops blue and alpha; right-eye gray
				// takes the blue byte.
				result[x+y*w]= (data[x+y*sW]&0xFFFF00)+pixV1;
			}
		}
	}
	public Icon getIcon() {
		return Images.get("HCYELLOWBLUE");
	}
}
