/*
 * Rearranges a stereo image into a side-by-side picture whose two views are swapped, for
 * cross-eyed viewing. applyViewType checks the source layout in a fixed order: above/below, side
 * by side, anaglyph, then dual view. Each branch allocates a fresh working image and copies pixels
 * by index between the two int arrays. Any other layout is returned unchanged, even though
 * getResultStereoType always reports SIDEBYSIDE.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import javax.swing.Icon;

/**
 * An handler for CrossView
 */
public class CrossViewHandler implements ViewHandler {

	Logger log = new Logger("CrossView");
	
	public String viewName() {
		return Lang.get("Crossview");
	}

	public StereoTypeEnum getResultStereoType() {
		return (StereoTypeEnum.SIDEBYSIDE);
	}
	
	public GVImage applyViewType(GVImage image, StereoImage si) {
		
		int width = image.getWidth();
		int height = image.getHeight();

		if (si.getStereoType().isAboveBelow()) {
			// above/below: put the top half on the right and the bottom half on the left
			GVImage r = GVImage.getWorkingImage(width<<1, height>>1);
			int[] input = image.getData();
			int[] output = r.getData();
			for (int y=0; y<(height>>1); y++) {
				for (int x=0; x<width; x++) {
					// Output rows are twice as wide. For width 4, input row 0 of the top half
					// lands at output columns 4–7 of row 0.
					output[x + y*(width<<1) + width] = input[x + y*width];
					// This reads source row y + height/2. With height 4, output row 0 takes input
					// row 2.
					output[x + y*(width<<1)] = input[x + (width)*(y+ (height>>1))];
				}
			}
			return r;
		} else if (si.getStereoType().isSideBySide()) {
			// side by side: swap the left and right halves
			GVImage r = GVImage.getWorkingImage(width, height);
			// halfwidth rounds down. With width 5 it is 2, so the loop writes only columns 0–3 and
			// column 4 keeps whatever the working image held.
			int halfwidth = width>>1;
			
			int[] input = image.getData();
			int[] output = r.getData();
			for (int y=0; y<height; y++) {
				for (int x=0; x<halfwidth; x++) {
					output[x + y*width + halfwidth] = input[x + y*width];
					output[x + y*width] = input[x + width*y + halfwidth];
				}
			}
			return r;
		} else if (si.getStereoType().isAnaglyph()) {
			// Both colour splits go in one row twice the input width, at the same height.
			GVImage r = GVImage.getWorkingImage(width<<1, height);
			int[] input = image.getData();
			int[] output = r.getData();
			for (int y=0; y<height; y++) {
				for (int x=0; x<width; x++) {
					// red channel goes right, green and blue go left
					int val = input[x + y*width];
					// This mask also drops the alpha byte. For example, 0xFFAABBCC becomes
					// 0x00AA0000 on the right and 0x0000BBCC on the left.
					output[x + y*width*2 + width] = val & 0xFF0000;
					output[x + y*width*2] = val & 0xFFFF;
				}
			}
			return r;
		} else if (si.getStereoType().isDualView()) {
			// For width 9, wd3 is 3 and the output is 6 wide. Input columns 0–2 go to output 3–5
			// and input 3–5 go to output 0–2. The last third is not copied.
			GVImage r = GVImage.getWorkingImage(2*(width/3), height);
			int[] input = image.getData();
			int[] output = r.getData();
			int wd3 = width/3;
			for (int y=0; y<height; y++) {
				for (int x=0; x<wd3; x++) {
					output[x + y*wd3*2 + wd3] = input[x + y*width];
					output[x + y*wd3*2] = input[x + y*width + wd3];
				}
			}
			return r;
		}
		
		// For unhandled layouts this returns the same object that was passed in, not a copy.
		return image;
	}

	public boolean showAsViewHandler() {
		return true;
	}

	public Icon getIcon() {
		return Images.get("CROSSVIEW");
	}

}
