package com.syrenix.ui;

// Numeric helpers for values written to RTF.
public final class MathUtils
{
  // RTF reads the numeric parameter of a control word as a signed 16-bit integer.
  private static final float MIN_VALUE = -32768f;
  private static final float MAX_VALUE = 32767f;

  private MathUtils() {
  }

  // Returns the value limited to the range of an RTF control word parameter,
  // -32768 to 32767.
  public static float clampValue(float value) {
    if (value > MAX_VALUE)
      return MAX_VALUE;
    if (value < MIN_VALUE)
      return MIN_VALUE;
    return value;
  }
}
