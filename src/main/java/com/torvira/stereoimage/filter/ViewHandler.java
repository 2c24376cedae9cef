/*
 * Contract for a view mode that turns a StereoImage into a displayable GVImage with a name, icon
 * and resulting stereo type.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;

import javax.swing.Icon;

public interface ViewHandler {

    public String viewName();
    
    public Icon getIcon();

    public StereoTypeEnum getResultStereoType();
    
    public GVImage applyViewType(GVImage si, StereoImage stereoImage);

    public boolean showAsViewHandler();
    
}
