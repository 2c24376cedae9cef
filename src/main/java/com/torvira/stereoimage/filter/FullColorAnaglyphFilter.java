/*
 * Builds a full-color red-cyan anaglyph pixel by pixel: red comes from the base view and green and
 * blue come from the view at rightOffset.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

/**
 * Color filter
 */
public class FullColorAnaglyphFilter extends BaseAnaglyphFilter {
	public String shortName() {
		return Lang.get("ColorAna") + " - " + Lang.get("Redcyan");
	}

	public String longName() {
		return Lang.get("Coloranaglyph") + " - " + Lang.get("Redcyan");
	}

	public String viewName() {
		return Lang.get("Redcyan") + " - " + Lang.get("Coloranaglyph");
	}

	/**
	 * Source rows are srcWidth wide and output rows are width wide. Example: base 0xFF123456 and
	 * offset 0xFFABCDEF give 0x12CDEF, with the alpha byte zeroed.
	 */
	protected void createAnaglyph(int[] srcpixels, int[] destPixels, int width, int height, int srcWidth, int rightOffset) {
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				destPixels[col + row * width] = (srcpixels[col + row * srcWidth + rightOffset] & 0xffff)
						| (srcpixels[col + row * srcWidth] & 0xff0000);
			}
		}
	}

	public Icon getIcon() {
		return Images.get("FULLCOLOR");
	}
}
