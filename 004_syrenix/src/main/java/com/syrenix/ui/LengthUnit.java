package com.syrenix.ui;

import java.awt.Dimension;

public final class LengthUnit {
  // Types of length units understood by this class.
  public static final int POINTS = 0; //1/72 inch
  public static final int INCHES = 1; //72 points
  public static final int MILLIMETERS = 2; //(1/25.4 inch, 72/25.4 points)
  public static final int TWIPS = 3; //1/20 point (1/1440 inch)

  /**
   * SHORT_NAMES and ABBREVIATIONS are indexed by all four unit constants. VALID_UNITS and
   * LONG_NAMES omit TWIPS, and LONG_NAMES is parallel to VALID_UNITS.
   */
  public static final String[] SHORT_NAMES = {
    "pt", "in", "mm", "twips"
  };
  public static final String[] ABBREVIATIONS = {
    "pt", "in.", "mm", "twips"
  };
  public static final int[] VALID_UNITS = {
    POINTS, INCHES, MILLIMETERS
  };
  public static final String[] LONG_NAMES = {
    "Points", "Inches", "Millimeters"
  };

  // Exact relationships between lengths (not derived from resolution).
  public static final float MM_PER_INCH = 25.4f;
  public static final float POINTS_PER_INCH = 72.0f;
  public static final float TWIPS_PER_INCH = 1440.0f;

  // Members.
  private int unit; //kind
  private int value; //resolution in dots per inch
  /**
   * At 96 dpi: points 96/72 = 1.333, inches 96, millimeters 96/25.4 ≈ 3.78, twips 96/1440 ≈
   * 0.0667.
   */
  private float scale; //pixels per unit

  // Creates an instance of this class for the specified of unit
  // (POINTS, TWIPS, etc.)
  public LengthUnit(int unit) {
    // The unit must be set first because setValue picks the scale by unit.
    setUnit(unit);
    setValue(getDpi());
  }

  // Sets the unit of this measurer to the specified kind.
  public void setUnit(int unit) {
    // The scale is recomputed here for the new unit at the current resolution.
    this.unit = unit;
    setValue(value);
  }

  // Returns the current unit of this measurer.
  public int getUnit() {
    return unit;
  }

  // Returns the abbreviation for the current unit as a string.
  public String toString() {
    // A unit outside 0..3 throws ArrayIndexOutOfBoundsException.
    return ABBREVIATIONS[unit];
  }

  // Returns the assumed resolution in dots per inch.
  public int getDpi() {
    return 96; //typically for computer monitor
  }

  // Sets the resolution in dots per inch used for converting the
  // current unit to pixels.
  public void setValue(int value) {
    this.value = value;
    // An unknown unit leaves scale unchanged, which is 0 on a new instance.
    switch (unit) {
      case POINTS:
        scale = (value/POINTS_PER_INCH);
        break;
      case INCHES:
        scale = (value);
        break;
      case MILLIMETERS:
        scale = (value/MM_PER_INCH);
        break;
      case TWIPS:
        scale = (value/TWIPS_PER_INCH);
    }
  }

  // Returns the current value set on this instance.
  public int getValue() {
    return value;
  }

  // Converts the specified value in the unit to pixels using the
  // current resolution and rounds the result.
  public int toPixels(float v) {
    // For example, 12 pt at 96 dpi gives 12 × 1.333 = 16 px.
    return ArrayUtil.roundToInt(v*scale);
  }

  // Computes and returns a new dimension from the specified dimension
  // and the specified sizes in the unit, converted to pixels.
  public Dimension scaleDimension(Dimension size, float deltaUnitX, float deltaUnitY) {
    float deltaPixelX = deltaUnitX*scale; //pixels
    float deltaPixelY = deltaUnitY*scale;
    return ImageUtils.fitSize(size, deltaPixelX, deltaPixelY);
  }

  // Converts the specified value in pixels to the unit.
  public float fromPixels(int pixels) {
    // Float division, so a scale of 0 yields Infinity or NaN rather than an exception.
    return (pixels/scale);
  }

