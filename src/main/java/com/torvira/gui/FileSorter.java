/*
 * Orders files by modification date, length, name or extension, in a direction set by setOrder.
 * Local UniFiles are unwrapped to their Files first. Any pair that is not two Files after that
 * compares as 0.
 */
package com.torvira.gui;

import com.torvira.io.UniFile;
import com.torvira.util.Utility;

import java.io.File;
import java.util.Comparator;

class FileSorter implements Comparator
{
	public static final int DATE = 0;
	public static final int SIZE = 1;
	public static final int NAME = 2;
	public static final int EXT  = 3;
	
	/**
	 * Holds one of the four constants above. Any other value makes every pair compare as 0.
	 */
	int sortBy = DATE;
	
	/**
	 * Holds -1 or 1, and setOrder(true) gives -1. For DATE and SIZE, -1 puts the older or smaller
	 * file first. NAME and EXT multiply the comparison by its negation, so -1 keeps the
	 * alphabetical order.
	 */
	int ascending = -1;

	//////////////////////////////////////////////////////////////////////////
	public void sortBy(int s)
	//////////////////////////////////////////////////////////////////////////
	{
		sortBy = s;
	}
	
	public int getSortBy()
	{
		return sortBy;
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void setOrder(boolean o)
	//////////////////////////////////////////////////////////////////////////
	{
		// true gives -1 (ascending), and false gives 1.
		ascending = o?-1:1;
	}

	//////////////////////////////////////////////////////////////////////////
	public boolean ascending()
	//////////////////////////////////////////////////////////////////////////
	{
		return ascending==-1;
	}
	
	//////////////////////////////////////////////////////////////////////////
	public int compare(Object f1, Object f2)
	//////////////////////////////////////////////////////////////////////////
	{			
		// The browser sorts UniFiles, the refresh Files: local UniFiles are compared as their Files.
		if (f1 instanceof UniFile && ((UniFile)f1).isLocal()) f1 = ((UniFile)f1).getFile();
		if (f2 instanceof UniFile && ((UniFile)f2).isLocal()) f2 = ((UniFile)f2).getFile();
		// Remote UniFiles and mixed pairs skip every branch and compare as 0.
		if (f1 instanceof File && f2 instanceof File)
		{
				if (sortBy== DATE)
				{
					long l1 = ((File)f1).lastModified();
					long l2 = ((File)f2).lastModified();
					
					// Example with ascending -1: if f1 is newer, this returns 1, so f1 sorts after
					// f2.
					if (l1>l2)
						return -ascending;
					else if (l1<l2)
						return ascending;
					else
						return 0;					
				}
				else if (sortBy== SIZE)
				{
					long l1 = ((File)f1).length();
					long l2 = ((File)f2).length();
					
					if (l1>l2)
						return -ascending;
					else if (l1<l2)
						return ascending;
					else
						return 0;
				}
				else if (sortBy== NAME)
				{
					// Names are upper-cased first. With ascending -1, "a.jpg" against "B.jpg"
					// gives a negative compareTo times 1, so "a.jpg" comes first.
					return ((File)f1).getName().toUpperCase().compareTo(
					((File)f2).getName().toUpperCase()) * -ascending;
				}
				else if (sortBy== EXT)
				{
					// Each File is wrapped back into a UniFile so the shared extension helper can
					// read it.
					return Utility.getExtention(new UniFile((File)f1)).compareTo(
					Utility.getExtention(new UniFile((File)f2))) * -ascending;
				}
			}
		return 0;		
	}
}
