/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata;

import com.drew.metadata.exif.ExifDirectory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** The directories read from one file, by directory class. */
public class Metadata
{
	private final Map<Class, Directory> directories = new LinkedHashMap<Class, Directory>();

	/** The directory of that class, created empty when the file has none. */
	public Directory getDirectory(Class type)
	{
		Directory d = directories.get(type);
		if (d == null)
		{
			try
			{
				d = (Directory) type.getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException(type.getName(), e);
			}
			directories.put(type, d);
		}
		return d;
	}

	/** The sub-directory behind a pointer tag, created and linked when absent. */
	public static Directory getDirectory(ExifDirectory parent, int pointerTag)
	{
		return parent.getChild(pointerTag, true);
	}

	public Iterator getDirectoryIterator()
	{
		return directories.values().iterator();
	}
}
