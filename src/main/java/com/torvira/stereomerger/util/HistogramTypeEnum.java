/*
 * Four histogram choices, normal, red, green and blue, held as singleton constants. equals is not
 * overridden, so each is-method checks identity against its constant.
 */
package com.torvira.stereomerger.util;

public class HistogramTypeEnum {

  int value;

  public static final HistogramTypeEnum NORMAL = new HistogramTypeEnum(0);
  public static final HistogramTypeEnum RED = new HistogramTypeEnum(1);
  public static final HistogramTypeEnum GREEN = new HistogramTypeEnum(2);
  public static final HistogramTypeEnum BLUE = new HistogramTypeEnum(3);

	private HistogramTypeEnum(int v) {
    value = v;
  }

  public boolean isNormal() {
    return equals(NORMAL);
  }
  public boolean isRed() {
    return equals(RED);
  }
  public boolean isGreen() {
    return equals(GREEN);
  }
  public boolean isBlue() {
    return equals(BLUE);
  }
}
