/*
 * Turns the chosen parts of a stereo image gray or sepia in place. The filter reads the mode from
 * a radio group and the sepia strength from a slider. applyFilterTo splits the pixel array into
 * per-eye rectangles that depend on the stereo layout. doFilter then sends each rectangle to one
 * of four static pixel loops. The slider is only enabled for the two sepia modes, and both
 * settings are saved and restored as properties.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVSlider;
import com.torvira.gui.SMButtonGroup;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class GrayScaleFilter extends BaseFilter {
	/**
	 * The labels are in the order YIQ, DIV3, SEPIAYIQ, SEPIA, so the visible order does not follow
	 * the constants' numeric values.
	 */
	SMButtonGroup type= getRadioButtons(Lang.get("Type"),new String[] {
			Lang.get("Gray(YIQ)") +"  ",Lang.get("Gray(R+G+B)/3") +"  ",Lang.get("Sepia(YIQ)") +"  ",Lang.get("Sepia(R+G+B)/3")
	},new Integer[] {YIQ,DIV3,SEPIAYIQ,SEPIA},0);
	/**
	 * The slider runs from 0 to 100, and its value is the depth used by the sepia loops.
	 */
	GVSlider depth=getSliderWithIcons(Lang.get("Sepiastrength"), 0, 100, 0, 0, Images.get("SEPIA_WEAK"), Images.get("SEPIA_STRONG"), null);
	static final Integer YIQ=new Integer(0);
	static final Integer DIV3=new Integer(1);
	static final Integer SEPIA =new Integer(2);
	static final Integer SEPIAYIQ =new Integer(3);

	/**
	 * The slider's enabled state must match the initial selection before the panel is built;
	 * controllerChanged keeps it in sync afterwards.
	 */
	public GrayScaleFilter() {
		super();
		depth.setEnabled(type.getSelectedItem().equals(SEPIA)||
				type.getSelectedItem().equals(SEPIAYIQ));
		generatePanel();
	}
	public String shortName() {
		return Lang.get("Grayscalesepia");
	}
	public String longName() {
		return Lang.get("Grayscalesepia");
	}
	public void applyFilterTo(StereoImage stereoImage) {
		Logger logger = new Logger("GrayScaleFilter");
		int w=stereoImage.getCurrentWidth();
		int h=stereoImage.getCurrentHeight();
		int[] data=stereoImage.getCurrentData();
		// Each rectangle is given as a start offset, a row count and a column count, with the full
		// width w as the row stride. With an odd width, for example w=7, each half is 3 columns,
		// so column 6 is left as it was.
		if (stereoImage.getStereoType().isSideBySide()) {
			if (isLeftSide()||isBothSides()) 
				doFilter((Integer)type.getSelectedItem(),data, 0, h, w>>1, depth.getValue(), w);
			if (isRightSide()||isBothSides()) 
				doFilter((Integer)type.getSelectedItem(),data, w>>1, h, w>>1, depth.getValue(), w);
		}
		else if (stereoImage.getStereoType().isAboveBelow()) {
			if (isLeftSide()||isBothSides()) 
				doFilter((Integer)type.getSelectedItem(),data, 0, h>>1, w, depth.getValue(), w);
			if (isRightSide()||isBothSides()) 
				doFilter((Integer)type.getSelectedItem(),data, w*(h>>1), h>>1, w, depth.getValue(), w);
		}
		else if (stereoImage.getStereoType().isDualView()) {
			// In dual view the outer thirds belong to the left side and the middle third to the
			// right side.
			if (isLeftSide()||isBothSides()) {
				doFilter((Integer)type.getSelectedItem(),data, 0, h, w/3, depth.getValue(), w);
				doFilter((Integer)type.getSelectedItem(),data, 2*w/3, h, w/3, depth.getValue(), w);
			}
			if (isRightSide()||isBothSides()) 
				doFilter((Integer)type.getSelectedItem(),data, w/3, h, w/3, depth.getValue(), w);
		}
		else if (stereoImage.getStereoType().isMono()) {
			if (isActive())
				doFilter((Integer)type.getSelectedItem(),data, 0, h, w, depth.getValue(), w);
		}
		logger.endLog();
	}
	public StereoTypeEnum getResultStereoType() {
		return null;
	}
	private final static void doFilter(Integer type, int[] data,
			final int offs, final int h, final int w, final int depth, final int sW) {
		// The values are compared by equals, so any Integer equal to a constant matches. A value
		// that matches none leaves the pixels unchanged.
		if (type.equals(YIQ)) grayscaleYIQ(data,offs,h,w, sW);
		else if (type.equals(DIV3)) grayscale(data,offs,h,w, sW);
		else if (type.equals(SEPIAYIQ)) sepiaYIQ(data,offs,h,w, depth, sW);
		else if (type.equals(SEPIA)) sepia(data,offs,h,w, depth, sW);
	}
	private final static void sepia(int[] data,final int offs,final int h, 
			final int w,final int depth, final int sW)
	{
		 int t,r,g,b,tr,tg,tb;
         // Red gains twice the depth and green gains the depth itself, while blue stays gray. For
         // example, gray 100 at depth 50 gives r=200, g=150 and b=100.
         final int dd = depth << 1;
         for ( int i = 0; i < h; i++ ) {
            for ( int j = 0; j < w; j++ ) {
            	t = data[offs+j+sW*i];
                r = (t>>16)&0xFF;
                g = ( t>>8 )&0xFF;
                b = t&0xFF;
                // convert pixel value to grayscale
                tr = tg = tb = ( r + g + b ) / 3;

                r = tr+dd;
				g = tg+depth;
				b = tb;

                // Only red and green can exceed 255, since b is an average of three bytes.
                if(r > 255)
                    r = 255;
                if(g > 255)
                    g = 255;
                if(b > 255)
                    b = 255;
                // output new pixel value
                data[offs+j+sW*i] = (((r << 16)&0xFF0000) + ((g << 8)&0xFF00) + (b & 0xFF));
            }
         }
	}
	private final static void sepiaYIQ(int[] data,final int offs,final int h, 
			final int w,final int depth, final int sW)
	{
		 int t,r,g,b,tr,tg,tb;
         final int dd = depth << 1;
         for ( int i = 0; i < h; i++ ) {
            for ( int j = 0; j < w; j++ ) {
            	t = data[offs+j+sW*i];
                r = (t>>16)&0xFF;
                g = ( t>>8 )&0xFF;
                b = t&0xFF;
                // convert pixel value to grayscale
                tr = tg = tb = (299*r + 587*g + 114*b) / 1000 &0xFF;

                // This is the same tint as in sepia but on a weighted luma. For example, pure red
                // (255,0,0) gives 299*255/1000 = 76, and at depth 100 that becomes r=255 after
                // clamping, g=176 and b=76.
                r = tr+dd;
				g = tg+depth;
				b = tb;

                if(r > 255)
                    r = 255;
                if(g > 255)
                    g = 255;
                if(b > 255)
                    b = 255;
                // output new pixel value
                data[offs+j+sW*i] = (((r << 16)&0xFF0000) + ((g << 8)&0xFF00) + (b & 0xFF));
            }
         }
	}
	private final static void grayscaleYIQ(int[] data,final int offs,final int h, 
			final int w,final int sW)
	{
		int t,r,g,b,tt;
         for ( int i = 0; i < h; i++ ) {
            for ( int j = 0; j < w; j++ ) {
            	t = data[offs+j+sW*i];
                r = (t>>16)&0xFF;
                g = ( t>>8 )&0xFF;
                b = t&0xFF;
                // The weights are in thousandths and the division is integer, so the result stays
                // within 0 to 255. The top byte of the pixel is written as zero.
                tt = (299*r + 587*g + 114*b) / 1000 &0xFF;
                // output new pixel value
                data[offs+j+sW*i] = (tt << 16) + (tt << 8) + tt;            
            }
         }
	}
	private final static void grayscale(int[] data,final int offs,final int h, 
			final int w,final int sW)
	{
		int t,tt;
         for ( int i = 0; i < h; i++ ) {
            for ( int j = 0; j < w; j++ ) {
            	t = data[offs+j+sW*i];
                // This takes a plain mean, so (255,0,0) gives 85 here against 76 for the YIQ
                // weighting.
                tt = (((t>>16)&0xFF) + ((t>>8)&0xFF) + (t&0xFF)) / 3 & 0xFF;
                // output new pixel value
                data[offs+j+sW*i] = (tt << 16) + (tt << 8) + tt;            
            }
         }
	}
	boolean dualSided() {
		return true;
	}
	public boolean canHandle(StereoTypeEnum stereoType) {
		return stereoType.isSideBySide()||stereoType.isAboveBelow()||stereoType.isDualView()
		||stereoType.isMono();
	}
	public void controllerChanged(Object source) {
		depth.setEnabled(type.getSelectedItem().equals(SEPIA)||
				type.getSelectedItem().equals(SEPIAYIQ));
	}
	void storeProperties() {
		// The value is stored as an int. loadProperties reads it back as an Integer so that it can
		// match the radio items by equals.
		setProperty("type", ((Integer)type.getSelectedItem()).intValue());
		setProperty("depth", depth.getValue());
	}
	void loadProperties() {
		type.setSelectedItem(getPropertyInteger("type"));
		depth.setValue(getPropertyInt("depth"));
	}
	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.COLOR;
	}
	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}
}
