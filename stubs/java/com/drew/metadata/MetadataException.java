/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata;

/** A tag value that is absent or of another kind than asked for. */
public class MetadataException extends Exception
{
	public MetadataException(String message)
	{
		super(message);
	}

	public MetadataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
