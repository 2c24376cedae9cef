/*
 * Scales packed RGB pixel images up or down, and checks crop rectangles against an image; red is
 * in bits 16 to 23, green in 8 to 15 and blue in 0 to 7. resize and stretch only choose a path
 * from the scale factors. Factors above 1 go to the enlarge methods, which blend each 2x2 block of
 * source pixels into a cell of output pixels using a weight table in 16-bit fixed point. Factors
 * below 1 go to the shrink methods, which average whole-number blocks of pixels and, if that size
 * is not the wanted one, pass the averages to shrinkLast for a bilinear resample in 8.8 fixed
 * point. The scaling methods only read the source pixels and build a new GVImage, except that a
 * factor of exactly 1 returns the input instance.
 */
package com.torvira.gui;

import com.torvira.stereoimage.filter.GVImage;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;

import java.awt.Rectangle;

public class ImageScaler {

	/**
	 * True only when the rectangle starts at the origin and has exactly the image's width and
	 * height.
	 */
	public static boolean isFullSize(Rectangle pi, GVImage si) {
		return (pi.x == 0 && pi.y == 0 && pi.width == si.getWidth() && pi.height == si.getHeight());
	}

	/**
	 * Accepts a rectangle only if it has a positive size, starts inside the image and ends no
	 * further right or down than the image edge. For example, x 90 with width 10 passes on a
	 * 100-wide image, while width 11 fails.
	 */
	public static boolean isLegal(Rectangle pi, GVImage si) {
		if (pi.width <= 0 || pi.height <= 0) return false;
		if (pi.x < 0 || pi.y < 0) return false;
		if (pi.x >= si.getWidth() || pi.y >= si.getHeight()) return false;
		if (pi.x + pi.width > si.getWidth() || pi.y + pi.height > si.getHeight()) return false;
		return true;
	}

	/**
	 * Clips only the right and bottom overhang by reducing width and height, changes the passed
	 * Rectangle in place and returns that same object; a negative x or y is left as is. Example: x
	 * 90 with width 20 on a 100-wide image becomes width 10.
	 */
	public static Rectangle makeFit(Rectangle pi, GVImage si) {
		if (pi.x + pi.width > si.getWidth()) pi.width = si.getWidth() - pi.x;
		if (pi.y + pi.height > si.getHeight()) pi.height = si.getHeight() - pi.y;
		return pi;
	}

	/**
	 * Picks a path by factor. Exactly 1 returns the input instance, above 1 enlarges, and between
	 * 0 and 1 shrinks. A factor of zero, a negative factor or NaN yields a 1x1 image with a single
	 * zero pixel.
	 */
	public static GVImage resize(GVImage si, double factor) {
		if (factor == 1) return si;
		else if (factor > 1) return enlarge(si, factor);
		else if (factor < 1 && factor > 0) return shrink(si, factor);
		else return new GVImage(1, 1, new int[1]);
	}

	/**
	 * Turns a target size into per-axis factors, but the result is not always exactly x by y. For
	 * example, a 100x100 image asked for 150x150 takes the equal-factor path to the uniform
	 * enlarge, which widens it to 152 and makes the height (int)(100*1.52) = 152.
	 */
	public static GVImage stretch(GVImage si, int x, int y) {
		return stretch(si, x / (double) (si.getWidth()), y / (double) (si.getHeight()));
	}

	/**
	 * Mixed factors are done in two passes: the axis below 1 is shrunk first with the other axis
	 * held at 1, then the axis at or above 1 is enlarged. Example: a 100x100 image with factors
	 * 0.8 and 1.5 is shrunk to 80x100, then enlarged with factors 1 and 1.5 to 80x150. Equal
	 * factors go through resize, so equal factors of 0 or less end in its 1x1 image.
	 */
	public static GVImage stretch(GVImage si, double factorX, double factorY) {
		if (factorX == 1 && factorY == 1) return si;
		else if (factorX == factorY) return resize(si, factorX);
		else if (factorX <= 1 && factorY >= 1) return enlarge(shrink(si, factorX, 1), 1, factorY);
		else if (factorX >= 1 && factorY <= 1) return enlarge(shrink(si, 1, factorY), factorX, 1);
		else if (factorX > 1 && factorY > 1) return enlarge(si, factorX, factorY);
		else if (factorX < 1 && factorY < 1) return shrink(si, factorX, factorY);
		else return new GVImage(1, 1, new int[1]);
	}

