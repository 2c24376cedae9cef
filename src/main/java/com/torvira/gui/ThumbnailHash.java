/*
 * HashMap from file name to a thumbnail with its source length; looking up an absent name gives a
 * length of 0 and a null image.
 */
package com.torvira.gui;

import com.torvira.stereoimage.filter.GVImage;

import java.util.HashMap;

@SuppressWarnings(value={"unchecked"})
class ThumbnailHash extends HashMap {
	// Wraps the image and length so both are replaced together for a name.
	public void put(String name, long l, GVImage image){
		super.put(name, new ThumbnailContainer(l, image));
	}

	public long getLength(String name){
		ThumbnailContainer c = getContainer(name);
		return c == null? 0 :c.size;
	}

	public GVImage get(String name){
		ThumbnailContainer c =  getContainer(name);
		return c == null? null :c.image;
	}
	
	private ThumbnailContainer getContainer(String name) {
		return (ThumbnailContainer)super.get(name);
	}
}
