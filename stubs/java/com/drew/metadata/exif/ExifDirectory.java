/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.metadata.exif;

import com.drew.lang.Rational;
import com.drew.metadata.Directory;

/**
 * IFD0 of an EXIF block, or one of its Exif and GPS sub-IFDs. The named getters never return
 * null: a missing tag gives "".
 */
public class ExifDirectory extends Directory
{
	public static final int TAG_EXPOSURE_TIME = 0x829A;
	public static final int TAG_FNUMBER = 0x829D;
	public static final int TAG_FOCAL_LENGTH = 0x920A;
	public static final int TAG_USER_COMMENT = 0x9286;

	private static final String[] PROGRAMS = {"Not defined", "Manual", "Normal program", "Aperture priority",
			"Shutter priority", "Creative program", "Action program", "Portrait mode", "Landscape mode"};
	private static final String[] MODES = {"Auto exposure", "Manual exposure", "Auto bracket"};

	protected Directory createChild(int pointerTag)
	{
		return pointerTag == 0xA005 ? new ExifInteropDirectory() : new ExifDirectory();
	}

	private String text(int tag)
	{
		String s = getString(tag);
		return s == null ? "" : s.trim();
	}

	private Rational rational(int tag)
	{
		try
		{
			return getRational(tag);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static String number(double d)
	{
		return d == Math.rint(d) ? Long.toString((long) d) : String.format(java.util.Locale.ROOT, "%.1f", d);
	}

	public String getMaker()
	{
		return text(0x010F);
	}

	public String getModel()
	{
		return text(0x0110);
	}

	public String getISO()
	{
		return text(0x8827);
	}

	public Object getSize()
	{
		return text(0xA002) + "x" + text(0xA003);
	}

	public String getExposure()
	{
		Rational r = rational(TAG_EXPOSURE_TIME);
		if (r == null || r.getNumerator() == 0)
			return "";
		if (r.doubleValue() < 1)
			return "1/" + Math.round(1 / r.doubleValue()) + " s";
		return number(r.doubleValue()) + " s";
	}

	public String getAperture()
	{
		Rational r = rational(TAG_FNUMBER);
		if (r != null)
			return "f/" + number(r.doubleValue());
		r = rational(0x9202);
		return r == null ? "" : "f/" + number(Math.round(Math.pow(2, r.doubleValue() / 2) * 10) / 10.0);
	}

	public String getFocalLenght()
	{
		Rational r = rational(TAG_FOCAL_LENGTH);
		return r == null ? "" : number(r.doubleValue()) + " mm";
	}

	public String getExposureMode()
	{
		int v = getInt(0xA402);
		return v >= 0 && v < MODES.length ? MODES[v] : "";
	}

	public String getExposureProgram()
	{
		int v = getInt(0x8822);
		return v >= 0 && v < PROGRAMS.length ? PROGRAMS[v] : "";
	}

	public String getFlash()
	{
		int v = getInt(0x9209);
		return v < 0 ? "" : ((v & 1) == 1 ? "Flash fired" : "Flash did not fire");
	}

	/** The DateTime of IFD0, else the original or digitized time of the Exif sub-IFD. */
	public TimeContainer getDateTime()
	{
		String s = getString(0x0132);
		Directory exif = getChild(0x8769, false);
		if (s == null && exif != null)
			s = exif.getString(0x9003) != null ? exif.getString(0x9003) : exif.getString(0x9004);
		return new TimeContainer(s);
	}
}
