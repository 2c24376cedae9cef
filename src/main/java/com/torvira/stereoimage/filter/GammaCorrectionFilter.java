/*
 * Applies per-channel gamma correction to a stereo image, using three sliders for red, green and
 * blue and a check box that links them. A slider change reaches controllerChanged. When the
 * channels are linked, it copies the value to the other sliders. It then has the shared GammaPanel
 * rebuild its lookup tables and redraw its curve preview. applyFilterTo rebuilds those tables from
 * the current slider values, then chooses which regions of the packed RGB array to rewrite from
 * the stereo layout and the selected side. The panel's tables are the state that the preview and
 * the pixel loops share, so they must be built before doFilter or doFilterAnaglyph runs.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.SMCheckBox;
import com.torvira.gui.SlideConverter;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JSlider;
import javax.swing.UIManager;

public class GammaCorrectionFilter extends BaseFilter {

	/**
	 * Each slider spans positions 0..200 and uses the shared converter below.
	 */
	GVSlider gammaRed, gammaGreen, gammaBlue;

	/**
	 * When selected, moving any slider sets the other two to the same value (see
	 * controllerChanged).
	 */
	SMCheckBox link = new SMCheckBox("", false);

	/**
	 * Owns the lookup tables read by the pixel loops, and draws the preview of the three curves.
	 */
	GammaPanel gammaPanel = new GammaPanel();

	// maps slider positions 0..100 to gamma 0.1..1 and 100..200 to gamma 1..6
	public static final SlideConverter converter = new SlideConverter() {

		public double min() {
			return 0.1d;
		}

		public double max() {
			return 6.0d;
		}

		// Example: gamma 0.55 gives 0.45 * 111.11 = 50, and gamma 6 gives (1 + 5 / 5) * 100 = 200;
		// the cast truncates toward zero.
		public int toSlider(double d) {
			if (d < 1)
				return (int) ((d - 0.1d) * 111.111111d);
			else if (d > 1)
				return (int) ((1 + (d - 1) / 5) * 100);
			return 100;
		}

		// Inverse of toSlider: position 50 gives 0.1 + 50 / 111.11 = 0.55, position 200 gives 1 +
		// (2 - 1) * 5 = 6, and position 100 maps to exactly 1.
		public double toField(int i) {
			if (i < 100)
				return 0.1d + i / 111.1111111d;
			else if (i > 100)
				return 1 + ((i / 100d) - 1) * 5;
			return 1;
		}

	};

	/**
	 * Builds a grid of label and slider rows, plus the link box, on the left, and the 128x128
	 * black curve preview on the right. It then starts every channel at position 100, which the
	 * converter maps to gamma 1.
	 */
	public GammaCorrectionFilter() {
		super();
		GVPanel st1 = new GVPanel();
		GVPanel st = new GVPanel();
		st1.setOpaque(false);
		st.setOpaque(false);
		gammaPanel.setBackground(Color.black);
		gammaPanel.setOpaque(true);
		gammaPanel.setSize(128, 128);
		gammaPanel.setPreferredSize(new Dimension(128, 128));
		gammaRed = createSlider(0, 200);
		gammaGreen = createSlider(0, 200);
		gammaBlue = createSlider(0, 200);
		gammaRed.setValue(100);
		gammaGreen.setValue(100);
		gammaBlue.setValue(100);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		st1.add(new GVLabel(Lang.get("Redchannel")), gbc);
		gbc.weightx = 1;
		// REMAINDER ends the grid row after the slider, so each label starts a new row; gridwidth
		// and weightx are reset afterwards for the next label.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		st1.add(gammaRed, gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0;

		st1.add(new GVLabel(Lang.get("Greenchannel")), gbc);
		gbc.weightx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		st1.add(gammaGreen, gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0;

		st1.add(new GVLabel(Lang.get("Bluechannel")), gbc);
		gbc.weightx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		st1.add(gammaBlue, gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0;

		st1.add(new GVLabel(Lang.get("Linkchannels")), gbc);
		gbc.weightx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		st1.add(link, gbc);
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.insets = new Insets(2, 2, 2, 2);
		gbc2.gridwidth = 1;
		gbc2.fill = GridBagConstraints.BOTH;

		gbc2.weightx = 1;
		gbc2.weighty = 0;
		st.add(st1, gbc2);

		gbc2.weightx = 0;
		gbc2.weighty = 0;

		gbc2.gridwidth = GridBagConstraints.REMAINDER;
		gbc2.fill = GridBagConstraints.NONE;
		gbc2.anchor = GridBagConstraints.WEST;
		st.add(gammaPanel, gbc2);
		addJComponent(st);
		gammaRed.setValue(100);
		gammaGreen.setValue(100);
		gammaBlue.setValue(100);
		generatePanel();
	}

	/**
	 * Registers this filter as the slider's change listener and attaches the shared gamma
	 * converter.
	 */
	protected GVSlider createSlider(int min, int max) {
		GVSlider slider = new GVSlider(JSlider.HORIZONTAL, min, max, 0);
		slider.addChangeListener(this);
		slider.setPaintTicks(false);
		slider.setPaintLabels(false);
		slider.setOpaque(false);
		slider.setBackground((Color) UIManager
				.get("StereoMerger.panel.background"));
		slider.setConverter(converter);
		return slider;
	}

	public String shortName() {
		return Lang.get("Gammacorrection");
	}

	public String longName() {
		return Lang.get("Gammacorrection");
	}

	/**
	 * Rebuilds the tables first so the pixels use the current slider values. For side-by-side
	 * images the columns split at width >> 1, so width 1000 gives left 0..499 and right 500..999.
	 * For above-below images the lower half starts at row height >> 1. For dual view the outer
	 * thirds count as the left side and the middle third as the right side.
	 */
	public final void applyFilterTo(StereoImage si) {
		Logger l = new Logger("GammaCorrectionFilter");

		gammaPanel.update(gammaRed.getDoubleValue(), gammaGreen
				.getDoubleValue(), gammaBlue.getDoubleValue());
		int width = si.getCurrentWidth();
		int height = si.getCurrentHeight();
		int[] data = si.getCurrentData();
		if (si.getStereoType().isSideBySide()) {
			if (isLeftSide() || isBothSides())
				doFilter(data, 0, width >> 1, height, width);
			if (isRightSide() || isBothSides())
				doFilter(data, width >> 1, width >> 1, height, width);
		} else if (si.getStereoType().isAboveBelow()) {
			if (isLeftSide() || isBothSides())
				doFilter(data, 0, width, height >> 1, width);
			if (isRightSide() || isBothSides())
				doFilter(data, width * (height >> 1), width, height >> 1, width);
		} else if (si.getStereoType().isDualView()) {
			if (isLeftSide() || isBothSides()) {
				doFilter(data, 0, width / 3, height, width);
				doFilter(data, (width * 2) / 3, width / 3, height, width);
			}
			if (isRightSide() || isBothSides())
				doFilter(data, width / 3, width / 3, height, width);
		} else if (si.getStereoType().isMono()) {
			// Mono images have a single view, so the side selection is ignored and only isActive
			// decides.
			if (isActive())
				doFilter(data, 0, width, height, width);
		} else if (si.getStereoType().isAnaglyph()) {
			if (isLeftSide() || isBothSides())
				doFilterAnaglyph(data, 0, width, height, width, true);
			if (isRightSide() || isBothSides())
				doFilterAnaglyph(data, 0, width, height, width, false);
		}

		l.endLog();
	}

	/**
	 * Maps each channel of every pixel in a w x h block, starting at offset with row step stride,
	 * through its table. It clamps the result to 0..255 and writes the packed RGB back in place,
	 * so the top byte is always zero.
	 */
	public void doFilter(int[] data, int offset, int w, int h, int stride) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = data[offset + x + y * stride];
				int ret = gammaPanel.rTable[(a >> 16) & 0xFF];
				int result = ret < 0 ? 0 : (ret > 255 ? (255 << 16) : (ret << 16));
				ret = gammaPanel.gTable[(a >> 8) & 0xFF];
				result += ret < 0 ? 0 : (ret > 255 ? (255 << 8) : (ret << 8));
				ret = gammaPanel.bTable[a & 0xFF];
				result += ret < 0 ? 0 : (ret > 255 ? 255 : ret);
				data[offset + x + y * stride] = result;
			}
		}

	}

	/**
	 * For the left side only the red byte is rewritten from rTable and the low 16 bits are kept.
	 * For the right side green and blue are rewritten and the red byte is kept. Bits above red are
	 * cleared in both cases. Values are not clamped here; buildTable keeps them within 0..255.
	 */
	public void doFilterAnaglyph(int[] data, int offset, int w, int h,
			int stride, boolean left) {
		if (left) {
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int a = data[offset + x + y * stride];
					data[offset + x + y * stride] =
							(gammaPanel.rTable[(a >> 16) & 0xFF] << 16) | (a & 0xffff);
				}
			}
		} else {
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int a = data[offset + x + y * stride];
					data[offset + x + y * stride] =
							(gammaPanel.gTable[(a >> 8) & 0xFF] << 8)
									| gammaPanel.bTable[a & 0xFF]
									| (a & 0xFF0000);
				}
			}
		}
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	boolean dualSided() {
		return true;
	}

	/**
	 * Accepts exactly the five layouts that applyFilterTo has a branch for.
	 */
	public boolean canHandle(StereoTypeEnum ste) {
		return ste.isSideBySide() ||
				ste.isAboveBelow() ||
				ste.isDualView() ||
				ste.isMono() ||
				ste.isAnaglyph();
	}

	/**
	 * With link selected, the moved slider's value is copied to the other two before the tables
	 * are rebuilt from all three, so the preview follows every slider change.
	 */
	public void controllerChanged(Object source) {
		if (source instanceof GVSlider) {
			if (link != null && source != null && link.isSelected()) {
				double val = ((GVSlider) source).getDoubleValue();
				if (!source.equals(gammaRed)) {
					gammaRed.setValue(val);
				}
				if (!source.equals(gammaGreen)) {
					gammaGreen.setValue(val);
				}
				if (!source.equals(gammaBlue)) {
					gammaBlue.setValue(val);
				}
			}

			gammaPanel.update(gammaRed.getDoubleValue(), gammaGreen
					.getDoubleValue(), gammaBlue.getDoubleValue());
		}
	}

	/**
	 * Stores each slider's double value under the keys red, green and blue, which loadProperties
	 * reads back in the same form.
	 */
	void storeProperties() {
		setProperty("red", gammaRed.getDoubleValue());
		setProperty("green", gammaGreen.getDoubleValue());
		setProperty("blue", gammaBlue.getDoubleValue());
	}

	void loadProperties() {
		gammaRed.setValue(getPropertyDouble("red"));
		gammaGreen.setValue(getPropertyDouble("green"));
		gammaBlue.setValue(getPropertyDouble("blue"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.COLOR;
	}

	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}

}