	/**
	 * Enlarges by one factor on both axes with bilinear blending. Where one diagonal of a 2x2
	 * source block differs strongly in brightness, the blend is bent along the other diagonal.
	 * Each source pixel except those in the last column and row starts a cell at output column
	 * columns[x] and output row (int)(y*nfactor). Cells are written left to right and top to
	 * bottom, so where a cell is wider or taller than the gap to the next cell, the next cell
	 * overwrites the overlap. The last column, the last row and the bottom-right corner are filled
	 * separately because they lack neighbours.
	 */
	private static GVImage enlarge(GVImage si, double factor) {
		int swidth = si.getWidth();
		int sheight = si.getHeight();
		// The width is rounded down to an even number and then grown by 2, and the height follows
		// from the resulting exact ratio. Example: width 100 at factor 1.5 gives 150, then 152, so
		// nfactor is 1.52 and a height of 100 becomes 152.
		int dwidth = (int) (swidth * factor) & (~1);
		dwidth += 2;
		double nfactor = dwidth / ((double) (swidth));
		int dheight = (int) (sheight * nfactor);
		double realFactor = dwidth / (double) (swidth);

		int[] sdata = si.getData();
		int[] data = new int[dwidth * dheight];

		int TLRGB, TRRGB = 0, BLRGB, BRRGB = 0;
		int TRg = 0, TRb = 0, BRg = 0, BRb = 0;
		int r, g, b, TRr = 0, BRr = 0;
		// A cell spans floor(factor)+1 output pixels on each axis, which is at least as large as
		// any step between cell starts, so no output pixel is left unwritten; for nfactor 1.52 the
		// cell is 2x2.
		int cellSizeX = (int) (realFactor + 1);
		int cellSizeY = (int) (nfactor + 1);
		// Fixed-point scale of 16 bits: 2 << 15 is 65536, and it is split evenly over the cell, so
		// for a 2x2 cell each weight unit is 16384.
		int weightsum = 2 << 15;
		int weight = weightsum / (cellSizeX * cellSizeY);
		int yCount;
		int xCount;
		int aim;
		int srow = 0;
		int lasti = 0;

		// Holds the output column where each source column's cell begins; only the first swidth
		// entries are read. xpcount is the width left for the last source column, for example 152
		// - (int)(99*1.52) = 2.
		int[] columns = new int[SMMath.max(swidth,sheight)];
		for(int nx = 0; nx < columns.length; nx++) columns[nx] = (int) (nx * realFactor);
		int xpcount = dwidth - columns[swidth - 1];
		// For each offset (column c, row r) in the cell, the table holds four weights at index (c
		// + r*cellSizeX)*4, in the order top-left, top-right, bottom-left, bottom-right. Each
		// weight is the product of the distances to the opposite edges of the cell. The four sum
		// to cellSizeX*cellSizeY*weight, which is 65536 when that product divides 65536 and a
		// little less otherwise. At offset 0,0 the top-left weight alone holds the whole sum.
		int[] weights = new int[cellSizeX * cellSizeY * 4];
		for (yCount = 0; yCount < cellSizeY; yCount++)
			for (xCount = 0; xCount < cellSizeX; xCount++) {
				int posi = (xCount + yCount * cellSizeX) << 2;
				weights[posi] = (cellSizeX - xCount) * (cellSizeY - yCount) * weight;
				weights[posi + 1] = xCount * (cellSizeY - yCount) * weight;
				weights[posi + 2] = (cellSizeX - xCount) * yCount * weight;
				weights[posi + 3] = xCount * yCount * weight;
			}

		int x, y;
		// lasti is the index of the first output pixel in the cell row that belongs to source row
		// y.
		for (y = 0; y < sheight - 1; y++) {
			lasti = (int) (y * nfactor) * dwidth;
			srow = y * swidth;
			for (x = 0; x < swidth - 1; x++) {
				TLRGB = sdata[x + srow];
				TRRGB = sdata[x + srow+1];
				BLRGB = sdata[x + srow + swidth];
				BRRGB = sdata[x + srow + swidth + 1];
				r = TLRGB >> 16 & 255;
				g = TLRGB >> 8 & 255;
				b = TLRGB & 255;
				TRr = TRRGB >> 16 & 255;
				TRg = TRRGB >> 8 & 255;
				TRb = TRRGB & 255;
				int LLr = BLRGB >> 16 & 255;
				int LLg = BLRGB >> 8 & 255;
				int LLb = BLRGB & 255;
				BRr = BRRGB >> 16 & 255;
				BRg = BRRGB >> 8 & 255;
				BRb = BRRGB & 255;
				// brightness of each corner against the average of all four
				int sumTL = r + g + b;
				int sumTR = TRr + TRg + TRb;
				int sumBL = LLr + LLg + LLb;
				int sumBR = BRr + BRg + BRb;
				// Each corner's r+g+b, which ranges from 0 to 765, is compared with the mean of
				// the four. For corner sums 0, 0, 0 and 600, the mean is 150 and the deviations
				// are 150, 150, 150 and 450.
				int averagerg = sumTL + sumTR + sumBL + sumBR >> 2;
				aim = lasti+columns[x];
				int difTL = averagerg > sumTL ? averagerg - sumTL : sumTL - averagerg;
				int difTR = averagerg > sumTR ? averagerg - sumTR : sumTR - averagerg;
				int difBL = averagerg > sumBL ? averagerg - sumBL : sumBL - averagerg;
				int difBR = averagerg > sumBR ? averagerg - sumBR : sumBR - averagerg;
				// on a strong edge one corner is replaced by the mean of the opposite diagonal
				if (SMMath.max(difTL, difBR) > SMMath.max(difTR, difBL) && SMMath.max(difTL, difBR) > 128) {
					// In the example above the top-left/bottom-right pair deviates most and
					// exceeds 128, so this branch runs. The mean of the other two corners is
					// formed per channel by halving each pixel and masking every channel to 7 bits
					// before adding, so no channel carries into its neighbour.
					int tl = ((BLRGB >> 1) & (127 << 16 | 127 << 8 | 127)) + ((TRRGB >> 1) & (127 << 16 | 127 << 8 | 127));
					int tlr = ((tl >> 16) & 255);
					int tlg = ((tl >> 8) & 255);
					int tlb = (tl & 255);
					// The cell is split along its anti-diagonal. Pixels whose column is at least
					// cellSizeX minus the row take the mean in place of the top-left corner, and
					// the others take it in place of the bottom-right corner. Here xCount counts
					// rows and yCount counts columns, the reverse of the weight-table loop.
					for (xCount = 0; xCount < cellSizeY; xCount++) {
						for (yCount = (cellSizeX - xCount); yCount < cellSizeX; yCount++) {
							int posi = (yCount + xCount * cellSizeX) << 2;
							// Each channel's weighted sum is about value*65536, at most 255*65536,
							// so it fits an int. Red is kept by masking bits 16 to 23 in place,
							// while green and blue are shifted down 16 and then placed. The top
							// byte of the result is always zero.
							data[aim + yCount + xCount * dwidth] =
									((tlr * weights[posi] + TRr * weights[posi + 1] + LLr * weights[posi + 2] + BRr * weights[posi + 3]) & 16711680) |
											((tlg * weights[posi] + TRg * weights[posi + 1] + LLg * weights[posi + 2] + BRg * weights[posi + 3]) >> 16 & 255) << 8 |
											(tlb * weights[posi] + TRb * weights[posi + 1] + LLb * weights[posi + 2] + BRb * weights[posi + 3]) >> 16 & 255;
						}
						for (yCount = 0; yCount < (cellSizeX - xCount); yCount++) {
							int posi = (yCount + xCount * cellSizeX) << 2;
							data[aim + yCount + xCount * dwidth] =
									((TLRGB >> 16 & 255) * weights[posi] + TRr * weights[posi + 1] + LLr * weights[posi + 2] + tlr * weights[posi + 3]) & 16711680 |
											(((TLRGB >> 8 & 255) * weights[posi] + TRg * weights[posi + 1] + LLg * weights[posi + 2] + tlg * weights[posi + 3]) >> 16 & 255) << 8 |
											((TLRGB & 255) * weights[posi] + TRb * weights[posi + 1] + LLb * weights[posi + 2] + tlb * weights[posi + 3]) >> 16 & 255;
						}
					}
				} else if (SMMath.max(difTR, difBL) > 128) {
					// Mirror case for the other diagonal. The mean of top-left and bottom-right
					// replaces the top-right corner for pixels whose column is below their row,
					// and replaces the bottom-left corner for the rest.
					int tl = ((TLRGB >> 1) & (127 << 16 | 127 << 8 | 127)) + ((BRRGB >> 1) & (127 << 16 | 127 << 8 | 127));
					int tlr = ((tl >> 16) & 255);
					int tlg = ((tl >> 8) & 255);
					int tlb = (tl & 255);
					for (xCount = 0; xCount < cellSizeY; xCount++) {
						for (yCount = 0; yCount < xCount; yCount++) {
							int posi = (yCount + xCount * cellSizeX) << 2;
							data[aim + yCount + xCount * dwidth] =
									((TLRGB >> 16 & 255) * weights[posi] + tlr * weights[posi + 1] + LLr * weights[posi + 2] + BRr * weights[posi + 3]) & 16711680 |
											(((TLRGB >> 8 & 255) * weights[posi] + tlg * weights[posi + 1] + LLg * weights[posi + 2] + BRg * weights[posi + 3]) >> 16 & 255) << 8 |
											(((TLRGB & 255) * weights[posi] + tlb * weights[posi + 1] + LLb * weights[posi + 2] + BRb * weights[posi + 3]) >> 16 & 255);
						}
						for (yCount = xCount; yCount < cellSizeX; yCount++) {
							int posi = (yCount + xCount * cellSizeX) << 2;
							data[aim + yCount + xCount * dwidth] =
									((TLRGB >> 16 & 255) * weights[posi] + TRr * weights[posi + 1] + tlr * weights[posi + 2] + BRr * weights[posi + 3]) & 16711680 |
											(((TLRGB >> 8 & 255) * weights[posi] + TRg * weights[posi + 1] + tlg * weights[posi + 2] + BRg * weights[posi + 3]) >> 16 & 255) << 8 |
											(((TLRGB & 255) * weights[posi] + TRb * weights[posi + 1] + tlb * weights[posi + 2] + BRb * weights[posi + 3]) >> 16 & 255);
						}
					}
				} else {
					// When neither diagonal passes the threshold, the cell is a plain bilinear
					// blend of the four corners.
					for (xCount = 0; xCount < cellSizeY; xCount++)
						for (yCount = 0; yCount < cellSizeX; yCount++) {
							int posi = (yCount + xCount * cellSizeX) << 2;
							data[aim + yCount + xCount * dwidth] =
									((TLRGB >> 16 & 255) * weights[posi] + TRr * weights[posi + 1] + LLr * weights[posi + 2] + BRr * weights[posi + 3]) & 16711680 |
											(((TLRGB >> 8 & 255) * weights[posi] + TRg * weights[posi + 1] + LLg * weights[posi + 2] + BRg * weights[posi + 3]) >> 16 & 255) << 8 |
											((TLRGB & 255) * weights[posi] + TRb * weights[posi + 1] + LLb * weights[posi + 2] + BRb * weights[posi + 3]) >> 16 & 255;
						}
				}
			}
			// After the inner loop x is swidth-1, so this fills the last xpcount columns. TR and
			// BR now hold the rightmost pixels of rows y and y+1. Because TR fills both top
			// weights and BR both bottom weights, the column offset cancels and only the vertical
			// blend remains.
			aim = lasti+columns[x];
			for (xCount = 0; xCount < cellSizeY; xCount++)
				for (yCount = 0; yCount < xpcount; yCount++) {
					int posi = (yCount + xCount * cellSizeX) << 2;
					data[aim + yCount + xCount * dwidth] =
							(TRr * weights[posi] + TRr * weights[posi + 1] + BRr * weights[posi + 2] + BRr * weights[posi + 3]) & 16711680 |
									((TRg * weights[posi] + TRg * weights[posi + 1] + BRg * weights[posi + 2] + BRg * weights[posi + 3]) >> 16 & 255) << 8 |
									(TRb * weights[posi] + TRb * weights[posi + 1] + BRb * weights[posi + 2] + BRb * weights[posi + 3]) >> 16 & 255;
				}
		}
		// Last source row, y = sheight-1: it has no row below, so the ypcount rows left are filled
		// by blending each pixel with its right neighbour only. The pixel's own value fills both
		// left weights, which cancels the row offset.
		lasti = (int) (y * nfactor) * dwidth;
		int ypcount = dheight - (int) (y * nfactor);
		for (x = 0; x < swidth - 1; x++) {
			TLRGB = sdata[x + y * swidth];
			TRRGB = sdata[x + 1 + y * swidth];
			r = TLRGB >> 16 & 255;
			g = TLRGB >> 8 & 255;
			b = TLRGB & 255;
			TRr =TRRGB >> 16 & 255;
			TRg =TRRGB >> 8 & 255;
			TRb =TRRGB & 255;
			aim = lasti + columns[x];
			for (xCount = 0; xCount < ypcount; xCount++)
				for (yCount = 0; yCount < cellSizeX; yCount++) {
					int posi = yCount + xCount * cellSizeX << 2;
					data[aim + yCount + xCount * dwidth] =
							(r * weights[posi] + TRr * weights[posi + 1] + r * weights[posi + 2] + TRr * weights[posi + 3]) & 16711680 |
									((g * weights[posi] + TRg * weights[posi + 1] + g * weights[posi + 2] + TRg * weights[posi + 3]) >> 16 & 255) << 8 |
									(b * weights[posi] + TRb * weights[posi + 1] + b * weights[posi + 2] + TRb * weights[posi + 3]) >> 16 & 255;
				}
		}
		// Bottom-right block: for images at least two pixels wide, TRRGB is now the last source
		// pixel, and it is copied as is, top byte included, into the remaining ypcount by xpcount
		// pixels.
		aim = lasti + columns[x];
		for (xCount = 0; xCount < ypcount; xCount++)
			for (yCount = 0; yCount < xpcount; yCount++) {
				data[aim + yCount + xCount * dwidth] = TRRGB;
			}

		return new GVImage(dwidth, dheight, data);
	}

