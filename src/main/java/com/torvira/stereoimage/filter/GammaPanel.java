/*
 * Holds the per-channel gamma lookup tables and draws their response curves. update stores the
 * three gammas, rebuilds the 256-entry tables and repaints. paint plots each table into a 256x256
 * off-screen image and draws it scaled to 128x128. The tables stay null until update is called, so
 * update must run before paint or any pixel loop reads them.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVPanel;
import com.torvira.gui.RenderHints;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

class GammaPanel extends GVPanel {
	public double gammaR = 1.0d;
	public double gammaG = 1.0d;
	public double gammaB = 1.0d;
	// store the integer values for the tables to increase performance
	public int[] rTable, gTable, bTable;

	public BufferedImage image = new BufferedImage(256, 256,
			BufferedImage.TYPE_INT_RGB);

	public void paint(Graphics g) {
		Graphics b = image.getGraphics();
		b.setColor(Color.black);
		b.fillRect(0, 0, 256, 256);
		b.dispose();
		DataBufferInt dbi = (DataBufferInt) image.getRaster().getDataBuffer();
		int[] data = dbi.getData();

		// Stops at 254 because plot also reads entry i + 1.
		for (int i = 0; i < 255; i++) {
			plot(data, rTable, i, 255 << 16);
			plot(data, gTable, i, 255 << 8);
			plot(data, bTable, i, 0x7777FF);
		}

		((Graphics2D) g).setRenderingHints(RenderHints.renderHints);

		g.drawImage(image, 0, 0, 128, 128, this);
	}

	/**
	 * Draws a vertical run in column i between the rows for table[i] and table[i + 1], with rows
	 * flipped so that output 255 sits at the top. The colour is ORed in so overlapping curves mix,
	 * and (y << 8) equals y * 256 for the 256-wide image.
	 */
	private void plot(int[] data, int[] table, int i, int c) {
		int a = 255 - table[i];
		int b = 255 - table[i + 1];
		if (a > b) {
			int s = b;
			b = a;
			a = s;
		}
		try {
			int idx = i;
			for (int y = a; y <= b; y++) {
				data[idx + (y << 8)] = data[idx + (y << 8)] | c;
			}
		} catch (Exception e) {
		}
	}

	public void update(double r, double g, double b) {
		gammaR = r;
		gammaG = g;
		gammaB = b;
		rTable = buildTable(gammaR);
		gTable = buildTable(gammaG);
		bTable = buildTable(gammaB);
		repaint();
	}

	/**
	 * Computes round(255 * (i / 255)^(1 / gamma)). For gamma 2, i = 64 gives 255 * 0.501 + 0.5 =
	 * 128.25, stored as 128, so gamma above 1 brightens and gamma below 1 darkens.
	 */
	private int[] buildTable(double gamma) {
		int[] result = new int[256];
		double m = 1.0d / gamma;
		for (int i = 0; i < 256; i++) {
			result[i] = (int) (255.0D * Math.pow((i / 255.0D), m) + 0.5D);
			if (result[i] > 255)
				result[i] = 255;
		}
		return result;
	}

}
