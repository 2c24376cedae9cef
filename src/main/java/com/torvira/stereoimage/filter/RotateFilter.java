/*
 * Rotates the left and right halves of a side-by-side image by separate angles in degrees, each
 * about the centre of its own half, then rejoins them. Each half goes through its own
 * AffineTransformOp into a new image. Both results are cropped from the top left to their common
 * width and height so the halves match. They are then drawn next to each other into a new working
 * image that replaces the current one. Angles persist under leftDegree and rightDegree.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVNumField;
import com.torvira.gui.RenderHints;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Date;

public class RotateFilter extends BaseFilter {

	GVNumField leftDegree = getNumField(Lang.get("Left"), 0);

	GVNumField rightDegree = getNumField(Lang.get("Right"), 0);

	public RotateFilter() {
		leftDegree.setSize("WWWW");
		rightDegree.setSize("WWWW");
		generatePanel();
	}

	public String shortName() {
		return Lang.get("Rotate");
	}

	public String longName() {
		return Lang.get("Rotate");
	}

	public void applyFilterTo(StereoImage si) {
		long time = new Date().getTime();
		double left = leftDegree.getDoubleValue();
		double right = rightDegree.getDoubleValue();
		BufferedImage myImg = si.getCurrentImage().getFinalImage();

		int w = myImg.getWidth() / 2;
		int h = myImg.getHeight();
		// Degrees become radians, e.g. 90 gives π/2; the pivot is the half's centre, computed with
		// integer division.
		AffineTransformOp rotLeft = new AffineTransformOp(	AffineTransform.getRotateInstance(Math.PI * left / 180.0, w / 2, h / 2),
															RenderHints.hints);

		AffineTransformOp rotRight = new AffineTransformOp(	AffineTransform.getRotateInstance(	Math.PI * right / 180.0,
																						w / 2,
																						h / 2),
															RenderHints.hints);

		// With a null destination AffineTransformOp creates its own output sized from the
		// transformed bounds, so the two halves can differ in size when the angles differ.
		BufferedImage l = rotLeft.filter(myImg.getSubimage(0, 0, w, h), null);
		BufferedImage r = rotRight.filter(myImg.getSubimage(w, 0, w, h), null);
		// Crop both halves to a common size
		l = l.getSubimage(0, 0, Math.min(l.getWidth(), r.getWidth()), Math.min(l.getHeight(), r.getHeight()));
		// By this point l is already cropped to the common size, so these minimums equal l's
		// dimensions.
		r = r.getSubimage(0, 0, Math.min(l.getWidth(), r.getWidth()), Math.min(l.getHeight(), r.getHeight()));
		GVImage dest = GVImage.getWorkingImage(l.getWidth() * 2, l.getHeight());
		Graphics g = dest.getGraphics();

		g.drawImage(l, 0, 0, this);
		g.drawImage(r, l.getWidth(), 0, this);
		g.dispose();
		si.setCurrentImage(dest);
		// Elapsed time is printed to standard output on every call.
		System.out.println("RotateFilter took " + (new Date().getTime() - time) + " ms");
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	boolean dualSided() {
		return true;
	}

	public boolean canHandle(StereoTypeEnum type) {
		return type.isSideBySide();
	}

	public void controllerChanged(Object compo) {

	}

	void storeProperties() {
		setProperty("leftDegree", leftDegree.getDoubleValue());
		setProperty("rightDegree", rightDegree.getDoubleValue());
	}

	void loadProperties() {
		leftDegree.setValue(getPropertyDouble("leftDegree"));
		rightDegree.setValue(getPropertyDouble("rightDegree"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}

	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}
}
