/*
 * Keeps one process-wide map from UniFile to cached bytes. Each get or put first drops every entry
 * older than one second except the requested file's, then requests a garbage collection. Lookups
 * rely on UniFile equals and hashCode.
 */
package com.torvira.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FileCacher {
	private static HashMap cache = new HashMap();

	private FileCacher() {
	}

	public static byte[] get(UniFile file) {
		removeOldExcept(file);
		FileCacheItem item = (FileCacheItem) cache.get(file);
		return item == null ? null : item.getData();
	} 

	public static void put(UniFile file, byte[] data) {
		removeOldExcept(file);
		FileCacheItem item = new FileCacheItem(data);
		cache.put(file, item);
	}

	public static void removeOldExcept(UniFile file) {
		Iterator it = cache.keySet().iterator();
		ArrayList list = new ArrayList();
		while (it.hasNext()) {
			UniFile key = (UniFile) it.next();
			if (!key.equals(file)) {
				FileCacheItem item = (FileCacheItem) cache.get(key);
				if (item.isOlderThan(1000))
					list.add(key);
			}
		}
		// Keys are removed only after the scan, so the key set is not changed while it is being
		// iterated.
		for (int i = 0; i < list.size(); i++) {
			UniFile key = (UniFile) list.get(i);
			cache.remove(key);
		}
		System.gc();
	}
	
	public static void removeOld(UniFile file) {
		cache.remove(file);
		System.gc();
	}
}
