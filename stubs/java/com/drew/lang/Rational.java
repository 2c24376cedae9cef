/*
 * Stand-in for metadata-extractor (com.drew), project-specific API: the variant this program
 * calls (readers on UniFile, MPF entries, writable directories) is served by no registry.
 */
package com.drew.lang;

/** A fraction as EXIF stores it. */
public class Rational extends Number
{
	private final long numerator;
	private final long denominator;

	public Rational(int numerator, int denominator)
	{
		this((long) numerator, (long) denominator);
	}

	public Rational(long numerator, long denominator)
	{
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public int getNumerator()
	{
		return (int) numerator;
	}

	public int getDenominator()
	{
		return (int) denominator;
	}

	public double doubleValue()
	{
		return denominator == 0 ? 0 : (double) numerator / denominator;
	}

	public float floatValue()
	{
		return (float) doubleValue();
	}

	public int intValue()
	{
		return (int) doubleValue();
	}

	public long longValue()
	{
		return (long) doubleValue();
	}

	public String toString()
	{
		return numerator + "/" + denominator;
	}
}
