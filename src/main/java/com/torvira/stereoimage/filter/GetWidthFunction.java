/*
 * Script function getWidth, which returns the width of its single image argument as a Double.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class GetWidthFunction implements Callable {

	public GetWidthFunction() {
	}

	public String getCallName() {
		return "getWidth";
	}

	public String getCallDescription() {
		return "num getWidth(img image)";
	}

	/**
	 * Any argument list other than a single GVImage throws "Parameter mismatch".
	 */
	public Object call(StereoImage si, ArrayList parameters) throws ScriptException {
		if (parameters.size() == 1 && (parameters.get(0) instanceof GVImage)) {
			GVImage gv = (GVImage) parameters.get(0);
			if(gv != null) {
				return new Double(gv.getWidth());
			} else {
				throw new ScriptException("Image is null");
			}
		}
		throw new ScriptException("Parameter mismatch");
	}
}
