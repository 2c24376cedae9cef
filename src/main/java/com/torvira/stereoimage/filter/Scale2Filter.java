/*
 * Resizes the whole current image, both views together, by one percentage taken from a slider, and
 * makes the result the working image. The slider's converter maps positions 0 to 200 onto 0 to
 * 1600 percent. The lower half of the slider therefore moves in fine linear steps, while the upper
 * half grows quickly for enlarging.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.SlideConverter;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

/**
 * Scales a given image by a percentage.
 *
 */
public class Scale2Filter extends BaseFilter {

	public Scale2Filter() {
		pfSize = getSliderWithIcons(Lang.get("Scale"), 0, 200, 0, 0, Images
				.get("SMALLER"), Images.get("SOLID_ICON"), new GVLabel("%"));
		// linear up to 100%, fourth power above
		pfSize.setConverter(new SlideConverter(){

            public double min(){
                return 0;
            }

            public double max(){
                return 1600;
            }

            // Inverse of toField. Above 100 percent, the slider position is 100 times the fourth
            // root of the factor: 506.25 gives 150 and 1600 gives 200. The cast truncates toward
            // zero.
            public int toSlider(double field){
                if (field<=100){
                    return ((int) field);
                } else {

                    int result = (int) (100.*Math.sqrt(Math.sqrt(field/100.)));
                    return result;
                }
            }

            // Slider 150 gives 1.5^4 × 100 = 506.25 percent; 200 gives the maximum of 1600.
            public double toField(int slider){
                if (slider<=100){
                    return (slider);
                } else {
                    double sl4 = ((double) slider)/100.;
                    return sl4*sl4*sl4*sl4*100.;
                }
            }

        });
		generatePanel();
	}

	/**
	 * Its double value is the scale in percent, as produced by the converter above.
	 */
	GVSlider pfSize;

	public String shortName() {
		return Lang.get("Scale");
	}

	public String longName() {
		return Lang.get("Scale");
	}

	public void applyFilterTo(StereoImage target) {

		// Turns percent into a factor: 100 keeps the size, and 50 halves each side.
		double nSize = ((double) pfSize.getDoubleValue()) / 100.;
		GVImage newimage = ImageScaler.resize(target.getCurrentImage(), nSize);
		newimage.setAsWorkingImage();
		target.setCurrentImage(newimage);
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

	boolean dualSided() {
		return false;
	}

	/**
	 * Can handle any image.
	 *
	 * @param stereoType
	 *            stereo type to check
	 * @return true
	 */
	public boolean canHandle(StereoTypeEnum stereoType) {
		return true;
	}

	public void controllerChanged(Object o) {
	}

	void storeProperties() {
		setProperty("SCALE", pfSize.getDoubleValue());
	}

	void loadProperties() {
		pfSize.setValue(getPropertyDouble("SCALE"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.IMAGE;
	}

	public PositionEnum getPosition() {
		return PositionEnum.FIRST;
	}
}
