/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata.mpextension;

import com.drew.metadata.Directory;

/** The MP Index IFD of an MPO file's APP2 MPF segment. Tag 0xB002 holds MPEntry[]. */
public class MPDirectory extends Directory
{
	protected Directory createChild(int pointerTag)
	{
		return new MPDirectory();
	}
}
