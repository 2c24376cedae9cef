/*
 * Behaves as CrossViewHandler does but reports its own name, icon and DISPLAY_CHECKERBOARD as the
 * result stereo type.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import javax.swing.Icon;

/**
 * View handler whose result stereoType is DISPLAY_CHECKERBOARD
 */
public class CheckerBoardViewHandler extends CrossViewHandler {

    Logger log = new Logger("Checkerboard");

    @Override
    public String viewName() {
        return Lang.get("Checkerboard");
    }

    @Override
    public StereoTypeEnum getResultStereoType() {
        return StereoTypeEnum.DISPLAY_CHECKERBOARD;
    }

    @Override
    public Icon getIcon() {
        return Images.get("CHECKERBOARD");
    } // end getIcon

}
