/*
 * Minimal line- and character-reading contract, implemented by NetReader.
 */
package com.torvira.stereoimage;

abstract class Reader {

  public abstract String readLine();

  public abstract void close();

  public abstract void read(char[] chars, int offset, int length);

}
