/*
 * Three fixed filter positions with values 0 to 2; the private constructor allows no other
 * instances.
 */
package com.torvira.stereoimage.filter;

/** The different positions of a Filter */
class PositionEnum {
  int value = 0;
  private PositionEnum(int value) { this.value = value; }
  public static final PositionEnum FIRST = new PositionEnum(0);
  public static final PositionEnum MIDDLE = new PositionEnum(1);
  public static final PositionEnum LAST = new PositionEnum(2);
}
