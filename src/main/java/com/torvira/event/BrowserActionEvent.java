/*
 * Event carrying a browser action type and up to two files. The constructor sets only the first
 * file, and the second comes from setSecondFile. setSource overwrites the inherited EventObject
 * source after construction.
 */
package com.torvira.event;

import com.torvira.io.UniFile;

import java.util.EventObject;

public class BrowserActionEvent extends EventObject {

	BrowserActionEventType eventType = null;
	private UniFile file;
	private UniFile file2;

	public BrowserActionEvent(Object sourceObject, BrowserActionEventType eventType, UniFile file) {
		super(sourceObject);
		this.eventType = eventType;
		this.file = file;

	}

	public BrowserActionEventType getEventType() {
		return eventType;
	}

	public UniFile getFile() {
		return file;
	}

	public void setSource(Object sourceObject) {
		source = sourceObject;
	}

	public void setFile(UniFile file1) {
		file = file1;
	}

	public void setSecondFile(UniFile file1) {
		file2 = file1;
	}

	public UniFile getSecondFile() {
		return file2;
	}

}
