/*
 * Builds a gray red-cyan anaglyph: each output pixel puts the left view's luminance in the red
 * channel and the right view's luminance in both green and blue.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

/**
 * The gray red-cyan anaglyph filter.
 */
public class GrayAnaglyphFilter extends BaseAnaglyphFilter {

	public String shortName() {
		return Lang.get("Grayana") + " - " + Lang.get("Redcyan");
	}

	public String longName() {
		return Lang.get("Grayanaglyph") + " - " + Lang.get("Redcyan");
	}

	public String viewName() {
		return Lang.get("Redcyan") + " - " + Lang.get("Grayanaglyph");
	}

	/**
	 * The right view is read at offset offs2 from the left view in the same array, both with row
	 * step stride, while the result is packed at w entries per row. Luminance weights are 299, 587
	 * and 114 per thousand, so pure red gives 255 * 299 / 1000 = 76 and white gives 255.
	 */
	protected void createAnaglyph(int[] data1, int[] result, int w, int h,
			int stride, int offs2) {
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int right = data1[j + i * stride + offs2];
				int left = data1[j + i * stride];
				int r = (((left >> 16) & 0xFF) * 299 + ((left >> 8) & 0xFF)
						* 587 + (left & 0xFF) * 114) / 1000;
				int g = (((right >> 16) & 0xFF) * 299
						+ ((right >> 8) & 0xFF) * 587 + (right & 0xFF) * 114) / 1000;
				// Luminance never exceeds 255, so the masks leave it unchanged, and the alpha byte
				// of the result is zero.
				r = (r & 0xFF) << 16;
				g = (g & 0xFF);
				result[j + i * w] = r + (g << 8) + (g);
			}
		}
	}

	public Icon getIcon() {
		return Images.get("GRAYREDCYAN");
	}

}
