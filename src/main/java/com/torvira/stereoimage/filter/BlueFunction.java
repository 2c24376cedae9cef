/*
 * Script function blue(color): accepts exactly one numeric argument, truncates it to int and
 * returns its lowest eight bits as a Double, so 0x123456 gives 0x56 = 86; any other argument list
 * throws ScriptException.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class BlueFunction implements Callable {

	public String getCallName() {
		return "blue";
	}

	public String getCallDescription() {
		return "num blue(num color)";
	}

	public Object call(StereoImage si, ArrayList param) throws ScriptException {
		if (param.size()==1 && param.get(0) instanceof Double)
			return new Double(((Double)param.get(0)).intValue() & 0xFF);
		else  
			throw new ScriptException("Parameter mismatch");
	}

}
