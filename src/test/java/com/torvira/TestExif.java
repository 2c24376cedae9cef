/*
 * Collects Exif entries in two tag-sorted maps, then lays them out as a TIFF block: the header,
 * then IFD0 with a pointer entry to the Exif sub-IFD. Each IFD is followed by its out-of-line
 * values, and every offset counts from the header start. The block goes into an APP1 segment,
 * which write puts right after the SOI of a JPEG that ImageIO has encoded. Multi-byte numbers
 * follow the chosen byte order, except the segment length, which is always big-endian.
 */
package com.torvira;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds camera-like JPEG files: an image with an APP1 Exif block in Intel or Motorola order
 * holding IFD0 (make, model, date) and an Exif sub-IFD (exposure, ISO, original date).
 */
public final class TestExif
{
	private final boolean motorola;
	private final Map<Integer, byte[]> ifd0 = new TreeMap<Integer, byte[]>();
	private final Map<Integer, byte[]> exif = new TreeMap<Integer, byte[]>();
	/**
	 * Per tag, the TIFF field type and the value count written into its entry.
	 */
	private final Map<Integer, int[]> kinds = new TreeMap<Integer, int[]>();

	public TestExif(boolean motorola)
	{
		this.motorola = motorola;
	}

	/** A camera shot: maker, model, "yyyy:MM:dd HH:mm:ss" date, ISO and exposure 1/denominator s. */
	public static TestExif camera(boolean motorola, String make, String model, String date, int iso, int exposureDenominator)
	{
		// The date is stored twice, as the IFD0 date and as the original date in the Exif sub-IFD.
		return new TestExif(motorola).ascii(0x010F, make).ascii(0x0110, model).ascii(0x0132, date)
				.rational(0x829A, 1, exposureDenominator).shortValue(0x8827, iso).ascii(0x9003, date);
	}

	private boolean inExif(int tag)
	{
		// Tags from 0x8000 up, such as exposure, ISO and original date, go to the sub-IFD; the
		// rest stay in IFD0, so the 0x8769 pointer entry written after them keeps IFD0's tags in
		// ascending order.
		return tag >= 0x8000;
	}

	public TestExif ascii(int tag, String s)
	{
		byte[] b = (s + "\0").getBytes(StandardCharsets.ISO_8859_1);
		return put(tag, 2, b.length, b);
	}

	public TestExif shortValue(int tag, int v)
	{
		return put(tag, 3, 1, bytes(v, 2));
	}

	public TestExif rational(int tag, int numerator, int denominator)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(bytes(numerator, 4));
		out.writeBytes(bytes(denominator, 4));
		return put(tag, 5, 1, out.toByteArray());
	}

	private TestExif put(int tag, int type, int count, byte[] value)
	{
		(inExif(tag) ? exif : ifd0).put(tag, value);
		kinds.put(tag, new int[] {type, count});
		return this;
	}

	private byte[] bytes(int v, int n)
	{
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[motorola ? n - 1 - i : i] = (byte) (v >> (8 * i));
		return b;
	}

	/** The IFD at the given TIFF offset, its values after it; a pointer to the sub-IFD if any. */
	private byte[] ifd(Map<Integer, byte[]> entries, int offset, Map<Integer, byte[]> child)
	{
		int count = entries.size() + (child == null ? 0 : 1);
		// Values start after the 2-byte count, 12 bytes per entry and the 4-byte next-IFD offset:
		// IFD0 at 8 with three entries plus the pointer gives 8 + 2 + 48 + 4 = 62.
		int valueAt = offset + 2 + 12 * count + 4;
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		ByteArrayOutputStream values = new ByteArrayOutputStream();
		head.writeBytes(bytes(count, 2));
		for (Map.Entry<Integer, byte[]> e : entries.entrySet())
		{
			int[] kind = kinds.get(e.getKey());
			head.writeBytes(bytes(e.getKey(), 2));
			head.writeBytes(bytes(kind[0], 2));
			head.writeBytes(bytes(kind[1], 4));
			byte[] v = e.getValue();
			// Values of up to four bytes sit in the entry itself, zero-padded on the right.
			if (v.length <= 4)
				head.writeBytes(java.util.Arrays.copyOf(v, 4));
			else
			{
				head.writeBytes(bytes(valueAt + values.size(), 4));
				values.writeBytes(v);
			}
		}
		byte[] sub = null;
		if (child != null)
		{
			int childAt = valueAt + values.size();
			head.writeBytes(bytes(0x8769, 2));
			head.writeBytes(bytes(4, 2));
			head.writeBytes(bytes(1, 4));
			head.writeBytes(bytes(childAt, 4));
			sub = ifd(child, childAt, null);
		}
		head.writeBytes(bytes(0, 4));
		head.writeBytes(values.toByteArray());
		if (sub != null)
			head.writeBytes(sub);
		return head.toByteArray();
	}

	/** The APP1 segment, marker included. */
	public byte[] app1()
	{
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		tiff.writeBytes((motorola ? "MM" : "II").getBytes(StandardCharsets.ISO_8859_1));
		tiff.writeBytes(bytes(42, 2));
		tiff.writeBytes(bytes(8, 4));
		tiff.writeBytes(ifd(ifd0, 8, exif.isEmpty() ? null : exif));
		byte[] payload = tiff.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xFF);
		out.write(0xE1);
		// The length counts its own two bytes and the six bytes of the Exif header, but not the
		// marker.
		int length = payload.length + 8;
		out.write(length >> 8);
		out.write(length);
		out.writeBytes("Exif\0\0".getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(payload);
		return out.toByteArray();
	}

	/** A JPEG of the given pixels with this Exif block after its SOI. */
	public File write(int width, int height, int[] rgb, File file) throws Exception
	{
		TestApp.write(width, height, rgb, "jpeg", file);
		byte[] jpeg = Files.readAllBytes(file.toPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(jpeg, 0, 2);
		out.writeBytes(app1());
		out.write(jpeg, 2, jpeg.length - 2);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}
}
