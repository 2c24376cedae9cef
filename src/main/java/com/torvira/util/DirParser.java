/*
 * Collects the files under a directory whose extensions are in a wanted list and whose dates pass
 * a DateChecker, and tracks the newest and oldest modification times among the accepted files. The
 * public getAllFiles entry points reset the shared list and date fields, then recurse. The stop
 * flag is cleared for the run and set again afterwards, and stop() called during a run makes the
 * next directory step throw SMCanceledException. Every run returns and reuses the same list
 * object, so a caller holding an earlier result sees it cleared.
 */
package com.torvira.util;

import com.torvira.exceptions.SMCanceledException;
import com.torvira.io.UniFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class DirParser
{
	long lastModified;
	long firstModified;
	// Start value of firstModified, meaning no file has been found
	long noFirstModified;

	public void stop()
	{
		stop = true;
	}

	public int count()
	{
		return list.size();
	}

	/**
	 * Returns the newest accepted time; while it is still 0 it falls back to the oldest time, and
	 * then to null when no file was accepted.
	 */
	public Date getLastModified()
	{
		if (lastModified == 0)
		{
			if (getFirstModified() != null)
				return getFirstModified();
			else
				return null;
		}
		return new Date(lastModified);
	}
	
	public Date getFirstModified()
	{
		// firstModified moves off its start value only when a file is accepted, so equality means
		// nothing was found.
		if (firstModified == noFirstModified)
			return null;
		return new Date(firstModified);
	}

	public final synchronized ArrayList getAllFiles(
		UniFile file,
		String formats,
		boolean goIntoSubDir,
		DateChecker dc)
		throws SMCanceledException
	{
		ArrayList alExt = new ArrayList();

		// Collect the wanted extensions in upper case
		StringTokenizer st = new StringTokenizer(formats, ",");
		while (st.hasMoreTokens())
			alExt.add(st.nextToken().trim().toUpperCase());
		return getAllFiles(file, alExt, goIntoSubDir, dc);
	}

	public final synchronized ArrayList getAllFiles(
		UniFile file,
		ArrayList alExt,
		boolean goIntoSubDir,
		DateChecker dc)
		throws SMCanceledException
	{
		list.clear();
		lastModified = 0;
		// The same sentinel goes into both fields so getFirstModified can detect "nothing found"
		// by equality.
		firstModified = noFirstModified = new Date().getTime() + 31536000000L; // 1 year in the future
		stop = false;
		getAllFiles(file, list, alExt, goIntoSubDir, dc);
		stop = true; // Lock the parser again
		return list;
	}

	private synchronized void getAllFiles(
		UniFile file,
		ArrayList list,
		ArrayList alExt,
		boolean goIntoSubDir,
		DateChecker dc)
		throws SMCanceledException
	{
		// Checked on entry to every directory, so a stop request takes effect when the next
		// directory is entered.
		if (stop)
			throw new SMCanceledException();

		if (!file.exists() || !file.isDirectory())
			return;

		UniFile[] files = file.listFiles();
		if (files == null)
			return;

		for (int i = 0; i < files.length; i++)
		{
			// Directories are never added themselves; with goIntoSubDir false they are
			// skipped.
			if (files[i].isDirectory())
			{
				if (goIntoSubDir)
					getAllFiles(files[i], list, alExt, goIntoSubDir, dc);
				continue;
			}

			String str = files[i].getAbsolutePath();
			// Takes the text after the last dot; a path with no dot yields the whole path, which
			// then only passes an empty extension list.
			String extention = str.substring(str.lastIndexOf(".") + 1);

			// Only accept wanted extentions, an empty list accepts all
			if (alExt.size() == 0 || alExt.contains(extention.toUpperCase()))
				// Also correct modification date
				if (dc.isOk(files[i]))
				{
					list.add(files[i]);
					long l = files[i].lastModified();
					lastModified = l > lastModified ? l : lastModified;
					firstModified = l < firstModified ? l : firstModified;
				}
		}
	}

	public boolean finished()
	{
		return stop;
	}

	public ArrayList getList()
	{
		return list;
	}

	boolean stop = false;
	final ArrayList list = new ArrayList();

	/**
	 * Restores the same start state as getAllFiles but leaves the list contents untouched.
	 */
	public void reset()
	{
		stop = false;
		lastModified = 0;
		firstModified = noFirstModified = new Date().getTime() + 31536000000L; // 1 year in the future
	}

}