  // Converts the specified value in the receiver's unit to points.  
  public float toPoints(float v) {
    switch (unit) {
      case INCHES:
        return inchesToPoints(v);
      case MILLIMETERS:
        return millimetersToPoints(v);
      case TWIPS:
        // Twips are truncated to int first. For example, 30.7 twips becomes 30, which is 1.5 pt.
        return twipsToPoints((int) v);
      default: //points
        return v;
    }
  }
  
  // Converts the specified value in points to the receiver's unit.
  public float fromPoints(float v) {
    switch (unit) {
      case INCHES:
        return pointsToInches(v);
      case MILLIMETERS:
        return pointsToMillimeters(v);
      case TWIPS:
        // The int result drops fractions. For example, 1.26 pt becomes 25.2, then 25 twips.
        return pointsToTwips(v);
      default: //points
        return v;
    }
  }

  // Converts the specified value in the receiver's unit to millimeters.
  public float toMillimeters(float v) {
    switch (unit) {
      case POINTS:
        return pointsToMillimeters(v);
      case INCHES:
        return v*MM_PER_INCH;
      case TWIPS:
        return twipsToMillimeters((int) v);
      default: //millimeters
        return v;
    }
  }
  
  // Convert the specified value in millimeters to the receiver's unit.
  public float fromMillimeters(float v) {
    switch (unit) {
      case POINTS:
        return millimetersToPoints(v);
      case INCHES:
        return (v/MM_PER_INCH);
      case TWIPS:
        return millimetersToTwips(v);
      default: //millimeters
        return v;
    }
  }

  // Returns the specified value in the receiver's unit rounded at a
  // significance that is appropriate for the unit.
  public float roundedValue(float v) {
    // Inches keep 3 decimals, points and millimeters 1. An unknown unit is returned unrounded.
    switch (unit) {
      case INCHES:
        return ArrayUtil.roundTo(v, 3);
      case TWIPS:
        return ArrayUtil.round(v);
      case POINTS:
      case MILLIMETERS:
        return ArrayUtil.roundTo(v, 1);
    }
    return v;
  }

  // Returns the specified value formatted as the rounded value
  // followed by a space and the abbreviation of the receiver's unit.
  public String format(float v) {
    return new StringBuffer().append(StringUtils.floatToString(roundedValue(v))).append(' ').append(toString()).toString();
  }

  // Converts the specified millimeters into twips (1/1440 inch).
  // Returns the value as an integer.
  public static int millimetersToTwips(float millimeters) {
    // 14400/254 equals 1440/25.4 ≈ 56.69 twips per mm. The result is truncated, so 10 mm gives
    // 566.
    return (int) (millimeters*14400/254);
  }

  // Converts the specified twips (1/1440 inch) to millimeters.
  // Returns the value as a floating point number.
  public static float twipsToMillimeters(int twips) {
    // 566 twips gives 9.98 mm, so a round trip through twips can lose precision.
    return twips*254.0f/14400.0f;
  }

  // Converts the specified millimeters into the nearest points value.
  public static float millimetersToPoints(float millimeters) {
    // For example, 25.4 mm gives 72 pt.
    return millimeters/MM_PER_INCH*POINTS_PER_INCH;
  }

  // Converts the specified points to the nearest millimeters value.
  public static float pointsToMillimeters(float points) {
    return points/POINTS_PER_INCH*MM_PER_INCH;
  }

  // Converts the specified inches into the nearest points value.
  public static float inchesToPoints(float inches) {
    return inches*POINTS_PER_INCH;
  }

  // Converts the specified points to inches.
  public static float pointsToInches(float points) {
    return points/POINTS_PER_INCH;
  }

  // Converts the specified points to twips.
  public static int pointsToTwips(float points) {
    // 20 twips per point.
    return (int) (points*20f);
  }

  // Converts the specified twips to points.
  public static float twipsToPoints(int twips) {
    // 20 twips per point.
    return twips/20f;
  }
}
