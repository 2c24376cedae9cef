/*
 * Script function rect, which draws a rectangle outline in a packed RGB colour onto the image
 * given as the first argument, after clipping the rectangle to the image bounds. Numeric arguments
 * arrive as Double and are truncated to int. A wrong argument count or type raises a
 * ScriptException, and a successful call returns null.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class RectFunction implements Callable
{
	public String getCallName()
	{
		return "rect";
	}

	public String getCallDescription()
	{
		return "rect(img image,num x,num y,num width,num height,num col)";
	}

	public Object call(StereoImage image, ArrayList params) throws ScriptException
	{
		Object ret = null;
		// Needs exactly six arguments, an image followed by five numbers, in the order given by
		// the call description.
		if(params.size()==6 && params.get(0) instanceof GVImage &&
				params.get(1) instanceof Double && params.get(2) instanceof Double && params.get(3) instanceof Double && params.get(4) instanceof Double && params.get(5) instanceof Double)
		{
			GVImage img = (GVImage)params.get(0);
			if(img!=null)
			{
				int x = ((Double)params.get(1)).intValue();
				int y = ((Double)params.get(2)).intValue();
				int w = ((Double)params.get(3)).intValue();
				int h = ((Double)params.get(4)).intValue();
				int col = ((Double)params.get(5)).intValue();
				int imgW = img.getWidth();
				int imgH = img.getHeight();
				
				// clip the rectangle to the image bounds
				int x2 = Math.min(Math.max(0, x), imgW);
				int y2 = Math.min(Math.max(0, y), imgH);
				// A negative x or y shortens the rectangle by the amount it overhangs: x = -10
				// with w = 50 gives x2 = 0 and w = 40.
				if(x<0)
				{
					w += x;
				}
				if(y<0)
				{
					h += y;
				}
				
				// The size is then cut at the right and bottom edges: x = 90 with w = 30 on a 100
				// pixel wide image gives w = 10.
				if(x2+w>imgW)
				{
					w = imgW - x2;
				}
				if(y2+h>imgH)
				{
					h = imgH - y2;
				}
				 
				Graphics2D g = (Graphics2D)img.getGraphics();
				// new Color(int) reads bits 16-23, 8-15 and 0-7 as red, green and blue and ignores
				// any alpha bits.
				g.setColor(new Color(col));
				g.drawRect(x2, y2, w, h);
				g.dispose();
			}
			else
			{
				throw new ScriptException("image is null-value");
			}
		}
		else
		{
			throw new ScriptException("Parameter mismatch");
		}
		return ret;
	}
}
