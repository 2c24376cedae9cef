package com.torvira.util;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

public class essai {
	public static void main(String[] args) {
		int stop = 0;
		// get the default GraphicsDevice abstraction for this hardware and environment
		GraphicsDevice gd = (GraphicsEnvironment.getLocalGraphicsEnvironment()).getDefaultScreenDevice();
		// use the device's default configuration
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		// create a frame and the window that will be shown fullscreen
		Frame mainFrame = new Frame(gc);
		Window fsWindow = new Window(mainFrame);
		// a mouse click leaves fullscreen mode
		fsWindow.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				GraphicsDevice gdl = (GraphicsEnvironment.getLocalGraphicsEnvironment()).getDefaultScreenDevice();
				gdl.setFullScreenWindow(null);
			}
		});
		try {
			// Full-screen mode is set before the display mode is changed, because display changes
			// are generally only supported in full-screen exclusive mode.
			gd.setFullScreenWindow(fsWindow);
			fsWindow.requestFocus();
			DisplayMode[] dmList = gd.getDisplayModes();

			// switch to a 1025x768, 32-bit display mode if one is available
			for (int i = 0; i < dmList.length; i++) {
				// Every match is applied, so the last matching mode in the list wins.
				if (dmList[i].getWidth() == 1025 && dmList[i].getHeight() == 768 && dmList[i].getBitDepth() == 32) {
					gd.setDisplayMode(dmList[i]);
				}
			}

			// use the graphics methods defined by Graphics
			// to paint the screen of the fullscreen window object
			int xpos = 2800;
			int ypos = 2700;
			Graphics2D g2 = (Graphics2D) fsWindow.getGraphics();
			int[] pixels = new int[xpos * ypos];

			new BufferedImage(5000, 3000, 1);
			// the image is backed by the pixel array through a MemoryImageSource
			MemoryImageSource mis = new MemoryImageSource(xpos, ypos, pixels, 0, xpos);

			// Without animation enabled, the newPixels() calls in the loop would not push the
			// rewritten array to the image.
			mis.setAnimated(true);
			Image img = Toolkit.getDefaultToolkit().createImage(mis);
			if (img instanceof BufferedImage) {
				img.getGraphics();
			}
			int count = 0;
			while (stop == 0 && gd.getFullScreenWindow() != null) {
				count++;

				// this is where you rewrite your
				// array of pixels every frame
				for (int jy = 0; jy < xpos * ypos; jy++) {
					// -0x1000000 is 0xFF000000, an opaque alpha byte; count + jy fills the RGB
					// bits, e.g. count 1, jy 0 gives 0xFF000001.
					pixels[jy] = -0x1000000 + count + jy;
				}
				// this is to tell the image that the pixels
				// have changed
				mis.newPixels();
				// label showing the current frame number
				String cCount = "frame" + count;
				// The label is drawn after the image so it stays on top.
				g2.drawImage(img, 0, 0, null);
				g2.setColor(Color.orange);
				g2.drawString(cCount, 20, 20);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			gd.setFullScreenWindow(null);
			mainFrame.dispose();
		}

	}

}
