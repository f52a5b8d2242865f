package com.syrenix.units;

import com.syrenix.ui.ArrayUtil;

import java.awt.Dimension;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.StringUtils;

/**
 * A simple class for handling the measurement units.
 * <p>
 * An instance of this class keeps track of a unit of measurement and a
 * resolution, and can be used for converting sizes from one unit to another.
 * 
 */

public final class Units {
    
    /**
     * The Points unit (1/72 inch).
     */
    
    public static final int POINTS = 0;
    
    /**
     * The Inches unit.
     */

    public static final int INCHES = 1;

    /**
     * The Millimeters unit.
     */

    public static final int MILLIMETERS = 2;

    /**
     * The TWIPs unit (1/20 point).
     */

    public static final int TWIPS = 3;

    /**
     * An array with the symbols for each unit.
     */

    public static final String [] UNIT_SYMBOLS = {
        "pt", "in", "mm", "twips"
    };

    /**
     * An array with labels for each unit, to be used in the GUI.
     */

    public static final String [] UNIT_LABELS = {
        "pt", "in.", "mm", "twips"
    };
   
    /**
     * An array with the numeric identifiers for the units which are available
     * to the end-user. This is a subset of all available units.
     */

    public static final int [] UNIT_CHOICES = {
        POINTS, INCHES, MILLIMETERS
    };

    /**
     * A string array with the actual unit names.
     */

    public static final String [] UNIT_NAMES = {
        "Points", "Inches", "Millimeters"
    };

    /**
     * Kept as floats so that the divisions in setValue and the static helpers are never integer
     * divisions.
     */
    public static final float MM_PER_INCH     = 25.4f;
    public static final float POINTS_PER_INCH = 72f;
    /**
     * 72 points per inch times 20 twips per point gives 1440 twips per inch.
     */
    public static final float TWIPS_PER_INCH  = 72f * 20f;

    /**
     * Creates a new unit instance.
     * 
     * @param unit the numeric identifier of the unit. It is one of 
     * {@link #POINTS}, {@link #INCHES}, {@link #MILLIMETERS} and
     * {@link #TWIPS}. 
     */

    public Units(int unit) {
        // The unit must be set first, because setValue derives the scale from the current unit.
        setUnit(unit);
        // Starts at 96 dpi. For POINTS the scale becomes 96 / 72 = 1.333, so 12 pt maps to 16
        // pixels.
        setValue(getDpi()); 
    }
    
    /**
     * Sets the unit for this instance.
     * 
     * @param unit the numeric identifier of the unit. It is one of 
     * {@link #POINTS}, {@link #INCHES}, {@link #MILLIMETERS} and
     * {@link #TWIPS}.
     */

    public void setUnit(int unit) {
        // The scale is recomputed from the current resolution, so pixel conversions follow the
        // new unit at once.
        this.unit = unit;
        setValue(value);
    }

    /**
     * Returns the unit that this instance represents.
     * 
     * @return the numeric identifier of the unit. It may be one of 
     * {@link #POINTS}, {@link #INCHES}, {@link #MILLIMETERS} and
     * {@link #TWIPS}. 
     */

    public int getUnit() {
        return unit;
    }

    /**
     * Returns a representative string for this unit instance, to be used in
     * the GUI.
     */
    
    public String toString() {
        // Indexes UNIT_LABELS by the unit constant, so a unit outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return UNIT_LABELS [unit];
    }

    /**
     * Returns the DPI for this instance. This implementation always
     * returns 96.
     * 
     * @return the dots-per-inch for this instance. 
     */
    
    public int getDpi() {
        return 96;
    }

    /**
     * Sets the resolution (dpi) for this instance.
     * 
     * @param value the new resolution, expressed in dots-per-inch. 
     */
    
    public void setValue(int value) {
        // Pixels per unit at this resolution. At 96 dpi: inches 96, millimeters 96 / 25.4 = 3.78,
        // twips 96 / 1440 = 0.0667. An unknown unit leaves the previous scale, which starts at 0.
        this.value = value;
        switch (unit) {
            case POINTS :
                scale = value / POINTS_PER_INCH;
                break;
            case INCHES :
                scale = value;
                break;
            case MILLIMETERS :
                scale = value / MM_PER_INCH;
                break;
            case TWIPS :
                scale = value / TWIPS_PER_INCH;
                break;
     }
    }
    
    /**
     * Returns the resolution (dpi) for this instance.
     * 
     * @return the dots-per-inch for this instance.
     */
    
    public int getValue() {
        return value;
    }

    /**
     * Converts the specified value from the units of this instance to pixels.
     * 
     * @return the size in pixels.
     */

    public int toPixels(float v) {
        // Rounding is left to ArrayUtil.round. At 96 dpi in millimeters, 10 mm gives 37.8 before
        // rounding.
        return ArrayUtil.round(v * scale);
    }
    
