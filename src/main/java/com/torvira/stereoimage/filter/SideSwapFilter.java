/*
 * Swaps the two views of a stereo image in place inside its pixel array. applyFilterTo passes the
 * image's stereo type to swapSide, which picks the swap from the layout. Script calls through call
 * pass no type, so they get the side-by-side swap. The filter has no settings, so its property and
 * change methods do nothing.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.script.ScriptException;
import com.torvira.util.Logger;

import java.util.ArrayList;

public class SideSwapFilter extends BaseFilter implements Callable {
	boolean sideSwap = false;
	double satDelta = 0.0;
	
	/**
	 * Constructor.
	 */
	public SideSwapFilter()
	{
		generatePanel();
	}

	public String shortName()
	{
		return  	Lang.get("Sideswap");
	}

	public String longName()
	{
		return	 Lang.get("Sideswap");
	}

	/**
	 * A layout that is none of side-by-side, above-below or dual view leaves the data unchanged.
	 */
	public void swapSide(GVImage img, StereoTypeEnum style) {
		int w = img.getWidth();
		int h = img.getHeight();
		int stride = w;
		// A missing stereo type is treated as side-by-side
		if (style != null && !style.isSideBySide()) {
			if (style != null && style.isAboveBelow()) {
				// Above-below swaps the top and bottom halves element by element; offs is where
				// the bottom half starts.
				h >>= 1;
				int offs = h * w;
				int[] data = img.getData();
				for (int i = 0; i < h * w; i++) {
					int  tmp		= data[i + offs];
					data[i + offs] 	= data[i];
					data[i]		 	= tmp;
				}
			} else if (style != null && style.isDualView()) {
				// Dual view has three columns of width w in each row. Columns A, B, C become B, A,
				// B, so the old content of the third column is overwritten.
				w /= 3;
				int offs1 = w;
				int offs2 = w * 2;
				int[] data = img.getData();
				for (int y = 0; y < h; y++) {
					int pos = y * stride;
					for (int x = 0; x < w; x++) {
						int  tmp			= data[pos + offs1];
						data[pos + offs1] 	= data[pos];
						data[pos + offs2] 	= tmp;
						data[pos++]		 	= tmp;
					}
				}
			}
		} else {
			// Side-by-side swaps the left and right halves of each row; with an odd width the last
			// column stays where it is.
			w >>= 1;
			int[] data = img.getData();
			for (int y = 0; y < h; y++) {
				int pos = y * stride;
				for (int x = 0; x < w; x++) {
					int  tmp		 	= data[pos + w];
					data[pos + w] 		= data[pos];
					data[pos++]		 	= tmp;
				}
			}
		}
	}
	
	public void applyFilterTo(StereoImage stereoImage)
	{
		Logger logger =new Logger("SideSwapFilter");
		swapSide(stereoImage.getCurrentImage(), stereoImage.getStereoType());
		logger.endLog();
	}
	
	public StereoTypeEnum getResultStereoType()
	{
		return null;
	}

@Override
boolean dualSided() {
return false;
} 
	
@Override
public boolean canHandle(StereoTypeEnum type) {
// Mono is not accepted; swapSide would leave it unchanged.
return type.isSideBySide() || type.isAboveBelow() || type.isDualView();
}

public void controllerChanged(Object source) {
	
} 

void storeProperties()
{
	
}
	
void loadProperties()
{
	
}

public FilterTypeEnum getFilterType() {
	return FilterTypeEnum.IMAGE;
}

public PositionEnum getPosition() {
	return PositionEnum.MIDDLE;
}

public String getCallName() {
	return "swapSide";
}

public String getCallDescription() {
	return "swapSide(img image)";
}

public Object call(StereoImage img, ArrayList list) throws ScriptException {
	// The image must be the only argument, and it is swapped as side-by-side.
	if (list.size() == 1) {
		Object obj = list.get(0);
		if (obj instanceof GVImage) {
			swapSide((GVImage) obj, null);
			return null;
		}
	}
	throw new ScriptException("Parameter mismatch");
}


}
