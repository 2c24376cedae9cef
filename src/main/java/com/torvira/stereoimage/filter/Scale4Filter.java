/*
 * Scales the whole side-by-side image uniformly so that its height, or its width, equals the
 * number entered in the Size field. The radio group chooses which side is fitted. The factor
 * derived from that side is applied to both dimensions, which keeps the aspect ratio.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVNumField;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.SMButtonGroup;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class Scale4Filter extends BaseFilter implements ItemListener {

    private static final Integer WIDTH = new Integer(0);
    private static final Integer HEIGHT = new Integer(1);

    StereoImage stereoImage;
    
    /**
     * This is a field initializer, so the group is created before the constructor body builds
     * pfSize. Its values are HEIGHT (1) and WIDTH (0), and index 0 selects the Height option.
     */
    SMButtonGroup bgFit = getRadioButtons(Lang.get("Fit"), new String[] {
            Lang.get("Height"), Lang.get("Width") },
            new Object[] { HEIGHT,WIDTH }, 0);

    GVNumField pfSize ;

    public Scale4Filter() {
        
        pfSize = getNumField(Lang.get("Size"), 640);
        
        pfSize.setAbsoluteWidth("WWWWWxWWWWW");
        
        generatePanel();
    }

    public String shortName() {
        return Lang.get("ScaleToFit");
    }

    public String longName() {
        return Lang.get("ScaleToFit");
    }

    public void applyFilterTo(StereoImage target) {
    	this.stereoImage=target;

        // The entered size is truncated to an int. Example: a size of 640, fitting height on an
        // image 1280 pixels high, gives scale 0.5 and halves both sides.
        int size= (int) pfSize.getDoubleValue();
        double scale=1.;
        if (bgFit.getSelectedItem().equals(HEIGHT)) {
        	scale=((double) size )/(double) target.getCurrentHeight();	
        } else {
        	scale=((double) size )/(double) target.getCurrentWidth();
        }
        GVImage newimage = ImageScaler.resize(target.getCurrentImage(), scale);
        newimage.setAsWorkingImage();
        target.setCurrentImage(newimage);
        System.gc();
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    boolean dualSided() {
        return false;
    }

    /**
     * Can handle side by side images.
     *
     * @param stereoType
     *            stereo type to check
     * @return true if the image is side by side
     */
    public boolean canHandle(StereoTypeEnum stereoType) {

        return stereoType.isSideBySide();
    }

    public void controllerChanged(Object o) {
    }

    void storeProperties() {
        // The size is stored as an int to match getPropertyInt on load; the fit is stored as its
        // Integer value.
        setProperty("size", (int)pfSize.getDoubleValue());
        setProperty("fit", bgFit.getSelectedItem());
    }

    void loadProperties() {
        pfSize.setValue(getPropertyInt("size"));
        bgFit.setSelectedItem(getPropertyInteger("fit"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.IMAGE;
    }

    public PositionEnum getPosition() {
        return PositionEnum.FIRST;
    }

    public void itemStateChanged(ItemEvent e) {
    }
}
