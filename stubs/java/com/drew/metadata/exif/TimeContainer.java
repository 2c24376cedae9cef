/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata.exif;

import com.drew.metadata.Directory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** An EXIF date text and its time; both files of a pair are read alike, so zones cancel out. */
public class TimeContainer
{
	private final String dateString;

	public TimeContainer(String dateString)
	{
		this.dateString = dateString;
	}

	/** The date as stored, null when there is none. */
	public String getDateString()
	{
		return dateString;
	}

	/** Milliseconds of the date read as UTC, 0 when there is none. */
	public long getTime()
	{
		if (dateString == null)
			return 0;
		SimpleDateFormat format = new SimpleDateFormat(Directory.DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			return format.parse(dateString.trim()).getTime();
		}
		catch (ParseException e)
		{
			return 0;
		}
	}
}
