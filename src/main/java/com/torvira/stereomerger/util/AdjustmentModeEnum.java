/*
 * Fixed set of four adjustment modes held as singleton constants behind a private constructor.
 * equals is not overridden, so each is-method is an identity check against its constant.
 */
package com.torvira.stereomerger.util;

public class AdjustmentModeEnum {

  int value;

  public static final AdjustmentModeEnum NORMAL = new AdjustmentModeEnum(0);
  public static final AdjustmentModeEnum ROTATION = new AdjustmentModeEnum(1);
  public static final AdjustmentModeEnum CLIPPING = new AdjustmentModeEnum(2);
  public static final AdjustmentModeEnum PRIMITIVE = new AdjustmentModeEnum(3);

	private AdjustmentModeEnum(int v) {
    value = v;
  }

  public boolean isNormal() {
    return equals(NORMAL);
  }
  public boolean isRotation() {
    return equals(ROTATION);
  }
  public boolean isClipping() {
    return equals(CLIPPING);
  }
  public boolean isPrimitive() {
    return equals(PRIMITIVE);
  }
}
