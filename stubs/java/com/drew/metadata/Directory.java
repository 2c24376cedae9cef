/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata;

import com.drew.lang.Rational;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The entries of one IFD and the IFDs linked under its pointer tags. Values are kept decoded:
 * String (ASCII), byte[] (BYTE, UNDEFINED), int[] (SHORT, LONG) and Rational[] (RATIONAL), so they
 * can be written back in Intel byte order whatever order they were read in.
 */
public abstract class Directory
{
	public static final String DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";
	/** The bytes of one value of each TIFF format code. */
	public static final int[] FORMAT_SIZE = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

	private final Map<Integer, Tag> tags = new TreeMap<Integer, Tag>();
	private final Map<Integer, Directory> children = new TreeMap<Integer, Directory>();

	/** The directory to link under a pointer tag. */
	protected abstract Directory createChild(int pointerTag);

	public Directory getChild(int pointerTag, boolean create)
	{
		Directory child = children.get(pointerTag);
		if (child == null && create)
		{
			child = createChild(pointerTag);
			children.put(pointerTag, child);
		}
		return child;
	}

	public void put(int tag, int format, int count, Object value)
	{
		tags.put(tag, new Tag(tag, format, count, value));
	}

	public boolean containsTag(int tag)
	{
		return tags.containsKey(tag);
	}

	public Tag getTag(int tag)
	{
		return tags.get(tag);
	}

	public Iterator getTagIterator()
	{
		return tags.values().iterator();
	}

	public String getString(int tag)
	{
		Tag t = tags.get(tag);
		return t == null ? null : asString(t.value);
	}

	static String asString(Object value)
	{
		if (value instanceof String)
			return stripNul((String) value);
		if (value instanceof byte[])
			return stripNul(new String((byte[]) value, StandardCharsets.ISO_8859_1));
		StringBuilder sb = new StringBuilder();
		if (value instanceof int[])
			for (int v : (int[]) value)
				sb.append(sb.length() == 0 ? "" : " ").append(v);
		else if (value instanceof Object[])
			for (Object v : (Object[]) value)
				sb.append(sb.length() == 0 ? "" : " ").append(v);
		else
			return String.valueOf(value);
		return sb.toString();
	}

	private static String stripNul(String s)
	{
		int end = s.indexOf('\0');
		return end == -1 ? s : s.substring(0, end);
	}

	public byte[] getByteArray(int tag) throws MetadataException
	{
		Tag t = tags.get(tag);
		if (t == null)
			throw new MetadataException("Tag 0x" + Integer.toHexString(tag) + " is absent");
		if (t.value instanceof byte[])
			return (byte[]) t.value;
		if (t.value instanceof String)
			return ((String) t.value).getBytes(StandardCharsets.ISO_8859_1);
		throw new MetadataException("Tag 0x" + Integer.toHexString(tag) + " holds no bytes");
	}

	/** The first rational of the tag, null when absent. */
	public Rational getRational(int tag) throws MetadataException
	{
		Tag t = tags.get(tag);
		if (t == null)
			return null;
		if (t.value instanceof Rational[] && ((Rational[]) t.value).length > 0)
			return ((Rational[]) t.value)[0];
		if (t.value instanceof int[] && ((int[]) t.value).length > 0)
			return new Rational(((int[]) t.value)[0], 1);
		throw new MetadataException("Tag 0x" + Integer.toHexString(tag) + " holds no rational");
	}

	/** The first number of a SHORT or LONG tag, or -1. */
	protected int getInt(int tag)
	{
		Tag t = tags.get(tag);
		return (t != null && t.value instanceof int[] && ((int[]) t.value).length > 0) ? ((int[]) t.value)[0] : -1;
	}

	public Date getDate(int tag) throws MetadataException
	{
		String s = getString(tag);
		if (s == null)
			throw new MetadataException("Tag 0x" + Integer.toHexString(tag) + " is absent");
		try
		{
			return new SimpleDateFormat(DATE_FORMAT).parse(s.trim());
		}
		catch (ParseException e)
		{
			throw new MetadataException("Tag 0x" + Integer.toHexString(tag) + " holds no date: " + s, e);
		}
	}

	public void setString(int tag, String value)
	{
		put(tag, 2, value.getBytes(StandardCharsets.ISO_8859_1).length + 1, value);
	}

	public void setRational(int tag, Rational value, int format)
	{
		put(tag, format, 1, new Rational[] {value});
	}

	public void setInt(int tag, int value, int format)
	{
		put(tag, format, 1, new int[] {value});
	}

