/*
 * Splits a backslash-separated path at its last backslash into a folder part and a file name, and
 * keeps a UniFile for it. Both constructors do the same split. A null argument leaves empty
 * strings and a null file, and a path without a backslash also leaves both strings empty.
 * getFullPath joins them again, e.g. path C:\img and name a.jpg give C:\img\a.jpg.
 */
package com.torvira.util;

import com.torvira.io.UniFile;

public class FileInfo
{
	String fileName = "";
	String path = "";
	UniFile file = null;
	
	public FileInfo(UniFile file)
	{
		if(file == null)
			return;
			
		this.file = file;
		String strPathName = file.getAbsolutePath();
		int fileNameStartIndex = strPathName.lastIndexOf('\\');
		if (fileNameStartIndex != -1)
		{
			fileName =strPathName.substring(fileNameStartIndex + 1, strPathName.length());
			path = strPathName.substring(0, fileNameStartIndex);
		}
	}
	
	public FileInfo(String fullPathName)
	{
		if(fullPathName == null)
			return;
			
		file = new UniFile(fullPathName);
		String strPathName = fullPathName;
		int fileNameStartIndex = strPathName.lastIndexOf('\\');
		if (fileNameStartIndex != -1)
		{
			fileName =strPathName.substring(fileNameStartIndex + 1, strPathName.length());
			path = strPathName.substring(0, fileNameStartIndex);
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getFullPath()
	{
		 return path +"\\"+fileName;
	}
	
	public String toString()
	{
		return fileName;
	}
}
