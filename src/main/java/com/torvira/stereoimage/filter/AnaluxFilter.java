/*
 * Produces an anaglyph whose red comes from the left view's green and whose green and blue come
 * from the view at deltaLeft.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

public class AnaluxFilter extends BaseAnaglyphFilter {
	
	public String shortName() {
		return Lang.get("Analuxanaglyph");
	}
	
    public String longName() {
		return Lang.get("Analuxanaglyphfilter");
	}
    
    @Override
    protected void createAnaglyph(int[] pix, int[] pixRes, int width, int height, int width3, int deltaLeft) {
	    int i, j;
	 
	    for (j = 0; j < height; j++) {
		    for (i = 0; i < width; i++) {
                    int rightColor = pix[i + j * width3 + deltaLeft];
                    int leftColor =  pix[i + j * width3];
			    
                    // Shifting by 8 moves green into the red byte: left 0x123456 gives 0x340000,
                    // and right 0xabcdef adds 0xcdef for 0x34cdef, with alpha left at zero.
                    int rgb = (leftColor << 8) & 0x00ff0000;
                    rgb += (rightColor) & 0xffff; 
                    pixRes[i + j * width]= rgb;
		    }
	    }
    }

    public Icon getIcon() {
        return Images.get("ANALUX");
    }
}
