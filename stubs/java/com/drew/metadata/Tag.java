/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata;

/** One IFD entry: tag number, TIFF format, count and the decoded value. */
public class Tag
{
	final int tag;
	final int format;
	final int count;
	final Object value;

	public Tag(int tag, int format, int count, Object value)
	{
		this.tag = tag;
		this.format = format;
		this.count = count;
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public String toString()
	{
		return "[0x" + Integer.toHexString(tag) + "] " + Directory.asString(value);
	}
}
