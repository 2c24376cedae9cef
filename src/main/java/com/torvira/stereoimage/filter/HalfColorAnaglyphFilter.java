package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

/**
 * @class HalfColorAnaglyphFilter
 * This is a red + cyan anaglyph filter
 * Puts the grayscale of the left eye into the red channel and adds the green and blue channels of the right eye
 */
public class HalfColorAnaglyphFilter extends BaseAnaglyphFilter {
	public String shortName() {
		return Lang.get("Halfcolana") +" - "+Lang.get("Redcyan");
	}
	public String longName() {
		return Lang.get("Halfcolouranaglyph") + " - "+Lang.get("Redcyan");
	}
	public String viewName() {
		return Lang.get("RedCyan") +" - "+Lang.get("Halfcolouranaglyph") ;
	}
	protected void createAnaglyph(int[] data, int[] result, int width, int height, int sW, int offsetR) {
		for (int y=0; y<height; y++){
			for (int x=0; x<width; x++){
				int pixR=0xFF & ((299*((data[x+y*sW]>>16)&0xFF) + 587*((data[x+y*sW]>>8)&0xFF) + 114*(data[x+y*sW]&0xFF)) / 1000);
				// The low 16 bits of the right-eye pixel are its green and blue; left-eye gray
				// fills red.
				result[x+y*width]= (pixR<<16)+(data[x+y*sW+offsetR] & 0xFFFF);
			}
		}
	}
	public Icon getIcon() {
		return Images.get("HCREDCYAN");
	}
}
