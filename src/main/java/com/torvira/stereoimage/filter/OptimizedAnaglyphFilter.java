/*
 * Makes a red-cyan anaglyph in which red is computed from the left view's green and blue, while
 * green and blue come straight from the right view. Each source row is w2 wide, and the right view
 * starts s pixels into the row.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

public class OptimizedAnaglyphFilter extends BaseAnaglyphFilter {
	
	public OptimizedAnaglyphFilter() {
		super();
	}
	
	public String shortName() {
		return Lang.get("OptimizedAna")+" - "+Lang.get("Redcyan");
	}
	
	public String longName() {
		return Lang.get("OptimizedAnaglyph")+" - "+Lang.get("Redcyan");
	}
	
	public String viewName() {
		return Lang.get("RedCyan")+" - "+Lang.get("OptimizedAnaglyph");
	}
	
	protected void createAnaglyph(int[] data, int[] res, int w, int h, int w2, int s) {
		int leftInt;
		int pm;
		int rightInt;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				rightInt = data[x + y * w2 + s];
				leftInt = data[x + y * w2];
				// The weights add to 1000 but are divided by 900, so the result can pass 255:
				// green = blue = 255 gives 283, which is clamped. The alpha bits of the result are
				// zero.
				pm = ( (((leftInt >> 8) & 0xff) * 700 + (leftInt & 0xff) * 300) /
					900);
				res[x + y * w] = ( ( (pm > 255) ? 255 : pm) << 16) + (rightInt & 0xffff);
			}
		}
	}
	
	public Icon getIcon() {
		return Images.get("OPTREDCYAN");
	}
	
}
