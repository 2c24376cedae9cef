package com.torvira.stereomerger.script;

import java.util.ArrayList;

/**
 * The lines of a script and the line the parser is at. Lines are counted from 0, as in the editor,
 * and a line outside the script reads as empty.
 */
public class CodeContainer {
	private final ArrayList<String> lines = new ArrayList<String>();
	private int currentLine = 0;

	public void load(String text) {
		init();
		if (text == null) return;
		String[] split = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < split.length; i++) lines.add(split[i]);
	}

	public void init() {
		lines.clear();
		currentLine = 0;
	}

	public int getCodeLineCount() {
		return lines.size();
	}

	public int getCurrentLine() {
		return currentLine;
	}

	public void setCurrentLine(int line) {
		currentLine = line;
	}

	public String getLine() {
		return getLine(currentLine);
	}

	public String getLine(int index) {
		if (index < 0 || index >= lines.size()) return "";
		return lines.get(index);
	}
}
