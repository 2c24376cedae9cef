/*
 * Fixed 160x120 preview panel. It offers a lazily drawn black-on-white grid as the source pixel
 * array and a second image as the destination array. Both arrays are the images' own backing
 * buffers, so writes to the destination appear the next time the panel is painted.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

class GridNetPanel extends GVPanel {
	int width=160;
	int height=120;
	BufferedImage image=null;
	BufferedImage newImage=new BufferedImage(width, height,
			BufferedImage.TYPE_INT_RGB);

	public GridNetPanel() {
		super();
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Lazily draws a white grid image with black lines and returns its pixels.
	 */
	public int[] getSourceImage() {
		if (image==null) {
			image=new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
			Graphics g=image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
			g.setColor(Color.black);
			g.drawRect(0, 0, width-1, height-1);
			// A step of 160/10 = 16 draws vertical lines at 0, 16, and so on up to 144. Horizontal
			// lines use 120/10 = 12.
			int step=width/10;
			for (int i=0;i<width;i+=step) g.drawLine(i, 0, i, height);
			step=height/10;
			for (int i=0;i<height;i+=step) g.drawLine(0, i, width, i);
		}
		return ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int[] getDestinationImage() {
		return ((DataBufferInt)newImage.getRaster().getDataBuffer()).getData();
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (newImage!=null) g.drawImage(newImage, 0,0, null);
	}
}