    /**
     * Converts the specified dimension from the units of this instance to 
     * pixels.
     * 
     * @param d the dimension to be converted.
     * @param width the width, in the units of this instance.
     * @param height the height, in the units of this instance.
     * @return the converted dimension.
     */

    public Dimension toPixelDimension(Dimension d, float width, float height) {
        return ImageUtils.fitSize(d, width * scale, height * scale);
    }

    /**
     * Converts the specified value from pixels to the units of this instance.
     * 
     * @return the size in the units of this instance.
     */

    public float fromPixels(int v) {
        // When the scale is 0, from a zero resolution or an unknown unit, the float division
        // yields Infinity or NaN rather than throwing.
        return v / scale;
    }

    /**
     * Converts the specified value from the units of this instance to points.
     * 
     * @param v the value to be converted.
     * @return the converted value.
     */
    
    public float toPoints(float v) {
        switch (unit) {
            case INCHES    : return inchesToPoints(v);
            case MILLIMETERS    : return millimetersToPoints(v);
            // The value is cast to int first, so any fraction of a twip is truncated before
            // dividing by 20.
            case TWIPS     : return twipsToPoints((int) v);
            // Covers POINTS and any unknown unit, which return the value unchanged.
            default : return v;
        }
    }

    /**
     * Converts the specified value from points to the units of this instance.
     * 
     * @param v the value to be converted.
     * @return the converted value.
     */
    
    public float fromPoints(float v) {
        switch (unit) {
            case INCHES    : return pointsToInches(v);
            case MILLIMETERS    : return pointsToMillimeters(v);
            case TWIPS     : return pointsToTwips(v);
            // Twips results are whole numbers, because pointsToTwips truncates, for example 10.57
            // pt becomes 211 twips.
            default : return v;
        }
    }

    /**
     * Converts the specified value from the units of this instance to millimeters.
     * 
     * @param v the value to be converted.
     * @return the converted value.
     */
    
    public float toMillimeters(float v) {
        switch (unit) {
            case POINTS     : return pointsToMillimeters(v);
            case INCHES     : return v * MM_PER_INCH;
            case TWIPS      : return twipsToMillimeters((int) v);
            // Covers MILLIMETERS and any unknown unit, which pass the value through.
            default : return v;
        }
    }

    /**
     * Converts the specified value from millimeters to the units of this instance.
     * 
     * @param v the value to be converted.
     * @return the converted value.
     */
    
    public float fromMillimeters(float v) {
        switch (unit) {
            case POINTS     : return millimetersToPoints(v);
            case INCHES     : return v / MM_PER_INCH;
            case TWIPS      : return millimetersToTwips(v);
            default : return v;
        }
    }
    
    /**
     * Rounds the specified value, given in the units of this instance, so
     * that it can be displayed in the GUI.
     * 
     * @param v the value to be converted.
     * @return the converted value.
     */
    
    public float toDisplayUnits(float v) {
        // Inches keep 3 decimals, twips are whole, and points and millimeters keep 1 decimal. Any
        // other unit is returned as is.
        switch (unit) {
            case INCHES      : return ArrayUtil.roundTo(v, 3);
            case TWIPS       : return ArrayUtil.round(v);
            case POINTS :
            case MILLIMETERS : return ArrayUtil.roundTo(v, 1);
            default          : return v;
        }
    }

    /**
     * Formats the specified value as a string in the units of this
     * instance, to be displayed in the GUI.
     * 
     * @param v the value to be formatted.
     * @return the formatted value as a string.
     */
    
    public String toDisplayString(float v) {
        return new StringBuffer().append(StringUtils.floatToString(toDisplayUnits(v)))
                                 .append(' ')
                                 .append(toString()).toString();
    }
    
    public static int millimetersToTwips(float v) {
        // 14400 / 254 is the same as 1440 / 25.4, about 56.69 twips per millimeter. The cast
        // truncates toward zero, so 25.4 mm gives 1440.
        return (int) (v * 14400f / 254f);
    }

    public static float twipsToMillimeters(int v) {
        return v * 254f / 14400f;
    }

    public static float millimetersToPoints(float v) {
        return v / MM_PER_INCH * POINTS_PER_INCH;
    }

    public static float pointsToMillimeters(float v) {
        return v / POINTS_PER_INCH * MM_PER_INCH;
    }

    public static float inchesToPoints(float v) {
        return v * POINTS_PER_INCH;
    }

    public static float pointsToInches(float v) {
        return v / POINTS_PER_INCH;
    }

    /**
     * The cast truncates, so 0.07 pt gives 1 twip and 0.04 pt gives 0.
     */
    public static int pointsToTwips(float v) {
        return (int) (v * 20f);
    }

    public static float twipsToPoints(int v) {
        return v / 20f;
    }
    
    private int unit;
    private int value;
    /**
     * Pixels per unit, derived in setValue from the unit and the resolution.
     */
    private float scale;
}
