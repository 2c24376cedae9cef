/*
 * Extends the current image downward with a mirrored reflection that fades into a chosen
 * background colour. applyFilterTo builds a taller working image filled with the background and
 * copies the original into its top. Each added row then blends a source pixel with the background,
 * with a weight that falls linearly from the strength value toward zero. With compression on, the
 * whole image is first squeezed to the reflection height and read bottom-up; otherwise only the
 * last rows are mirrored. sip keeps the last image processed.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVSlider;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.SMCheckBox;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import java.awt.Color;

public class ReflectionFilter extends BaseFilter {

	GVSlider jsStrength;

	GVSlider jsReflectionSize = getSlider(Lang.get("ReflectionSize"), 0, 100, 0, 0, Lang.get("Off"), Lang.get("Big"), null);

	SMCheckBox cbCompress;

	StereoImage sip;

	GVColorChooserButton ccColor;

	public ReflectionFilter() {
		jsStrength = getSlider(Lang.get("ReflectionStrength"), 0, 100, 0, 0, Lang.get("Off"), Lang.get("Strong"), null);
		cbCompress = getCheckBox(Lang.get("CompressedReflection"), false);

		ccColor = getColorChooser(Lang.get("Backgroundcolor"), new Color(255, 255, 255));

		generatePanel();
	}

	public String shortName() {
		return Lang.get("Reflection");

	}

	public String longName() {
		return Lang.get("Reflection");

	}

	public void applyFilterTo(StereoImage si) {
		Logger l = new Logger("HolmesCardFilter");
		sip = si;
		GVImage gvi = si.getCurrentImage();
		int w = gvi.getWidth();
		int h = gvi.getHeight();

		float intensity = jsStrength.getValue() / 100f;
		// Reflection height is a percentage of the image height, e.g. h=400 at 25 gives 100 extra
		// rows.
		int size = (int) (jsReflectionSize.getValue() * h / 100);
		int backgroundColor = ccColor.getColor().getRGB();
		int bgRed = (backgroundColor >> 16) & 0xFF;
		int bgGreen = (backgroundColor >> 8) & 0xFF;
		int bgBlue = (backgroundColor) & 0xFF;

		GVImage dest = GVImage.getWorkingImage(w, h + size);
		// Without compression a 1x1 placeholder is created, and it is never read because the loop
		// takes pixels from dest.
		GVImage reflection = (cbCompress.isSelected()) ? ImageScaler.stretch(gvi, w, size) : new GVImage(1, 1);
		dest.fillRect(0, 0, w, h + size, ccColor.getColor());
		// Must happen before the loop, because uncompressed mode reads its mirrored pixels back
		// out of dest.
		dest.drawImage(si.getCurrentImage(), 0, 0);

		int[] dData = dest.getData();
		int[] rData = reflection.getData();
		// Mirror the bottom rows below the image, fading towards the background color
		for (int y = 0; y < size; y++) {
			// Weight falls from the full strength at the first added row toward zero; e.g. size
			// 100 and strength 50 give 0.5 at row 0 and 0.25 at row 50.
			float gfx = 1 - ((float) y / size);
			float intens = intensity * gfx;
			float minIntens = 1 - intens;
			for (int x = 0; x < w; x++) {
				int scrX = x;
				// Row h+y mirrors source row h-1-y, so the first added row repeats the image's
				// last row.
				int scrY = h - y - 1;

				// The stretched image is read from its bottom row upward, flipping the whole
				// squeezed picture.
				int s = (cbCompress.isSelected()) ? rData[x + (size - 1 - y) * reflection.getWidth()] : dData[scrX + scrY * w];

				int t = (int) (minIntens * bgRed + intens * ((s >> 16) & 0xFF));
				int u = (int) (minIntens * bgGreen + intens * ((s >> 8) & 0xFF));
				int v = (int) (minIntens * bgBlue + intens * ((s) & 0xFF));
				// Only the three colour bytes are written, so the top byte of each reflected pixel
				// is zero.
				dData[scrX + (h + y) * w] = (t << 16) | (u << 8) | v;
			}
		}
		si.setCurrentImage(dest);
		l.endLog();
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	public boolean canHandle(StereoTypeEnum type) {
		return type.isSideBySide() || type.isDualView() || type.isAnaglyph() || type.isMono();
	}

	boolean dualSided() {
		return false;
	}

	public void controllerChanged(Object compo) {
	}

	void storeProperties() {
		setProperty("reflectionSize", jsReflectionSize.getValue());
		setProperty("reflectionStrength", jsStrength.getValue());
		setProperty("color", ccColor.getColor());
		setProperty("reflectionCompressed", cbCompress.isSelected());
	}

	void loadProperties() {
		// 25 and 50 are the fallback values passed when the keys are absent.
		jsReflectionSize.setValue(getPropertyInt("reflectionSize", 25));
		jsStrength.setValue(getPropertyInt("reflectionStrength", 50));
		ccColor.setColor(getPropertyColor("color"));
		cbCompress.setSelected(getPropertyBoolean("reflectionCompressed"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.SPECIAL;
	}

	public PositionEnum getPosition() {
		return PositionEnum.LAST;
	}
}
