/*
 * Pairs a cached thumbnail with the source file length it was made from.
 */
package com.torvira.gui;

import com.torvira.stereoimage.filter.GVImage;

class ThumbnailContainer {
	long size;
	GVImage image;
	
	public ThumbnailContainer(long size, GVImage image) {
		this.size = size;
		this.image = image;
	}
}