	/**
	 * Enlarges with separate factors by plain bilinear blending, using the same cell, weight-table
	 * and overwrite scheme as the single-factor version but no edge test.
	 */
	public static GVImage enlarge(GVImage si, double factorx, double factory) {

		Logger l = new Logger("enlarge");

		// Equal factors go to the single-factor version, so the output size follows its
		// even-plus-2 width rule. The logger is ended here as on the normal return.
		if (factorx == factory) {
			l.endLog();
			return enlarge(si, factorx);
		}

		int swidth = si.getWidth();
		int sheight = si.getHeight();
		// Here the width is only rounded down to even, without the extra 2, and the height is not
		// tied to the width ratio. For example, 101 wide at 1.5 gives 150, so realFactorx is
		// 150/101.
		int dwidth = (int) (swidth * factorx) & (~1);
		int dheight = (int) (sheight * factory);
		double realFactorx = dwidth / (double) swidth;

		int[] sdata = si.getData();
		int[] data = new int[dwidth * dheight];

		int TLRGB, TRRGB = 0, BLRGB, BRRGB = 0;
		int TRg = 0, TRb = 0, BRg = 0, BRb = 0;
		int r, g, b, TRr = 0, BRr = 0;
		int cellSizeX = (int) (realFactorx + 1);
		int cellSizeY = (int) (factory + 1);
		int weight = 2 << 15;
		weight /= (cellSizeX * cellSizeY);
		int yCount;
		int xCount;
		int aim;
		int srow = 0;
		int lasti = 0;

		int[] columns = new int[swidth];
		for(int nx = 0; nx < swidth; nx++) columns[nx] = (int) (nx * realFactorx);
		int[] weights = new int[cellSizeX * cellSizeY * 4];
		for (yCount = 0; yCount < cellSizeY; yCount++)
			for (xCount = 0; xCount < cellSizeX; xCount++) {
				int posi = (xCount + yCount * cellSizeX) << 2;
				weights[posi] = (cellSizeX - xCount) * (cellSizeY - yCount) * weight;
				weights[posi + 1] = xCount * (cellSizeY - yCount) * weight;
				weights[posi + 2] = (cellSizeX - xCount) * yCount * weight;
				weights[posi + 3] = xCount * yCount * weight;
			}

		int x, y;
		for (y = 0; y < sheight - 1; y++) {
			// Cell rows start at (int)(y*factory), so with factory 1.5, source rows 0, 1 and 2
			// start output rows 0, 1 and 3.
			lasti = (int) (y * factory) * dwidth;
			srow = y * swidth;
			for (x = 0; x < swidth - 1; x++) {
				TLRGB = sdata[x + srow];
				TRRGB = sdata[x + srow + 1];
				BLRGB = sdata[x + srow + swidth];
				BRRGB = sdata[x + srow + swidth + 1];
				r = TLRGB >> 16 & 255;
				g = TLRGB >> 8 & 255;
				b = TLRGB & 255;
				TRr = TRRGB >> 16 & 255;
				TRg = TRRGB >> 8 & 255;
				TRb = TRRGB & 255;
				int LLr = BLRGB >> 16 & 255;
				int LLg = BLRGB >> 8 & 255;
				int LLb = BLRGB & 255;
				BRr = BRRGB >> 16 & 255;
				BRg = BRRGB >> 8 & 255;
				BRb = BRRGB & 255;
				aim = lasti+columns[x];
				for (xCount = 0; xCount < cellSizeY; xCount++)
					for (yCount = 0; yCount < cellSizeX; yCount++) {
						int posi = (yCount + xCount * cellSizeX) << 2;
						data[aim + yCount + xCount * dwidth] =
								(r * weights[posi] + TRr * weights[posi + 1] + LLr * weights[posi + 2] + BRr * weights[posi + 3]) & 16711680 |
										((g * weights[posi] + TRg * weights[posi + 1] + LLg * weights[posi + 2] + BRg * weights[posi + 3]) >> 16 & 255) << 8 |
										(b * weights[posi] + TRb * weights[posi + 1] + LLb * weights[posi + 2] + BRb * weights[posi + 3]) >> 16 & 255;
					}
			}
			// Last source column of row y is blended vertically between its pixel and the one
			// below, and a full cellSizeX columns are written.
			aim = lasti+columns[x];
			// The try sits inside the row loop, so an out-of-range write ends only the current
			// output row of this block, and the next row is still tried.
			for (xCount = 0; xCount < cellSizeY; xCount++) {
				// writes past the end of the buffer are dropped
				try {
					for (yCount = 0; yCount < cellSizeX; yCount++) {
						int posi = (yCount + xCount * cellSizeX) << 2;
						data[aim + yCount + xCount * dwidth] =
								(TRr * weights[posi] + TRr * weights[posi + 1] + BRr * weights[posi + 2] + BRr * weights[posi + 3]) & 16711680 |
										((TRg * weights[posi] + TRg * weights[posi + 1] + BRg * weights[posi + 2] + BRg * weights[posi + 3]) >> 16 & 255) << 8 |
										(TRb * weights[posi] + TRb * weights[posi + 1] + BRb * weights[posi + 2] + BRb * weights[posi + 3]) >> 16 & 255;
					}
				} catch (Exception e) {
				}
			}
		}
		// Last source row is blended horizontally with the right neighbour over all remaining
		// output rows, dheight - (int)(y*factory).
		lasti = (int) (y * factory) * dwidth;
		for (x = 0; x < swidth - 1; x++) {
			TLRGB = sdata[x + y * swidth];
			TRRGB = sdata[x + 1 + y * swidth];
			r = TLRGB >> 16 & 255;
			g = TLRGB >> 8 & 255;
			b = TLRGB & 255;
			TRr = TRRGB >> 16 & 255;
			TRg = TRRGB >> 8 & 255;
			TRb = TRRGB & 255;
			aim = lasti+columns[x];
			for (xCount = 0; xCount < dheight - (int) (y * factory); xCount++)
				for (yCount = 0; yCount < cellSizeX; yCount++) {
					int posi = yCount + xCount * cellSizeX << 2;
					data[aim + yCount + xCount * dwidth] = (
							r * weights[posi] + TRr * weights[posi + 1] + r * weights[posi + 2] + TRr * weights[posi + 3]) & 16711680 |
							((g * weights[posi] + TRg * weights[posi + 1] + g * weights[posi + 2] + TRg * weights[posi + 3]) >> 16 & 255) << 8 |
							(b * weights[posi] + TRb * weights[posi + 1] + b * weights[posi + 2] + TRb * weights[posi + 3]) >> 16 & 255;
				}
		}
		// The bottom-right block gets the last source pixel copied as is, cellSizeX - 1 columns
		// wide.
		aim = lasti+columns[x];
		for (xCount = 0; xCount < dheight - (int) (y * factory); xCount++)
			for (yCount = 0; yCount < cellSizeX - 1; yCount++) {
				data[aim + yCount + xCount * dwidth] = TRRGB;
			}

		l.endLog();
		return new GVImage(dwidth, dheight, data);
	}


