package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

/**
 * @class GreyYellowBlueAnaglyphFilter
 * This is a grey + yellow/blue anaglyph
 * The grayscale of the left eye goes into the red and green channels, the grayscale of the right eye into the blue channel
 */
public class GreyYellowBlueAnaglyphFilter extends BaseAnaglyphFilter {
	public String shortName() {
		return Lang.get("Grayana") +" - "+Lang.get("YellowBlue");
	}
	public String longName() {
		return Lang.get("Grayanaglyph") + " - " +Lang.get("YellowBlue");
	}
	public String viewName() {
		return Lang.get("Yellowblue") + " - " +Lang.get("Grayanaglyph");
	}
	protected void createAnaglyph(int[] data, int[] result, int w, int h, int sW, int offsetR) {
		for (int y=0; y<h; y++){
			for (int x=0; x<w; x++){
				// pixV1 is the right eye at offsetR and tmp the left eye. The source uses stride
				// sW, the result stride w.
				int pixV1=data[x+y*sW+offsetR];
				int tmp=data[x+y*sW];
				int gS = ((299*((tmp>>16)&0xFF) + 587*((tmp>>8)&0xFF) + 114*(tmp&0xFF)) / 1000 &0xFF);
				tmp= 0xFF & ((299*((pixV1>>16)&0xFF) + 587*((pixV1>>8)&0xFF) + 114*(pixV1&0xFF)) / 1000);
				// Left-eye gray goes into red and green, right-eye gray into blue, with alpha left
				// at 0.
				result[x+y*w]= (gS<<16)+(gS<<8)+(tmp & 0xFF);
			}
		}
	}
	public Icon getIcon() {
		return Images.get("GRAYYELLOWBLUE");
	}
}
