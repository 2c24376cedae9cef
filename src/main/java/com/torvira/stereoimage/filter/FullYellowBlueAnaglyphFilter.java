/*
 * Builds a yellow-blue color anaglyph pixel by pixel: red and green come from the base view and
 * blue comes from the view at rightOffset.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

/**
 * Yellow-blue color anaglyph filter
 */
public class FullYellowBlueAnaglyphFilter extends BaseAnaglyphFilter {

	public String shortName() {
		return Lang.get("Colorana") + " - " + Lang.get("YellowBlue");
	}

	public String longName() {
		return Lang.get("ColorAnaglyph") + " - " + Lang.get("YellowBlue");
	}

	public String viewName() {
		return Lang.get("Yellowblue") + " - " + Lang.get("Coloranaglyph");
	}

	/**
	 * Indexing matches the red-cyan filter, with source rows srcWidth wide and output rows width
	 * wide. Example: base 0x123456 and offset 0xABCDEF give 0x1234EF, with the alpha byte cleared.
	 */
	protected void createAnaglyph(int[] srcpixels, int[] destPixels, int width, int height, int srcWidth, int rightOffset) {
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				destPixels[col + row * width] = (srcpixels[col + row * srcWidth + rightOffset] & 0xff)
						| (srcpixels[col + row * srcWidth] & 0xffff00);
			}
		}
	}

	public Icon getIcon() {
		return Images.get("FULLYELLOWBLUE");
	}
}
