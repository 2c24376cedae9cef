/*
 * Fades the edges of each view of a stereo image toward a chosen background colour. applyFilterTo
 * cuts the image into one, two or three view rectangles by stereo type and calls doFilter on each.
 * doFilter walks rings of pixels inward from the rectangle edge, and plotBorderPixel blends each
 * pixel with weights from getBackgroundValues. All of them address one shared pixel array, using
 * the full image width as row stride.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;

import java.awt.Color;

public class SoftBorderFilter extends BaseFilter {

	GVSlider jsThickness;
	GVColorChooserButton ccColor;

	public SoftBorderFilter() {
		jsThickness =
			getSlider(
				Lang.get("Framethickness"),
				0,
				100,
				0,
				0,
				Lang.get("Off"),
				Lang.get("Big"),
				null);
		ccColor =
			getColorChooser(Lang.get("Backgroundcolor2"), new Color(255, 255, 255));
		generatePanel();
	}

	public String shortName() {
		return Lang.get("Softborder");
	}

	public String longName() {
		return Lang.get("Softborder");
	}

	public void applyFilterTo(StereoImage stereoImage) {
		Logger logger = new Logger("SoftBorderFilter");

		int iWidth = stereoImage.getCurrentWidth();
		// Pixel indices inside every view still step by the full image row width, so this value is
		// passed unchanged to each doFilter call.
		int iWholeWidth = iWidth;
		int iHeight = stereoImage.getCurrentHeight();

		if (stereoImage.getStereoType().isSideBySide()) {
			// First view
			doFilter(0, 0, iWidth >> 1, iHeight, iWholeWidth, stereoImage);
			// Second view
			doFilter(iWidth >> 1, 0, iWidth >> 1, iHeight, iWholeWidth, stereoImage);
		} else if (stereoImage.getStereoType().isAboveBelow()) {
			// First view
			doFilter(0, 0, iWidth, iHeight >> 1, iWholeWidth, stereoImage);
			// Second view
			doFilter(0, iHeight >> 1, iWidth, iHeight >> 1, iWholeWidth, stereoImage);
		} else if (stereoImage.getStereoType().isDualView()) {
			// First view
			doFilter(0, 0, iWidth / 3, iHeight, iWholeWidth, stereoImage);
			// Second view
			doFilter(iWidth / 3, 0, iWidth / 3, iHeight, iWholeWidth, stereoImage);
			// Third view
			doFilter(2 * iWidth / 3, 0, iWidth / 3, iHeight, iWholeWidth, stereoImage);
		} else {
			// Stereo types other than the three split layouts are handled as a single view
			// covering the whole image.
			doFilter(0, 0, iWidth, iHeight, iWholeWidth, stereoImage);
		}
		logger.endLog();
	}

	private void doFilter(
		int x,
		int y,
		int width,
		int height,
		int wholeWidth,
		StereoImage stereoImage) {
		// Slider 100 makes the border half the shorter side of the view: an 800x600 view at slider
		// 50 gives 600*50/200 = 150 pixels. A result of 0 skips the loop, so getBackgroundValues
		// is never called with a zero square.
		int thickness = (SMMath.min(width, height) * jsThickness.getValue()) / 200;
		Color bkg = ccColor.getColor();
		int[] aiImage = stereoImage.getCurrentData();
		// Do all borders, one ring of pixels per distance from the edge
		for (int dist = 0; dist < thickness; dist++) {
			// The weight grows with the squared distance. At dist 0 a pixel becomes pure
			// background; with thickness 10, at dist 5 the original keeps 25/100 and the
			// background gets 75/100.
			int distSquared = dist * dist;
			// Calculate background color for this distance
			float[] bkgColor = getBackgroundValues(bkg, distSquared, thickness * thickness);
			// Now go through each side
			for (int i = 0; i < width; i++) {
				plotBorderPixel(
					aiImage,
					bkgColor,
					i + x,
					y + dist,
					distSquared,
					wholeWidth,
					thickness * thickness);
				plotBorderPixel(
					aiImage,
					bkgColor,
					i + x,
					y + height - dist - 1,
					distSquared,
					wholeWidth,
					thickness * thickness);
			}
			// Left and right columns of the same ring; each dist moves the ring one pixel inward
			// on all four sides.
			for (int i = 0; i < height; i++) {
				plotBorderPixel(
					aiImage,
					bkgColor,
					x + dist,
					y + i,
					distSquared,
					wholeWidth,
					thickness * thickness);
				plotBorderPixel(
					aiImage,
					bkgColor,
					x + width - dist - 1,
					y + i,
					distSquared,
					wholeWidth,
					thickness * thickness);
			}
		}
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	private void plotBorderPixel(
		int[] aiImage,
		float[] bkgColor,
		int x,
		int y,
		int distSquared,
		int wholeWidth,
		int maxSquare) {
		int index = x + y * wholeWidth;
		// Get the old color
		int oldCol = aiImage[index];
		// fAdj weights the old pixel, while the background was already scaled by 1 - fAdj, so each
		// channel sum stays within 0 to 255 before masking.
		float fAdj = ((float) distSquared) / maxSquare;
		aiImage[index] =
			(((int) (bkgColor[0] + ((oldCol >> 16) & 0xFF) * fAdj) & 0xFF) << 16)
				+ (((int) (bkgColor[1] + ((oldCol >> 8) & 0xFF) * fAdj) & 0xFF) << 8)
				+ ((int) (bkgColor[2] + (oldCol & 0xFF) * fAdj) & 0xFF);
	}

	// Get the background color, adjusted towards distance and size of the border
	private float[] getBackgroundValues(Color bkg, int distSquare, int maxSquared) {
		// The background is scaled by (t² - d²)/t² once per ring rather than once per pixel.
		float fAdj2 = ((float) (maxSquared - distSquare)) / maxSquared;
		float[] bkgColor =
			new float[] {
				bkg.getRed() * fAdj2,
				bkg.getGreen() * fAdj2,
				bkg.getBlue() * fAdj2 };
		return bkgColor;
	}

	boolean dualSided() {
		return false;
	}

	public boolean canHandle(StereoTypeEnum type) {
		return true;
	}

	public void controllerChanged(Object obj) {
		// Nothing to be done here
	}

	void storeProperties() {
		setProperty("thicnkess", jsThickness.getValue());
		setProperty("bordercolor", ccColor.getColor());
	}

	void loadProperties() {
		jsThickness.setValue(getPropertyInt("thicnkess"));
		ccColor.setColor(getPropertyColor("bordercolor"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.SPECIAL;
	}
	
	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}

}
