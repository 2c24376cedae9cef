/*
 * Zooms into or shrinks each view of a stereo image within its own area. Width and height have
 * separate percentages, each axis has an alignment, and a fill color covers any uncovered border.
 * applyFilterTo splits the current image into view areas by stereo layout and calls doFilter once
 * per selected area. doFilter works out a source and a destination rectangle from the factors and
 * alignment, redraws the area, and paints the background into whatever the destination leaves
 * free. Both sliders map 0 to 200 onto 0 to 1600 percent, linear up to 100.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SlideConverter;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import java.awt.Color;
import java.awt.Rectangle;

public class Scale3Filter extends BaseFilter {

	GVSlider pfX;
	GVSlider pfY;

	/**
	 * Alignment values are shared across axes: TOP and LEFT are 0, CENTER is 1, and BOTTOM and
	 * RIGHT are 2. They are stored as plain ints and compared with equals.
	 */
	static final Integer TOP = new Integer(0);
	static final Integer CENTER = new Integer(1);
	static final Integer BOTTOM = new Integer(2);
	static final Integer LEFT = new Integer(0);
	static final Integer RIGHT = new Integer(2);

	private SMButtonGroup horAlign;
	private SMButtonGroup verAlign;
	private GVColorChooserButton background;

	public Scale3Filter() {

		addDivider(Lang.get("Scale"));

		pfX = getSliderWithIcons(Lang.get("Width"), 0, 200, 0, 0, Images
				.get("SMALLER"), Images.get("SOLID_ICON"), new GVLabel("%"));
		// linear up to 100%, fourth power above
		pfX.setConverter(new SlideConverter(){

            public double min(){
                return 0;
            }

            public double max(){
                return 1600;
            }

            // Above 100 percent, the slider is 100 times the fourth root of the factor, so 1600
            // percent gives slider 200.
            public int toSlider(double field){
                if (field<=100){
                    return ((int) field);
                } else {

                    int result = (int) (100.*Math.sqrt(Math.sqrt(field/100.)));
                    return result;
                }
            }

            // Slider 150 gives 1.5^4 × 100 = 506.25 percent.
            public double toField(int slider){
                if (slider<=100){
                    return (slider);
                } else {
                    double sl4 = ((double) slider)/100.;
                    return sl4*sl4*sl4*sl4*100.;
                }
            }

        });

		pfY = getSliderWithIcons(Lang.get("Height"), 0, 200, 0, 0, Images
				.get("SMALLER"), Images.get("SOLID_ICON"), new GVLabel("%"));

		// Same mapping as the width slider.
		pfY.setConverter(new SlideConverter(){

            public double min(){
                return 0;
            }

            public double max(){
                return 1600;
            }

            public int toSlider(double field){
                if (field<=100){
                    return ((int) field);
                } else {
                    int result = (int) (100.*Math.sqrt(Math.sqrt(field/100.)));
                    return result;

                }
            }

            public double toField(int slider){
                if (slider<=100){
                    return (slider);
                } else {
                    double sl4 = ((double) slider)/100.;
                    return sl4*sl4*sl4*sl4*100.;
                }
            }

        });

		addDivider(Lang.get("Alignment3"));

		// Index 1 selects Center as the default for both axes.
		horAlign = getRadioButtons(Lang.get("Horizontal"), new String[] {
				Lang.get("Left"), Lang.get("Center"), Lang.get("Right") },
				new Object[] { LEFT, CENTER, RIGHT }, 1);
		verAlign = getRadioButtons(Lang.get("Vertical"), new String[] {
				Lang.get("Top"), Lang.get("Center"), Lang.get("Bottom") },
				new Object[] { TOP, CENTER, BOTTOM }, 1);

		addDivider(Lang.get("Color"));
		background = getColorChooser(Lang.get("Backgroundcolor2"), Color.white);

		generatePanel();
	}

	public String shortName() {
		return Lang.get("Scale") + " " + Lang.get("part");
	}

	public String longName() {
		return Lang.get("Scale") + " " + Lang.get("part");
	}

	public void applyFilterTo(StereoImage target) {

		double xSqueeze = pfX.getDoubleValue() / 100.;
		double ySqueeze = pfY.getDoubleValue() / 100.;

		Color bg = background.getColor();

		final int height = target.getCurrentHeight();
		// Integer halving: with an odd width, the last column lies outside both views and is not
		// touched.
		final int monoWidth = target.getCurrentWidth() / 2;

		// Side by side uses two halves at x 0 and x monoWidth; above/below uses two full-width
		// halves at y 0 and y halfHeight.
		if (target.getStereoType().isSideBySide()) {

			if (isLeftSide() || isBothSides()) {
				doFilter(target, xSqueeze, ySqueeze, monoWidth, height, 0, 0,
						bg);
			}
			if (isRightSide() || isBothSides()) {
				doFilter(target, xSqueeze, ySqueeze, monoWidth, height,
						monoWidth, 0, bg);
			}

		} else if (target.getStereoType().isAboveBelow()) {
			final int fullWidth = target.getCurrentWidth();
			final int halfHeight = height / 2;

			if (isLeftSide() || isBothSides()) {
				doFilter(target, xSqueeze, ySqueeze, fullWidth, halfHeight, 0, 0,
						bg);
			}
			if (isRightSide() || isBothSides()) {
				doFilter(target, xSqueeze, ySqueeze, fullWidth, halfHeight, 0,
						halfHeight, bg);
			}
		} else if (target.getStereoType().isDualView()) {
			// Dual view is split in thirds. The left-side setting covers the first and third
			// thirds, and the right-side setting covers the middle third.
			final int thirdWidth = target.getCurrentWidth() / 3;
			
			if (isLeftSide() || isBothSides()) {
				doFilter(target, xSqueeze, ySqueeze, thirdWidth, height, 0, 0,
						bg);
				doFilter(target, xSqueeze, ySqueeze, thirdWidth, height, thirdWidth*2, 0,
						bg);
				
			}
			if (isRightSide() || isBothSides()) {
				doFilter(target, xSqueeze, ySqueeze, thirdWidth, height, thirdWidth, 0, bg);
				
			}
			
		} else if (target.getStereoType().isMono()) {
			final int fullWidth = target.getCurrentWidth();

			// A mono image has a single area, so only the active flag decides whether it is
			// processed.
			if (isActive()) {
				doFilter(target, xSqueeze, ySqueeze, fullWidth, height, 0, 0,
						bg);
			}
		}
	}

	/**
	 * Rescales one view area, monoWidth by height at (xOffset, yOffset), within the image. A
	 * factor of at least 1 crops: a smaller source rectangle, placed by the alignment, is
	 * stretched over the whole area. A factor below 1 shrinks: the whole area is drawn into a
	 * smaller destination placed by the alignment, and the rest is filled with bg.
	 */
	private void doFilter(StereoImage target, double xSqueeze,
			double ySqueeze, final int monoWidth, final int height,
			final int xOffset, final int yOffset, Color bg) {

		int baseHeight = height;
		int baseWidth = monoWidth;

		int sourceWidth = baseWidth;
		int sourceHeight = height;
		int xEnd = 0;
		int xStart = 0;
		int yEnd = 0;
		int yStart = 0;
		// Example with monoWidth 800. Factor 2 gives sourceWidth 400 and, centered, xStart 200, so
		// columns 200 to 600 fill columns 0 to 800. Factor 0.5 gives baseWidth 400 and, right
		// aligned, xEnd 400, so the whole area lands in columns 400 to 800.
		if (xSqueeze >= 1.) {
			sourceWidth = (int) (monoWidth / xSqueeze);
			baseWidth = monoWidth;
			if (horAlign.getSelectedItem().equals(CENTER)) {
				xStart = (monoWidth - sourceWidth) / 2;
			} else if (horAlign.getSelectedItem().equals(RIGHT)) {
				xStart = (monoWidth - sourceWidth);
			}
		} else {
			baseWidth = (int) (monoWidth * xSqueeze);
			if (horAlign.getSelectedItem().equals(CENTER)) {
				xEnd = (monoWidth - baseWidth) / 2;
			} else if (horAlign.getSelectedItem().equals(RIGHT)) {
				xEnd = (monoWidth - baseWidth);
			}
		}

		// Same rule vertically, with BOTTOM playing the part of RIGHT.
		if (ySqueeze >= 1.) {
			sourceHeight = (int) (height / ySqueeze);
			baseHeight = height;
			if (verAlign.getSelectedItem().equals(CENTER)) {
				yStart = (height - sourceHeight) / 2;
			} else if (verAlign.getSelectedItem().equals(BOTTOM)) {
				yStart = (height - sourceHeight);
			}
		} else {
			baseHeight = (int) (height * ySqueeze);
			if (verAlign.getSelectedItem().equals(CENTER)) {
				yEnd = (height - baseHeight) / 2;
			} else if (verAlign.getSelectedItem().equals(BOTTOM)) {
				yEnd = (height - baseHeight);
			}
		}

		GVImage image = target.getCurrentImage();

		image.drawImage(target.getCurrentImage(), new Rectangle(xOffset
				+ xStart, yOffset + yStart, sourceWidth, sourceHeight),
				new Rectangle(xOffset + xEnd, yOffset + yEnd, baseWidth,
						baseHeight));

		// fill the borders left uncovered by the scaled part
		image.fillRect(xOffset, yOffset, xEnd, height, bg);
		// Together with the left strip above, these fill the top, right and bottom strips around
		// the destination. For factors of at least 1 the offsets are 0 and the destination spans
		// the area, so these strips have zero size.
		image.fillRect(xOffset, yOffset, (int) monoWidth, yEnd, bg);
		image.fillRect(xOffset + xEnd + baseWidth, yOffset, (int) monoWidth
				- baseWidth - xEnd, height, bg);
		image.fillRect(xOffset, yOffset + yEnd + baseHeight, (int) monoWidth,
				height - baseHeight - yEnd, bg);
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	/**
	 * Returns true, unlike the whole-image scale filters in this package, which return false.
	 */
	boolean dualSided() {
		return true;
	}

	/**
	 * The filter can handle side by side, above/below, dual view and mono
	 * images.
	 *
	 * @param stereoType
	 *            stereo type to check
	 * @return true if the stereo type is supported
	 */
	public boolean canHandle(StereoTypeEnum stereoType) {

		// Accepts exactly the four layouts that applyFilterTo has a branch for.
		return stereoType.isSideBySide() || stereoType.isAboveBelow() || stereoType.isDualView()

		|| stereoType.isMono();
	}

	public void controllerChanged(Object o) {
	}

	void storeProperties() {
		setProperty("x", pfX.getDoubleValue());
		setProperty("y", pfY.getDoubleValue());
		// The alignment values are Integers, so the cast holds. loadProperties restores them as
		// Integers, so equals matches the constants again.
		setProperty("halign", ((Integer) horAlign.getSelectedItem())
				.intValue());
		setProperty("valign", ((Integer) verAlign.getSelectedItem())
				.intValue());
		setProperty("bckgnd", background.getColor());
	}

	void loadProperties() {
		pfX.setValue(getPropertyDouble("x"));
		pfY.setValue(getPropertyDouble("y"));
		horAlign.setSelectedItem(getPropertyInteger("halign"));
		verAlign.setSelectedItem(getPropertyInteger("valign"));
		background.setColor(getPropertyColor("bckgnd"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}

	public PositionEnum getPosition() {
		return PositionEnum.FIRST;
	}
}
