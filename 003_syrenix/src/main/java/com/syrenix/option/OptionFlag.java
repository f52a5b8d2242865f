package com.syrenix.option;

import com.syrenix.ui.ArrayUtil;

/**
 * A property code with a value or a list of values, applied to option definitions
 * by {@link OptionHost#applyFlags(OptionFlag)}.
 */
public class OptionFlag {
    /**
     * CODE_* are consecutive values 1 to 9 that fit in the low four bits. CODE_3 equals CODE_1 |
     * CODE_2, so codes are values, not combinable bits.
     */
    public static final int CODE_1 = 0x0001;
    public static final int CODE_2 = 0x0002;
    public static final int CODE_3 = 0x0003;
    public static final int CODE_4 = 0x0004;
    public static final int CODE_5 = 0x0005;
    public static final int CODE_6 = 0x0006;
    public static final int CODE_7 = 0x0007;
    public static final int CODE_8 = 0x0008;
    public static final int CODE_9 = 0x0009;
    /**
     * FLAG_BIT_n is 1 << n, e.g. FLAG_BIT_4 is 0x10 (16). These start above the four code bits.
     */
    public static final int FLAG_BIT_4 = 0x0010;
    public static final int FLAG_BIT_5 = 0x0020;
    public static final int FLAG_BIT_6 = 0x0040;
    public static final int FLAG_BIT_7 = 0x0080;
    public static final int FLAG_BIT_8 = 0x0100;
    public static final int FLAG_BIT_9 = 0x0200;
    public static final int FLAG_BIT_10 = 0x0400;
    public static final int FLAG_BIT_11 = 0x0800;
    public static final int FLAG_BIT_12 = 0x1000;
    public static final int FLAG_BIT_13 = 0x2000;
    public static final int FLAG_BIT_14 = 0x4000;
    public static final int FLAG_BIT_15 = 0x8000;
    public static final int FLAG_BIT_16 = 0x10000;
    public static final int FLAG_BIT_17 = 0x20000;
    public static final int FLAG_BIT_18 = 0x40000;
    public static final int FLAG_BIT_19 = 0x80000;
    public static final int FLAG_BIT_20 = 0x100000;

    /** The property code. */
    public int flags;

    /** Single value. */
    public Object value = null;

    /** List of values. */
    public Object[] values = null;

    /** Constructs an instance with the value TRUE. */
    public OptionFlag(int i_iFlags) {
        flags = i_iFlags;
        // A code alone means a boolean property set to TRUE.
        value = Boolean.TRUE;
    }

    /** Constructs an instance from an object. */
    public OptionFlag(int i_iFlags, Object i_tValue) {
        flags = i_iFlags;
        value = i_tValue;
    }

    /** Constructs an instance from an integer. */
    public OptionFlag(int i_iFlags, int i_iValue) {
        flags = i_iFlags;
        value = ArrayUtil.boxInt(i_iValue);
    }

    /** Constructs an instance from a float. */
    public OptionFlag(int i_iFlags, float i_fValue) {
        flags = i_iFlags;
        value = new Float(i_fValue);
    }

    /** Constructs an instance from a boolean. */
    public OptionFlag(int i_iFlags, boolean i_bFlag) {
        flags = i_iFlags;
        value = i_bFlag ? Boolean.TRUE : Boolean.FALSE;
    }

    /** Constructs an instance from an array of objects. */
    public OptionFlag(int i_iFlags, Object[] i_grValues) {
        flags = i_iFlags;
        // The given array is kept itself, not copied. The array forms leave value null.
        values = i_grValues;
    }

    /** Constructs an instance from an array of integers. */
    public OptionFlag(int i_iFlags, int[] i_grValues) {
        flags = i_iFlags;
        // Each int is boxed into a new array; value stays null.
        values = new Object[i_grValues.length];
        for (int i = i_grValues.length; --i >= 0; ) {
            values[i] = ArrayUtil.boxInt(i_grValues[i]);
        }
    }
}
