/*
 * Pairs a byte array with its creation time in milliseconds; isOlderThan(i) turns true once more
 * than i milliseconds have passed.
 */
package com.torvira.io;

import java.util.Date;

class FileCacheItem 
{
	long time = new Date().getTime();
	byte[] data;
	public FileCacheItem(byte[] data) 
	{
		this.data = data;
	}
	public long getTime()
	{
		return time;
	}
	public byte[] getData()
	{
		return data;
	}
	public boolean isOlderThan(int i)
	{
		return new Date().getTime()>time+i;
	}	
}
