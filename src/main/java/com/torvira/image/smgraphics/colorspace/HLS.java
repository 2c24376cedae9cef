/*
 * Holds one color as hue in whole degrees and saturation and lightness in 0 to 1. Callers convert
 * from RGB, shift hue and saturation, and read back a packed 0xRRGGBB int. The int[] constructor
 * takes components in 0 to 255.
 */
package com.torvira.image.smgraphics.colorspace;

public class HLS 
{
	int hue = 0;
	float saturation = 0;
	float lightness = 0;

	public HLS(int[] rgb)
	{
		rgb2HLS(rgb[0]/255f, rgb[1]/255f, rgb[2]/255f);
	}
	
	public HLS()
	{
		
	}
	
	public final void rgb2HLS(float r, float g, float b)
	{
		float max = (r>g&&r>b) ? r : (g>b) ? g : b;
		float min = (r<g&&r<b) ? r : (g<b) ? g : b;
		float sum = max+min;
		lightness = (1.0f)*sum/2.0f;

		if (max==min)
		{
			saturation=0.0f;
		}else
		{
			float d=max-min;
			saturation=lightness<=0.5f ? d/(sum) : d/(2.0f-sum);
			// Magenta (1,0,1) picks b as max, but r equals it, so hue = (0-1)/1*60 = -60, wrapped
			// to 300.
			if (r==max) hue=(int)( ((g-b)/d)*60f );
			else if (g==max) hue=(int)( ((2.0f+(b-r)/d)*60f) );
			else if (b==max) hue=(int)( ((4.0f+(r-g)/d)*60f) );
			if (hue<0) hue += 360;
		}
	}

	/**
	 * Get an integer representation of the color
	 */
	public final int getRGBi()
	{
		// Gray: lightness 0.5 gives 127, copied into all three bytes as 0x7F7F7F.
		if (saturation==0)
			return (((int)(lightness*255)&0xFF))*0x10101; 
		else
		{
			int m2=lightness<=0.5 ? (int)((lightness)*(1+saturation)*255.0f) : (int)((lightness+saturation-lightness*saturation)*255f);
			int m1=((int)(510*lightness))-m2;

			// Red at hue 0, lightness 0.5 and saturation 1 gives m2 255 and m1 0; the channels
			// sample 120, 0 and 240 degrees, producing 0xFF0000.
			return (value(m1,m2,hue+120)<<16) + (value(m1,m2,hue)<<8) + value(m1,m2,hue-120);
		}
	}
	
	private final static int value(int n1,int n2, int hue)
	{
		int	v = hue<0 ? hue+360 : (hue>360 ? hue-360 : hue );

		if (v<60) n1+=(n2-n1)*v/60;
		else if (v<180) n1=n2;
		else if (v<240) n1+=(n2-n1)*(240-v)/60;
		return (n1<0 ? 0 : (n1>255 ? 255 : n1));
	}

	/**
	 * Set the color from a packed 0xRRGGBB value.
	 * @param rgb
	 */
	public final void rgb2HLS(int rgb)
	{
		rgb2HLS(((rgb>>16)&0xFF)/255f, ((rgb>> 8)&0xFF)/255f, ((rgb    )&0xFF)/255f);
	}
	
	public final void changeHueAndSaturation(float h, float s)
	{
		hue = (int)(hue+h);
		// Wraps by one turn only: 350 plus 20 becomes 10.
		hue = hue<0 ? hue+360 : (hue>360 ? hue-360 : hue);
		saturation += s;
		saturation= saturation<0 ? 0 : ((saturation>1) ? 1 : saturation);
	}
}
