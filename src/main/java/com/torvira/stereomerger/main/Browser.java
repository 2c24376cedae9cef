package com.torvira.stereomerger.main;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A fixed-size component that holds the address of the page it shows.
 */
public class Browser extends JComponent
{
	private String url;

	protected Browser(String url, int width, int height)
	{
		this.url = url;
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
	}

	public String getURLAsString()
	{
		return url == null ? "" : url;
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public void back()
	{
	}

	public void refresh()
	{
		repaint();
	}
}
