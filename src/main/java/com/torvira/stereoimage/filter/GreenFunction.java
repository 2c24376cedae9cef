/*
 * Script function "green" that returns bits 8 to 15 of a color number as a Double. For example,
 * 0x123456 gives 0x34, which is 52.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class GreenFunction implements Callable {

	public String getCallName() {
		return "green";
	}

	public String getCallDescription() {
		return "num green(num color)";
	}

	public Object call(StereoImage si, ArrayList parms) throws ScriptException {
		// Any argument count other than one, or a non-Double argument, raises a ScriptException.
		if (parms.size()==1&&parms.get(0) instanceof Double)
			return new Double(((0xFF00&((Double)parms.get(0)).intValue())>>8));
		throw new ScriptException("Parameter mismatch");
	}
}