	/**
	 * Enlarges the source rectangle at (startx, starty), of size wantwidth by wantheight, to
	 * exactly bwidth by bheight. It uses plain bilinear blending with the same cell and weight
	 * scheme as the other enlarge methods. Only pixels inside the rectangle are read, because its
	 * last row and column are handled without outside neighbours. Example: a 100x50 region scaled
	 * to 300x150 gives factors of 3, 4x4 cells and a weight of 4096, and each cell's fourth column
	 * and row are overwritten by the next cell.
	 */
	public static GVImage enlarge(GVImage si, int startx, int starty, int wantwidth, int wantheight, int bwidth,
								  int bheight) {

		int swidth = si.getWidth();
		double factorx = bwidth/((double)wantwidth);
		double factory = bheight/((double)wantheight);

		int dwidth = bwidth;
		int dheight = bheight;

		int[] sdata = si.getData();
		int[] data = new int[dwidth * dheight];

		int TLRGB, TRRGB = 0, BLRGB, BRRGB = 0;
		int TRg = 0, TRb = 0, BRg = 0, BRb = 0;
		int r, g, b, TRr = 0, BRr = 0;
		int cellSizeX = (int) (factorx + 1);
		int cellSizeY = (int) (factory + 1);
		int weight = 2 << 15;
		weight /= (cellSizeX * cellSizeY);
		int yCount;
		int xCount;
		int aim;
		int srow = 0;
		int lasti = 0;

		int[] columns = new int[wantwidth];
		for(int nx = 0; nx < wantwidth; nx++) columns[nx] = (int) (nx * factorx);
		// Columns left for the last region column: with factor 3 and 100 columns, 300 - 297 = 3.
		int xpcount = bwidth - columns[wantwidth - 1];
		int[] weights = new int[cellSizeX * cellSizeY * 4];
		for (yCount = 0; yCount < cellSizeY; yCount++)
			for (xCount = 0; xCount < cellSizeX; xCount++) {
				int posi = (xCount + yCount * cellSizeX) << 2;
				weights[posi] = (cellSizeX - xCount) * (cellSizeY - yCount) * weight;
				weights[posi + 1] = xCount * (cellSizeY - yCount) * weight;
				weights[posi + 2] = (cellSizeX - xCount) * yCount * weight;
				weights[posi + 3] = xCount * yCount * weight;
			}

		int x, y;
		for (y = starty; y < starty+wantheight - 1; y++) {
			// Output rows and columns are measured from the rectangle's corner, while srow indexes
			// the full source width.
			lasti = (int) ((y-starty) * factory) * dwidth;
			srow = y * swidth;
			for (x = startx; x < startx+wantwidth - 1; x++) {
				TLRGB = sdata[x + srow];
				TRRGB = sdata[x + srow + 1];
				BLRGB = sdata[x + srow+swidth];
				BRRGB = sdata[x + srow + swidth + 1];
				r = TLRGB >> 16 & 255;
				g = TLRGB >> 8 & 255;
				b = TLRGB & 255;
				TRr = TRRGB >> 16 & 255;
				TRg = TRRGB >> 8 & 255;
				TRb = TRRGB & 255;
				int LLr = BLRGB >> 16 & 255;
				int LLg = BLRGB >> 8 & 255;
				int LLb = BLRGB & 255;
				BRr = BRRGB >> 16 & 255;
				BRg = BRRGB >> 8 & 255;
				BRb = BRRGB & 255;

				aim = lasti+columns[(x-startx)];
				for (xCount = 0; xCount < cellSizeY; xCount++)
					for (yCount = 0; yCount < cellSizeX; yCount++) {
						int posi = (yCount + xCount * cellSizeX) << 2;
						data[aim + yCount + xCount * dwidth] = (
								r * weights[posi] + TRr * weights[posi + 1] + LLr * weights[posi + 2] + BRr * weights[posi + 3]) & 16711680 |
								((g * weights[posi] + TRg * weights[posi + 1] + LLg * weights[posi + 2] + BRg * weights[posi + 3]) >> 16 & 255) << 8 |
								(b * weights[posi] + TRb * weights[posi + 1] + LLb * weights[posi + 2] + BRb * weights[posi + 3]) >> 16 & 255;
					}
			}
			// Last region column of row y is blended vertically only, over xpcount columns.
			aim =lasti+columns[(x-startx)];
			for (xCount = 0; xCount < cellSizeY; xCount++)
				for (yCount = 0; yCount < xpcount; yCount++) {
					int posi = (yCount + xCount * cellSizeX) << 2;
					data[aim + yCount + xCount * dwidth] =
							(TRr*weights[posi]+TRr*weights[posi+1]+BRr*weights[posi+2]+BRr*weights[posi+3]) & 16711680 |
							((TRg*weights[posi]+TRg*weights[posi+1]+BRg*weights[posi+2]+BRg*weights[posi+3])>>16 & 255)<<8 |
							(TRb*weights[posi]+TRb*weights[posi+1]+BRb*weights[posi+2]+BRb*weights[posi+3]) >> 16 & 255;
				}
		}
		// Last region row: ypcount output rows remain from its start, and each pixel is blended
		// with its right neighbour only.
		lasti = (int) ((y-starty) * factory) * dwidth;
		int ypcount = bheight - (int) ((y-starty) * factory);
		for (x = startx; x < startx+wantwidth - 1; x++) {
			TLRGB = sdata[x + y * swidth];
			TRRGB = sdata[x + 1 + y * swidth];
			r = TLRGB >> 16 & 255;
			g = TLRGB >> 8 & 255;
			b = TLRGB & 255;
			TRr = TRRGB >> 16 & 255;
			TRg = TRRGB >> 8 & 255;
			TRb = TRRGB & 255;
			aim = lasti+(columns[(x-startx)] );
			for (xCount = 0; xCount < ypcount; xCount++)
				for (yCount = 0; yCount < cellSizeX; yCount++) {
					int posi = yCount + xCount * cellSizeX << 2;
					data[aim + yCount + xCount * dwidth] =
							(r * weights[posi] + TRr*weights[posi+1]+r*weights[posi+2]+TRr*weights[posi+3]) & 16711680 |
							((g * weights[posi] + TRg*weights[posi+1]+g*weights[posi+2]+TRg*weights[posi+3]) >> 16 & 255) << 8 |
							(b * weights[posi] + TRb*weights[posi+1]+b*weights[posi+2]+TRb*weights[posi+3]) >> 16 & 255;
				}
		}
		// The remaining corner block takes the region's bottom-right pixel unchanged.
		aim = lasti+(columns[(x-startx)] );
		for (xCount = 0; xCount < ypcount; xCount++)
			for (yCount = 0; yCount < xpcount; yCount++) {
				data[aim + yCount + xCount * dwidth] = TRRGB;
			}
			
		return new GVImage(dwidth, dheight, data);
	}

