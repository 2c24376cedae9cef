/*
 * Accepts a file only when its last-modified time lies strictly between the optional minimum and
 * maximum; a null bound is skipped, so an instance with no bounds, as standard starts, accepts
 * every file.
 */
package com.torvira.util;

import com.torvira.io.UniFile;

import java.util.Date;

public class DateChecker
{
	Date minimum = null;
	Date maximum = null;
	
	public boolean isOk(UniFile file)
	{
		long fileTime = file.lastModified();
		boolean max = true;
		boolean min = true;

		if (maximum != null)
			max = fileTime < maximum.getTime();

		if (minimum != null)
			min = fileTime > minimum.getTime();

		return max && min;
	}

	public void setMinimum(Date minimum)
	{
		this.minimum = minimum;
	}

	public void setMaximum(Date maximum)
	{
		this.maximum = maximum;
	}
	
	public static final DateChecker standard = new DateChecker();
}
