/*
 * Script function getPixel, which reads one packed pixel value from an image at the given
 * coordinates and returns it as a Double.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class GetPixelFunction implements Callable {

	public GetPixelFunction() {
	}

	public String getCallName() {
		return "getPixel";
	}

	public String getCallDescription() {
		return "num getPixel(img image,num x,num y)";
	}

	/**
	 * Coordinates arrive as Doubles and intValue truncates them toward zero, so 2.7 reads column 2
	 * and -0.5 reads column 0. The index assumes rows lie exactly width entries apart. A stored
	 * value of 0x00FF00 comes back as 65280.0.
	 */
	public Object call(StereoImage si, ArrayList parameters) throws ScriptException {
		if (parameters.size() == 3 && (parameters.get(0) instanceof GVImage)
				&& (parameters.get(1) instanceof Double)
				&& (parameters.get(2) instanceof Double)) {
			GVImage image = (GVImage) parameters.get(0);
			if (image != null) {
				int x = ((Double) parameters.get(1)).intValue();
				int y = ((Double) parameters.get(2)).intValue();
				int width = image.getWidth();
				int height = image.getHeight();
				int[] data = image.getData();
				if (x >= 0 && x < width && y >= 0 && y < height) {
					return new Double(data[x + y * width]);
				} else {
					// simply return black if out of range
					return new Double(0);
				}
			} else {
				throw new ScriptException("image is null-value");
			}
		}
		throw new ScriptException("Parameter mismatch");
	}

}
