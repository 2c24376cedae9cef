/*
 * Wraps either a local File or a remote URL behind one file-like API, with isLocal telling which.
 * Local calls go to File. Remote entries answer with fixed values: they always exist, are modified
 * now, have length 0, list no children, and ignore delete, rename and setLastModified. A remote
 * entry counts as a file only for jpg, jps or mpo names.
 */
package com.torvira.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class UniFile {
	File file;
	URL url;
	
	public UniFile(String path) {
		if (path.toLowerCase().startsWith("http:")||path.toLowerCase().startsWith("www."))
		{
			try {
				url = new URL(path);
			} catch (MalformedURLException e) {
				file = new File(path);
			}
		}else
		{
			file = new File(path);
		}		
	}

	public UniFile(File file) {
		this.file = file;
	}

	/**
	 * Return the lowercased extention of the file or an empty string.
	 */
	public String getExtention()
	{
		String path = getName();
		// "photo.JPG" gives "jpg"; ".hidden" and "name." give "" because the dot must be neither
		// first nor last.
		int idx = path.lastIndexOf(".");
		if( idx > 0 && idx+1 < path.length() ) 
			return path.substring(idx+1).trim().toLowerCase();
		return "";
	}
	
	public boolean isLocal()
	{
		return file!=null;
	}
	
	public File getFile() {
		return file;
	}

	public URL getURL() {
		return url;
	}
	
	public String getAbsolutePath()
	{
		if (isLocal()) return file.getAbsolutePath();
		else return url.getPath();
	}

	public String getName() {
		if (isLocal()) return file.getName();
		else return url.getFile();
	}

	public long lastModified() {
		if (isLocal()) return file.lastModified();
		else return new Date().getTime();
	}

	public boolean exists() {
		if (isLocal()) return file.exists();
		else return true;
	}

	public boolean isFile() {
		if (isLocal()) return file.isFile();
		else
		{		
			String ext = getExtention();
			return ext!=null && (ext.equals("jpg") || ext.equals("jps") || ext.equals("mpo")) ;
		}
	}
	
	public long length()
	{
		if (isLocal()) return file.length();
		else return 0; //TODO: we could load the data?
	}
	
	public void setLastModified(long date)
	{
		if (isLocal()) file.setLastModified(date);
	}

	public void delete()
	{
		if (isLocal()) file.delete();
	}
	
	public boolean renameTo(UniFile to)
	{
		if (this.isLocal() && to.isLocal())return file.renameTo(to.getFile());
		return false;
	}

	public UniFile getParentFile()
	{
		if (isLocal()) return new UniFile(file.getParentFile());
		else return new UniFile(url.getProtocol() + "://" + url.getAuthority() + "/");
	}

	public String getPath()
	{
		if (isLocal()) return file.getPath();
		else return url.getPath();
	}

	public boolean isDirectory()
	{
		// A remote entry is a directory exactly when its name has none of the image extensions
		// isFile accepts.
		if (!isLocal()) return !isFile();
		return file!=null && file.exists() && file.isDirectory();
	}
	
	public UniFile[] listFiles()
	{
		if (isLocal())
		{
			File[] files = file.listFiles();
			// File.listFiles returns null for a non-directory or an I/O error; that becomes an
			// empty array.
			if (files == null) return new UniFile[]{};
			UniFile[] uf = new UniFile[files.length];
			for (int i=0; i<files.length; i++)
			{
				uf[i] = new UniFile(files[i]);
			}
			return uf;
		}
		return new UniFile[]{};
	}
	
	/**
	 * Equal only with the same locality and absolute path; remote entries also need the same full
	 * address. hashCode uses the path alone, which
	 * stays consistent with this.
	 */
	public boolean equals(Object other)
	{
		if (other instanceof UniFile){
			UniFile ouf = (UniFile)other;
			return ouf.isLocal() == isLocal() && getAbsolutePath().equals(ouf.getAbsolutePath())
					&& (isLocal() || url.toExternalForm().equals(ouf.url.toExternalForm()));
		}
		return false;
	}
	
	public int hashCode()
	{
		return getAbsolutePath().hashCode();
	}
	
	public void setExtentsion(String extension)
	{
		if (isLocal())
		{
			String path = file.getAbsolutePath();
			int idx = path.lastIndexOf(".");
			if(idx != -1) path = path.substring(0,idx) ;
			// "/x/photo.jpg" with "mpo" becomes "/x/photo.mpo"; with no dot the extension is
			// appended.
			path +="."+extension;
			file = new File(path);
		}
	}
}
