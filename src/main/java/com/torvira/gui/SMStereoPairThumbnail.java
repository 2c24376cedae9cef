package com.torvira.gui;

import com.torvira.stereoimage.filter.GVImage;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Represents a main screen image entry in the chooser list
 */
public class SMStereoPairThumbnail extends ImageIcon {

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// Public interface
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	public void registerImageFile(final GVImage imageFile, final int width,
			final int height, int rotation, double quality) {

		this.scaleHeight = height;
		this.scaleWidth = width;
		this.rotation = rotation;
		setImage(ImageScaler.stretch(imageFile, quality, 1.0).getImage());
		// This centres the scaled image inside the scaleWidth by scaleHeight box. For a box 100
		// wide and an image 80 wide, px = 10; an image larger than the box gives a negative
		// offset.
		px = (scaleWidth - getImage().getWidth(null)) >> 1;
		py = (scaleHeight - getImage().getHeight(null)) >> 1;

	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// java.awt.swing.ImageIcon implementation
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	/** Icon width */
	public int getIconWidth() {
		// The box size is reported, not the image size, so every thumbnail takes the same space.
		return scaleWidth;
	}

	/** Icon height */
	public int getIconHeight() {
		return scaleHeight;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {

		// The image is drawn at the centring offset within the box.
		super.paintIcon(c, g, x + px, y + py);

	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// Additional operations
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Swaps thumbnail data with another SMThumbnail.
	 */
	public void swap(final SMStereoPairThumbnail tnail) {
		// Only file, rotation and image change places; each icon keeps its own box size and its
		// px/py offsets are recomputed for the image it now holds.
		File oldFile = tnail.file;
		int oldRotation = tnail.rotation;
		Image oldImage = tnail.getImage();
		tnail.file = this.file;
		tnail.rotation = this.rotation;
		tnail.setImage(this.getImage());
		tnail.px = (tnail.scaleWidth - tnail.getImage().getWidth(null)) >> 1;
		tnail.py = (tnail.scaleHeight - tnail.getImage().getHeight(null)) >> 1;
		this.file = oldFile;
		this.rotation = oldRotation;
		this.setImage(oldImage);
		this.px = (this.scaleWidth - this.getImage().getWidth(null)) >> 1;
		this.py = (this.scaleHeight - this.getImage().getHeight(null)) >> 1;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// Class variables
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	/** The width of the image image. */
	int scaleWidth = 0;

	/** The height of the image */
	int scaleHeight = 0;

	/** The file official filename of this thumbnail */
	File file = null;

	/** The rotation of the image */
	private int rotation = 0;

	/** The postion of the image icon */
	int px = 0;

	int py = 0;

}
