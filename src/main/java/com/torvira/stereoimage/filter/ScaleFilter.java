/*
 * Scales a side-by-side stereo image so the pair fills a print size taken from a size field, a
 * unit (inch, cm or pixels) and a DPI value, placing each half in half of the target width.
 * applyFilterTo works out the target pixel size and fits each half by width or height, clipping
 * the overflow at a point set by the slider or centring it on a background colour.
 * controllerChanged and itemStateChanged keep the size field consistent when the unit or paper
 * preset changes. storeProperties and loadProperties save and restore the same controls by
 * property name.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVNumField;
import com.torvira.gui.GVSlider;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SMComboBox;
import com.torvira.gui.SMPointField;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.SMSizeException;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ScaleFilter extends BaseFilter implements ItemListener {
	/**
	 * These Integer values are the items bound to the radio buttons, so they are compared with
	 * equals against getSelectedItem.
	 */
	private static final Integer WIDTH = new Integer(2);
	private static final Integer HEIGHT = new Integer(1);
	private static final Integer BOTH = new Integer(0);
	private static final Integer INCHES = new Integer(2);
	private static final Integer CM = new Integer(1);
	private static final Integer PIXELS = new Integer(0);
	GVSlider jsClipAdjust;
	StereoImage stereoImage;
	SMButtonGroup bgFit, bgUnit;
	GVNumField nfDPI;
	SMPointField pfSize;
	SMComboBox paperSize;
	GVColorChooserButton background;
	GVLabel unitLabel = new GVLabel("cm");

	public ScaleFilter() {
		paperSize = getComboBox(Lang.get("Presets"), MediaSize.list,
				new GVLabel(""));
		pfSize = getPointField(Lang.get("Size"), 6, 4, "x", unitLabel);
		// The unit buttons list Inch, CM, Pixels against values 2, 1, 0, so default index 0
		// selects INCHES, which matches the unit label set below.
		bgUnit = getRadioButtons("",
				new String[] { Lang.get("Inch"), Lang.get("CM"),
						Lang.get("Pixels") }, new Object[] { INCHES, CM,
						PIXELS }, 0);
		nfDPI = getNumField(Lang.get("DPI"), 300);
		// Button order Best, Height, Width matches indices 0, 1, 2, which setClipAdjustment relies
		// on.
		bgFit = getRadioButtons(Lang.get("Fit"), new String[] {
				Lang.get("Best"), Lang.get("Height"), Lang.get("Width") },
				new Object[] { BOTH, HEIGHT, WIDTH }, 0);
		jsClipAdjust = getSlider(Lang.get("Clipadjustment"), 0, 100, 10, 25);
		background = getColorChooser(Lang.get("Backgroundcolor2"), Color.white);
		nfDPI.setAbsoluteWidth("WWWWW");
		pfSize.setAbsoluteWidth("WWWWWxWWWWW");
		unitLabel.setText(Lang.get("inch"));
		generatePanel();
		paperSize.setEditable(false);
		paperSize.addItemListener(this);
		// The slider starts disabled because fit defaults to Best, where nothing is clipped.
		jsClipAdjust.setEnabled(false);
	}

	public String shortName() {
		return Lang.get("Fitforprint");
	}

	public String longName() {
		return Lang.get("Fitforprint");
	}

	public void applyFilterTo(StereoImage stereoImage) throws SMSizeException {
		this.stereoImage = stereoImage;
		Integer fit = (Integer) bgFit.getSelectedItem();
		int adj = jsClipAdjust.getValue();
		int dpi = nfDPI.getValue();
		GVImage work = stereoImage.getCurrentImage();
		// The width is halved because the image holds two views side by side; the right view
		// starts at column srcWidth.
		int srcWidth = work.getWidth() / 2;
		int srcHeight = work.getHeight();
		int dstWidth;
		int dstHeight;
		if (INCHES.equals(bgUnit.getSelectedItem())) {
			// Physical sizes become pixels as DPI times inches, e.g. 6 x 4 inch at 300 DPI gives
			// 1800 x 1200.
			dstWidth = (int) (dpi * pfSize.getFirstValue());
			dstHeight = (int) (dpi * pfSize.getSecondValue());
		} else if (CM.equals(bgUnit.getSelectedItem())) {
			dstWidth = (int) (dpi * pfSize.getFirstValue() / 2.54);
			dstHeight = (int) (dpi * pfSize.getSecondValue() / 2.54);
		} else {
			dstWidth = (int) pfSize.getFirstValue();
			dstHeight = (int) pfSize.getSecondValue();
		}
		// destination offset of each half
		int x1 = 0;
		int y1 = 0;
		// source offset used when the image is clipped
		int srcX = 0;
		int srcY = 0;
		// dstWidth covers both halves, so each view gets w1 = dstWidth / 2; w11 and h11 are the
		// drawn size and sw1 and sh1 the source size.
		int w1 = dstWidth / 2;
		int h1 = dstHeight;
		int w11 = w1;
		int h11 = h1;
		int sw1 = srcWidth;
		int sh1 = srcHeight;
		// Best fit picks width when the width scale is smaller: with halves of 1000 x 800 and a
		// 1800 x 1200 target, 1800 / 2000 = 0.9 is below 1200 / 800 = 1.5, so width wins.
		if (fit.equals(WIDTH)
				|| (fit.equals(BOTH) && (dstWidth / (2d * srcWidth) < (double) dstHeight
						/ srcHeight))) {
			// fit to width: clip vertically or center vertically
			h1 = w11 * sh1 / sw1;
			if (h1 > h11) {
				// When the scaled height overflows, the source height is cut to what fits; with a
				// 400 px tall target, sh1 = 400 * 1000 / 900 = 444, and a slider value of 25 gives
				// srcY = (800 - 444) * 25 / 100 = 89.
				sh1 = h11 * sw1 / w11;
				srcY = (srcHeight - sh1) * adj / 100;
			} else {
				y1 = (h11 - h1) / 2;
				h11 = h1;
			}
		} else {
			// fit to height: clip horizontally or center horizontally
			w1 = h11 * sw1 / sh1;
			if (w1 > w11) {
				sw1 = w11 * sh1 / h11;
				srcX = (srcWidth - sw1) * adj / 100;
			} else {
				x1 = (w11 - w1) / 2;
				w11 = w1;
			}
		}
		Point pLeft = new Point(x1, y1);
		// The right view uses the same offsets shifted by half the target width, so both halves
		// line up.
		Point pRight = new Point(dstWidth / 2 + x1, y1);
		GVImage result = GVImage.getWorkingImage(dstWidth, dstHeight);
		// The background fill shows in any margin left by centring.
		result.fillRect(0, 0, dstWidth, dstHeight, background.getColor());
		result.drawImage(
				stereoImage.getCurrentImage(),
				new Rectangle(srcX, srcY, sw1, sh1),
				new Rectangle(pLeft.x, pLeft.y, w11, h11));
		result.drawImage(
				stereoImage.getCurrentImage(),
				new Rectangle(srcWidth + srcX, srcY, sw1,
						sh1),
				new Rectangle(pRight.x, pRight.y, w11,
						h11));
		stereoImage.setCurrentImage(result);
		stereoImage.setDPI(dpi);
		System.gc();
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	boolean dualSided() {
		return false;
	}

	public boolean canHandle(StereoTypeEnum ste) {
		// Only side-by-side images are accepted, since applyFilterTo splits the width in two.
		return (ste.isSideBySide());
	}

	public void controllerChanged(Object controller) {
		setClipAdjustment();
		// Editing the size or DPI by hand resets the preset combo to index 0, which
		// itemStateChanged ignores.
		if (controller.equals(pfSize) || controller.equals(nfDPI)) {
			paperSize.setSelectedIndex(0);
		}
		if (controller.equals(bgUnit)) {
			Object selectedUnit = bgUnit.getSelectedItem();
			Object previousUnit = bgUnit.getPreviousItem();
			// Precision is reset to 2 decimals here and dropped to 0 only for pixels.
			pfSize.setPrecision(2);
			if (INCHES.equals(selectedUnit)) {
				unitLabel.setText(Lang.get("inch"));
				if (CM.equals(previousUnit)) {
					pfSize.setValues(pfSize.getFirstValue() / 2.54, pfSize
							.getSecondValue() / 2.54);
				} else if (PIXELS.equals(previousUnit)) {
					// Pixels to inches divides by DPI, e.g. 1800 px at 300 DPI becomes 6.
					pfSize.setValues(pfSize.getFirstValue() / nfDPI.getValue(),
							pfSize.getSecondValue() / nfDPI.getValue());
				}
			} else if (CM.equals(selectedUnit)) {
				unitLabel.setText(Lang.get("CM"));
				if (INCHES.equals(previousUnit)) {
					pfSize.setValues(pfSize.getFirstValue() * 2.54, pfSize
							.getSecondValue() * 2.54);
				} else if (PIXELS.equals(previousUnit)) {
					pfSize.setValues(pfSize.getFirstValue() * 2.54
							/ nfDPI.getValue(), pfSize.getSecondValue() * 2.54
							/ nfDPI.getValue());
				}
			} else if (PIXELS.equals(selectedUnit)) {
				unitLabel.setText(Lang.get("Pixels"));
				pfSize.setPrecision(0);
				if (INCHES.equals(previousUnit)) {
					pfSize
							.setValues(pfSize.getFirstValue()
									* nfDPI.getValue(), pfSize
									.getSecondValue()
									* nfDPI.getValue());
				} else if (CM.equals(previousUnit)) {
					// Centimetres to pixels is cm times DPI / 2.54, e.g. 15.24 cm at 300 DPI
					// becomes 1800.
					pfSize.setValues(pfSize.getFirstValue() * nfDPI.getValue()
							/ 2.54, pfSize.getSecondValue() * nfDPI.getValue()
							/ 2.54);
				}
			}
		}
	}

	void storeProperties() {
		// The unit is saved as a plain int, while fit is saved as the Integer item itself.
		setProperty("unit", ((Integer) bgUnit.getSelectedItem()).intValue());
		setProperty("sizeX", pfSize.getFirstValue());
		setProperty("sizeY", pfSize.getSecondValue());
		setProperty("fit", bgFit.getSelectedItem());
		setProperty("clip", jsClipAdjust.getValue());
		setProperty("dpi", nfDPI.getValue());
		setProperty("bckgnd", background.getColor());
		setProperty("name", paperSize.getSelectedItem().toString());
	}

	void loadProperties() {
		// The preset is selected first so that the sizes restored after it replace any values it
		// fills in.
		String s = getPropertyString("name");
		for (int i = 0; i < MediaSize.list.length; i++) {
			if (MediaSize.list[i].toString().equals(s)) {
				paperSize.setSelectedItem(MediaSize.list[i]);
				break;
			}
		}
		bgUnit.setSelectedItem(getPropertyInteger("unit"));
		pfSize.setFirstValue(getPropertyDouble("sizeX"));
		pfSize.setSecondValue(getPropertyDouble("sizeY"));
		bgFit.setSelectedItem(getPropertyInteger("fit"));
		jsClipAdjust.setValue(getPropertyInt("clip"));
		nfDPI.setText(getPropertyInteger("dpi"));
		background.setColor(getPropertyColor("bckgnd"));
		// The slider's enabled state and labels are refreshed, since restoring fit may not go
		// through controllerChanged.
		setClipAdjustment();
	}

	private void setClipAdjustment() {
		// Index 1 (Height) clips horizontally, so its labels are Left and Right; index 2 (Width)
		// clips vertically, giving Top and Bottom.
		jsClipAdjust.setEnabled(bgFit.getSelectedIndex() != 0);
		if (bgFit.getSelectedIndex() == 0) {
			jsClipAdjust.setLowLabel("");
			jsClipAdjust.setHighLabel("");
		} else if (bgFit.getSelectedIndex() == 1) {
			jsClipAdjust.setLowLabel(Lang.get("Left"));
			jsClipAdjust.setHighLabel(Lang.get("Right"));
		} else if (bgFit.getSelectedIndex() == 2) {
			jsClipAdjust.setLowLabel(Lang.get("Top"));
			jsClipAdjust.setHighLabel(Lang.get("Bottom"));
		}
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}

	public PositionEnum getPosition() {
		return PositionEnum.FIRST;
	}

	public void itemStateChanged(ItemEvent ie) {
		// Index 0 is not treated as a preset, so it leaves the size field unchanged.
		if (paperSize.getSelectedIndex() != 0) {
			MediaSize mediaSize = (MediaSize) paperSize.getSelectedItem();
			Object unit = bgUnit.getSelectedItem();
			// The preset is converted into the current unit, with DPI passed to each MediaSize
			// getter.
			if (INCHES.equals(unit)) {
				pfSize.setFirstValue(mediaSize
						.getWidthInch(nfDPI.getValue()));
				pfSize.setSecondValue(mediaSize
						.getHeightInch(nfDPI.getValue()));
			} else if (CM.equals(unit)) {
				pfSize.setFirstValue(mediaSize
						.getWidthCm(nfDPI.getValue()));
				pfSize
						.setSecondValue(mediaSize
								.getHeightCm(nfDPI.getValue()));
			} else if (PIXELS.equals(unit)) {
				pfSize.setFirstValue(mediaSize
						.getWidthPixel(nfDPI.getValue()));
				pfSize.setSecondValue(mediaSize
						.getHeightPixel(nfDPI.getValue()));
			}
		}
	}

}
