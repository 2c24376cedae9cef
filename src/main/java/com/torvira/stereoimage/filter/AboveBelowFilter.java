/*
 * Converts a side-by-side, anaglyph or dual-view image into one view stacked above the other, at
 * twice the original height. applyViewType picks a branch by the source stereo type and copies
 * pixels into a fresh working image. applyFilterTo swaps that result into the StereoImage. One
 * radio choice decides which view goes on top, and it is saved and restored as the "leftOnTop"
 * property.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.SMButtonGroup;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

public class AboveBelowFilter extends BaseFilter{
    
	/**
	 * The items map to true for the left view on top and false for the right; every branch of
	 * applyViewType reads the selection as a Boolean.
	 */
	SMButtonGroup choice = getRadioButtons(Lang.get("Ontop") + ":", new String[] {Lang.get("Left"), Lang.get("Right") },
			new Object[] {true, false }, 0);

	public AboveBelowFilter() {
	    generatePanel();
	}

	public String shortName() {
		return Lang.get("Abovebelow");
	}

	public String longName() {
		return Lang.get("Abovebelowfilter");
	}

	public String viewName() {
		return shortName();
	}

	public GVImage applyViewType(GVImage newImage, StereoImage stereo) {
		int width = newImage.getWidth();
		int height = newImage.getHeight();
	    if (stereo.getStereoType().isSideBySide()) {
	    	// Each half is width >> 1 wide, so an 800x600 source gives a 400x1200 result, and an
	    	// odd width drops its last column.
	    	GVImage result = GVImage.getWorkingImage(width >> 1, height * 2);
			int[] pix = newImage.getData();
			int[] pixRes = result.getData();
			// This is the pixel offset where the lower copy starts; in the example, 600 rows of
			// 400 pixels give 240000.
			int bottomShift = height * (width >> 1);
			// With the left view on top, the top copy reads from column 0 and the bottom copy from
			// the middle; the other choice swaps the two offsets.
			int shiftLeft = (Boolean) choice.getSelectedItem() ? 0 : width >> 1;
			int shiftRight = (Boolean) choice.getSelectedItem() ? width >> 1 : 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < (width >> 1); x++) {
					pixRes[y * (width >> 1) + x] = pix[y * width + x + shiftLeft];
					pixRes[y * (width >> 1) + x + bottomShift] = pix[y * width + x + shiftRight];
				}
			}
            return result;
		}
		if (stereo.getStereoType().isAnaglyph()) {
			GVImage result = GVImage.getWorkingImage(width, height * 2);
			int[] pix = newImage.getData();
			int[] pixRes = result.getData();
			// Equal to width * height, the index where the lower copy begins.
			int bottomShift = pixRes.length / 2;
			if((Boolean) choice.getSelectedItem()) {
			  // Only the red channel goes to the top copy, and green plus blue go to the bottom;
			  // alpha is masked off in both, so 0xff123456 becomes 0x120000 and 0x003456.
			  for (int i = 0; i < pix.length; i++) {
    				int color = pix[i];
		    		pixRes[i] =  color & 0xff0000 ;
                    pixRes[i + bottomShift] = color & 0x00ffff;
			  }
			}
            else {
              for (int i = 0; i < pix.length; i++) {
                int color = pix[i];
                pixRes[i + bottomShift] = color & 0xff0000 ;
                pixRes[i] = color & 0x00ffff;
              }
            }
            return result;
		}
        if (stereo.getStereoType().isDualView()) {
            // Only the first two thirds of each row are copied, each w3 pixels wide, so a width of
            // 900 gives 300-wide views stacked to twice the height.
            GVImage result = GVImage.getWorkingImage(width / 3, height * 2);
            int[] pix = newImage.getData();
            int[] pixRes = result.getData();
            int bottomShift = pixRes.length / 2;
            int w3 = width / 3;
            if((Boolean) choice.getSelectedItem()) {
              for (int y = 0 ; y < height; y++) {
                for (int x = 0 ; x < w3; x++) {
                  pixRes[x + y * w3] = pix[x + y * width];
                  pixRes[x + y * w3 + bottomShift] = pix[x + y * width + w3];
                }
              }
            }
            else {
              for (int y = 0 ; y < height; y++) {
                for (int x = 0 ; x < w3; x++) {
                  pixRes[x + y * w3] = pix[x + y * width + w3];
                  pixRes[x + y * w3 + bottomShift] = pix[x + y * width];
                }
              }
            }
            return result;
          }
        
		// Any other type, including above-below itself, comes back unchanged.
		return newImage;
	}

	public boolean showAsViewHandler() {
		return true;
	}

    public Icon getIcon() {
        return Images.get("ABOVEBELOW");
    }

	public void applyFilterTo(StereoImage stereo) {
		stereo.setCurrentImage(applyViewType(stereo.getCurrentImage(), stereo));
	}

	public boolean canHandle(StereoTypeEnum stereo) {
		return stereo.isAboveBelow() || stereo.isAnaglyph() || stereo.isDualView() || stereo.isSideBySide();
	}

	@Override
	public StereoTypeEnum getResultStereoType() {
		return StereoTypeEnum.ABOVEBELOW;
	}

	@Override
	boolean dualSided() {
		return false;
	}

	public void controllerChanged(java.lang.Object o) {
	}

	@Override
	void storeProperties() {
		setProperty("leftOnTop", (boolean) choice.getSelectedItem());		
	}

	@Override
	void loadProperties() {
		choice.setSelectedItem(getPropertyBoolean("leftOnTop"));		
	}
    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.LAST;
    }


   
}
