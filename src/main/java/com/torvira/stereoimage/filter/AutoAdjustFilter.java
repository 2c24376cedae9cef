/*
 * Lines up the two halves of a side-by-side stereo image. It first scales the image down to a
 * small working copy. It picks detailed 16 × 16 windows in the left half and finds, for each one,
 * the right-half window with the lowest sum of absolute RGB differences. It hands the pairs to
 * StereoPOIList, which gives an angle and x/y shifts. It then rotates the full image, crops it to
 * the area inside the rotated corners and copies both halves, shifted, into a new working image.
 * The sliders set the working size, the sampling density and the search reach, and the check boxes
 * choose which corrections apply.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMCheckBox;
import com.torvira.image.smgraphics.Rotate;
import com.torvira.image.smgraphics.SMRotateException;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;

import javax.swing.JLabel;

public class AutoAdjustFilter extends BaseFilter {

	SMCheckBox debug;

	SMCheckBox rotate;

	SMCheckBox adjVer;

	SMCheckBox adjHor;

	GVSlider resolution;

	GVSlider sensitivity;

	GVSlider searchSize;

	/**
	 * Side of the square comparison window, in working-image pixels; ws2 keeps scanned windows two
	 * window widths away from the right and bottom edges.
	 */
	static int windowSize = 16;

	static int ws2 = windowSize * 2;

	/**
	 * Largest possible summed channel difference over one window (16 · 16 · 256 · 3 = 196608);
	 * calculateInterestLevel uses it to scale its difference sum into about the same 0–768 range
	 * as the brightness span.
	 */
	static float maxValue = windowSize * windowSize * 256 * 3;

	public AutoAdjustFilter() {
		autoPos = true;
		int styleWidth = 100;
		resolution = getSlider(Lang.get("Precision"), 0, 100, 10, 50,
				Lang.get("Low"), Lang.get("High"), null);
		setStyle(styleWidth, 200, 0);
		sensitivity = getSlider(Lang.get("Sensitivity"), 0, 100, 10, 50, Lang
				.get("Low"), Lang.get("High"), null);
		setStyle(styleWidth, 200, 0);
		searchSize = getSlider(Lang.get("Accurasy"), 0, 100, 25, 50, Lang
				.get("Normalshort"), Lang.get("High"), null);
		setStyle(styleWidth, 200, 0);
		rotate = getCheckBox(Lang.get("Rotate"), true, new JLabel(""));
		setStyle(styleWidth, 30, 0);
		adjVer = getCheckBox(Lang.get("Adjustvertically"), true,
				new JLabel(""));
		setStyle(styleWidth, 30, 0);
		adjHor = getCheckBox(Lang.get("Adjusthorizontally"), true, new GVLabel(
				Lang.get("Canhelpremoveghostinginanaglyphs")));
		setStyle(styleWidth, 30, 200);
		debug = getCheckBox(
				Lang.get("Showadjustmentpoints"),
				false, new GVLabel(Lang.get("Justforcontrol")));
		setStyle(styleWidth, 30, 200);
		// Defaults: resolution 50 gives a 500-pixel working size, sensitivity 50 gives a sampling
		// step of 8, and search size 0 gives the smallest search area.
		resolution.setValue(50);
		sensitivity.setValue(50);
		searchSize.setValue(0);
		resolution.setSnapToTicks(true);
		sensitivity.setSnapToTicks(true);
		searchSize.setSnapToTicks(true);
		resolution.setPaintLabels(false);
		sensitivity.setPaintLabels(false);
		searchSize.setPaintLabels(false);
		generatePanel();
	}

	public String shortName() {
		return Lang.get("Autoadjust");
	}

	public String longName() {
		return Lang.get("Autoadjustlong");
	}

	public void applyFilterTo(StereoImage image) {
		Logger log = new Logger("AutoAdjustFilter");
		int imageTotalWidth = image.getCurrentWidth();
		int imageWidth = imageTotalWidth >> 1;
		int imageHeight = image.getCurrentHeight();

		/*
		 * Calculate resample size. Scale image to a manageable size.
		 */
		int tmpWidth = resolution.getValue() < 50 ? 250 + resolution.getValue()
				* 5 : resolution.getValue() * 10;

		/*
		 * Resample image so that each half is tmpWidth x tmpWidth pixels and
		 * read its pixels as an int array.
		 */
		AffineTransformOp atOp = new AffineTransformOp(AffineTransform
				.getScaleInstance(tmpWidth * 2.0 / imageTotalWidth,
						(double) tmpWidth / imageHeight), RenderHints.hints);
		// Working size from the resolution slider: below 50 it is 250 + 5 · value (40 gives 450),
		// and from 50 upward it is 10 · value (50 gives 500, 100 gives 1000). The scale makes each
		// half tmpWidth wide and tmpWidth tall, so a 2000 × 1000 image at 500 becomes 1000 × 500.
		BufferedImage tmpImage = atOp
				.filter(image.getCurrentImage().getFinalImage(), null);
		// The cast requires the filtered image to be backed by a DataBufferInt; the array holds
		// one packed RGB int per pixel, with row stride tmpTotalWidth.
		int[] pixels1 = ((DataBufferInt) tmpImage.getRaster().getDataBuffer())
				.getData();
		int tmpTotalWidth = tmpImage.getWidth();
		int tmpHalfWidth = tmpTotalWidth >> 1;
		int tmpHeight = tmpImage.getHeight();

		/*
		 * The following values are needed in order to translate points in the
		 * small resampled image to the big image.
		 */
		double horFact = (double) image.getCurrentWidth() / tmpTotalWidth;
		double verFact = (double) image.getCurrentHeight() / tmpHeight;
		// Graphics of the current image, used only by the debug drawing, which happens before the
		// rotation.
		Graphics g = image.getCurrentImage().getGraphics();

		// Candidates come only from the left half. Each is paired with its best match, whose x is
		// counted from the start of the right half, so the x and y differences between the pair
		// compare the two views. Arguments follow getBestMatchingPoint's order: half width as
		// offset, then height, then full width as row stride.
		POIContainer points = getPointsOfInterest(pixels1, tmpHeight,
				tmpHalfWidth, tmpTotalWidth);
		StereoPOIList list = new StereoPOIList(horFact, verFact,
				tmpHalfWidth, tmpHeight);
		POI point = null;
		while (points.hasNext()) {
			point = points.getNextPoint();
			list.add(point, getBestMatchingPoint(pixels1, point, tmpHalfWidth,
					tmpHeight, tmpTotalWidth));
		}
		// Draw points where adjustment was calculated
		if (debug.isSelected()) {
			drawPOIs(g, list, horFact, verFact, tmpHalfWidth);
		}

		// When calculate returns true, the filter stops here and the image keeps its size and
		// content, apart from any debug circles.
		if (list.calculate())
			return;
		// Angle in radians, as rotate2passRadians and Math.cos expect; with rotation off it is 0,
		// which leaves the crop corners at the image corners.
		float angle = (float) (rotate.isSelected() ? list.getAngle() : 0.0);
		// If the adjustments are not wanted, set their values to 0
		int xAdjust = adjHor.isSelected() ? list.getXAdjustment() : 0;
		int yAdjust = adjVer.isSelected() ? list.getYAdjustment() : 0;

		double cosineAngle = Math.cos(angle);
		double sineAngle = Math.sin(angle);
		
		/*
		 * Rotate image, rotation is done around the middle of the left image.
		 */
		try {
			// The rotation runs before theImage is read below, so the copy loop takes its pixels
			// from the rotated image.
			Rotate
					.rotate2passRadians(image.getCurrentImage(),
							imageTotalWidth / 2, imageTotalWidth / 4,
							imageHeight / 2, angle, 0, 0);
		} catch (SMRotateException e) {
			
		}

		/*
		 * Calculate the four corners of the rotated image
		 */
		int p1x = (int) (-imageWidth / 2 * cosineAngle + -imageHeight / 2
				* sineAngle + imageWidth / 2);
		// Each corner of one half is taken relative to the half's centre (w/2, h/2), turned by the
		// angle and shifted back: p1 top-left, p2 top-right, p3 bottom-right, p4 bottom-left. At
		// angle 0 they are (0,0), (w,0), (w,h) and (0,h).
		int p1y = (int) (-(-imageWidth / 2) * sineAngle + -imageHeight / 2
				* cosineAngle + imageHeight / 2);
		int p2x = (int) (((int) (imageWidth - imageWidth / 2 - 0))
				* cosineAngle + -imageHeight / 2 * sineAngle + imageWidth / 2);
		int p2y = (int) (-((int) (imageWidth - imageWidth / 2 - 0))
				* sineAngle + -imageHeight / 2 * cosineAngle + imageHeight / 2);
		int p3x = (int) (((int) (imageWidth - imageWidth / 2 - 0))
				* cosineAngle + ((int) (imageHeight - imageHeight / 2 - 0))
				* sineAngle + imageWidth / 2);
		int p3y = (int) (-((int) (imageWidth - imageWidth / 2 - 0))
				* sineAngle + ((int) (imageHeight - imageHeight / 2 - 0))
				* cosineAngle + imageHeight / 2);
		int p4x = (int) (-imageWidth / 2 * cosineAngle + ((int) (imageHeight - imageHeight / 2 - 0))
				* sineAngle + imageWidth / 2);
		int p4y = (int) (-imageWidth / 2 * sineAngle + ((int) (imageHeight
				- imageHeight / 2 - 0))
				* cosineAngle + imageHeight / 2);

		/*
		 * Find the area within the rotated picture that is not black, we need
		 * to crop the image.
		 */
		int p3h = SMMath.max(p1x, p4x);
		// The left edge p3h is the larger x of the two left corners, and the top p3v is the larger
		// y of the two top corners. The right and bottom take the smaller opposite corners,
		// further limited to w − p3h and h − p3v, so opposite margins are equal.
		int p3v = SMMath.max(p1y, p2y);
		int p4h = SMMath.min(
				SMMath
				.min(p2x, p3x),
				imageWidth - p3h);
		int p4v = SMMath.min(
				SMMath
				.min(p3y, p4y),
				imageHeight - p3v);
		// Each half loses |xAdjust| columns and the image loses |yAdjust| rows to make room for
		// the shift; at angle 0 with w = 1000 and xAdjust = 5, the output is 2 · 1000 − 10 = 1990
		// wide.
		int newImageWidth = ((p4h - p3h) << 1) - Math.abs(xAdjust << 1);
		int newImageHeight = p4v - p3v - Math.abs(yAdjust);

		int[] theImage = image.getCurrentData();

		/*
		 * Create a new image with the new size
		 */
		
		GVImage outImage = GVImage.getWorkingImage(newImageWidth, newImageHeight);
		int[] outImageData = outImage.getData();
		// Row stride of the rotated image; half of it is where the right view begins in each row.
		int horPixelCount = image.getCurrentImage().getWidth();
		
		/*
		 * Copy the cropped left and right halves, shifted by the horizontal
		 * and vertical adjustments.
		 */
		int v1 = xAdjust < 0 ? xAdjust : 0;
		// v1 and v2 hold the negative parts of the adjustments, and v3 and v4 the positive parts.
		// With xAdjust = 5, the left half is read from p3h and the right from p3h + 5; with −5,
		// the left starts at p3h + 5 and the right at p3h. Either way the right view is taken
		// xAdjust columns later than the left, and rows shift the same way by yAdjust.
		int v2 = yAdjust < 0 ? yAdjust : 0;
		int v3 = xAdjust > 0 ? xAdjust : 0;
		int v4 = yAdjust > 0 ? yAdjust : 0;
		for (int row = 0; row < newImageHeight; row++) {
			for (int horPos = 0; horPos < newImageWidth >> 1; horPos++) {
				// The left half fills the first newImageWidth/2 columns of each output row, and
				// the right half fills the rest.
				outImageData[row * newImageWidth + horPos] = theImage[(row
						+ p3v - v2)
						* horPixelCount + horPos + p3h - v1];
				outImageData[row * newImageWidth + horPos
						+ (newImageWidth >> 1)] = theImage[(row + p3v + v4)
						* horPixelCount + horPos + p3h + v3
						+ (horPixelCount >> 1)];

			}
		}
		// The cropped, shifted result replaces the current image.
		image.setCurrentImage(outImage);
		log.endLog();
	}

	/**
	 * @return null, the result stereo type is not set by this filter
	 */
	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	public boolean canHandle(StereoTypeEnum stereoType) {
		// Only side-by-side input is accepted, because applyFilterTo treats the left and right
		// halves of each row as the two views.
		return stereoType.isSideBySide();
	}

	private POIContainer getPointsOfInterest(int[] pixels,
			int imageHeight, int imageWidth, int imageTotalWidth) {
		// Sampling step from sensitivity: 0 gives 16, 25 gives 12, 50 gives 8 and 100 gives 4, so
		// higher sensitivity tests more windows. The second value passed to POIContainer stays at
		// 200 below 50 and grows by 20 per step above it, reaching 1200 at 100.
		int v1 = (int) (sensitivity.getValue() < 50 ? 8 + (50 - sensitivity
				.getValue()) / 6.25 : 8 - (sensitivity.getValue() - 50) / 12.5);
		int v2 = sensitivity.getValue() < 50 ? 200 : 200 + (sensitivity
				.getValue() - 50) * 20;
		POIContainer points = new POIContainer(windowSize, v2);
		// Windows start one window in from the top and left and stop two windows before the bottom
		// and the left half's right edge, so every 16 × 16 read stays inside the left half.
		for (int row = windowSize; row < imageHeight - ws2; row += v1) {
			for (int horPos = windowSize; horPos < imageWidth - ws2; horPos += v1) {
				long level = calculateInterestLevel(pixels, horPos, row,
						imageTotalWidth, windowSize);
				points.add(level, horPos, row);
			}
		}
		return points;
	}

	/**
	 * Rate how much detail a window contains: the span between its brightest
	 * and darkest pixel plus the summed colour changes along rows and columns.
	 * 
	 * @return If the image is black, return 0
	 */
	private static long calculateInterestLevel(int[] pixels, int x, int y,
			int imageWidth, int wSize) {
		long addValue = 0;
		// min starts at 768, above the largest r + g + b of 765, so the first pixel always sets
		// it.
		int min = 256 * 3;
		int max = 0;
		for (int row = 0; row < wSize; row++) {
			// The previous-colour values reset to 0 at each row start, so the first pixel's own
			// channels count as a difference: a uniform grey of 100 per channel still adds 300 per
			// row.
			int last = 0;
			int lastG = 0;
			int lastB = 0;
			for (int horPos = 0; horPos < wSize; horPos++) {
				int theColor = pixels[x + horPos + (y + row) * imageWidth];
				int r = (theColor & 0xFF0000) >> 16;
				int g = (theColor & 0x00FF00) >> 8;
				int b = theColor & 0x0000FF;
				theColor = r + g + b;
				if (theColor > max)
					max = theColor;
				if (theColor < min)
					min = theColor;
				int dr = r - last;
				int db = b - lastB;
				int dg = g - lastG;
				addValue += (dr > 0 ? dr : -dr) + (dg > 0 ? dg : -dg)
						+ (db > 0 ? db : -db);
				last = r;
				lastG = g;
				lastB = b;
			}
		}
		// Brightness span (0–765) plus the difference sum scaled by maxValue to 0–768; addValue /
		// maxValue is a float division.
		long value = (long) (max - min + addValue / maxValue * 256 * 3);
		addValue = 0;
		min = 256 * 3;
		max = 0;
		// The second pass repeats the measure down each column, so edges in either direction raise
		// the score; the result is the sum of both passes.
		for (int horPos = 0; horPos < wSize; horPos++) {
			int last = 0;
			int lastG = 0;
			int lastB = 0;
			for (int row = 0; row < wSize; row++) {
				int theColor = pixels[x + horPos + (y + row) * imageWidth];
				int r = (theColor & 0xFF0000) >> 16;
				int g = (theColor & 0x00FF00) >> 8;
				int b = theColor & 0x0000FF;
				theColor = r + g + b;
				if (theColor > max)
					max = theColor;
				if (theColor < min)
					min = theColor;
				int dr = r - last;
				int db = b - lastB;
				int dg = g - lastG;
				addValue += (dr > 0 ? dr : -dr) + (dg > 0 ? dg : -dg)
						+ (db > 0 ? db : -db);
				last = r;
				lastG = g;
				lastB = b;
			}
		}
		return (long) (max - min + addValue / maxValue * 256 * 3) + value;
	}

	private POI getBestMatchingPoint(int[] pixels, POI parent, int offset, int imageHeight, int imageWidth){
		// Search reach in working pixels, growing by one window per 25 slider steps: horizontally
		// from 48 at 0 up to 112 at 100, vertically from 16 up to 80.
		int searchAreaHor = windowSize
				* (3 + searchSize.getValue() / 25);
		int searchAreaVer = windowSize
				* (1 + searchSize.getValue() / 25);
		// The bounds keep candidates inside the right half: x at most offset − windowSize − 1
		// counted from that half's start, and y at most height − windowSize − 1, with both loops
		// stopping before the upper bound. If a range is empty, no candidate is tried and the
		// match stays at (0, 0) with score 0.
		int y1 = SMMath.max(0,
				parent.y - searchAreaVer);
		int y2 = SMMath.min(imageHeight
				- windowSize - 1, parent.y + searchAreaVer);
		int x1 = SMMath.max(0,
				parent.x - searchAreaHor);
		int x2 = SMMath.min(offset - windowSize
				- 1, parent.x + searchAreaHor);
		int[] windowColors = new int[windowSize
				* windowSize * 3];
		int arrayPos = 0;
		// The parent window's channels are copied once, interleaved r, g, b, in the same order the
		// candidate loop reads them.
		for (int row = 0; row < windowSize; row++) {
			for (int horPos = 0; horPos < windowSize; horPos++) {
				int theColor = pixels[parent.x
						+ horPos
						+ (parent.y + row)
						* imageWidth];
				windowColors[arrayPos++] = (theColor & 0xFF0000) >> 16;
				windowColors[arrayPos++] = (theColor & 0x00FF00) >> 8;
				windowColors[arrayPos++] = theColor & 0x0000FF;
			}
		}
		POI ret = new POI(0, 0, 0);
		// The start value 196608 is above the largest possible sum, 255 · 768, so the first
		// candidate always replaces it; later ones must be strictly lower, so ties keep the
		// earlier position.
		int currentMostLikely = 256
				* windowSize * windowSize * 3;
		for (int row = y1; row < y2; row++) {
			for (int horPos = x1; horPos < x2; horPos++) {
				int theValue = 0;
				int theColorPos = 0;
				// Candidate pixels are read offset columns further right, in the right half, while
				// the stored x stays relative to that half.
				for (int row2 = row; row2 < row + windowSize; row2++) {
					for (int horPos2 = horPos
							+ offset; horPos2 < horPos
							+ offset + windowSize; horPos2++) {
						int theColor = pixels[horPos2 + row2
								* imageWidth];
						int diff = windowColors[theColorPos++]
								- ((theColor & 0xFF0000) >> 16);
						theValue += diff > 0 ? diff : -diff;
						diff = windowColors[theColorPos++]
								- ((theColor & 0x00FF00) >> 8);
						theValue += diff > 0 ? diff : -diff;
						diff = windowColors[theColorPos++]
								- (theColor & 0x0000FF);
						theValue += diff > 0 ? diff : -diff;
					}
				}
				if (theValue < currentMostLikely) {
					currentMostLikely = theValue;
					// div holds the sum of absolute channel differences; a lower value means a
					// closer match.
					ret.setLocation(horPos, row, theValue);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Draw possible adjustment points as circles on an image. Used for
	 * debugging purposes
	 */
	public static void drawPOIs(Graphics g, StereoPOIList list, double horScale,
			double verScale, int offset) {
		// Coordinates are scaled back with horScale and verScale, and the match is shifted by
		// offset so it lands on the right half.
		ArrayList l = list.list;
		for(int i=0;i<l.size();i++){
			POI poi1 = ((StereoPOI)l.get(i)).point;
			POI poi2 = ((StereoPOI)l.get(i)).match;
			// Colour comes from the match's difference sum: above 90000 red, above 50000 yellow,
			// otherwise green, each at alpha 64.
			if (poi2.div > 90000)
				g.setColor(new Color(255, 0, 0, 64));
			else if (poi2.div > 50000)
				g.setColor(new Color(255, 255, 0, 64));
			else
				g.setColor(new Color(0, 255, 0, 64));
			// Circle size uses verScale on both axes, so circles stay round even when the two
			// scales differ.
			g.fillOval((int) (poi1.x * horScale),
					(int) (poi1.y * verScale),
					(int) (windowSize * verScale),
					(int) (windowSize * verScale));
			g.fillOval((int) ((poi2.x + offset) * horScale),
					(int) (poi2.y * verScale),
					(int) (windowSize * verScale),
					(int) (windowSize * verScale));
			g.setColor(new Color(255, 255, 255, 255));
			g.drawOval((int) (poi1.x * horScale),
					(int) (poi1.y * verScale),
					(int) (windowSize * verScale),
					(int) (windowSize * verScale));
			g.drawOval((int) ((poi2.x + offset) * horScale),
					(int) (poi2.y * verScale),
					(int) (windowSize * verScale),
					(int) (windowSize * verScale));
			// The label is the horizontal distance between point and match in full-image pixels,
			// drawn centred in both circles; for example, x 100 against 90 at scale 2 gives 20.
			int value = (int) (Math.abs(poi1.x - poi2.x) * horScale);
			Rectangle2D r = g.getFontMetrics().getStringBounds("" + value + "",
					g);
			g.drawString("" + value + "",
					(int) ((double) poi1.x * horScale + windowSize / 2 * verScale - r.getWidth() / 2),
					(int) ((double) (poi1.y + (windowSize / 2)) * verScale + r.getHeight() / 4));
			g.drawString("" + value + "",
					(int) ((double) (poi2.x + offset) * horScale + windowSize / 2 * verScale - r.getWidth() / 2),
					(int) ((double) (poi2.y + (windowSize / 2)) * verScale + r.getHeight() / 4));
		}

	}

	public void controllerChanged(Object controller) {
	}

	boolean dualSided() {
		return false;
	}

	void storeProperties() {
		// Keys must match those read in loadProperties; the debug check box is not among them.
		setProperty("rotate", rotate.isSelected());
		setProperty("adjHor", adjHor.isSelected());
		setProperty("adjVer", adjVer.isSelected());
		setProperty("resolution", resolution.getValue());
		setProperty("sensitivity", sensitivity.getValue());
		setProperty("searchSize", searchSize.getValue());
	}

	void loadProperties() {
		rotate.setSelected(getPropertyBoolean("rotate"));
		adjHor.setSelected(getPropertyBoolean("adjHor"));
		adjVer.setSelected(getPropertyBoolean("adjVer"));
		resolution.setValue(getPropertyInt("resolution"));
		sensitivity.setValue(getPropertyInt("sensitivity"));
		searchSize.setValue(getPropertyInt("searchSize"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}

	public PositionEnum getPosition() {
		return PositionEnum.FIRST;
	}
}
