/*
 * Shows a thumbnail of an image file in a panel of fixed size. showPreview reads the file's first
 * image through ImageIO with whole-step subsampling, converts 3-byte BGR pixels into a GVImage and
 * scales the result to fit the panel. A failure, or any other pixel type, leaves the panel without
 * an image. paint draws a white background, the centred image, the file name outlined for
 * contrast, and a rounded border.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVPanel;
import com.torvira.gui.GVRoundedBorder;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.RenderHints;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class GVPreviewPanel extends GVPanel {

	/**
	 * When null, paint draws only the background and border.
	 */
	Image image = null;
	int width = 0;
	int height = 0;
	UniFile file = null;

	/**
	 * 
	 *         This class handles file preview
	 */

	public GVPreviewPanel(int width, int height) {
		super();
		this.width = width;
		this.height = height;
		setOpaque(false);
	}

	/**
	 * The requested width and height are ignored, and every size getter reports the constructor's
	 * values, so layouts cannot resize the panel.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, width, height);
	}

	public Dimension getPreferredSize() {
		Dimension orig = super.getPreferredSize();
		orig.setSize(width, height);
		return orig;
	}

	public Dimension getSize() {
		Dimension orig = super.getSize();
		orig.setSize(width, height);
		return orig;
	}

	public Dimension getMinimumSize() {
		Dimension orig = super.getMinimumSize();
		orig.setSize(width, height);
		return orig;
	}

	public Dimension getMaximumSize() {
		Dimension orig = super.getMaximumSize();
		orig.setSize(width, height);
		return orig;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void showPreview(UniFile f) {
		// Clears the old thumbnail and repaints first, so the previous preview disappears while
		// the new one is read.
		image = null;
		repaint();
		file = f;
		try {
			// If no stream can be created, the null stream makes getImageReaders throw, and the
			// outer catch turns that into no preview.
			ImageInputStream stream = ImageIO.createImageInputStream(f.getFile());
			try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				try {
				reader.setInput(stream);
				int widthTmp = reader.getWidth(0);
				int heightTmp = reader.getHeight(0);
				ImageReadParam param = reader.getDefaultReadParam();
				// Subsample by whole steps so the read image is near the preview size
				int scaledWidth = Math.max(1, Math.min(widthTmp / width, heightTmp / height));
				param.setSourceSubsampling(scaledWidth, scaledWidth, 0, 0);
				BufferedImage imageTmp = reader.read(0, param);

				// Only TYPE_3BYTE_BGR rasters are converted; other types leave image null.
				if (imageTmp.getType() == BufferedImage.TYPE_3BYTE_BGR) {
					GVImage gvImage = new GVImage(imageTmp.getWidth(), imageTmp.getHeight());
					byte[] inData = ((DataBufferByte) imageTmp.getRaster().getDataBuffer()).getData();
					int[] outData = gvImage.getData();
					int k = 0;
					for (int i = 0; i < outData.length; i++) {
						// The bytes arrive as blue, green, red, and are packed as blue into bits
						// 0-7, green into 8-15 and red into 16-23; e.g. 0x10,0x20,0x30 gives
						// 0x302010.
						outData[i] = (inData[k] & 0xFF) | (((inData[k + 1] & 0xFF) << 8) + ((inData[k + 2] & 0xFF) << 16));
						k += 3;
					}
					// The smaller ratio fits the whole image inside the panel while keeping its
					// aspect, e.g. 200x150 into 180x150 gives 0.9 and 180x135.
					image = ImageScaler.resize(gvImage, Math.min((double) this.width / gvImage.getWidth(), (double) this.height / gvImage.getHeight())).getFinalImage();
				}
				} finally {
					// The reader and the stream are released in finally blocks, whether reading
					// succeeds or throws.
					reader.dispose();
				}
			}
			} finally {
				if (stream != null)
					stream.close();
			}
		} catch (Exception error) {
			image = null;
		}
		repaint();
	}

	/**
	 * Does not repaint, so the cleared state shows only at the next paint.
	 */
	public void clearPreview() {
		image = null;
	}

	/*
	 * Paints the preview image with its outlined file name and a rounded border.
	 */
	public void paint(Graphics g) {

		((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
		g.setColor(Color.white);
		g.fillRect(2, 2, width - 2, height - 2);
		if (image != null)
			g.drawImage(image, (width - image.getWidth(null)) / 2, (height - image.getHeight(null)) / 2, this);
		if (image != null && file != null) {
			String name = file.getName();
			g.setColor(Color.black);
			// Eight black copies around (3, height-4) followed by a white one at the centre give
			// outlined text that stays readable on any image.
			g.drawString(name, 2, height - 5);
			g.drawString(name, 3, height - 5);
			g.drawString(name, 4, height - 5);
			g.drawString(name, 2, height - 4);
			g.drawString(name, 4, height - 4);
			g.drawString(name, 2, height - 3);
			g.drawString(name, 3, height - 3);
			g.drawString(name, 4, height - 3);
			g.setColor(Color.white);
			g.drawString(name, 3, height - 4);
		}
		// Children paint over the preview, and the border is drawn last so it stays on top.
		super.paint(g);
		GVRoundedBorder.drawBorder(g, 0, 0, width - 2, height, Color.black);

	}
}