	/**
	 * Shrinks by one factor in two stages. First each factoryi by factoryi block is averaged per
	 * channel, where factoryi is the whole part of 1/factor; pixels past the last whole block on
	 * the right or bottom are not read. If that does not already give the wanted size, shrinkLast
	 * resamples the averaged image. Example: 100x100 at 0.4 gives blocks of 2 (1/0.4 = 2.5), a
	 * 50x50 average, then a resample to 40x40.
	 */
	private static GVImage shrink(GVImage si, double factor) {

		new Logger("shrink");

		int factoryi = (int) (1 / factor);
		int swidth = si.getWidth();
		int sheight = si.getHeight();
		int bwidth = swidth / factoryi;
		int bheight = sheight / factoryi;
		int wantwidth = (int) (swidth * factor);
		int wantheight = (int) (sheight * factor);
		int[] sdata = si.getData();
		int[] data = new int[bwidth * bheight];
		int blueCount = 0;
		int greenCount = 0;
		int redCount = 0;
		int xCount;
		int yCount;
		int divider = factoryi*factoryi;
		for (int y = 0; y < bheight; y++) {
			for (int x = 0; x < bwidth; x++) {
				blueCount = 0;
				greenCount = 0;
				redCount = 0;
				for (yCount = 0; yCount < factoryi; yCount++)
					for (xCount = 0; xCount < factoryi; xCount++) {
						// Index of pixel (xCount, yCount) inside block (x, y): the column is
						// x*factoryi + xCount and the row is y*factoryi + yCount.
						int CRGB = sdata[x * factoryi + xCount +
								y * swidth * factoryi + yCount * swidth];
						redCount += CRGB >> 16 & 255;
						greenCount += CRGB >> 8 & 255;
						blueCount += CRGB & 255;
					}
				// Integer division truncates each channel mean, and the top byte of the output is
				// zero.
				data[x + y * bwidth] = (redCount/divider & 255)<<16 | (greenCount/divider & 255)<<8 | (blueCount/divider & 255);
			}
		}
		// A factor that is exactly the inverse of a whole number, such as 0.5, lands on the block
		// size and skips the resample.
		if (wantwidth == bwidth && wantheight == bheight) {
			return new GVImage(bwidth, bheight, data);
		} else {
			return shrinkLast(data, bwidth, wantwidth, wantheight, factor, factor, factoryi, factoryi);
		}
	}

