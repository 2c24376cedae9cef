/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata.exif;

import com.drew.metadata.Directory;

/** The Interoperability IFD under tag 0xA005 of the Exif sub-IFD. */
public class ExifInteropDirectory extends Directory
{
	protected Directory createChild(int pointerTag)
	{
		return new ExifInteropDirectory();
	}
}
