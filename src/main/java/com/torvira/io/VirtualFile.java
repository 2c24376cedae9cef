/*
 * Holds a path, a timestamp and the bytes for a file to be written later. save creates missing
 * parent directories through Utility, writes the bytes, closes the stream and then stamps the
 * stored date.
 */
package com.torvira.io;

import com.torvira.exceptions.MakeDirectoryException;
import com.torvira.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VirtualFile {

	String path;
	long date;
	byte[] data;

	public VirtualFile(String path, long date, byte[] data) {
		this.path = path;
		this.date = date;
		this.data = data;
	}
	
	public void save() throws MakeDirectoryException, IOException {
		Utility.createDirectoriesFor(path);
		FileOutputStream out = null;
		out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		// The time is set after the stream is closed, so the write does not leave its own
		// modification time.
		File f = new File(path);
		f.setLastModified(date);
	}

}