	/**
	 * Same two-stage shrink with separate block sizes per axis. A factor of 1 gives a block size
	 * of 1 on that axis, so only the other axis is reduced, which is how stretch calls it.
	 */
	private static GVImage shrink(GVImage si, double factorx,
								  double factory) {
		int factorxi = (int) (1 / factorx);
		int factoryi = (int) (1 / factory);
		int swidth = si.getWidth();
		int sheight = si.getHeight();
		int bwidth = (int) (swidth  / factorxi );
		int bheight = (int) (sheight / factoryi);
		int wantwidth = (int) (swidth * factorx);
		int wantheight = (int) (sheight * factory);
		int[] sdata = si.getData();
		int[] data = new int[bheight * bwidth];
		int blueCount = 0;
		int greenCount = 0;
		int redCount = 0;
		int xCount;
		int yCount;

		int divider = factorxi*factoryi;
		for (int y = 0; y < bheight ; y++) {
			for (int x = 0; x < bwidth ; x++) {
				blueCount = 0;
				greenCount = 0;
				redCount = 0;
				for (yCount = 0; yCount < factoryi; yCount++)
					for (xCount = 0; xCount < factorxi; xCount++) {
						int CRGB = sdata[x * factorxi + xCount +
										 y * swidth * factoryi + yCount * swidth];
						redCount += CRGB >> 16 & 255;
						greenCount += CRGB >> 8 & 255;
						blueCount += CRGB & 255;
					}
				data[x + y * bwidth] = (redCount/divider & 255)<<16 | (greenCount/divider & 255)<<8 | (blueCount/divider & 255);
			}
		}
		if (wantwidth == bwidth && wantheight == bheight) {
			return new GVImage(bwidth, bheight, data);
		} else
			return shrinkLast(data, bwidth, wantwidth, wantheight, factorx, factory, factorxi, factoryi);
	}

