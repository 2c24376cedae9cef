/*
 * Bundles per-file values: a difference score that stays 999 until set, a critical flag, an
 * ordered list of info strings, a ratio and a GVImage. Values are stored as given, with no checks
 * or derived state.
 */
package com.torvira.util;

import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;

import java.util.ArrayList;
import java.util.Iterator;

// Class to hold a set of information about a file
public final class Match
{
	// Differences, 999 until set
	private double differences = 999;
	// If major differences
	private boolean critical = false;
	// Info about the file, String
	private final ArrayList info = new ArrayList(10);
	// File object
	private UniFile file = null;
	/**
	 * Stays 0.0 until setRatio is called.
	 */
	private double ratio;
	/**
	 * Stays null until setImage is called.
	 */
	private GVImage image;
	
	public Match(UniFile file)
	{
		this.file = file;
	}
	
	public final UniFile getFile()
	{
		return this.file;
	}
	
	public final void setFile(UniFile file)
	{
		this.file = file;
	}
	
	public final void setDifferences(double difference)
	{
		differences = difference;
	}
	
	/**
	 * Entries keep insertion order, and duplicates are allowed.
	 */
	public final void addInfo(String info)
	{
		this.info.add(info);
	}

	public final void setCriticalMismatch(boolean critical)
	{
		this.critical = critical;
	}

	public final double getDifferences()
	{
		return differences;
	}
	
	public final boolean hasCriticalMismatches()
	{
		return critical;
	}

	/**
	 * The iterator runs over the live list, so its remove deletes entries, and calling addInfo
	 * while iterating makes the next iterator call throw ConcurrentModificationException.
	 */
	public final Iterator iterator()
	{
		return info.iterator();
	}
	
	public void setRatio(double ratio)
	{
		this.ratio = ratio;
	}
	
	public double getRatio()
	{
		return ratio;
	}

	public void setImage(GVImage match)
	{
		image = match;
	}

	public GVImage getImage()
	{
		return image;
	}
}
