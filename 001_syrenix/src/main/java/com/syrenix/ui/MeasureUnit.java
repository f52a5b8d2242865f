package com.syrenix.ui;

import java.awt.Dimension;

/**
 * Represents a measurement unit for displaying and scaling document page
 * layout.
 */
public final class MeasureUnit {

    /** Points unit.  */
    public static final int POINTS = 0;

    /** Inches unit.  */
    public static final int INCHES = 1;

    /** Millimeters unit.  */
    public static final int MILLIMETERS = 2;

    /** Twips unit.  */
    public static final int TWIPS = 3;

    /** Unit abbreviations. */
    public static final String[] ABBREVIATIONS = new String[] {
        "pt", "in", "mm", "twips"
    };

    /** Abbreviated strings for on-screen display    */
    public static final String[] DISPLAY_SUFFIXES = new String[] {
        "pt", "in.", "mm", "twips"
    };


    /** Selectable units.    */
    public static final int[] SELECTABLE_UNITS = new int[] {
        POINTS, INCHES, MILLIMETERS
    };

    /** Long names of the selectable units.    */
    public static final String[] LONG_NAMES = new String[] {
        "Points", "Inches", "Millimeters"
    };

    /** Conversion value for calculations.    */
    public static final float MM_PER_INCH = 25.4f;

    /** Conversion value for calculations.    */
    public static final float POINTS_PER_INCH = 72.0f;

    /** Conversion value for calculations.    */
    public static final float TWIPS_PER_INCH = 1440.0f;

    /**
     * unit indexes the suffix arrays, so a value outside 0..3 makes toString() throw
     * ArrayIndexOutOfBoundsException.
     */
    private int unit;
    private int value;
    /**
     * This is the number of pixels per unit. At 96 dpi it is 96 / 72 ≈ 1.333 for points, 96 for
     * inches, 96 / 25.4 ≈ 3.78 for millimeters and 96 / 1440 ≈ 0.0667 for twips.
     */
    private float scale;

    /**
     * Constructs the measurement unit adapter with the specified unit.
     *
     * @param unit The initial unit.
     *
     * @see #POINTS
     * @see #INCHES
     * @see #MILLIMETERS
     * @see #TWIPS
     */
    public MeasureUnit(int unit) {
        // The unit must be set first, because setValue() reads it to choose the scale.
        setUnit(unit);
        setValue(getScreenDpi());
    }

    /**
     * Sets the units for all methods.
     *
     * @param unit The unit (should be one of the values).
     *
     * @see #POINTS
     * @see #INCHES
     * @see #MILLIMETERS
     * @see #TWIPS
     */
    public void setUnit(int unit) {
        // The scale is recomputed here for the new unit at the current resolution.
        this.unit = unit;
        setValue(value);
    }

    /**
     * Returns the current unit.
     */
    public int getUnit() {
        return unit;
    }

    /**
     * Returns the unit abbreviation.
     */
    public String toString() {
        return DISPLAY_SUFFIXES[unit];
    }

    /**
     * Returns the screen resolution assumed for scaling, in dots per inch.
     */
    public int getScreenDpi() {
        // A fixed 96 dpi is used rather than the actual screen resolution.
        return 96;
    }


    /**
     * Sets the resolution (dots per inch) from which the scale for the
     * current unit is computed.
     *
     * @param value The resolution.
     */
    public void setValue(int value) {
        this.value = value;
        // An unknown unit leaves the scale unchanged, which is 0 on the first call. With a scale
        // of 0, pixelsToUnits() gives Infinity rather than throwing.
        switch (unit) {
            case POINTS:
                scale = value / POINTS_PER_INCH;
                break;
            case INCHES:
                scale = value;
                break;
            case MILLIMETERS:
                scale = value / MM_PER_INCH;
                break;
            case TWIPS:
                scale = value / TWIPS_PER_INCH;
                break;
        }
    }

    /**
     * Returns the unit value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Scales the specified value according to the current units.
     *
     * @param value The measurement.
     *
     * @return The scaled value in pixels.
     */
    public int toPixels(float value) {
        // Adding 0.5 rounds non-negative values to the nearest pixel. For example, 10 pt at 96 dpi
        // gives 13.33 + 0.5, which becomes 13.
        return (int)(value * scale + 0.5f);
    }

    /**
     * <p>Returns the appropriately scaled dimension of the given size for
     *   the current measure.
     *
     * @param size The dimension to fit.
     * @param width The width in the current units.
     * @param height The height in the current units.
     *
     * @return The scaled dimension.
     */
    public Dimension scaleDimension(Dimension size, float width, float height) {
        return ImageUtils.fitSize(size, width * scale, height * scale);
    }

