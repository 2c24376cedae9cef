/*
 * Rotates and shifts the two halves of a side-by-side image so that a marked point in each half
 * lines up. Each half has an angle slider and a point field given in percent of that half, and the
 * alignment choice decides which half moves to match the other. applyFilterTo first turns a half
 * by whole quarter turns if its angle exceeds 45 degrees. It then hands the remaining angle and an
 * offset to Rotate.rotate2pass for each half. A zoom-window session can fill the controls,
 * converting between fractions and percent.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SMPointField;
import com.torvira.image.smgraphics.Rotate;
import com.torvira.image.smgraphics.SMRotateException;
import com.torvira.stereoimage.AdjustmentValues;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereoimage.ZoomWindow;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.AdjustmentModeEnum;
import com.torvira.util.Logger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class AdjustmentFilter extends BaseFilter {

    GVSlider leftDegree = getSlider(Lang.get("RotateLeft"), -180, 180, 0, 0, new GVLabel("\u221e"));
    GVSlider rightDegree = getSlider(Lang.get("RotateRight"), -180, 180, 15, 90, new GVLabel("\u221e"));
    SMPointField leftAdj = getPointField(Lang.get("Leftcor"), 0.5, 0.5, ",", new GVLabel("(" + Lang.get("cor") + ")"));
    SMPointField rightAdj = getPointField(Lang.get("Rightcor"), 0.5, 0.5, ",", new GVLabel("(" + Lang.get("cor") + ")"));
    SMButtonGroup alignment = getRadioButtons(Lang.get("Alignment"), new String[] {Lang.get("Lefttomatchright"), Lang.get("Righttomatchleft")},
                    new Object[] {LEFT, RIGHT }, 1);
    
	/**
	 * These are static, so they are set before the instance field initialisers above pass them as
	 * radio values; selected items are compared with equals, not identity.
	 */
	static final Integer LEFT = new Integer(1);
	static final Integer RIGHT = new Integer(2);

	public AdjustmentFilter() {
        addVisualAidButton();
        generatePanel();
	}

	public final String shortName() {
		return Lang.get("Adjust");
	}

    public final String longName() {
		return Lang.get("Adjust");
	}

	public final void applyFilterTo(StereoImage stereo) {
        Logger log = new Logger("AdjustmentFilter");
        if (!stereo.getStereoType().isSideBySide()) {
            return;
        }
        GVImage img = stereo.getCurrentImage();

        // w is the width of one half, and point fields hold percentages, so w 1000 with a first
        // value of 50 gives leftAdjX 500.
        int w = img.getWidth() / 2;
        int h = img.getHeight();
        int leftAdjX = (int) (w * leftAdj.getFirstValue() / 100);
        int leftAdjY = (int) (h * leftAdj.getSecondValue() / 100);
        int rightAdjX = (int) (w * rightAdj.getFirstValue() / 100);
        int rightAdjY = (int) (h * rightAdj.getSecondValue() / 100);

        double degrees1 = leftDegree.getDoubleValue();
        double degrees2 = rightDegree.getDoubleValue();

        // Only the relative angle matters: the half being matched gets zero and the moving half
        // gets the difference. For example, left 5 and right 2 with LEFT selected leave degrees1
        // at 3 and degrees2 at 0.
        if (alignment.getSelectedItem().equals(LEFT)) {
            degrees1 -= degrees2;
            degrees2 = 0;
        }
        else if (alignment.getSelectedItem().equals(RIGHT)) {
            degrees2 -= degrees1;
            degrees1 = 0;
        }

		// Brings both angles into 0..360 so the quarter-turn test below sees a positive value; -30
		// becomes 330.
		while(degrees1 > 360) {
            degrees1 -= 360;
        }
		while(degrees1 < 0) {
			degrees1 += 360;
		}
	
		while(degrees2 > 360) {
            degrees2 -= 360;
        }
		while(degrees2 < 0) {
			degrees2 += 360;
		}
		

		/** first correct lying down pictures **/
		if (degrees2 > 45) {
			// Strips whole 90-degree steps: 100 degrees gives fixRotate 90 and leaves 10, while 46
			// gives 90 and leaves -44. Only one half is corrected this way, and the right half
			// takes precedence.
			int fixRotate = 0;
			while (degrees2 > 45) {
				fixRotate += 90;
				degrees2 -= 90;
			}
			// The quarter turn pivots on the half's adjustment point in subimage coordinates. The
			// half is filled black first, so any area the turned image does not cover stays black.
			AffineTransformOp op = new AffineTransformOp(AffineTransform
					.getRotateInstance(fixRotate * Math.PI / 180, rightAdjX, rightAdjY), RenderHints.hints);
	 		// Filtering the subimage with a null destination makes a new image, so drawing it back
	 		// does not read from pixels that are being overwritten.
	 		BufferedImage fixed = op.filter(img.getFinalImage().getSubimage(w, 0, w, h), null);
			Graphics g = img.getGraphics();
			g.setColor(Color.black);
			g.fillRect(w, 0, w, h);
			g.drawImage(fixed,w,0,this);
		} 
		
		
		else if (degrees1 > 45) {
			int fixRotate = 0;
			while (degrees1 > 45) {
				fixRotate += 90;
				degrees1 -= 90;
			}
			AffineTransformOp op = new AffineTransformOp(AffineTransform
					.getRotateInstance(fixRotate * Math.PI / 180, leftAdjX, leftAdjY), RenderHints.hints);
			BufferedImage fixed = op.filter(img.getFinalImage().getSubimage(0, 0, w, h), null);
			Graphics g = img.getGraphics();
			g.setColor(Color.black);
			g.fillRect(0, 0, w, h);
			g.drawImage(fixed,0,0,this);
		}

        // This second normalisation catches negatives left by the loop above, so -44 becomes 316.
        while (degrees1 > 360) {
            degrees1 -= 360;
        }
        while (degrees1 < 0) {
            degrees1 += 360;
        }
    
        while (degrees2 > 360) {
            degrees2 -= 360;
        }
        while (degrees2 < 0) {
            degrees2 += 360;
        }


        // Only the moving half gets a shift, equal to the difference between the two points, so
        // its point lands on the other's; a right x of 520 and a left x of 500 under LEFT give x1
        // of 20.
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
	
		if (alignment.getSelectedItem().equals(LEFT)) {
			x1 = (rightAdjX - leftAdjX);
			y1 = (rightAdjY - leftAdjY);			
		}
		else if (alignment.getSelectedItem().equals(RIGHT)) {
			x2 = (leftAdjX - rightAdjX);
			y2 = (leftAdjY - rightAdjY);
		}
	
		// Each half is rotated in its own call, passing 0 for the left half and w for the right. A
		// failure is printed and the other half still runs, so img can end up only partly
		// adjusted.
		try {
			Rotate.rotate2pass(img, 0, leftAdjX, leftAdjY, (float) degrees1, x1, y1);
		} catch (SMRotateException e) {
			e.printStackTrace();
		}
		try {
			Rotate.rotate2pass(img, w, rightAdjX, rightAdjY, (float) degrees2, x2, y2);
		} catch (SMRotateException e) {
			e.printStackTrace();
		}
		stereo.setCurrentImage(img);
        log.endLog();
	}

    public StereoTypeEnum getResultStereoType() {
         return null;
    }

    public boolean canHandle(StereoTypeEnum ste) {
        return ste.isSideBySide();
    }

    boolean dualSided() {
        return false;
    }

    public void controllerChanged(java.lang.Object o) {
	}


	@Override
	void storeProperties() {
        setProperty("leftDegree", (double) leftDegree.getDoubleValue());
        setProperty("rightDegree", (double) rightDegree.getDoubleValue());          
        setProperty("leftAdjX", (double) leftAdj.getFirstValue());
        setProperty("leftAdjY", (double) leftAdj.getSecondValue());
        setProperty("rightAdjX", (double) rightAdj.getFirstValue());
        setProperty("rightAdjY", (double) rightAdj.getSecondValue());
        // Alignment is stored as the int 1 or 2 from LEFT or RIGHT and read back with
        // getPropertyInteger.
        setProperty("alignment", (int) ((Integer) alignment.getSelectedItem()).intValue());
	}

	@Override
	void loadProperties() {
        leftDegree.setValue(getPropertyDouble("leftDegree"));
        rightDegree.setValue(getPropertyDouble("rightDegree"));
        leftAdj.setFirstValue(getPropertyDouble("leftAdjX"));
        leftAdj.setSecondValue(getPropertyDouble("leftAdjY"));
        rightAdj.setFirstValue(getPropertyDouble("rightAdjX"));
        rightAdj.setSecondValue(getPropertyDouble("rightAdjY"));
        alignment.setSelectedItem(getPropertyInteger("alignment"));
    }


    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.IMAGE;
    }

    public PositionEnum getPosition() {
        return PositionEnum.FIRST;
    }

	/** USER WANTS TO ALIGN IMAGES MANUALLY */

    @Override
    public void actionPerformed(ActionEvent event) {
        super.actionPerformed(event);
    }

	@Override
	protected void setupForManualAdjustement(ZoomWindow zoom) {
		zoom.setSelectionMode(AdjustmentModeEnum.ROTATION);
		// The zoom window works in fractions, so the percentages are divided by 100 here and
		// multiplied back in manualAdjustmentEnded.
		zoom.setAdjustmentPoints(leftAdj.getFirstValue() / 100, leftAdj.getSecondValue() / 100, rightAdj.getFirstValue() / 100, rightAdj.getSecondValue() / 100); 
	}

	@Override
	protected void manualAdjustmentEnded(boolean abort, ZoomWindow zoom) {
		// An aborted session leaves every control as it was.
		if (!abort) {
			AdjustmentValues values = zoom.getAdjustmentValues();
			double degL = values.getDegreesLeft();
			double degR = values.getDegreesRight();
			leftDegree.setValue(degL);
			rightDegree.setValue(degR);
			leftAdj.setValues(values.getLeftX() * 100, values.getLeftY() * 100, 2);
			rightAdj.setValues(values.getRightX() * 100, values.getRightY() * 100, 2);
		}
	}
}
