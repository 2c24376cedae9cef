package com.torvira.image;

import com.torvira.image.smgraphics.ThumbnailLoader;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;

import java.io.File;

/**
 * This class keeps track of image data loaded through a ThumbnailLoader.
 */
public final class SMDataBuffer {
    int[] dataBuffer = null;

    File file = null;

    int newWidth = 0;

    int newHeight = 0;

    ThumbnailLoader loader = null;

    /**
     * Standard constructor.
     */
    public SMDataBuffer(final UniFile file, int w, int h,int type) {
        this.newWidth = w;
        this.newHeight = h;
	loader = new ThumbnailLoader(file, w, h, type);
	dataBuffer = getImage().getData();
    }

    /**
     * Get original image width.
     */
    public final int getOrgWidth() {
	return loader.getWidth();
    }

    /**
     * Get original image height.
     */
    public final int getOrgHeight() {
	return loader.getHeight();
    }

    /**
     * Equality.
     */
    public boolean equals(File f) {
	return file == null ? f == null : file.equals(f);
    }

    /**
     * Gets the element at given index.
     */
    public int getElem(int index) {
	return dataBuffer[index];
    }

    /**
     * Returns underlying data array.
     */
    public int[] getData() {
	return dataBuffer;
    }

    public GVImage getImage() {
	return loader.getImage();
    }
}
