/*
 * Console timer and logger: an instance measures milliseconds from its start, or since the
 * previous tick, and prints each with its label, while the static log methods print a string or a
 * stack trace. newLog restarts both the start and the tick times.
 */
package com.torvira.util;

import java.util.Date;

public class Logger
{
	long start = new Date().getTime();
	String text;
	private long lastTick = start;

	public Logger(String text)
	{
		this.text = text;
	}

	public void newLog()
	{
		start = new Date().getTime();
		lastTick = start;
	}

	public void endLog()
	{
		System.out.println(text + " took " + (new Date().getTime() - start) + " ms");
	}
	
	public void indicatorLine()
	{
		System.out.println("--- " + text + " -------------------------------");
	}

	public void tick(int nr)
	{
		System.out.println(text +" tick "+ nr + " " + (new Date().getTime() - lastTick)+ " ms");
		lastTick = new Date().getTime();
	}

	public static void log(String string)
	{
		System.out.println(string);
	}
	
	public static void log(Exception e)
	{
		e.printStackTrace();
	}
	
	private boolean showReflection = false;
	public void reflectionLog(String string)
	{
		if(showReflection)
			System.out.println(string);
	}
}
