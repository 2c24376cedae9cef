/*
 * Script function red, which returns the red component, from 0 to 255, of a colour packed as an
 * RGB number.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class RedFunction implements Callable
{
	public String getCallName()
	{
		return "red";
	}

	public String getCallDescription()
	{
		return "num red(num color)";
	}

	public Object call(StereoImage image, ArrayList params) throws ScriptException
	{
		Object ret = null;
		if(params.size()==1 && params.get(0) instanceof Double)
		{
			int col = ((Double)params.get(0)).intValue();
			// Shifts out blue and green and masks off the higher bits: 16711680 (0xFF0000) gives
			// 255, and 255 gives 0.
			ret = new Double((col>>16)&255);
		}
		else
		{
			throw new ScriptException("Parameter mismatch");
		}
		return ret;
	}
}
