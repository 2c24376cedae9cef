/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.imaging.jpeg;

import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.mpextension.MPDirectory;
import com.drew.metadata.mpextension.MPEntry;
import com.drew.lang.Rational;
import com.torvira.io.UniFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the APP1 Exif block (IFD0 with its Exif, GPS and Interop sub-IFDs) and the APP2 MPF block
 * of the first image of a JPEG or MPO file. A file that is no JPEG gives empty metadata.
 */
public class JpegMetadataReader
{
	public static Metadata readExifMetadata(UniFile file) throws JpegProcessingException
	{
		return readMetadata(file);
	}

	/**
	 * Only the APP1 Exif and APP2 MPF segments are decoded and every other segment is read past,
	 * whereas metadata-extractor's readMetadata also decodes segments such as JFIF and IPTC.
	 */
	public static Metadata readMetadata(UniFile file) throws JpegProcessingException
	{
		Metadata metadata = new Metadata();
		try (InputStream raw = file.isLocal() ? new FileInputStream(file.getFile()) : file.getURL().openStream())
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
			// A stream that does not start with the SOI marker gives empty metadata in this stub,
			// where metadata-extractor throws JpegProcessingException.
			if (in.readUnsignedShort() != 0xFFD8)
				return metadata;
			long pos = 2;
			while (true)
			{
				int b = in.readUnsignedByte();
				pos++;
				if (b != 0xFF)
					continue;
				int marker = in.readUnsignedByte();
				pos++;
				if (marker == 0xFF || marker == 0x01 || marker == 0x00 || (marker >= 0xD0 && marker <= 0xD7))
					continue;
				if (marker == 0xDA || marker == 0xD9)
					break;
				int length = in.readUnsignedShort() - 2;
				pos += 2;
				byte[] payload = new byte[Math.max(0, length)];
				in.readFully(payload);
				if (marker == 0xE1 && startsWith(payload, "Exif\0\0"))
					readTiff(payload, 6, (ExifDirectory) metadata.getDirectory(ExifDirectory.class), false, 0);
				else if (marker == 0xE2 && startsWith(payload, "MPF\0"))
					readTiff(payload, 4, metadata.getDirectory(MPDirectory.class), true, pos + 4);
				pos += payload.length;
			}
		}
		catch (EOFException e)
		{
			// a file that ends before its scan: keep what was read
		}
		catch (IOException | RuntimeException e)
		{
			throw new JpegProcessingException("Cannot read metadata of " + file.getAbsolutePath(), e);
		}
		return metadata;
	}

	private static boolean startsWith(byte[] b, String s)
	{
		return b.length >= s.length() && new String(b, 0, s.length(), StandardCharsets.ISO_8859_1).equals(s);
	}

	/** Reads the TIFF block at base; mpHeaderPos is its position in the file (MPF only). */
	private static void readTiff(byte[] b, int base, Directory first, boolean mpf, long mpHeaderPos)
	{
		boolean intel = b[base] == 'I';
		int ifd = (int) uint(b, base + 4, 4, intel);
		readIfd(b, base, intel, ifd, first, mpf ? mpHeaderPos : -1, 0);
	}

	private static void readIfd(byte[] b, int base, boolean intel, int ifd, Directory dir, long mpHeaderPos, int depth)
	{
		if (depth > 4 || base + ifd + 2 > b.length)
			return;
		int count = (int) uint(b, base + ifd, 2, intel);
		for (int i = 0; i < count; i++)
		{
			int entry = base + ifd + 2 + 12 * i;
			if (entry + 12 > b.length)
				return;
			int tag = (int) uint(b, entry, 2, intel);
			int format = (int) uint(b, entry + 2, 2, intel);
			int n = (int) uint(b, entry + 4, 4, intel);
			if (format < 1 || format >= Directory.FORMAT_SIZE.length || n < 0)
				continue;
			int size = Directory.FORMAT_SIZE[format] * n;
			int at = size > 4 ? base + (int) uint(b, entry + 8, 4, intel) : entry + 8;
			if (at < 0 || at + size > b.length)
				continue;
			if (mpHeaderPos < 0 && (tag == 0x8769 || tag == 0x8825 || tag == 0xA005))
				readIfd(b, base, intel, (int) uint(b, at, 4, intel), dir.getChild(tag, true), -1, depth + 1);
			else if (mpHeaderPos >= 0 && tag == 0xB002)
				dir.put(tag, format, n, entries(b, at, size / 16, intel, mpHeaderPos));
			else
				dir.put(tag, format, n, value(b, at, format, n, intel));
		}
	}

	/** The MP entries after the first image, with offsets made absolute in the file. */
	private static MPEntry[] entries(byte[] b, int at, int n, boolean intel, long mpHeaderPos)
	{
		MPEntry[] result = new MPEntry[Math.max(0, n - 1)];
		for (int i = 1; i < n; i++)
		{
			int e = at + 16 * i;
			result[i - 1] = new MPEntry(uint(b, e + 4, 4, intel), uint(b, e + 8, 4, intel) + mpHeaderPos);
		}
		return result;
	}

	private static Object value(byte[] b, int at, int format, int n, boolean intel)
	{
		switch (format)
		{
			case 2:
				return new String(b, at, n, StandardCharsets.ISO_8859_1);
			case 3:
			case 8:
			case 4:
			case 9:
			{
				int size = Directory.FORMAT_SIZE[format];
				int[] v = new int[n];
				for (int i = 0; i < n; i++)
					v[i] = (int) uint(b, at + size * i, size, intel);
				return v;
			}
			case 5:
			case 10:
			{
				Rational[] v = new Rational[n];
				for (int i = 0; i < n; i++)
					v[i] = format == 5
						? new Rational(uint(b, at + 8 * i, 4, intel), uint(b, at + 8 * i + 4, 4, intel))
						: new Rational((int) uint(b, at + 8 * i, 4, intel), (int) uint(b, at + 8 * i + 4, 4, intel));
				return v;
			}
			default:
			{
				byte[] v = new byte[Directory.FORMAT_SIZE[format] * n];
				System.arraycopy(b, at, v, 0, v.length);
				return v;
			}
		}
	}

	private static long uint(byte[] b, int at, int bytes, boolean intel)
	{
		long v = 0;
		for (int i = 0; i < bytes; i++)
		{
			int shift = intel ? 8 * i : 8 * (bytes - 1 - i);
			v |= (long) (b[at + i] & 0xff) << shift;
		}
		return v;
	}
}
