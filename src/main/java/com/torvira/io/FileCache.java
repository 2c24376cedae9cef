/*
 * Queues VirtualFile objects and writes them all on doSave, then empties the queue; if a save
 * throws, every entry stays queued.
 */
package com.torvira.io;

import com.torvira.exceptions.MakeDirectoryException;

import java.io.IOException;
import java.util.ArrayList;

public class FileCache {
	ArrayList list = new ArrayList();

	public void doSave() throws MakeDirectoryException, IOException {
		for (int i = 0; i < list.size(); i++) {
			((VirtualFile) list.get(i)).save();
		}
		list.clear();
	}

	public void clear() {
		list.clear();
	}

	public void add(VirtualFile file) {
		list.add(file);
	}
}