	/**
	 * Shrinks the source rectangle at (startx, starty), of size wantwidth by wantheight, to bwidth
	 * by bheight, using the same block average and, when needed, shrinkLast. The target must be no
	 * larger than the region on each axis, so that both block sizes are at least 1. Example: a
	 * 200x200 region scaled to 100x80 gives factors 0.5 and 0.4, 2x2 blocks, a 100x100 average,
	 * and then a resample to 100x80.
	 */
	public static GVImage shrink(GVImage si, int startx, int starty,
								 int wantwidth, int wantheight, int bwidth, int bheight) {
		double factor = bwidth/((double)wantwidth);
		double factory = bheight/((double)wantheight);
		int factorxi = (int) (1 / factor);
		int factoryi = (int) (1 / factory);
		int swidth = si.getWidth();
		// from here on wantwidth and wantheight hold the size after block averaging
		wantwidth = (int) (wantwidth / factorxi );
		wantheight = (int) (wantheight  / factoryi);
		int[] sdata = si.getData();
		int[] data = new int[wantwidth * wantheight];
		int blueCount = 0;
		int greenCount = 0;
		int redCount = 0;
		int factories = factorxi * factoryi;
		for (int y = 0; y < wantheight ; y++) {
			for (int x = 0; x < wantwidth; x++) {
				blueCount = 0;
				greenCount = 0;
				redCount = 0;
				for (int yCount = 0; yCount < factoryi; yCount++)
					for (int xCount = 0; xCount < factorxi; xCount++) {
						// Reads block pixels relative to the rectangle's corner, with rows indexed
						// at the full source width.
						int CRGB = sdata[startx + x * factorxi + xCount +
										 (starty + y * factoryi + yCount) * swidth];
						redCount += CRGB >> 16 & 255;
						greenCount += CRGB >> 8 & 255;
						blueCount += CRGB & 255;
					}
				data[x + y * wantwidth] = (redCount/factories & 255)<<16 | (greenCount/factories & 255)<<8 | (blueCount/factories & 255);
			}
		}
		// Here the averaged size is in wantwidth and wantheight and the target is in bwidth and
		// bheight. They are passed to shrinkLast as its source width and output size.
		if(!(wantwidth==bwidth && wantheight == bheight)) {
			return shrinkLast(data, wantwidth, bwidth, bheight, factor, factory, factorxi, factoryi);
		}
		return new GVImage(bwidth, bheight, data);
		
	}

