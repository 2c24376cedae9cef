/*
 * Smooths pixels of the current image in place while leaving edges sharp. Each pixel becomes the
 * average of itself and those 3x3 neighbours whose luminance lies closer than the threshold to the
 * mean luminance of that 3x3 block. applyFilterTo picks rectangular regions from the stereo layout
 * and the side selection. It passes each region's start offset, height, width and the full row
 * stride to doFilter. When the Gaussian box is ticked, doFilter hands the work to doFilterGauss,
 * which weights the same accepted neighbours by a 1-2-1 kernel. storeProperties and loadProperties
 * persist the threshold and the Gaussian setting under the same two keys.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVSlider;
import com.torvira.gui.SMCheckBox;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

/**
 * <html>
 * <b>Edge preserving smooth</b><br>
 * Blur the image but try to not blur edges.<br>
 * </html>
 */
public class EdgePreservingSmoothFilter extends BaseFilter {
	
	/** Threshold */
	GVSlider threshold = getSlider(Lang.get("Threshold"), 0, 256, 0, 0, Lang.get("Off"), Lang.get("High"), null);
	/** Gauss */
	SMCheckBox gauss = getCheckBox(Lang.get("Gaussianblur"), false);
	
	
	/**
	 * Constructor
	 */
	public EdgePreservingSmoothFilter() {  
		generatePanel();
	}

 

	public String shortName() {
		return Lang.get("Edgepreservingsmooth");
	}

	public String longName() {
		return Lang.get("Edgepreservingsmooth");
	}

	
	/**
	 * Smooths the selected sides of the image while preserving edges
	 */
	public void applyFilterTo(StereoImage si) {
		Logger log = new Logger("EdgePreservingSmoothFilter");	
		// The slider value is truncated to an int. With threshold 0 no neighbour can pass the
		// strict "< threshold" tests, so every pixel keeps its value.
		int thres = (int) threshold.getDoubleValue();

		int width = si.getCurrentWidth();
		int height = si.getCurrentHeight();
		// The filter writes straight into this array, and nothing is assigned back to the image
		// afterwards.
		int[] rgb = si.getCurrentData();
		
		if (si.getStereoType().isSideBySide()) {
			if (isLeftSide() || isBothSides()) {
				// This is the left half: offset 0 and half the width, with rows still stepped by
				// the full width.
				doFilter(rgb, 0, height, width>>1, thres, width, gauss.isSelected());
			}
			if (isRightSide() || isBothSides()) {
				// The right half starts at column width/2. For width 10 it starts at offset 5.
				doFilter(rgb, width >> 1, height, width>>1, thres, width, gauss.isSelected());
			}
		} else if (si.getStereoType().isAboveBelow()) {
			if (isLeftSide() || isBothSides()) {
				doFilter(rgb, 0, height>>1, width, thres, width, gauss.isSelected());
			}
			if (isRightSide() || isBothSides()) {
				// The bottom half starts at offset (height*width)/2. For height 4 and width 10
				// that is 20, the first pixel of row 2.
				doFilter(rgb, (height*width)/2, height>>1, width, thres, width, gauss.isSelected());
			}
		} else if (si.getStereoType().isDualView()) {
			if (isLeftSide() || isBothSides()) {
				// In dual view, selecting the left side filters both the first and the last third.
				// For width 9 the offsets are 0 and 6.
				doFilter(rgb, 0, height, width / 3, thres, width, gauss.isSelected());
				doFilter(rgb, (2*width)/3, height, width / 3, thres, width, gauss.isSelected());
			}
			if (isRightSide() || isBothSides()) {
				// The right side is the middle third, at offset 3 for width 9.
				doFilter(rgb, width /3, height, width / 3, thres, width, gauss.isSelected());
			}			
		} else if (si.getStereoType().isMono()) {
			// Mono images have no sides, so only the filter's active flag decides.
			if (isActive()) {
				doFilter(rgb, 0, height, width, thres, width, gauss.isSelected());
			}
		}
		log.endLog();
	}

 

