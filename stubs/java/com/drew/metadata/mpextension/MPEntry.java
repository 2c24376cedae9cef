/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata.mpextension;

/** One image of an MPO file; the offset is that image's SOI position in the file. */
public class MPEntry
{
	private final long size;
	private final long offset;

	public MPEntry(long size, long offset)
	{
		this.size = size;
		this.offset = offset;
	}

	public long getOffset()
	{
		return offset;
	}

	public String toString()
	{
		return "MPEntry[offset=" + offset + ", size=" + size + "]";
	}
}
