/*
 * Orange arrow button that shows the "UP" image when pointing north and prefers a fixed 16-pixel
 * width. The one- and five-argument constructors apply a 2-pixel border with 5-pixel margins
 * through initButton. The height constructor sets a 1-pixel border, 1-pixel margins and its own
 * preferred height.
 */
package com.torvira.stereomerger.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicArrowButton;

public class SMArrowButton extends BasicArrowButton 
{
	int height = 16;
	
	public SMArrowButton(int direction) 
	{
		super(direction);
		if(direction == BasicArrowButton.NORTH)
		{
			setIcon(Images.get("UP"));
		}
		
		initButton();
	}
	
	public SMArrowButton(int direction, int height) 
	{
		super(direction);
		if(direction == BasicArrowButton.NORTH)
		{
			setIcon(Images.get("UP"));
		}
		setBorder(new LineBorder(Color.orange.darker(), 1));
		setMargin(new Insets(1, 1, 1, 1));
		setBackground(Color.orange);

		this.height = height;
	}
	
	/**
	 * Height stays 16 unless the two-argument constructor supplied another value.
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(16, height);
	}

	public SMArrowButton(int direction, Color background, Color shadow, Color darkShadow, Color highlight) 
	{
		super(direction, background, shadow, darkShadow, highlight);
		initButton();
	}
	
	private void initButton()
	{
		setBorder(new LineBorder(Color.orange.darker(), 2));
		setMargin(new Insets(5, 5, 5, 5));
		setBackground(Color.orange);
	}
}
