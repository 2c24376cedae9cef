/*
 * Brightens or darkens pixels by their luma through a tone curve set with six sliders. Each slider
 * change reaches controllerChanged, which passes all six values to ShadowsAndMidTonesPanel. Its
 * update rebuilds the shared lookup table and repaints the curve preview. applyFilterTo refreshes
 * that table again, then runs doFilter over the image regions chosen by stereo layout and side
 * selection, so doFilter reads a table that matches the current slider positions. storeProperties
 * and loadProperties save and restore the six values under fixed keys.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.UIManager;

public class ShadowCorrectionFilter extends BaseFilter {
	/**
	 * Control values for the curve at luma 0, 52, 104, 156, 207 and 255, in that order.
	 */
	GVSlider black, veryDark, dark, medium, light, veryLight;
	
	/**
	 * Created in the field initializer, so it exists before any slider is built; doFilter reads
	 * its table directly.
	 */
	ShadowsAndMidTonesPanel shadowsPanel = new ShadowsAndMidTonesPanel();

	/**
	 * Constructor.
	 */
	public ShadowCorrectionFilter()
	{
		GVPanel	outer	= new GVPanel();
		GVPanel	panel	= new GVPanel();
		
		outer.setOpaque(false);
		panel.setOpaque(false);
		shadowsPanel.setBackground(Color.black);
		shadowsPanel.setOpaque(true);
		shadowsPanel.setSize(128, 128);
		shadowsPanel.setPreferredSize(new Dimension(128, 128));
		
		// Each default equals its knot position in the panel's table, so a fresh filter starts
		// with table[i] close to i; for example, interpolating 0 to 52 gives table[26] = 26.
		black	= createSlider(0, 255,   0);
		veryDark= createSlider(0, 255,  52);
		dark	= createSlider(0, 255, 104);
		medium	= createSlider(0, 255, 156);
		light	= createSlider(0, 255, 207);
		veryLight=createSlider(0, 255, 255);
		
		// One constraints object is reused for every row; addSlider rewrites gridwidth and weightx
		// for each cell.
		GridBagConstraints	gbc	= new GridBagConstraints();
		gbc.insets				= new Insets(2,2,2,2);
		gbc.fill				= GridBagConstraints.HORIZONTAL;
		gbc.anchor				= GridBagConstraints.WEST;
		addSlider(panel, Lang.get("Darkshadows"),		black	, gbc);
		addSlider(panel, Lang.get("Shadows"), 			veryDark, gbc);
		addSlider(panel, Lang.get("Darkermidtones"), 	dark	, gbc);
		addSlider(panel, Lang.get("Midtones"), 			medium	, gbc);
		addSlider(panel, Lang.get("Lightareas"), 		light	, gbc);
		addSlider(panel, Lang.get("Highlight"), 		veryLight, gbc);

		GridBagConstraints	ogbc = new GridBagConstraints();
		ogbc.insets				= new Insets(2,2,2,2);
		ogbc.gridwidth			= 1;
		ogbc.fill				= GridBagConstraints.BOTH;
		ogbc.weightx			= 1.0;
		ogbc.weighty			= 0.0;
		// The slider column takes all extra width, while the preview keeps its 128 by 128 size and
		// ends the row.
		outer.add(panel, ogbc);
		ogbc.weightx			= 0.0;
		ogbc.weighty			= 0.0;
		ogbc.gridwidth			= GridBagConstraints.REMAINDER;
		ogbc.fill				= GridBagConstraints.NONE;
		ogbc.anchor				= GridBagConstraints.WEST;
		outer.add(shadowsPanel, ogbc);
		
		addJComponent(outer);

		generatePanel();
		// Builds the first table here so the preview and doFilter have data before any slider
		// moves.
		shadowsPanel.update(
				black.getDoubleValue(), 
				veryDark.getDoubleValue(), 
				dark.getDoubleValue(), 
				medium.getDoubleValue(), 
				light.getDoubleValue(), 
				veryLight.getDoubleValue()
			);
	}

	/**
	 * Add one slider with description.
	 */
	private void addSlider(GVPanel panel, String desc, GVSlider slider, GridBagConstraints gbc)
	{
		// The label takes one cell with no extra width, and REMAINDER on the slider closes the
		// row, so each label and slider pair gets its own line.
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		panel.add(new GVLabel(desc), gbc);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(slider, gbc);		
	}


	protected GVSlider createSlider(int min, int max, int initial)
	{
		// The listener is attached before setValue, so the initial value can reach
		// controllerChanged while the field being assigned is still null.
		GVSlider slider = new GVSlider(0, min, max, 0);
		slider.setLowImage(Images.get("SOLID_ICON"));
		slider.setHighImage(Images.get("SOLID_WHITE_ICON"));
		slider.addChangeListener(this);
		slider.setPaintTicks(false);
		slider.setPaintLabels(false);
		slider.setOpaque(false);
		slider.setBackground((Color)UIManager.get("StereoMerger.panel.background"));
		slider.setValue(initial);
		slider.setDefaultValue(initial);
		return slider;
	}

	public String shortName()
	{
		return  	Lang.get("Shadowmidtone");
	}

	public String longName()
	{
		return	 Lang.get("Shadowmidtone");
	}

	/**
	 * This is where we apply the actual filtration.
	 * 
	 * @param stereoImage
	 */
	public final void applyFilterTo(StereoImage stereoImage)
	{
		Logger logger =new Logger("ShadowsAndMidtones");

		// Rebuilds the table from the sliders right before filtering, so the current values are
		// used even if no change event arrived.
		shadowsPanel.update(
			black.getDoubleValue(), 
			veryDark.getDoubleValue(), 
			dark.getDoubleValue(), 
			medium.getDoubleValue(), 
			light.getDoubleValue(), 
			veryLight.getDoubleValue()
		);
		int width = stereoImage.getCurrentWidth();
		int height = stereoImage.getCurrentHeight();
		int[] data = stereoImage.getCurrentData();
		// Side-by-side splits the columns at width >> 1. For an odd width such as 1001, both
		// halves are 500 wide and the last column is not processed.
		if (stereoImage.getStereoType().isSideBySide())
		{
			if (isLeftSide() || isBothSides())
			{
				doFilter(data, 0, width >> 1, height, width);
			}
			if (isRightSide() || isBothSides())
			{
				doFilter(data, width >> 1, width >> 1, height, width);
			}
		}
		else if (stereoImage.getStereoType().isAboveBelow())
		{
			// In above-below, the left side is the top half and the right side is the half
			// starting at width * height / 2.
			if (isLeftSide() || isBothSides())
			{
				doFilter(data, 0, width, height >> 1, width);
			}
			if (isRightSide() || isBothSides())
			{
				doFilter(data, width * height / 2, width, height >> 1, width);
			}
		}
		else if (stereoImage.getStereoType().isDualView())
		{
			// Dual view holds three columns: the left side covers the first and third thirds, and
			// the right side covers the middle one.
			if (isLeftSide() || isBothSides())
			{
				doFilter(data, 0, width / 3, height, width);
				doFilter(data, width * 2 / 3, width / 3, height, width);
			}
			if (isRightSide() || isBothSides())
			{
				doFilter(data, width / 3, width / 3, height, width);
			}
		}
		else if (stereoImage.getStereoType().isMono() && isActive())
		{
			// A mono image is filtered whole, and only when isActive() holds.
			doFilter(data, 0, width, height, width);
		}
		logger.endLog();
	}

	public void doFilter(int[] data, int offset, int width, int height, int stride)
	{
		// ram maps a luma value to a gain of table[i] / (i + 1) in 16.16 fixed point; the + 1
		// keeps luma 0 from dividing by zero.
		int[] ram = new int[256];
		for (int i = 0; i < ram.length; i++)
		{
			ram[i] = (shadowsPanel.table[i] << 16) / (i + 1);
		}
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// Pixels are addressed as offset + x + y * stride, so a region is a width by
				// height window inside the full-width image.
				int rgb = data[offset + x + y * stride];
				int r = (rgb >> 16) & 0xff;
				int g = (rgb >> 8) & 0xff;
				int b = rgb & 0xff;
				// The weights 299, 587 and 114 add up to 1000, so the index stays within 0..255
				// and inside ram.
				int index = (r * 299 + g * 587 + b * 114) / 1000;
				// Example: luma 100 with table[100] = 150 gives ram[100] = (150 << 16) / 101 =
				// 97330, and a red of 100 becomes (100 * 97330) >> 16 = 148.
				int multi = ram[index];
				r = (r * multi) >> 16;
				// Clamping catches gains above 1 that push a channel past 255.
				if (r > 255) r = 255;
				else if (r < 0) r = 0;
				g = (g * multi) >> 16;
				if (g > 255) g = 255;
				else if (g < 0) g = 0;				
				b = (b * multi) >> 16;
				if (b > 255) b = 255;
				else if (b < 0) b = 0;
				// The result is written back with the top byte zero, replacing any alpha that was
				// there.
				data[offset + x + y * stride] = (r << 16) + (g << 8) + b;
			}
		}
	}
	
	public StereoTypeEnum getResultStereoType()
	{
		return null;
	}

	boolean dualSided()
	{
		return true;
	}

	public boolean canHandle(StereoTypeEnum type)
	{
		// Accepts the same four layouts that applyFilterTo handles.
		return type.isSideBySide() || type.isAboveBelow() || type.isDualView() || type.isMono();
	}

	public void controllerChanged(Object source)
	{
		// The null checks skip updates until every slider and the panel exist; only slider events
		// trigger a rebuild.
		if (
			source instanceof GVSlider &&
			shadowsPanel != null &&
			black != null &&
			veryDark != null &&
			dark != null &&
			medium != null &&
			light != null &&
			veryLight != null
		)
		{			
			shadowsPanel.update(
					black.getDoubleValue(), 
					veryDark.getDoubleValue(), 
					dark.getDoubleValue(), 
					medium.getDoubleValue(), 
					light.getDoubleValue(), 
					veryLight.getDoubleValue()
				);
		}
	}
	

	void storeProperties()
	{
		// These keys must match the ones read in loadProperties.
		setProperty("black"			, black.getDoubleValue());
		setProperty("veryDark"		, veryDark.getDoubleValue());
		setProperty("dark"			, dark.getDoubleValue());
		setProperty("medium"		, medium.getDoubleValue());
		setProperty("light"			, light.getDoubleValue());
		setProperty("veryLight"		, veryLight.getDoubleValue());
	}
	
	void loadProperties()
	{
		black.setValue(getPropertyDouble("black"));
		veryDark.setValue(getPropertyDouble("veryDark"));
		dark.setValue(getPropertyDouble("dark"));
		medium.setValue(getPropertyDouble("medium"));
		light.setValue(getPropertyDouble("light"));
		veryLight.setValue(getPropertyDouble("veryLight"));
	}

	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.COLOR;
	}

	public PositionEnum getPosition() {
		return PositionEnum.MIDDLE;
	}

}