	/**
	 * Resamples a row-major image that is bwidth pixels wide to wantwidth by wantheight, by
	 * bilinear interpolation in 8.8 fixed point. factorx times factorxi is the ratio of output
	 * size to the block-averaged input, so its inverse is the input step per output pixel. The
	 * last output column, the last row and the corner reuse the nearest available pixels in place
	 * of missing right or lower neighbours. The input's height is not passed in, so it must hold
	 * every row the vertical steps reach.
	 */
	private static GVImage shrinkLast(int[] data, int bwidth, int wantwidth,
									  int wantheight, double factorx, double factory, int factorxi,
									  int factoryi) {
		int[] data2 = new int[wantwidth * wantheight];
		// source step per target pixel in 8.8 fixed point
		int dxm256 = (int) (256 / (factorx / (1.0 / factorxi)));
		int dym256 = (int) (256 / (factory / (1.0 / factoryi)));
		int y;
		for (y = 0; y < wantheight - 1; y++) {
			// yExtra >> 8 is the input row and its low 8 bits are the vertical fraction; sym255 is
			// that fraction's complement against 255.
			int yExtra = y * dym256;
			int srow = (yExtra >> 8) * bwidth;
			int syremain = yExtra & 255;
			int sym255 = 255 - syremain;
			int x;
			for (x = 0; x < wantwidth - 1; x++) {
				int xExtra = x * dxm256;
				int xPos = xExtra >> 8;
				int sxremain = xExtra & 255;
				int sxm255 = 255 - sxremain;
				int TL = data[xPos + srow];
				int TR = data[xPos + 1 + srow];
				int BL = data[xPos + srow + bwidth];
				int BR = data[xPos + 1 + srow + bwidth];
				// The four weights, (255 - fx or fx) times (255 - fy or fy), sum to 255*255 =
				// 65025. The red sum is therefore at most 255*65025, which stays within bits 16 to
				// 23. Green terms are shifted down 8 and masked to bits 8 to 15, and blue terms
				// are shifted down 16 and masked to the low byte.
				data2[x + y * wantwidth] =
						((TL >> 16 & 255) * sxm255 * sym255 + (TR >> 16 & 255) * sxremain * sym255
								+ (BL >> 16 & 255) * sxm255 * syremain + (BR >> 16 & 255) * sxremain * syremain & 16711680) +
						(((TL >> 8 & 255) * sxm255 * sym255 >> 8) + ((TR >> 8 & 255) * sxremain * sym255 >> 8)
								+ ((BL >> 8 & 255) * sxm255 * syremain >> 8) + ((BR >> 8 & 255) * sxremain * syremain >> 8) & 65280) +
						(((TL & 255) * sxm255 * sym255 >> 16) + ((TR & 255) * sxremain * sym255 >> 16)
								+ ((BL & 255) * sxm255 * syremain >> 16) + ((BR & 255) * sxremain * syremain >> 16) & 255);
			}
			// last column has no right neighbour
			int xExtra = x * dxm256;
			int xPos = xExtra >> 8;
			int sxremain = xExtra & 255;
			int sxm255 = 255 - sxremain;
			// TL stands in for the missing top-right pixel and BL for the bottom-right, so only
			// the vertical blend remains.
			int TL = data[xPos + srow];
			int BL = data[xPos + srow + bwidth];
			data2[x + y * wantwidth] =
					((TL >> 16 & 255) * sxm255 * sym255 + (TL >> 16 & 255) * sxremain * sym255
							+ (BL >> 16 & 255) * sxm255 * syremain + (BL >> 16 & 255) * sxremain * syremain & 16711680) +
					(((TL >> 8 & 255) * sxm255 * sym255 >> 8) + ((TL >> 8 & 255) * sxremain * sym255 >> 8)
							+ ((BL >> 8 & 255) * sxm255 * syremain >> 8) + ((BL >> 8 & 255) * sxremain * syremain >> 8) & 65280) +
					(((TL & 255) * sxm255 * sym255 >> 16) + ((TL & 255) * sxremain * sym255 >> 16)
							+ ((BL & 255) * sxm255 * syremain >> 16) + ((BL & 255) * sxremain * syremain >> 16) & 255);
		}
		// last row has no lower neighbour
		int yExtra = y * dym256;
		// y is now wantheight-1. The left and right pixels fill both the upper and lower weights,
		// so only the horizontal blend remains.
		int srow = (yExtra >> 8) * bwidth;
		int syremain = yExtra & 255;
		int sym255 = 255 - syremain;
		int x;
		for (x = 0; x < wantwidth - 1; x++) {
			int xExtra = x * dxm256;
			int xPos = xExtra >> 8;
			int sxremain = xExtra & 255;
			int sxm255 = 255 - sxremain;
			int left = data[xPos + srow];
			int right = data[xPos + 1 + srow];
			data2[x + y * wantwidth] =
					((left >> 16 & 255) * sxm255 * sym255 + (right >> 16 & 255) * sxremain * sym255
							+ (left >> 16 & 255) * sxm255 * syremain + (right >> 16 & 255) * sxremain * syremain & 16711680) +
					(((left >> 8 & 255) * sxm255 * sym255 >> 8) + ((right >> 8 & 255) * sxremain * sym255 >> 8)
							+ ((left >> 8 & 255) * sxm255 * syremain >> 8) + ((right >> 8 & 255) * sxremain * syremain >> 8) & 65280) +
					(((left & 255) * sxm255 * sym255 >> 16) + ((right & 255) * sxremain * sym255 >> 16)
							+ ((left & 255) * sxm255 * syremain >> 16) + ((right & 255) * sxremain * syremain >> 16) & 255);
		}
		int xExtra = x * dxm256;
		int xPos = xExtra >> 8;
		int sxremain = xExtra & 255;
		int sxm255 = 255 - sxremain;
		// Last output pixel: the single input pixel at its position fills all four weights.
		int last = data[xPos + srow];
		data2[x + y * wantwidth] =
				((last >> 16 & 255) * sxm255 * sym255 + (last >> 16 & 255) * sxremain * sym255
						+ (last >> 16 & 255) * sxm255 * syremain + (last >> 16 & 255) * sxremain * syremain & 16711680) +
				(((last >> 8 & 255) * sxm255 * sym255 >> 8) + ((last >> 8 & 255) * sxremain * sym255 >> 8)
						+ ((last >> 8 & 255) * sxm255 * syremain >> 8) + ((last >> 8 & 255) * sxremain * syremain >> 8) & 65280) +
				(((last & 255) * sxm255 * sym255 >> 16) + ((last & 255) * sxremain * sym255 >> 16)
						+ ((last & 255) * sxm255 * syremain >> 16) + ((last & 255) * sxremain * syremain >> 16) & 255);
		return new GVImage(wantwidth, wantheight, data2);
	}
}
