/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.imaging.jpeg;

/** A JPEG file that cannot be read. */
public class JpegProcessingException extends Exception
{
	public JpegProcessingException(String message)
	{
		super(message);
	}

	public JpegProcessingException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