	public void setDateTime(int tag, Date date)
	{
		setString(tag, new SimpleDateFormat(DATE_FORMAT).format(date));
	}

	public void setByteArray(int tag, byte[] value, int format)
	{
		put(tag, format, value.length, value);
	}

	/**
	 * Sets a value of the given count. Bytes shorter than the count get leading zero bytes, the
	 * "undefined" character code that an EXIF user comment starts with.
	 */
	public void setObject(int tag, Object value, int format, int count)
	{
		if (value instanceof byte[] && ((byte[]) value).length < count)
		{
			byte[] b = (byte[]) value;
			byte[] padded = new byte[count];
			System.arraycopy(b, 0, padded, count - b.length, b.length);
			value = padded;
		}
		put(tag, format, count, value);
	}

	/**
	 * This directory as an Intel-order IFD whose first entry lies at the given TIFF offset (the
	 * entry count two bytes before it), followed by its values and the linked sub-IFDs. Offsets are
	 * relative to the TIFF header.
	 */
	public byte[] getData(int firstEntryOffset)
	{
		int start = firstEntryOffset - 2;
		int entries = tags.size() + children.size();
		int valueStart = start + 2 + 12 * entries + 4;
		ByteArrayOutputStream values = new ByteArrayOutputStream();
		Map<Integer, byte[]> inline = new TreeMap<Integer, byte[]>();
		Map<Integer, Integer> offsets = new TreeMap<Integer, Integer>();
		for (Tag t : tags.values())
		{
			byte[] b = encode(t);
			if (b.length > 4)
			{
				offsets.put(t.tag, valueStart + values.size());
				values.write(b, 0, b.length);
				if ((values.size() & 1) == 1)
					values.write(0);
			}
			else
				inline.put(t.tag, b);
		}
		ByteArrayOutputStream sub = new ByteArrayOutputStream();
		int childStart = valueStart + values.size();
		for (Map.Entry<Integer, Directory> e : children.entrySet())
		{
			offsets.put(e.getKey(), childStart + sub.size());
			byte[] b = e.getValue().getData(childStart + sub.size() + 2);
			sub.write(b, 0, b.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeInt(out, entries, 2);
		TreeMap<Integer, Object> all = new TreeMap<Integer, Object>(tags);
		all.putAll(children);
		for (Map.Entry<Integer, Object> e : all.entrySet())
		{
			int tag = e.getKey();
			writeInt(out, tag, 2);
			if (e.getValue() instanceof Directory)
			{
				writeInt(out, 4, 2);
				writeInt(out, 1, 4);
				writeInt(out, offsets.get(tag), 4);
				continue;
			}
			Tag t = (Tag) e.getValue();
			byte[] b = offsets.containsKey(tag) ? null : inline.get(tag);
			writeInt(out, t.format, 2);
			writeInt(out, count(t), 4);
			if (b == null)
				writeInt(out, offsets.get(tag), 4);
			else
			{
				out.write(b, 0, b.length);
				for (int i = b.length; i < 4; i++)
					out.write(0);
			}
		}
		writeInt(out, 0, 4);
		out.write(values.toByteArray(), 0, values.size());
		out.write(sub.toByteArray(), 0, sub.size());
		return out.toByteArray();
	}

	private static int count(Tag t)
	{
		if (t.value instanceof String)
			return ((String) t.value).getBytes(StandardCharsets.ISO_8859_1).length + 1;
		if (t.value instanceof byte[])
			return ((byte[]) t.value).length;
		if (t.value instanceof int[])
			return ((int[]) t.value).length;
		return ((Object[]) t.value).length;
	}

	private static byte[] encode(Tag t)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size = t.format < FORMAT_SIZE.length ? FORMAT_SIZE[t.format] : 1;
		if (t.value instanceof String)
		{
			byte[] b = ((String) t.value).getBytes(StandardCharsets.ISO_8859_1);
			out.write(b, 0, b.length);
			out.write(0);
		}
		else if (t.value instanceof byte[])
			out.write((byte[]) t.value, 0, ((byte[]) t.value).length);
		else if (t.value instanceof int[])
			for (int v : (int[]) t.value)
				writeInt(out, v, size);
		else
			for (Rational r : (Rational[]) t.value)
			{
				writeInt(out, r.getNumerator(), 4);
				writeInt(out, r.getDenominator(), 4);
			}
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int v, int bytes)
	{
		for (int i = 0; i < bytes; i++)
			out.write((v >> (8 * i)) & 0xff);
	}
}
