/*
 * Script function getImage, which takes no arguments and returns the stereo image's current image;
 * any parameters passed are ignored.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class GetImageFunction implements Callable {

	public GetImageFunction() {
	}

	public String getCallName() {
		return "getImage";
	}

	public String getCallDescription() {
		return "image getImage()";
	}

	public Object call(StereoImage si, ArrayList parameters) throws ScriptException {
		return si.getCurrentImage();
	}
}
