/*
 * Draws a user-typed line of text into each view of a stereo image, shifting the copy in the
 * second view sideways by the depth slider. The constructor builds the controls whose current
 * values applyFilterTo and printText read when rendering. applyFilterTo splits the image into view
 * rectangles by stereo type and calls printText once per view. printText sets the font size,
 * alignment, rotation and depth shift relative to that rectangle. storeProperties and
 * loadProperties save and restore the same controls under matching keys.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVFontChooser;
import com.torvira.gui.GVSlider;
import com.torvira.gui.GVTextField;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMButtonGroup;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class Simple3DTextFilter extends BaseFilter {

	// /////////////////////////////////////////////////////////
	// Instance Variables

	GVTextField text;
	GVSlider zPos;
	GVSlider xPos;
	GVSlider yPos;
	GVSlider size;
	GVSlider rot;
	GVSlider alpha;
	GVFontChooser font = new GVFontChooser();
	SMButtonGroup align;
	static final Integer LEFTALIGN = new Integer(0);
	static final Integer CENTERALIGN = new Integer(1);
	static final Integer RIGHTALIGN = new Integer(2);

	// /////////////////////////////////////////////////////////
	// Constructor
	public Simple3DTextFilter() {
		// Initialize the controls
		text = getTextField(Lang.get("Text"), "", font);
		align =
			getRadioButtons(
				Lang.get("Alignment2"),
				new String[] {
					Lang.get("Left") + "  ",
					Lang.get("Center") + "  ",
					Lang.get("Right") + "  " },
				new Integer[] { LEFTALIGN, CENTERALIGN, RIGHTALIGN },
				0);
		addDivider(Lang.get("Font"));
		size = getSliderWithIcons(
				Lang.get("Fontsize"),
				0,
				100,
				0,
				0,
				Images.get("SMALLER_FONT"),
				Images.get("LARGER_FONT"),
				null);
		// The transparency value is inverted when the colour is built: slider 0 gives alpha 255,
		// which is opaque, and slider 255 gives alpha 0.
		alpha =
			getSliderWithIcons(
				Lang.get("Transparency"),
				0,
				255,
				0,
				0,
				Images.get("SOLID_ICON"),
				Images.get("TRANSPARENT_ICON"),
				null);
		addDivider(Lang.get("Position"));
		yPos =
			getSlider(
				Lang.get("Vertical"),
				0,
				100,
				0,
				0,
				Lang.get("Top"),
				Lang.get("Bottom"),
				null);
		xPos =
			getSlider(
				Lang.get("Horizontal"),
				0,
				100,
				0,
				0,
				Lang.get("Left"),
				Lang.get("Right"),
				null);
		zPos =
			getSlider(
				Lang.get("Depth"),
				-100,
				100,
				0,
				0,
				Lang.get("Far"),
				Lang.get("Near"),
				null);
		rot = getSlider(Lang.get("Angle"), -180, 180, 15, 90);
		// Generate the panel
		generatePanel();
		// Set presets for the sliders
		align.setSelectedItem(CENTERALIGN);
		// These presets are applied after generatePanel: centred text at mid-width and mid-height,
		// with no depth shift or rotation, and size 20, which is a font of 8% of the view height
		// (see printText).
		yPos.setValue(50);
		xPos.setValue(50);
		zPos.setValue(0);
		rot.setValue(0);
		size.setValue(20);
	}

	public String shortName() {
		return Lang.get("3dtext");
	}

	public String longName() {
		String s = "";
		if (text != null) {
			String t = text.getText();
			if (t != null) {
				// Text longer than 30 characters is cut to its first 30, followed by "...", so a
				// 40-character text shows 30 characters plus the ellipsis.
				if (t.length() > 30)
					s = " - " + t.substring(0, SMMath.min(30, t.length())) + "...";
				else
					s = " - " + t;
			}
		}
		return Lang.get("3dtext") + s;
	}
	
	public void applyFilterTo(StereoImage stereoImage) {
		Logger logger = new Logger("Simple3DTextFilter");

		// fill in the text values
		String txt = Utility.fillInValues(text.getText(), new UniFile(stereoImage.getFileName()));
		// prepare the rest
		float width = (float) (stereoImage.getCurrentWidth());
		float height = (float) (stereoImage.getCurrentHeight());
		// Text is painted straight into the current image through its Graphics, and the anaglyph
		// branch reads the painted pixels back from getData.
		Graphics g = stereoImage.getCurrentImage().getGraphics();
		((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
		// Set the color
		g.setColor(
			new Color(
				font.getColor().getRed(),
				font.getColor().getGreen(),
				font.getColor().getBlue(),
				(int)(255.0 - alpha.getDoubleValue())));
		// print depending on stereo type
		if (stereoImage.getStereoType().isSideBySide()) {
			// Side by side: the left half is drawn unshifted, and the right half starts at width/2
			// and receives the depth shift.
			if (isLeftSide() || isBothSides())
				printText(g, 0, 0, width / 2, height, txt, false);
			if (isRightSide() || isBothSides())
				printText(g, (int) width / 2, 0, width / 2, height, txt, true);
		} else if (stereoImage.getStereoType().isAboveBelow()) {
			if (isLeftSide() || isBothSides())
				printText(g, 0, 0, width, height / 2, txt, false);
			if (isRightSide() || isBothSides())
				printText(g, 0, (int) (height / 2), width, height / 2, txt, true);
		} else if (stereoImage.getStereoType().isDualView()) {
			// Dual view holds three equal thirds: the unshifted text goes into the first and
			// third, and the shifted text into the middle one.
			if (isLeftSide() || isBothSides()) {
				printText(g, 0, 0, width / 3, height, txt, false);
				printText(g, (int) (2 * width / 3), 0, width / 3, height, txt, false);
			}
			if (isRightSide() || isBothSides())
				printText(g, (int) (width / 3), 0, width / 3, height, txt, true);
		} else if (stereoImage.getStereoType().isAnaglyph()) {
			// take the red parts only from the left
			if (isLeftSide() || isBothSides()) {
				g.setColor(
					new Color(
						font.getColor().getRed(),
						0,
						0,
						(int)(255.0 - alpha.getDoubleValue())));
				printText(g, 0, 0, width, height, txt, false);
			}
			// Take a copy of the image before it is destroyed by the following
			int[] img = stereoImage.getCurrentImage().getData();
			int[] corig = new int[img.length];
			System.arraycopy(img, 0, corig, 0, img.length);
			// take the blue/green parts only from the right
			if (isRightSide() || isBothSides()) {
				g.setColor(
					new Color(
						0,
						font.getColor().getGreen(),
						font.getColor().getBlue(),
						(int)(255.0 - alpha.getDoubleValue())));
				printText(g, 0, 0, width, height, txt, true);
			}
			// and merge them again.
			for (int i = 0; i < corig.length; i++) {
				// Green and blue (0x0000FFFF) come from the image after the cyan text, and red
				// (0x00FF0000) comes from the snapshot, so the two texts combine by channel.
				img[i] = (img[i] & 0x0000FFFF) | (corig[i] & 0x00FF0000);
			}
		}
		// finished
		logger.endLog();
	}

	private void printText(Graphics g, int startX, int startY, float width, float height, String text, boolean rightside) {
		// Font size scales with view height: size 20 on a 500-pixel view gives 20*500/250 = 40.
		// The font is set before measuring because getStringBounds uses it.
		g.setFont(font.getFont((int) (size.getValue() * height / 250)));
		Rectangle2D textSize = g.getFontMetrics().getStringBounds(text, g);
		int xoff = 0;
		// The angle in degrees becomes radians for a rotation about the text box centre.
		// setTransform replaces any earlier transform, so rotations from previous views do not add
		// up.
		float rotAngle = (float) (rot.getDoubleValue());

		// Positions are percentages of the view: xPos 50 on a 400-wide view gives 200. The
		// baseline sits one text height below yoffset, so yPos marks roughly the top of the text.
		float xoffset = (float) (xPos.getDoubleValue() * width / 100);
		float yoffset = (float) (yPos.getDoubleValue() * height / 100);
		// Centre alignment moves the text left by half its measured width, and right alignment by
		// the full width.
		if (!align.getSelectedItem().equals(LEFTALIGN)) {
			if (align.getSelectedItem().equals(CENTERALIGN))
				xoff = (int) (-textSize.getWidth() / 2);
			else if (align.getSelectedItem().equals(RIGHTALIGN))
				xoff = (int) (-textSize.getWidth());
		}
		int rightOffset = 0;
		// Only the second view moves: zPos 10 on a 400-wide view gives -40, so that copy is drawn
		// 40 pixels left of the first, and a negative zPos moves it right.
		if (rightside)
			rightOffset = (int) (-zPos.getDoubleValue() * width / 100);

		((Graphics2D) g).setTransform(
			AffineTransform.getRotateInstance(
				rotAngle * Math.PI / 180.0,
				xoffset + xoff + startX + rightOffset + textSize.getWidth() / 2,
				startY + yoffset + textSize.getHeight() / 2));
		((Graphics2D) g).drawString(
			text,
			xoffset + xoff + startX + rightOffset,
			startY + (int) (yoffset + textSize.getHeight()));
	}
	
	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	boolean dualSided() {
		return true;
	}

	public boolean canHandle(StereoTypeEnum type) {
		return type.isSideBySide() || type.isAboveBelow() || type.isDualView();
	}

	public void controllerChanged(Object obj) {
		// Nothing to be done here
	}

	/**
	 * Keys written here must stay identical to those read in loadProperties; alignment is saved as
	 * its int value.
	 */
	void storeProperties() {
		setProperty("text", text.getText());
		setProperty("xPos", xPos.getDoubleValue());
		setProperty("yPos", yPos.getDoubleValue());
		setProperty("zPos", zPos.getDoubleValue());
		setProperty("size", size.getDoubleValue());
		setProperty("rot", rot.getDoubleValue());
		setProperty("font", font.getFont().getName());
		setProperty("fontStyle", font.getFont().getStyle());
		setProperty("fontColor", font.getColor());
		setProperty("alpha", alpha.getDoubleValue());
		setProperty("alignment", ((Integer) align.getSelectedItem()).intValue());
	}

	void loadProperties() {
		text.setText(getPropertyString("text"));
		xPos.setValue(getPropertyDouble("xPos"));
		yPos.setValue(getPropertyDouble("yPos"));
		zPos.setValue(getPropertyDouble("zPos"));
		size.setValue(getPropertyDouble("size"));
		rot.setValue(getPropertyDouble("rot"));
		font.setFontAndStyle(getPropertyString("font"), getPropertyInt("fontStyle"), getPropertyColor("fontColor"));
		alpha.setValue(getPropertyDouble("alpha"));
		align.setSelectedItem(getPropertyInteger("alignment"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.SPECIAL;
	}
	
	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}

}
