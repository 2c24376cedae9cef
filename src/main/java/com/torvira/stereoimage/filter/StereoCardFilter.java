package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVFontChooser;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVNumField;
import com.torvira.gui.RenderHints;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Filter that places both views of a side by side image onto a stereo card
 * of fixed size, scaled to fit the viewer area while keeping their aspect ratio.
 */
public class StereoCardFilter extends BaseFilter {

	// /////////////////////////////////////////////////////////
	// Instance Variables

	private static final Integer WIDTH = new Integer(2);
	private static final Integer HEIGHT = new Integer(1);
	private static final Integer BOTH = new Integer(0);
	StereoImage stereoImage;
	GVNumField nfDPI;
	GVColorChooserButton ccColor;
	GVFontChooser fcTitle = new GVFontChooser();
	GVFontChooser fcText = new GVFontChooser();


	// /////////////////////////////////////////////////////////
	// Constructor
	public StereoCardFilter() {
		nfDPI = getNumField(
			Lang.get("DPI"), 
			300.0, 
			new GVLabel("(" + Lang.get("Dotsperinch") + ")"));
		ccColor =
			getColorChooser(
				Lang.get("Framecolor"),
				new Color(255, 255, 255));
		generatePanel();
	}
		
	public String shortName() {
		return Lang.get("StereoViewer");
	}

	public String longName() {
		return Lang.get("StereoViewer");
	}

	// Replaces the current image by a framed card image at the chosen DPI
	// that contains both views side by side
	public void applyFilterTo(StereoImage stereoImage) {
		// Logger
		Logger logger = new Logger ("StereoCardFilter");
		// Store the data we need
		this.stereoImage = stereoImage;
		// Fractional DPI values are truncated.
		int iDPI = (int) nfDPI.getDoubleValue();
		Color bkColor = ccColor.getColor();
		GVImage currentImage = stereoImage.getCurrentImage();
		int iLeftWidth = currentImage.getWidth() / 2;
		int iHeight = currentImage.getHeight();
		// Calculate the needed sizes
		int iFrameWidth = (int) (5.511811*iDPI);
		// Card sizes in inches times DPI. At 300 DPI the frame is 1653 x 1181 px and the viewer
		// box 1606 x 448 px.
		int iFrameHeight = (int) (3.937*iDPI);
		int iViewerWidth = (int) (5.3543307*iDPI);
		int iViewerHeight = (int) (1.496063*iDPI);
		// The crop offsets stay 0, so each whole half is used. The viewer box is then shrunk on
		// one axis to match the half's aspect. At 300 DPI a 1000 x 1000 half keeps height 448 and
		// gets width 448.
		int iCropX = 0;
		int iCropY = 0;
		// Fit the viewer size to the image aspect
		if (((float) iHeight / iViewerHeight) < ((float) iLeftWidth / iViewerWidth))
			iViewerHeight = iViewerWidth * iHeight / iLeftWidth;
		else
			iViewerWidth = iViewerHeight * iLeftWidth / iHeight;
		// Get the positions for the images
		int iLEye = (int)(1.5354331*iDPI);
		// View centres measured from the left edge, 460 and 1192 px at 300 DPI. Both views sit on
		// the bottom edge of the frame.
		int iREye = (int)(3.976378*iDPI);
		Point pLImg = new Point(iLEye - iViewerWidth / 2, iFrameHeight - iViewerHeight);
		Point pRImg = new Point(iREye - iViewerWidth / 2, iFrameHeight - iViewerHeight);
		// Set the destination to the correct format
		GVImage destImage =
			GVImage.getWorkingImage(
				iFrameWidth,
				iFrameHeight);
		// Filled first so that everything outside the two views shows the frame colour.
		destImage.fillRect (0, 0, iFrameWidth, iFrameHeight, bkColor);
		// Now scale both views into it
		destImage.drawImage(
			stereoImage.getCurrentImage(),
			new Rectangle(iCropX, iCropY, iLeftWidth, iHeight), 
			new Rectangle(pLImg.x, pLImg.y, iViewerWidth, iViewerHeight));
		destImage.drawImage(
			stereoImage.getCurrentImage(),
			new Rectangle(iCropX + iLeftWidth, iCropY, iLeftWidth, iHeight), 
			new Rectangle(pRImg.x, pRImg.y, iViewerWidth, iViewerHeight));
		((Graphics2D)destImage.getGraphics()).setRenderingHints(RenderHints.renderHints);

		// Put the result back into the stereo image
		stereoImage.setCurrentImage(destImage);
		// and mark the DPI in the image
		stereoImage.setDPI(iDPI);
		
		logger.endLog();
	}
			

	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.SIDEBYSIDE;
	}

	public boolean canHandle(StereoTypeEnum type) {
		return type.isSideBySide();
	}

	boolean dualSided() {
		return false;
	}

	public void controllerChanged(Object obj) {
		// Nothing to be done here
	}

	void storeProperties() {
		// Set the properties
		setProperty("dpi", (int) nfDPI.getDoubleValue());
		setProperty("bordercolor", ccColor.getColor());
	}

	void loadProperties() {
		// The DPI is saved as an int and put back as text into the number field.
		nfDPI.setText(getProperty("dpi"));
		ccColor.setColor(getPropertyColor("bordercolor"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.SPECIAL;
	}
	
	public PositionEnum getPosition() {
		return PositionEnum.LAST;
	}

}
