/*
 * Draws a reference mark of the chosen shape and colour onto each view of a side-by-side or
 * dual-view image, centred horizontally in every view. applyFilterTo splits the current width into
 * two views, or three for dual view. It converts the size and position sliders from percentages
 * into pixels and calls one shape helper per view, all on a single Graphics that is disposed at
 * the end. Colour, size, position and shape are saved and restored through storeProperties and
 * loadProperties under the keys col1, size, pos and type.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVSlider;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMButtonGroup;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class ReferanceDotFilter extends BaseFilter {

	GVColorChooserButton color1;

	GVSlider position = getSlider(Lang.get("Position"), 0, 100, 0, 0, Lang.get("Top"), Lang.get("Bottom"), null);

	GVSlider size = getSlider(Lang.get("Size"), 0, 100, 0, 0, Lang.get("Small"), Lang.get("Large"), null);

	SMButtonGroup type;

	/**
	 * Shape identifiers used as radio-button values and compared with equals against the selected
	 * item, so an equal Integer restored from properties selects the same shape.
	 */
	static final Integer ROUND = new Integer(0);

	static final Integer SQUARE = new Integer(1);

	static final Integer STAR = new Integer(2);

	static final Integer SPHERE = new Integer(3);

	public ReferanceDotFilter() {
		color1 = getColorChooser(Lang.get("Color"), Color.white);
		type = getRadioButtons(	Lang.get("Type"),
								new String[] { Lang.get("Round"), Lang.get("Square"), Lang.get("Star"), Lang.get("Sphere") },
								new Integer[] { ROUND, SQUARE, STAR, SPHERE },
								0);
		generatePanel();
	}

	public String shortName() {
		return Lang.get("Referancedots");
	}

	public String longName() {
		return Lang.get("Referancedots");
	}

	public void applyFilterTo(StereoImage si) {
		boolean dualView = si.getStereoType().isDualView();
		// Other stereo types leave the image untouched; canHandle applies the same test.
		if (si.getStereoType().isSideBySide() || dualView) {
			GVImage i = si.getCurrentImage();
			// Dual view is cut into three equal views and side-by-side into two, e.g. width 1200
			// gives w=400 or w=600.
			int w = (dualView) ? i.getWidth() / 3 : i.getWidth() / 2;
			int h = i.getHeight();

			Graphics g = i.getGraphics();
			((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
			g.setColor(color1.getColor());
			// Size is a percentage of one view's width, while position is a percentage of the full
			// height minus half the size, so the slider places the mark's centre; e.g. w=600, size
			// 10, h=800, position 50 gives realSize 60 and realPos 370.
			int realSize = (int) (size.getDoubleValue() * w / 100);
			int realPos = (int) (position.getDoubleValue() * h / 100) - realSize / 2;
			// If the selection matches no shape, nothing is drawn, but the Graphics is still
			// disposed.
			if (type.getSelectedItem().equals(ROUND)) {
				circle(g, 0, 0, w, realPos, realSize);
				circle(g, w, 0, w, realPos, realSize);
				if (dualView)
					circle(g, 2 * w, 0, w, realPos, realSize);
			}
			else if (type.getSelectedItem().equals(SQUARE)) {
				square(g, 0, 0, w, realPos, realSize);
				square(g, w, 0, w, realPos, realSize);
				if (dualView)
					square(g, 2 * w, 0, w, realPos, realSize);
			}
			else if (type.getSelectedItem().equals(STAR)) {
				star(g, 0, w, realPos, realSize);
				star(g, w, w, realPos, realSize);
				if (dualView)
					star(g, 2 * w, w, realPos, realSize);
			}
			else if (type.getSelectedItem().equals(SPHERE)) {
				sphere(g, 0, 0, w, realPos, realSize, color1.getColor());
				sphere(g, w, 0, w, realPos, realSize, color1.getColor());
				if (dualView)
					sphere(g, 2 * w, 0, w, realPos, realSize, color1.getColor());
			}
			g.dispose();
		}
	}

	/**
	 * Paints 32 filled ovals from the chosen colour toward white, each smaller than the last. Step
	 * i has diameter size*(32-i)/32 and an offset of size*i/96 in both axes, so the centres creep
	 * up and left. With size 96, step 16 is a 48-pixel oval centred at 40 instead of 48, which
	 * gives a highlight toward the top left.
	 */
	private void sphere(Graphics g, int x, int y, int w, int realPos, int size, Color color) {
		int max = 32;
		int xStart = w / 2 - size / 2;
		for (int i = 0; i < max; i++) {
			g.setColor(new Color(	color.getRed() * (max - i) / max + 255 * i / max,
									color.getGreen() * (max - i) / max + 255 * i / max,
									color.getBlue() * (max - i) / max + 255 * i / max));
			g.fillOval(x + xStart + size * i / (max * 3), y + realPos + size * i / (max * 3), size * (max - i) / max, size * (max - i) / max);
		}
	}

	/**
	 * The parameter order (x, w, y, size) differs from circle and square, which take a separate y
	 * before w. The ten vertices alternate between outer tips and inner corners inside a size by
	 * size box that is centred in the view and has its top at y.
	 */
	private void star(Graphics g, int x, int w, int y, int size) {
		int[] xPoints = new int[10];
		int[] yPoints = new int[10];
		int xStart = x + w / 2 - size / 2;
		xPoints[0] = xStart + size / 2;
		yPoints[0] = y;

		xPoints[1] = xStart + (int) (size * 0.38);
		yPoints[1] = y + (int) (size * 0.38);

		xPoints[2] = xStart;
		yPoints[2] = yPoints[1];

		xPoints[3] = xStart + (int) (size * 0.30);
		yPoints[3] = y + (int) (size * 0.62);

		xPoints[4] = xStart + (int) (size * 0.20);
		yPoints[4] = y + size;

		// Lies on the vertical centre line, forming the notch between the two lower tips.
		xPoints[5] = xPoints[0];
		yPoints[5] = y + (int) (size * 0.77);

		xPoints[6] = xStart + (int) (size * 0.80);
		yPoints[6] = y + size;

		xPoints[7] = xStart + (int) (size * 0.70);
		yPoints[7] = yPoints[3];

		xPoints[8] = xStart + size;
		yPoints[8] = yPoints[2];

		xPoints[9] = xStart + (int) (size * 0.62);
		yPoints[9] = yPoints[2];

		g.fillPolygon(xPoints, yPoints, xPoints.length);
	}

	/**
	 * Top-left corner is the view's horizontal centre minus half the size, with realPos measured
	 * from the view's y.
	 */
	private void circle(Graphics g, int x, int y, int w, int realPos, int size) {
		g.fillOval(x + w / 2 - size / 2, y + realPos, size, size);
	}

	private void square(Graphics g, int x, int y, int w, int realPos, int size) {
		g.fillRect(x + w / 2 - size / 2, y + realPos, size, size);
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	boolean dualSided() {
		return false;
	}

	/**
	 * Must stay in step with the condition in applyFilterTo, which silently skips other types.
	 */
	public boolean canHandle(StereoTypeEnum type) {
		return type.isSideBySide() || type.isDualView();
	}

	/**
	 * Keys here must match those read in loadProperties.
	 */
	void storeProperties() {
		setProperty("col1", color1.getColor());
		setProperty("size", size.getDoubleValue());
		setProperty("pos", position.getDoubleValue());
		setProperty("type", type.getSelectedItem());
	}

	void loadProperties() {
		color1.setColor(getPropertyColor("col1"));
		size.setValue(getPropertyDouble("size"));
		position.setValue(getPropertyDouble("pos"));
		type.setSelectedItem(getPropertyInteger("type"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.SPECIAL;
	}

	public void controllerChanged(Object compo) {

	}

	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}
}
