/*
 * Turns six control values into a 256-entry tone curve and draws that curve as a preview. update
 * stores the values, rebuilds table by linear interpolation between knots at 0, 52, 104, 156, 207
 * and 255, then repaints. ShadowCorrectionFilter reads the public table directly. paint renders
 * the curve into a 256 by 256 image and scales it down to 128 by 128.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVPanel;
import com.torvira.gui.RenderHints;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

class ShadowsAndMidTonesPanel extends GVPanel
{
	/**
	 * Null until the first update; plot returns early while it is null.
	 */
	public	int[]	table;
	public	int		black;
	public	int		veryDark;
	public	int		dark;
	public	int		medium;
	public	int		light;
	public	int		veryLight;

	/**
	 * Drawn at full resolution, one column per table entry, then scaled down in paint.
	 */
	public	BufferedImage 		image = new BufferedImage(256,256,BufferedImage.TYPE_INT_RGB);
	

	public void paint(Graphics g)
	{
		Graphics imgGr = image.getGraphics();
		
		imgGr.setColor(Color.black);
		imgGr.fillRect(0, 0, 256, 256);
		imgGr.dispose();

		int[] data = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		
		int	i;
		// Stops at 254 because plot also reads table[x + 1].
		for (i = 0; i < 255; i++)
		{
			plot(data, table, 	i, 0xffffff);
		}
		((Graphics2D) g).setRenderingHints(RenderHints.renderHints);		
		g.drawImage(image, 0, 0, 128, 128, this);
	}

	private void plot(int[] data, int[] table, int x, int color)
	{
		if (table == null) return;
		int col = table[x];
		
		// Multiplying by 0x010101 copies the value into all three channels, giving a gray at the
		// curve's level.
		col *= 256 * 256 + 256 + 1;	// Create white-to-black gradient
		int y0, y1;
		// Rows are flipped so higher table values sit higher. y0 to y1 spans the step to the next
		// entry, which keeps steep parts of the curve connected.
		y0 = 255 - table[x];
		y1 = 255 - table[x + 1];
		if (y0 > y1)
		{
			y0 = y1;
			y1 = 255 - table[x];   // Swap y0, y1.
		}
		
		try
		{
			// An index outside the 256 by 256 buffer ends the loop through the empty catch.
			for (int i = y1; i < 255; i++) data[x + i * 256] = col;	// Draw gradient
		}
		catch (Exception e)
		{
			
		}
		
		try
		{		
			for (int y = y0; y <= y1; y++) data[x + y * 256] |= color;	// Draw the line
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Rebuild the shadow correction table.
	 * 
	 * @param blackD
	 * @param veryDarkD
	 * @param darkD
	 * @param mediumD
	 * @param lightD
	 * @param veryLightD
	 */
	public void update(double blackD, double veryDarkD, double darkD, double mediumD, double lightD, double veryLightD)
	{
		black = (int)blackD;
		veryDark = (int)veryDarkD;
		dark = (int)darkD;
		medium = (int)mediumD;
		light = (int)lightD;
		veryLight = (int)veryLightD;
		table = buildTable(black, veryDark, dark, medium, light, veryLight);
		repaint();
		
	}


	private int[] buildTable(int black, int veryDark, int dark, int medium, int light, int veryLight)
	{
		// Interpolate linearly between neighbouring control values
		
		int[] table = new int[256];
		
		// Each slice interpolates between two neighbouring knots; for example, veryDark 52 and
		// dark 104 give table[78] = interpolate(52, 104, 26, 52) = 78.
		for (int i = 0; i < 52; i++) table[i] = (int)interpolate(black, veryDark, i, 52);
		for (int i = 52; i < 104; i++) table[i] = (int)interpolate(veryDark, dark, i - 52, 52);
		for (int i = 104; i < 156; i++) table[i] = (int)interpolate(dark, medium, i - 104, 52);
		for (int i = 156; i < 207; i++) table[i] = (int)interpolate(medium, light, i - 156, 52);
		// The last slice divides by 49 and stops at x = 48, so table[255] lands 48/49 of the way:
		// light 207 and veryLight 255 give 254.
		for (int i = 207; i < 256; i++) table[i] = (int)interpolate(light, veryLight, i - 207, 49);
		
		return table;
	}
	
	private int interpolate(int y1, int y2, int x, int xMax)
	{
		// xf is the weight of y1 and falls from 1 toward 0 as x nears xMax; the sum is truncated
		// to an int.
		float xf = 1-(float)x/xMax, yf = 1 - xf;
		return	(int)(y1 * xf + y2 * yf);
	}
}
