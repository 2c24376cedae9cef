/*
 * Serves the whole text of a URL, fetched once in the constructor, through the Reader calls; on an
 * IOException the trace is printed and text stays null.
 */
package com.torvira.stereoimage;

import com.torvira.io.Wget;

import java.io.IOException;
import java.net.URL;

class NetReader extends Reader {

  String text = null;
  int counter = 0;

  public NetReader(String url) {
    try {
      text=Wget.read(new URL(url));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public String readLine() {
    // Text after the last newline is never returned; once no newline remains, readLine returns an
    // empty string and does not advance.
    int i = text.indexOf("\n", counter);
    String ret = "";
    if (i != -1) {
      ret = text.substring(counter, i);
      counter = i + 1;
    }
    return ret;
  }

  public void close() {
    // Resets the shared position, so reading starts again from the beginning.
    counter = 0;
  }

  public void read(char chars[], int offset, int length) {
    byte[] bytes = text.getBytes();
    for (int i = 0; i < length; i++) {
      chars[offset + i] = (char) bytes[counter++];
    }
  }

}