    /**
     * Returns the specified number of pixels in the current units.
     *
     * @param pixels The measurement in pixels.
     *
     * @return The value in the selected units.
     */
    public float pixelsToUnits(int pixels) {
        return pixels / scale;
    }

    /**
     * Converts the given value in the current units to points.
     */
    public float toPoints(float value) {
        float ret;
        switch (unit) {
            case INCHES:
                ret = inchesToPoints(value);
                break;
            case MILLIMETERS:
                ret = mmToPoints(value);
                break;
            case TWIPS:
                // The twips value is truncated to an int before conversion.
                ret = twipsToPoints((int)value);
                break;
            default:
                ret = value;
                break;
        }
        return ret;
    }

    /**
     * Converts the given value in points to the current units.
     */
    public float toInches(float value) {
        // The argument is in points and the result is in the current unit. For example, 72 pt
        // gives 1 in INCHES, 25.4 in MILLIMETERS and 1440 in TWIPS, with the twips result
        // truncated.
        float ret;
        switch (unit) {
            case INCHES:
                ret = pointsToInches(value);
                break;
            case MILLIMETERS:
                ret = pointsToMm(value);
                break;
            case TWIPS:
                ret = pointsToTwips(value);
                break;
            default:
                ret = value;
                break;
        }
        return ret;
    }

    /**
     * Converts the given value in the current units to millimeters
     */
    public float toMillimeters(float value) {
        float ret;
        switch (unit) {
            case POINTS:
                ret = pointsToMm(value);
                break;
            case INCHES:
                ret = value * MM_PER_INCH;
                break;
            case TWIPS:
                ret = twipsToMm((int)value);
                break;
            default:
                ret = value;
                break;
        }
        return ret;
    }

    /**
     * Converts the given value in millimeters to the current units.
     */
    public float fromMillimeters(float value) {
        return toInches(mmToPoints(value));
    }


    /**
     * Rounds the specified value to the "natural" precision for the current
     * units.
     *
     * @param value The value.
     *
     * @return The rounded value.
     */
    public float roundToUnit(float value) {
        float ret;
        switch (unit) {
            case POINTS:
            case MILLIMETERS:
                ret = ArrayUtil.roundTo(value, 1);
                break;
            case INCHES:
                ret = ArrayUtil.roundTo(value, 3);
                break;
            case TWIPS:
                ret = ArrayUtil.roundTo(value, 0);
                break;
            default:
                ret = value;
                break;
        }
        return ret;
    }

    /**
     * Formats the value rounded to the precision as {@link #roundToUnit(float)}.
     *
     * @param value The value.
     *
     * @return The formatted string with units abbreviation added.
     */
    public String formatWithUnit(float value) {
        return new StringBuffer().append(
            StringUtils.floatToString(roundToUnit(value))).
                append(' ').append(toString()).toString();
    }


    //-------------------------------------------------------------------------
    // Static unit conversion methods:
    //

    /**
     * Converts millimeters to twips.
     *
     * @param mm Millimeters.
     *
     * @return Twips.
     */
    public static int mmToTwips(float mm) {
        // 14400 / 254 equals 1440 / 25.4 twips per millimeter. The result is truncated, so 10 mm
        // gives 566.9, which becomes 566.
        return (int)(14400 * mm / 254);
    }

    /**
     * Converts twips to millimeters.
     *
     * @param twips Twips.
     *
     * @return Millimeters.
     */
    public static float twipsToMm(int twips) {
        // This is the inverse ratio, so 1440 twips gives 25.4 mm.
        return (254 * (float)twips) / 14400;
    }

    /**
     * Millimeters to points conversion.
     *
     * @param mm Millimeters.
     *
     * @return In points.
     */
    public static float mmToPoints(float mm) {
        return mm / MM_PER_INCH * POINTS_PER_INCH;
    }

    /**
     * Points to millimeters conversion.
     *
     * @param points In points.
     *
     * @return In millimeters.
     */
    public static float pointsToMm(float points) {
        return points / POINTS_PER_INCH * MM_PER_INCH;
    }

    /**
     * Inches to points conversion.
     *
     * @param inches Value in inches.
     *
     * @return Points.
     */
    public static float inchesToPoints(float inches) {
        return inches * POINTS_PER_INCH;
    }

    /**
     * Points to inches conversion.
     */
    public static float pointsToInches(float points) {
        return points / POINTS_PER_INCH;
    }

    /**
     * Converts points to twips.
     *
     * @param points Points.
     *
     * @return Twips.
     */
    public static int pointsToTwips(float points) {
        // There are 1440 / 72 = 20 twips per point. The result is truncated toward zero, so 10.99
        // pt gives 219.
        return (int)(points * 20);
    }

    /**
     * Converts twips to points.
     *
     * @param twips Twips.
     *
     * @return Points.
     */
    public static float twipsToPoints(int twips) {
        return twips / 20.0f;
    }
}