	 /**
	  * Edge preserving blur the image on given position in pixel buffer and size
	  */
	 private static final void doFilter(int[] rgb, int pos, int height, int width, int threshold, int totalwidth, boolean useGauss) {

	 	// The Gaussian variant has its own loop. Nothing below runs for it.
	 	if (useGauss) {
	 		doFilterGauss(rgb, pos, height, width, threshold, totalwidth);
	 		return;
	 	}
	 	int c1, c2, c3, c4, c5, c6, c7, c8, c9, g1, g2, g3, g4, g5, g6, g7, g8, g9, avrgGrey;
	 	int r, g, b, n;
	 	
	 	// p1 holds the unfiltered previous row and p2 collects the unfiltered current row. rgb is
	 	// overwritten as the scan moves right, so both are needed. The extra slot serves as the
	 	// right neighbour of the last column.
	 	int[] p1 = new int[width+1];
	 	int[] p2 = new int[width+1];
		for (int x=0; x<width; x++) {
			// Row 0 seeds the upper buffer and is never written itself.
			p1[x] = rgb[x + pos];
		}
		int add = 0;
		// Rows are processed from 1 up to height-3, so row 0 and the last two rows keep their
		// values.
		for (int y=1; y<height-2; y++) {
			// This copies the last real pixel into the extra slot, so reading x+1 at the right
			// edge sees a duplicate of its neighbour.
			p1[width] = p1[width-1];
			// The inner loop starts at x = 1, so column 0's original value is stored here for the
			// first left-neighbour lookup.
			p2[0] = rgb[pos + y * totalwidth];
			if (y==height-2) {
				add = 1;
			}
			for (int x=1; x<width-add; x++) {			
				// handle colors
				c1 = p1[x-1];
				r = (c1 >> 16) & 255;
				g = (c1 >> 8) & 255;
				b = c1 & 255;
				// Integer luminance with the 0.299/0.587/0.114 weights. Pure white (255,255,255)
				// gives 255 and pure red gives 76.
				g1 = (r*299 + g*587 + b*114)/1000;

				c2 = p1[x];
				r = (c2 >> 16) & 255;
				g = (c2 >> 8) & 255;
				b = c2 & 255;
				g2 = (r*299 + g*587 + b*114)/1000;
				
				c3 = p1[x+1];
				r = (c3 >> 16) & 255;
				g = (c3 >> 8) & 255;
				b = c3 & 255;
				g3 = (r*299 + g*587 + b*114)/1000;
			
				// The centre is read before it is overwritten at the end of this iteration. Saving
				// it in p2 lets the next row use the unfiltered value as its upper neighbour.
				c5 = rgb[pos + x+y * totalwidth];
				p2[x] = c5;
				r = (c5 >> 16) & 255;
				g = (c5 >> 8) & 255;
				b = c5 & 255;
				g5 = (r*299 + g*587 + b*114)/1000;
				
				// The left neighbour comes from p2 because rgb at x-1 already holds its filtered
				// value.
				c4 = p2[x-1];
				r = (c4 >> 16) & 255;
				g = (c4 >> 8) & 255;
				b = c4 & 255;
				g4 = (r*299 + g*587 + b*114)/1000;
		
				c6 = rgb[pos + x+1 + y * totalwidth];
				r = (c6 >> 16) & 255;
				g = (c6 >> 8) & 255;
				b = c6 & 255;
				g6 = (r*299 + g*587 + b*114)/1000;
				
				// The row below has not been processed yet, so rgb still holds its original
				// pixels.
				c7 = rgb[pos + x-1 + (y+1) * totalwidth];
				r = (c7 >> 16) & 255;
				g = (c7 >> 8) & 255;
				b = c7 & 255;
				g7 = (r*299 + g*587 + b*114)/1000;

				c8 = rgb[pos + x + (y+1) * totalwidth];
				r = (c8 >> 16) & 255;
				g = (c8 >> 8) & 255;
				b = c8 & 255;
				g8 = (r*299 + g*587 + b*114)/1000;
				
				c9 = rgb[pos + x+1 + (y+1) * totalwidth];
				r = (c9 >> 16) & 255;
				g = (c9 >> 8) & 255;
				b = c9 & 255;
				g9 = (r*299 + g*587 + b*114)/1000;
				
				// The mean is taken over all nine pixels, including the centre, with integer
				// division.
				avrgGrey = (g1+g2+g3+g4+g5+g6+g7+g8+g9)/9;
				// The centre always counts once, so n is at least 1.
				n = 1;
				r = (c5 >> 16) & 255;
				g = (c5 >> 8) & 255;
				b = c5 & 255;
				// With these two-sided strict tests, a neighbour whose luminance exactly equals
				// the mean is not added. In the conditional-expression tests below, a difference
				// of 0 passes whenever the threshold is above 0.
				if ((g1 > avrgGrey && g1 - avrgGrey < threshold) || (g1 < avrgGrey && avrgGrey - g1 < threshold)) {
					r += (c1 >> 16) & 255;
					g += (c1 >> 8) & 255;
					b += c1 & 255;
					n++;
				}
				if ((g2 > avrgGrey && g2 - avrgGrey < threshold) || (g2 < avrgGrey && avrgGrey - g2 < threshold)) {
					r += (c2 >> 16) & 255;
					g += (c2 >> 8) & 255;
					b += c2 & 255;
					n++;
				}
				if ((g3 > avrgGrey ? g3 - avrgGrey : avrgGrey - g3) < threshold) {
					r += (c3 >> 16) & 255;
					g += (c3 >> 8) & 255;
					b += c3 & 255;
					n++;
				}
				if ((g4 > avrgGrey ? g4 - avrgGrey : avrgGrey - g4) < threshold) {
					r += (c4 >> 16) & 255;
					g += (c4 >> 8) & 255;
					b += c4 & 255;
					n++;
				}
				if ((g6 > avrgGrey ? g6 - avrgGrey : avrgGrey - g6) < threshold) {
					r += (c6 >> 16) & 255;
					g += (c6 >> 8) & 255;
					b += c6 & 255;
					n++;
				}
				if ((g7 > avrgGrey ? g7 - avrgGrey : avrgGrey - g7) < threshold) {
					r += (c7 >> 16) & 255;
					g += (c7 >> 8) & 255;
					b += c7 & 255;
					n++;
				}
				if ((g8 > avrgGrey ? g8 - avrgGrey : avrgGrey - g8) < threshold) {
					r += (c8 >> 16) & 255;
					g += (c8 >> 8) & 255;
					b += c8 & 255;
					n++;
				}
				if ((g9 > avrgGrey ? g9 - avrgGrey : avrgGrey - g9) < threshold) {
					r += (c9 >> 16) & 255;
					g += (c9 >> 8) & 255;
					b += c9 & 255;
					n++;
				}
				// Example: a centre red of 100 plus two accepted neighbours of 110 and 120 gives
				// 330 / 3 = 110.
				r /= n; g /= n; b /= n;
				if (r > 255) r = 255; if (r < 0) r = 0;
				if (g > 255) g = 255; if (g < 0) g = 0;
				if (b > 255) b = 255; if (b < 0) b = 0;
				// Only the low 24 bits are written, so the pixel's alpha byte ends up 0.
				rgb[pos + x + y * totalwidth] = r << 16 | g << 8 | b;
			}
			// move buffer trough
			System.arraycopy(p2, 0, p1, 0, width+1);		
		}	 	
	 }
	 
	 
	 
	 
	 /**
	  * Uses the same row-buffer scan as doFilter. Here the centre weighs 4, the side neighbours 2
	  * and the corners 1, and only neighbours within the threshold are counted.
	  */
	 private static final void doFilterGauss(int[] rgb, int pos, int height, int width, int threshold, int totalwidth) {
		 int c1, c2, c3, c4, c5, c6, c7, c8, c9, g1, g2, g3, g4, g5, g6, g7, g8, g9, avrgGrey;
		 int r, g, b, n;

		 int[] p1 = new int[width+1];
		 int[] p2 = new int[width+1];
		 for (int x=0; x<width; x++) {
			 p1[x] = rgb[x + pos];
		 }
		 // This sets the edge-padding slot before the loop as well as at the top of each row.
		 p1[width] = p1[width-1];
		 int add = 0;
		 // This loop runs one row further than doFilter, down to height-2. On that last row, add
		 // cuts the columns back so x stops at width-2.
		 for (int y=1; y<height-1; y++) {
			 p1[width] = p1[width-1];
			 p2[0] = rgb[pos + y * totalwidth];
			 if (y==height-2) {
				 add = 1;
			 }
			 for (int x=1; x<width-add; x++) {			
				 // handle colors
				 c1 = p1[x-1];
				 r = (c1 >> 16) & 255;
				 g = (c1 >> 8) & 255;
				 b = c1 & 255;
				 g1 = (r*299 + g*587 + b*114)/1000;

				 c2 = p1[x];
				 r = (c2 >> 16) & 255;
				 g = (c2 >> 8) & 255;
				 b = c2 & 255;
				 g2 = (r*299 + g*587 + b*114)/1000;
				
				 c3 = p1[x+1];
				 r = (c3 >> 16) & 255;
				 g = (c3 >> 8) & 255;
				 b = c3 & 255;
				 g3 = (r*299 + g*587 + b*114)/1000;
			
				 c5 = rgb[pos + x+y * totalwidth];
				 p2[x] = c5;
				 r = (c5 >> 16) & 255;
				 g = (c5 >> 8) & 255;
				 b = c5 & 255;
				 g5 = (r*299 + g*587 + b*114)/1000;
				
				 c4 = p2[x-1];
				 r = (c4 >> 16) & 255;
				 g = (c4 >> 8) & 255;
				 b = c4 & 255;
				 g4 = (r*299 + g*587 + b*114)/1000;
		
				 c6 = rgb[pos + x+1 + y * totalwidth];
				 r = (c6 >> 16) & 255;
				 g = (c6 >> 8) & 255;
				 b = c6 & 255;
				 g6 = (r*299 + g*587 + b*114)/1000;
				
				 c7 = rgb[pos + x-1 + (y+1) * totalwidth];
				 r = (c7 >> 16) & 255;
				 g = (c7 >> 8) & 255;
				 b = c7 & 255;
				 g7 = (r*299 + g*587 + b*114)/1000;

				 c8 = rgb[pos + x + (y+1) * totalwidth];
				 r = (c8 >> 16) & 255;
				 g = (c8 >> 8) & 255;
				 b = c8 & 255;
				 g8 = (r*299 + g*587 + b*114)/1000;
				
				 c9 = rgb[pos + x+1 + (y+1) * totalwidth];
				 r = (c9 >> 16) & 255;
				 g = (c9 >> 8) & 255;
				 b = c9 & 255;
				 g9 = (r*299 + g*587 + b*114)/1000;
				
				 avrgGrey = (g1+g2+g3+g4+g5+g6+g7+g8+g9)/9;
				 // The centre starts with weight 4. If every neighbour passes, n reaches 4 + 4*1 +
				 // 4*2 = 16.
				 n = 4;
				 r = ((c5 >> 16) & 255)<<2;
				 g = ((c5 >> 8) & 255)<<2;
				 b = (c5 & 255)<<2;
				 if ((g1 > avrgGrey && g1 - avrgGrey < threshold) || (g1 < avrgGrey && avrgGrey - g1 < threshold)) {
					 r += (c1 >> 16) & 255;
					 g += (c1 >> 8) & 255;
					 b += c1 & 255;
					 n++;
				 }
				 if ((g2 > avrgGrey && g2 - avrgGrey < threshold) || (g2 < avrgGrey && avrgGrey - g2 < threshold)) {
					 r += ((c2 >> 16) & 255) << 1;
					 g += ((c2 >> 8) & 255) << 1;
					 b += (c2 & 255) << 1;
					 n += 2;
				 }
				 if ((g3 > avrgGrey ? g3 - avrgGrey : avrgGrey - g3) < threshold) {
					 r += (c3 >> 16) & 255;
					 g += (c3 >> 8) & 255;
					 b += c3 & 255;
					 n++;
				 }
				 if ((g4 > avrgGrey ? g4 - avrgGrey : avrgGrey - g4) < threshold) {
					 r += ((c4 >> 16) & 255) << 1;
					 g += ((c4 >> 8) & 255) << 1;
					 b += (c4 & 255) << 1;
					 n += 2;
				 }
				 if ((g6 > avrgGrey ? g6 - avrgGrey : avrgGrey - g6) < threshold) {
					 r += ((c6 >> 16) & 255) << 1;
					 g += ((c6 >> 8) & 255) << 1;
					 b += (c6 & 255) << 1;
					 n += 2;
				 }
				 if ((g7 > avrgGrey ? g7 - avrgGrey : avrgGrey - g7) < threshold) {
					 r += (c7 >> 16) & 255;
					 g += (c7 >> 8) & 255;
					 b += c7 & 255;
					 n++;
				 }
				 if ((g8 > avrgGrey ? g8 - avrgGrey : avrgGrey - g8) < threshold) {
					 r += ((c8 >> 16) & 255) << 1;
					 g += ((c8 >> 8) & 255) << 1;
					 b += (c8 & 255) << 1;
					 n += 2;
				 }
				 if ((g9 > avrgGrey ? g9 - avrgGrey : avrgGrey - g9) < threshold) {
					 r += (c9 >> 16) & 255;
					 g += (c9 >> 8) & 255;
					 b += c9 & 255;
					 n++;
				 }
				 // With threshold 0 only the centre counts: r is 4*c divided by 4, so the pixel is
				 // unchanged.
				 r /= n; g /= n; b /= n;
				 if (r > 255) r = 255; if (r < 0) r = 0;
				 if (g > 255) g = 255; if (g < 0) g = 0;
				 if (b > 255) b = 255; if (b < 0) b = 0;
				 // As in doFilter, the packed pixel keeps no alpha bits.
				 rgb[pos + x + y * totalwidth] = r << 16 | g << 8 | b;
			 }
			 // move buffer trough
			 System.arraycopy(p2, 0, p1, 0, width);		
		 }	 	
	 }	 

	public StereoTypeEnum getResultStereoType() {
		return null;
	}


	boolean dualSided() {
		return true;
	}

	public boolean canHandle(StereoTypeEnum ste) {
		// These are exactly the four layouts that applyFilterTo branches on.
		return ste.isSideBySide() || ste.isAboveBelow() || ste.isDualView() || ste.isMono();
	}

	public void controllerChanged(Object obj) {
	}

	/**
	  * Store properties
	  */
	 void storeProperties() {
	 	// These keys must match the ones read in loadProperties.
	 	setProperty("threshold", threshold.getDoubleValue());
	 	setProperty("gauss", gauss.isSelected());
	 }
	 /**
	  * load properties
	  */
	 void loadProperties() {
	 	threshold.setValue(getPropertyDouble("threshold"));
	 	gauss.setSelected(getPropertyBoolean("gauss"));
	 }


	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.EFFECT;
	}
	
	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}


}
