/*
 * Describes one typed setting and converts its value between Java objects and text. A type code
 * and an array switch pick the element class, the default value, the validation rules and the text
 * conversion. A bitmask of flags adds trimming, interning, path conversion, backslash escaping and
 * null-for-empty behaviour. Values pass through sanitize before they are stored, either in the
 * value field or, when the external bit is set and a host Form is attached, in the host's cache;
 * input that fails an enum check or a parse is kept as pendingValue. setType, setIntEnum and
 * setStringEnum call revalidate, which re-parses or re-checks the held value against the new type,
 * while dates and relative file paths read the host's date format and caption.
 */
package com.syrenix.option.settings;

import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.settings.ConfigEntry;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Extends Item, which supplies the key, name and alias fields and the setEnabled and setState
 * calls used here. clone copies fields through the copy constructor, and compareTo orders options
 * by group and then by position.
 */
public class Option extends Item implements Cloneable, Comparable {

    /**
     * Built once at class load from the protected no-argument constructor, which leaves every
     * field at its declared default.
     */
    public static final Class OPTION_CLASS = new Option().getClass();

    /**
     * Type codes held in type; the trailing comments give the Java class that a single value of
     * each type takes. A code with no case in one of the switches below falls to that switch's
     * default branch, or gets no change where there is none.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TEXT = 1; // String
    public static final int TYPE_STRING = 2; // String
    public static final int TYPE_FLOAT = 3; // Float
    public static final int TYPE_INTEGER = 4; // Integer
    public static final int TYPE_BOOLEAN = 5; // Boolean
    public static final int TYPE_INT_ENUM = 6; // Integer
    public static final int TYPE_STRING_ENUM = 7; // String
    public static final int TYPE_COLOR = 8; // Color
    public static final int TYPE_FILE = 9; // String
    public static final int TYPE_FILE_LIST = 10; // String
    public static final int TYPE_DIRECTORY = 11; // String
    public static final int TYPE_DATE = 12; // Date
    public static final int TYPE_RAW = 13;

    public static final int STATE_NONE = 0;
    public static final int STATE_SET = 1;
    public static final int STATE_UNSET = 2;
    public static final int STATE_PENDING = 3;
    public static final int STATE_DEFAULT = 4;
    public static final int STATE_FIXED = 5;

    /**
     * These numbers match bits tested below: 0x0200 moves storage into the host, 0x1000 makes int
     * enums format and parse by code instead of label, 0x2000 relativizes and resolves file paths
     * against the host caption, 0x80000 interns text and 0x100000 turns an empty array into null.
     */
    public static final Attribute FLAG_HIDDEN = new Attribute(0x0020);
    public static final Attribute FLAG_READ_ONLY = new Attribute(0x0040);
    public static final Attribute FLAG_EXTERNAL = new Attribute(0x0200);
    public static final Attribute FLAG_TRANSIENT = new Attribute(0x0100);
    public static final Attribute FLAG_NO_DISPLAY = new Attribute(0x0400);
    public static final Attribute FLAG_UNIQUE = new Attribute(0x0800);
    public static final Attribute FLAG_INDEXED_VALUES = new Attribute(0x1000);
    public static final Attribute FLAG_RELATIVE_PATH = new Attribute(0x2000);
    public static final Attribute FLAG_ABSOLUTE_PATH = new Attribute(0x4000);
    public static final Attribute FLAG_INTERN = new Attribute(0x00080000);
    public static final Attribute FLAG_NULL_IF_EMPTY_ARRAY = new Attribute(0x00100000);

    public static final Attribute VALUE_TRUE = new Attribute(2, true);
    public static final Attribute VALUE_COLOR_BLACK = new Attribute(2, Color.black);
    public static final Attribute VALUE_DEFAULT_LONG = new Attribute(2, ArrayUtil.ZERO);
    public static final Attribute VALUE_DEFAULT_EMPTY = new Attribute(2, ArrayUtil.ALTERNATE_PRESET);

    /**
     * 0x0300 is 0x0200 plus 0x0100, and 0x0210 is 0x0200 plus 0x0010, so both masks carry the
     * external bit.
     */
    public static final Attribute FLAGS_EXTERNAL_TRIM = new Attribute(0x0300);
    public static final Attribute FLAGS_EXTERNAL_NOTRIM = new Attribute(0x0210);

    public static final Attribute INDEX_FIRST = new Attribute(9, 0);
    public static final Attribute INDEX_SECOND = new Attribute(9, 1);

    /**
     * parseValues splits array text on any of these characters, here a newline and a semicolon,
     * and joinValues writes one of them between elements.
     */
    public static final String DEFAULT_SEPARATORS = "\n;";

    /**
     * parseValue passes these patterns and the offending text to StringUtils.format, and the
     * result becomes the message of a plain Exception.
     */
    private static final String UNKNOWN_ENUM_MESSAGE = "Unknown enum value: \"%1%\"";
    private static final String INVALID_NUMBER_MESSAGE = "Inparseable number: \"%1%\"";
    private static final String INVALID_INTEGER_MESSAGE = "Inparseable integer: \"%1%\"";

    /* ***********************************************************
     *    Fields
     */

    int position;
    int group = 0; // optional grouping, compared before position

    /**
     * Stays null until setHost. Once set, it supplies the cache for external values, the caption
     * that relative paths are resolved against, and the date format.
     */
    private Form host = null;

    /**
     * Holds one of the TYPE_ codes. Together with array it selects the element class, the
     * validation rule and the text conversion.
     */
    protected int type;
    /**
     * Set at construction, by attribute 1 or by the set-type methods; this class only stores and
     * compares it.
     */
    protected int length = 0;
    private boolean array; // regardless of type - whether it holds a list of values,
    // e.g. Integer[] rather than Integer

    private String separators = Option.DEFAULT_SEPARATORS;

    /**
     * setFlag, setFlags and the default branch of applyOption change these bits; sanitize,
     * formatValue, joinValues, parseValue and parseValues each test individual bits.
     */
    private int flags = 0;

    /**
     * True only while the 0x0200 bit is set and a host is attached. While true, getStoredValue,
     * storeValue, clearValue and hasValue use the host's cache under key instead of the value
     * field.
     */
    private boolean external = false;

    /**
     * Holds a scalar or an array, depending on array. It is neither read nor written while
     * external is true, because reads and writes then go to the host.
     */
    protected Object value = null; // single or array
    /**
     * Receives input that failed an enum check in sanitize or a parse in revalidate; revalidate
     * tries it again after the type changes.
     */
    protected Object pendingValue = null;
    /**
     * getEffectiveValue returns this when nothing is stored. In array mode, isDefault casts it to
     * Object[].
     */
    private Object defaultValue;

    /**
     * Set by attribute type 3 and only handed out through hasOptions and getOptions.
     */
    private Object[] options = null;
    /**
     * Parallel arrays for TYPE_INT_ENUM: the code at index i is shown as, and parsed from,
     * labels[i].
     */
    private int[] codes = null;
    private String[] labels = null;

    /**
     * indexOfName matches names by identity. Display names sit at the same indexes, and
     * getDisplayName also reads them for int enums.
     */
    private String[] names = null;
    private String[] displayNames = null;

    /**
     * Created by the first putProperty call, so getProperty has to cope with a null map.
     */
    private HashMap properties = null;

    private String extra = null;
    private String[] descriptions = null;

    // ============================================================
    //    Initialization
    // ============================================================

    public Option(int key, String name, int type) {
        init(key, name, type, 0, false, null);
    }

    public Option(int key, String name, int type, boolean array) {
        init(key, name, type, 0, array, null);
    }

    public Option(String name, int type) {
        init(0, name, type, 0, false, null);
    }

    public Option(String name, int type, int length) {
        init(0, name, type, length, false, null);
    }

    public Option(String name, int type, Attribute p1) {
        init(0, name, type, 0, false, new Attribute[]{p1});
    }

    public Option(String name, int type, Attribute p1, Attribute p2) {
        init(0, name, type, 0, false, new Attribute[]{p1, p2});
    }

    public Option(String name, int type, Attribute p1, Attribute p2, Attribute p3) {
        init(0, name, type, 0, false, new Attribute[]{p1, p2, p3});
    }

    public Option(String name, int type, boolean array) {
        init(0, name, type, 0, array, null);
    }

    public Option(String name, int type, boolean array, Attribute p1) {
        init(0, name, type, 0, array, new Attribute[]{p1});
    }

    public Option(String name, int type, boolean array, Attribute p1, Attribute p2) {
        init(0, name, type, 0, array, new Attribute[]{p1, p2});
    }

    public Option(String name, int type, int length, Attribute p1) {
        init(0, name, type, length, false, new Attribute[]{p1});
    }

    public Option(String name, int type, int length, Attribute p1, Attribute p2) {
        init(0, name, type, length, false, new Attribute[]{p1, p2});
    }

    /**
     * Int enum: the default becomes the first code, so codes needs at least one entry.
     */
    public Option(String name, int[] codes, String[] labels) {
        initIntEnum(0, name, codes, labels, 0, false, null);
    }

    public Option(String name, int[] codes, String[] labels, Attribute p1) {
        initIntEnum(0, name, codes, labels, 0, false, new Attribute[]{p1});
    }

    public Option(String name, int[] codes, String[] labels, Attribute p1, Attribute p2) {
        initIntEnum(0, name, codes, labels, 0, false, new Attribute[]{p1, p2});
    }

    /**
     * String enum: the default becomes names[0], or the empty string when names is empty.
     */
    public Option(String name, String[] names) {
        initStringEnum(0, name, names, false, null);
    }

    public Option(String name, String[] names, Attribute p) {
        initStringEnum(0, name, names, false, new Attribute[]{p});
    }

    public Option(String name, String[] names, Attribute p1, Attribute p2) {
        initStringEnum(0, name, names, false, new Attribute[]{p1, p2});
    }

    public Option(int key, String name, String[] names) {
        initStringEnum(key, name, names, false, null);
    }

    public Option(int key, String name, String[] names, boolean array) {
        initStringEnum(key, name, names, array, null);
    }

    /**
     * Leaves type at 0 (TYPE_NONE), with no default and no flags; OPTION_CLASS is built from this.
     */
    protected Option() {
    }

    /**
     * Copy constructor - copies the Item fields and the Option settings, value and default value
     */
    protected Option(Option that) {
        // Arrays and the properties map are shared by reference with the source, so changing their
        // contents shows in both copies. pendingValue and host are not copied.
        super(that);

        this.position = that.position;
        this.group = that.group;
        this.type = that.type;
        this.length = that.length;
        this.array = that.array;
        this.separators = that.separators;
        this.flags = that.flags;
        this.external = false; // setHost recomputes it once a host is attached
        this.value = that.value;
        this.defaultValue = that.defaultValue;

        this.options = that.options;
        this.codes = that.codes;
        this.labels = that.labels;
        this.names = that.names;
        this.displayNames = that.displayNames;

        this.properties = that.properties;
        this.extra = that.extra;
        this.descriptions = that.descriptions;
    }

    protected void init(int key, String name, int type, int length, boolean array, Attribute[] lisOptions) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.length = length;
        this.array = array;

        // Flags are still zero here, so sanitize(null) returns null and createDefaultValue
        // supplies the default; the attributes applied next can replace it.
        this.setValue(null);
        this.applyOptions(lisOptions);
    }

    protected void initIntEnum(int key, String name, int[] codes, String[] labels,
                               int length, boolean array, Attribute[] lisOptions) {
        this.key = key;
        this.name = name;
        this.type = TYPE_INT_ENUM;
        this.length = length;
        this.array = array;

        this.codes = codes;
        this.labels = StringUtils.internAll(labels);
        displayNames = null;

        // Throws ArrayIndexOutOfBoundsException when codes is empty. Unlike init there is no
        // setValue(null) call, so this default stands until an attribute replaces it.
        this.defaultValue = ArrayUtil.boxInt(codes[0]);

        this.applyOptions(lisOptions);
    }

    protected void initStringEnum(int key, String name, String[] names,
                                  boolean array, Attribute[] lisOptions) {
        this.key = key;
        this.name = name;
        this.type = TYPE_STRING_ENUM;
        this.array = array;

        this.names = StringUtils.internAll(names);
        // Duplicate names are not rejected; indexOfName scans from the end, so it reports the last
        // one.
        this.defaultValue = names.length > 0 ? names[0] : StringUtils.EMPTY;

        this.applyOptions(lisOptions);
    }

    // ============================================================
    //    Core
    // ============================================================

    public Object clone() {
        // Shallow copy; the copy constructor shows which references end up shared.
        return new Option(this);
    }

    public String toString() {
        // Formats the local value field, or defaultValue when that field is null; the host is not
        // consulted even for external options.
        return this.toText(value != null ? value : defaultValue);
    }

    public int compareTo(Object obj) {
        // obj has to be an Option, or a ClassCastException follows. Group decides first: group 1
        // position 9 sorts before group 2 position 0 (diff -1). Equal groups compare positions, so
        // 5 against 2 gives 3 and the first sorts after.
        int diff = this.group - ((Option)obj).group;
        return diff != 0 ? diff : this.position - ((Option)obj).position;
    }

    // ============================================================
    //    Getters-setters
    // ============================================================

    void setHost(Form f) {
        // External storage needs both the 0x0200 bit and a host, so attaching a null host turns it
        // off.
        this.host = f;
        this.external = (flags & 0x0200) != 0 && host != null;
    }

    public void setValue(Object value) {
        // Writes defaultValue, not value. The argument is sanitized with the current flags, and a
        // null result is replaced by createDefaultValue. An unknown enum value is parked in
        // pendingValue by sanitize, and a scalar int enum is left with a null default because
        // createDefaultValue has no case for it.
        this.defaultValue = this.sanitize(value);

        if (this.defaultValue == null) {
            this.defaultValue = this.createDefaultValue();
        }
    }

    public void setIntValue(int value) {
        this.setValue(ArrayUtil.boxInt(value));
    }

    public void setFloatValue(float value) {
        this.setValue(new Float(value));
    }

    public void setBooleanValue(boolean value) {
        this.setValue(value ? Boolean.TRUE : Boolean.FALSE);
    }

    // e.g. "" for strings, an empty typed array for multiple values;
    // used when no other value is provided
    protected Object createDefaultValue() {
        // Array options get an empty array of the element class. Scalar TYPE_INT_ENUM, TYPE_DATE
        // and TYPE_NONE have no case and return null.
        Object value = null;

        if (array) {
            value = newArray(0);

        } else {
            switch (this.type) {
                case Option.TYPE_TEXT:
                case Option.TYPE_STRING:
                case Option.TYPE_STRING_ENUM:
                case Option.TYPE_FILE:
                case Option.TYPE_FILE_LIST:
                case Option.TYPE_DIRECTORY:
                case Option.TYPE_RAW:

                    value = StringUtils.EMPTY;
                    break;

                case Option.TYPE_FLOAT:
                    value = ArrayUtil.ZERO_FLOAT;
                    break;

                case Option.TYPE_INTEGER:
                    value = ArrayUtil.ZERO;
                    break;

                case Option.TYPE_BOOLEAN:
                    value = Boolean.FALSE;
                    break;

                case Option.TYPE_COLOR:
                    value = Color.white;
                    break;
            }
        }

        return value;
    }

    public Object[] newArray(int length) {
        // The element class follows the type, so arrays built here pass the String[] and Number[]
        // casts in sanitize and receive vs.toArray in parseValues. TYPE_RAW, TYPE_NONE and unknown
        // codes get Object[].
        Object[] a = null;

        switch (type) {
            case Option.TYPE_FLOAT:
            case Option.TYPE_INTEGER:
            case Option.TYPE_INT_ENUM:
                a = new Number[length];
                break;

            case Option.TYPE_TEXT:
            case Option.TYPE_STRING:
            case Option.TYPE_STRING_ENUM:
            case Option.TYPE_FILE:
            case Option.TYPE_FILE_LIST:
            case Option.TYPE_DIRECTORY:
                a = new String[length];
                break;

            case Option.TYPE_DATE:
                a = new Date[length];
                break;

            case Option.TYPE_BOOLEAN:
                a = new Boolean[length];
                break;

            case Option.TYPE_COLOR:
                a = new Color[length];
                break;

            default:
                a = new Object[length];
                break;
        }

        return a;
    }

    // Converts, if necessary, the scalar-vector characteristics and the
    // element types of a generic value to those accepted by this Option.

    public Object normalizeValue(Object value) {
        // Null is returned unchanged in both modes.
        if (value == null) {
            return null;
        }

        // Array mode always returns an array; a scalar is first wrapped in a one-element Object[].
        if (array) {
            Object[] a = null;
            int valueLength = 0;

            // Turn scalar into a vector
            if (value instanceof Object[]) {
                a = (Object[])value;
                valueLength = a.length;

            } else {
                a = new Object[1];
                a[0] = value;
                valueLength = 1;
            }

            // Check if a is of the right type
            switch (type) {
                case TYPE_TEXT:
                case TYPE_STRING:
                case TYPE_STRING_ENUM:
                case TYPE_FILE:
                case TYPE_FILE_LIST:
                case TYPE_DIRECTORY:

                    // A String[] argument is written over in place; any other array is copied into
                    // a new String[]. Nulls become empty strings and other objects their
                    // toString(), so {7, null} becomes {"7", ""}.
                    String[] sa = (a instanceof String[]) ? (String[])a : new String[valueLength];

                    for (int i = valueLength; --i >= 0; ) {
                        Object obj = a[i];
                        sa[i] = obj != null ? obj.toString() : StringUtils.EMPTY;
                    }

                    a = sa;
                    break;

                case Option.TYPE_FLOAT:
                case Option.TYPE_INTEGER:
                case Option.TYPE_INT_ENUM:

                    // Non-numbers, nulls included, become ArrayUtil.ZERO. Codes are not checked
                    // against the enum here.
                    Number[] na = (a instanceof Number[]) ? (Number[])a : new Number[valueLength];

                    for (int i = valueLength; --i >= 0; ) {
                        Object obj = a[i];
                        na[i] = (obj instanceof Number) ? (Number)obj : ArrayUtil.ZERO;
                    }

                    a = na;
                    break;

                case TYPE_BOOLEAN:

                    // Elements that are not Boolean become Boolean.FALSE.
                    Boolean[] ba = (a instanceof Boolean[]) ? (Boolean[])a : new Boolean[valueLength];

                    for (int i = valueLength; --i >= 0; ) {
                        Object obj = a[i];
                        ba[i] = (obj instanceof Boolean) ? (Boolean)obj : Boolean.FALSE;
                    }

                    a = ba;
                    break;

                case TYPE_COLOR:

                    // Non-Color elements are dropped rather than replaced: kept entries move to
                    // the front and the array is truncated. {red, "x", blue} becomes a Color[] of
                    // length 2 holding red and blue. When a is already a Color[], the compaction
                    // writes into that same array.
                    Color[] ca = (a instanceof Color[]) ? (Color[])a : new Color[valueLength];
                    valueLength = 0;

                    for (int i = 0, n = ca.length; i < n; i++) {
                        Object obj = a[i];
                        if (obj instanceof Color) {
                            ca[valueLength++] = (Color)obj;
                        }
                    }

                    a = valueLength == ca.length ? ca : ArrayUtil.truncate(ca, valueLength);
                    break;

                case TYPE_DATE:

                    // Dates follow the same drop-and-truncate rule.
                    Date[] da = (a instanceof Date[]) ? (Date[])a : new Date[valueLength];
                    valueLength = 0;

                    for (int i = 0, n = da.length; i < n; i++) {
                        Object obj = a[i];
                        if (obj instanceof Date) {
                            da[valueLength++] = (Date)obj;
                        }
                    }

                    a = (valueLength == da.length) ? da : ArrayUtil.truncate(da, valueLength);
                    break;
            }

            // TYPE_RAW and TYPE_NONE have no case, so a stays as built above: the caller's array
            // or the one-element wrapper.
            value = a;

        } else { // Check if scalar is of the right type

            switch (type) {
                case TYPE_TEXT:
                case TYPE_STRING:
                case TYPE_STRING_ENUM:
                case TYPE_FILE:
                case TYPE_FILE_LIST:
                case TYPE_DIRECTORY:

                    // Non-String scalars are converted with toString(), so Integer 5 becomes "5".
                    if (!(value instanceof String)) {
                        value = value.toString();
                    }
                    break;

                case TYPE_FLOAT:
                case TYPE_INTEGER:
                case TYPE_INT_ENUM:

                    // A non-number becomes ArrayUtil.ZERO and a non-Boolean becomes Boolean.FALSE,
                    // but a mismatched Color or Date further down becomes null.
                    if (!(value instanceof Number)) {
                        value = ArrayUtil.ZERO;
                    }
                    break;

                case TYPE_BOOLEAN:

                    if (!(value instanceof Boolean)) {
                        value = Boolean.FALSE;
                    }
                    break;

                case TYPE_COLOR:

                    if (!(value instanceof Color)) {
                        value = null;
                    }
                    break;

                case TYPE_DATE:

                    if (!(value instanceof Date)) {
                        value = null;
                    }
                    break;
            }
        }

        return value;
    }

    public void applyOptions(Attribute[] lis) {
        if (lis == null) {
            return;
        }

        // Walks the list backwards, so the first attribute is applied last and wins when two
        // attributes set the same thing: with default-value attributes A then B, the default ends
        // up as A.
        for (int i = lis.length; --i >= 0; ) {
            this.applyOption(lis[i]);
        }
    }

    public void applyOption(Attribute p) {
        // p.type selects the setting. 1 to 9 are fixed cases, and any other number is taken as a
        // flag mask that its Boolean value sets or clears. A value of the wrong class throws
        // ClassCastException.
        switch (p.type) {
            case 1: // length
                this.length = ((Number)p.value).intValue();
                break;

            case 2: // default value
                // Goes through setValue, so the default is sanitized with the flags applied so
                // far, which because of the backward walk are the ones later in the list.
                this.setValue(p.value);
                break;

            case 3: // options
                options = p.values;
                break;

            case 4: // display names
                displayNames = (String[])p.values;
                break;

            case 5: // properties

                // A single ConfigEntry comes in value and a list in values. The list is walked
                // backwards, so for a repeated key the first entry's value is kept.
                if (p.value != null) {
                    ConfigEntry e = (ConfigEntry)p.value;
                    this.putProperty(e.key, e.value);

                } else {
                    ConfigEntry[] props = (ConfigEntry[])p.values;

                    for (int f = props.length; --f >= 0; ) {
                        ConfigEntry e = props[f];
                        this.putProperty(e.key, e.value);
                    }
                }
                break;

            case 6: // extra
                extra = (String)p.value;
                break;

            case 7: // descriptions

                // A single description is wrapped in a one-element array, so getDescriptions
                // returns an array or null.
                if (p.value != null) {
                    descriptions = new String[]{(String)p.value};

                } else {
                    descriptions = (String[])p.values;
                }
                break;

            case 8: // alias
                this.alias = (String)p.value;
                break;

            case 9: // state
                // Enables the item, then sets the state from the attribute's number.
                this.setEnabled(true);
                this.setState(((Number)p.value).intValue());
                break;

            default:
                // Boolean.FALSE clears the bits, so an attribute can turn a flag off as well as
                // on.
                this.setFlag(p.type, ((Boolean)p.value).booleanValue());
                break;
        }
    }

    public void setFlag(int flag, boolean set) {
        if (set) {
            flags |= flag;

            // lets sanitize() supply an initial value
            if ((flag & 0x400000) != 0 && !hasValue()) {
                this.storeValue(null);
            }

            // Runs after the initial-value step above, so a value created there goes wherever
            // external pointed before this call. Without a host the bit is recorded but storage
            // stays local until setHost.
            if ((flag & 0x0200) != 0) {
                if (host != null) {
                    external = true;
                }
            }

        } else {
            // Clearing the 0x0200 bit always turns external off, host or not, and the value field
            // is read again from then on.
            flags &= ~flag;

            if ((flag & 0x0200) != 0) {
                external = false;
            }
        }
    }

    // replaces the flags selected by mask with those of flagSet
    public void setFlags(int mask, int flagSet) {
        // Flags 0x0110 with mask 0x0300 and flagSet 0x0200 become 0x0010 and then 0x0210. Bits
        // outside the mask survive, and bits of flagSet outside the mask are ignored.
        flags &= ~mask;
        flags |= (mask & flagSet);

        if ((flags & 0x400000) != 0 && !hasValue()) {
            this.storeValue(null);
        }

        // Recomputed in full, unlike setFlag, so this also turns external off when no host is
        // attached.
        external = (flags & 0x0200) != 0 && host != null;
    }

    public boolean hasFlag(int flag) {
        // True when any bit of flag is set, not all of them: hasFlag(0x0300) is true with only
        // 0x0100 set.
        return (flags & flag) != 0;
    }

    private void putProperty(String key, Object value) {
        if (properties == null) {
            properties = new HashMap();
        }

        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties != null ? properties.get(key) : null;
    }

    /**
     * Should not be called for Enum types
     */
    public boolean setType(int type, int length, boolean array, boolean update) {
        // Enum types are refused with false; setIntEnum and setStringEnum take those, together
        // with their codes or names.
        if (type == Option.TYPE_INT_ENUM || type == Option.TYPE_STRING_ENUM) {
            return false;
        }

        if (this.type != type || this.length != length || this.array != array) {
            this.type = type;
            this.length = length;
            this.array = array;

            // The old value is revalidated against the new type, and then setValue(null) rebuilds
            // the default. Switching a scalar TYPE_STRING to TYPE_INTEGER re-parses a stored "12"
            // as 12 and makes the default ArrayUtil.ZERO.
            this.revalidate();
            this.setValue(null);

            return true;
        }

        if (update) {
            // update forces a re-check even when nothing changed; the result is still false.
            this.revalidate();
        }

        return false;
    }

    public boolean setIntEnum(int[] codes, String[] labels, int length, boolean array, boolean update) {
        // Arrays.equals compares contents, so new arrays with equal contents count as unchanged.
        StringUtils.internAll(labels);

        if (this.type != TYPE_INT_ENUM || this.length != length || this.array != array
            || !Arrays.equals(this.codes, codes) || !Arrays.equals(this.labels, labels)) {

            this.type = TYPE_INT_ENUM;
            this.length = length;
            this.array = array;

            this.codes = codes;
            this.labels = labels;
            // Display names from the old enum are dropped, and revalidate then checks the held or
            // pending value against the new codes.
            this.displayNames = null;

            this.revalidate();

            if (array) {
                this.defaultValue = this.newArray(0);
            } else {
                // The scalar case needs at least one code.
                this.defaultValue = ArrayUtil.boxInt(codes[0]);
            }

            return true; // changed
        }

        if (update) {
            this.revalidate();
        }

        return false;
    }

    public boolean setStringEnum(String[] names, String[] displayNames, int length,
                                 boolean array, boolean update) {
        StringUtils.internAll(names);

        if (this.type != TYPE_STRING_ENUM || this.array != array
            || !Arrays.equals(this.names, names) || !Arrays.equals(this.displayNames, displayNames)) {

            this.type = TYPE_STRING_ENUM;
            this.length = length;
            this.array = array;

            this.names = names;
            this.displayNames = displayNames;

            // Revalidates against the new names before the default is replaced.
            this.revalidate();

            if (array) {
                this.defaultValue = this.newArray(0);
            } else {
                // An empty names array gives the empty string as default.
                this.defaultValue = names.length > 0 ? names[0] : StringUtils.EMPTY;
            }

            return true; // changed
        }

        if (update) {
            this.revalidate();
        }

        return false;
    }

    private void revalidate() {
        // Check if current value, if any, still matches the current type
        Object v = value != null ? value : pendingValue;

        // Only the local value field is inspected, and pendingValue is retried only when that
        // field is null. Each outcome either stores a value and clears pendingValue, or clears the
        // value and keeps the input as pendingValue.
        if (v != null) {

            // Text is re-parsed for the new type: "3.5" becomes Float 3.5 for TYPE_FLOAT, while
            // "abc" for TYPE_INTEGER throws, which clears the value and keeps "abc" pending.
            if (v instanceof String) {

                try {
                    this.storeValue(this.parse((String)v));
                    pendingValue = null;

                } catch (Exception e) {
                    this.clearValue();
                    pendingValue = v;
                }

                return;

            } else if (v instanceof Object[]) {
                Object[] a = (Object[])v;

                // Every element has to pass isValidValue, and a single failure clears the whole
                // value. An empty array passes and is stored, subject to sanitize.
                if (array) {
                    if (a != null) {
                        for (int i = a.length; --i >= 0; ) {
                            if (!this.isValidValue(a[i])) {
                                this.clearValue();
                                pendingValue = v;
                                return;
                            }
                        }

                        this.storeValue(a);
                        pendingValue = null;
                        return;
                    }

                } else {
                    // A scalar option keeps only the first element, so {4, 7} for TYPE_INTEGER
                    // stores 4. An empty array gives null, which only TYPE_RAW accepts.
                    Object first = a.length > 0 ? a[0] : null;

                    if (this.isValidValue(first)) {
                        this.storeValue(first);
                        pendingValue = null;
                        return;
                    }
                }

            } else if (array) {

                // A scalar under an array type is wrapped in a one-element array of the element
                // class.
                if (this.isValidValue(v)) {
                    Object[] a = this.newArray(1);
                    a[0] = v;

                    this.storeValue(a);
                    pendingValue = null;
                    return;
                }

            } else if (this.isValidValue(v)) {
                this.storeValue(v);
                pendingValue = null;
                return;
            }

            // Reached when no branch above accepted v.
            this.clearValue();
            pendingValue = v;
        }
    }

    private boolean isValidValue(Object value) {
        // Unlike normalizeValue, nothing is converted: the object must already be of the type's
        // class. TYPE_NONE and unknown codes are never valid.
        boolean isValid = false;

        switch (type) {

            case TYPE_FLOAT:
            case TYPE_INTEGER:
                isValid = value instanceof Number;
                break;

            case TYPE_TEXT:
            case TYPE_FILE:
            case TYPE_FILE_LIST:
            case TYPE_DIRECTORY:

                // These types reject a string that contains a newline, while TYPE_STRING accepts
                // any string.
                isValid = (value instanceof String) && (((String)value).indexOf('\n') < 0);
                break;

            case TYPE_STRING:
                isValid = value instanceof String;
                break;

            case TYPE_BOOLEAN:
                isValid = value instanceof Boolean;
                break;

            case TYPE_INT_ENUM:
                // An enum value must also be known: an Integer code absent from codes, or a name
                // absent from names, is invalid.
                isValid = (value instanceof Number) && (this.indexOfCode(((Number)value).intValue()) >= 0);
                break;

            case TYPE_STRING_ENUM:
                isValid = (value instanceof String) && (this.indexOfName(value) >= 0);
                break;

            case TYPE_DATE:
                isValid = value instanceof Date;
                break;

            case TYPE_COLOR:
                isValid = value instanceof Color;
                break;

            case TYPE_RAW:
                isValid = true;
                break;
        }

        return isValid;
    }

    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public boolean isArray() {
        return array;
    }

    public void setSeparators(String value) {
        // Null or empty input restores DEFAULT_SEPARATORS, so separators is never empty and
        // joinValues can always read a character from it.
        separators = value != null && value.length() > 0 ? value : Option.DEFAULT_SEPARATORS;
    }

    public String getSeparators() {
        return separators;
    }

    public String getExtra() {
        return extra;
    }

    public String[] getDescriptions() {
        return descriptions;
    }

    public boolean hasOptions() {
        return options != null;
    }

    public Object[] getOptions() {
        return options;
    }

    public int[] getCodes() {
        return codes;
    }

    private int indexOfCode(int code) {
        // Linear search that returns the first matching index or -1. codes must be non-null, so
        // this only works once an int enum is set up.
        int index = -1;
        int length = codes.length;

        for (int i = 0; i < length; i++) {

            if (codes[i] == code) {
                index = i;
                break;
            }
        }

        return index;
    }

    public String[] getNames() {
        // Never null: an option without names reports an empty array.
        return names != null ? names : StringUtils.EMPTY_ARRAY;
    }

    // use with caution - changes defaultValue if not an array!
    public void setNames(String[] names) {
        // The array is stored as given. indexOfName compares interned strings by identity, so
        // entries that are not interned never match.
        this.names = names;

        if (!array) {
            this.defaultValue = names.length > 0 ? names[0] : StringUtils.EMPTY;
        }
    }

    public int indexOfName(Object name) {
        int index = -1;

        // The argument is converted with toString() and interned, and the scan runs from the end,
        // so duplicate names report the last index. A null name or a null names array gives -1.
        if (names != null && name != null) {
            name = name.toString().intern();

            for (int length = names.length, i = length; --i >= 0; ) {

                if (name == names[i]) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    public void setDisplayNames(String[] displayNames) {
        this.displayNames = displayNames;
    }

    public String getDisplayName(int code) {
        int index = indexOfCode(code);

        // An unknown code gives the empty string. Otherwise a display name is used if one exists
        // at that index, else the label. With codes {10, 20}, labels {"Low", "High"} and
        // displayNames {"Lo"}, 10 gives "Lo" and 20 gives "High".
        return index < 0 ? StringUtils.EMPTY
            : (displayNames != null && displayNames.length > index)
                ? displayNames[index]
                : labels[index];
    }

    public String lookupDisplayName(String name) {
        int index = indexOfName(name);

        // Returns the name itself when it is unknown or has no display name.
        return index >= 0 && displayNames != null && displayNames.length > index
            ? displayNames[index] : name;
    }

    // ============================================================
    //    Values manipulation
    // ============================================================

    public Object getDefaultValue() {
        return defaultValue;
    }

    public Object getStoredValue() {
        // Reads the host when external and the value field otherwise; null means nothing is
        // stored.
        return external ? host.resolveValue(key) : value;
    }

    public Object getEffectiveValue() {
        Object value = this.getStoredValue();
        return value != null ? value : defaultValue;
    }

    public Object sanitize(Object value) {
        // single String, Number, Boolean, Color, Date as well as String[], Number[],
        // Boolean[], Color[] may be passed in

        String[] sa;

        // Returns the value to store, or null when it is rejected or is emptied under bit
        // 0x100000. Rejected enum values are moved to pendingValue as a side effect. Types without
        // a case here only apply the empty-array rule.
        switch (type) {
            case TYPE_TEXT:

                String s;

                if (value != null) {

                    // In array mode the value has to be a String[] with no null elements, and the
                    // array passed in is written over in place.
                    if (array) {
                        boolean trim = (flags & 0x8000) != 0;
                        boolean reflow = (flags & 0x10000) != 0;
                        boolean lowercase = (flags & 0x20000) != 0;
                        boolean omitEmpty = (flags & 0x40000) != 0;
                        boolean intern = (flags & 0x80000) != 0;

                        int keep = 0;
                        sa = (String[])value;

                        for (int i = 0, length = sa.length; i < length; i++) {
                            s = sa[i];

                            // Bit 0x20000 (StringUtils.changeCase) takes precedence: when it is
                            // set, the reflow bit 0x10000 and the trim bit 0x8000 are not applied.
                            if (lowercase) {
                                s = StringUtils.changeCase(s);
                            } else {

                                if (reflow) {
                                    s = StringUtils.reflowParagraphs(s, trim, trim);
                                } else if (trim) {
                                    s = s.trim();
                                }
                            }

                            // Kept strings are packed to the front. With the trim and omit-empty
                            // bits, {" a ", "  ", "b"} keeps "a" and "b", so keep is 2 and the
                            // array is truncated to {"a", "b"}.
                            if (s.length() > 0 || !omitEmpty) {
                                sa[keep++] = intern ? s.intern() : s;
                            }
                        }

                        // Nothing kept under 0x100000 gives null, and an unchanged length returns
                        // the same array.
                        value = keep == 0 && (flags & 0x100000) != 0 ? null
                            : (keep == sa.length ? sa : ArrayUtil.truncate(sa, keep));

                    } else {
                        // The scalar has to be a String here.
                        s = (String)value;

                        if ((flags & 0x20000) != 0) {
                            s = StringUtils.changeCase(s);
                        } else {
                            boolean trim = (flags & 0x8000) != 0;

                            if ((flags & 0x10000) != 0) {
                                s = StringUtils.reflowParagraphs(s, trim, trim);
                            } else if (trim) {
                                s = s.trim();
                            }
                        }

                        // Empty text becomes null only when 0x40000 is set; otherwise the string
                        // is kept, and it is interned when 0x80000 is set.
                        value = s.length() <= 0 && (flags & 0x40000) != 0 ? null
                            : (flags & 0x80000) != 0 ? s.intern() : s;
                    }
                }

                break;

            case TYPE_INT_ENUM:

                if (value != null) {

                    // Checks run from the last element, and one unknown code rejects the whole
                    // array. With codes {1, 2}, the value {1, 5} fails on 5, so the array goes to
                    // pendingValue and null is returned.
                    if (array) {
                        Number[] a = (Number[])value;
                        int length = a.length;

                        if (length > 0) {
                            do {

                                if (this.indexOfCode(a[--length].intValue()) < 0) {
                                    pendingValue = value;
                                    value = null;
                                    break;
                                }
                            }
                            while (length > 0);

                        } else if ((flags & 0x100000) != 0) {
                            // An empty array is kept unless 0x100000 is set.
                            value = null;
                        }

                    } else if (this.indexOfCode(((Number)value).intValue()) < 0) {
                        pendingValue = value;
                        value = null;
                    }
                }

                break;

            case TYPE_STRING_ENUM:

                if (value != null) {

                    if (array) {
                        sa = (String[])value;
                        int length = sa.length;

                        if (length > 0) {
                            do {

                                // Names that indexOfName cannot find reject the whole array in the
                                // same way.
                                if (this.indexOfName(sa[--length]) < 0) {
                                    pendingValue = value;
                                    value = null;
                                    break;
                                }
                            }
                            while (length > 0);

                        } else if ((flags & 0x100000) != 0) {
                            value = null;
                        }

                    } else if (this.indexOfName(value) < 0) {
                        pendingValue = value;
                        value = null;
                    }
                }

                break;

            case TYPE_DATE:

                // In array mode, dates only apply the empty-array rule. A null scalar becomes the
                // current time when 0x400000 is set, which is how setFlag's storeValue(null) gives
                // a date option an initial value.
                if (array) {
                    if (value != null && ((Object[])value).length == 0
                        && (flags & 0x100000) != 0) {
                        value = null;
                    }

                } else if (value == null && (flags & 0x400000) != 0) {
                    value = new Date();
                }

                break;

            default:

                if (array && value != null && ((Object[])value).length == 0
                    && (flags & 0x100000) != 0) {
                    value = null;
                }

                break;
        }

        return value;
    }

    // stores the sanitized value, in the host when external
    public void storeValue(Object value) {

        // Sanitizes on every store, so the flags in force at that moment decide trimming,
        // interning and enum acceptance; a rejected enum value stores null.
        if (external) {
            host.setCachedValue(key, this.sanitize(value));

        } else {
            this.value = this.sanitize(value);
        }
    }

    public void clearValue() {

        if (external) {
            host.setCachedValue(key, null);

        } else {
            value = null;
        }
    }

    public boolean hasValue() {
        return external ? host.hasCachedValue(key) : value != null;
    }

    public boolean isDefault() {
        // Returns false when nothing is stored, even if defaultValue is null as well.
        Object md = getStoredValue();

        if (md == null) {
            return false;
        }

        // Compares element by element with equals, and two nulls count as equal; a different
        // length is never the default. A stored {1, 2} matches a separate default array {1, 2},
        // but {1} does not.
        if (array) {
            Object[] oa = (Object[])md;
            Object[] defaults = (Object[])defaultValue;

            if (oa.length != defaults.length) {
                return false;
            }

            for (int i = oa.length; --i >= 0; ) {
                Object val = oa[i];
                if (val != null) {

                    if (!val.equals(defaults[i])) {
                        return false;
                    }

                } else if (defaults[i] != null) {
                    return false;
                }
            }

        } else {
            // Scalars compare with the stored value's equals.
            return md.equals(defaultValue);
        }

        return true;
    }

    public boolean assignFrom(Option that) {

        // Step 1 - reset attributes (but not the key)
        boolean changed;

        // Copies type, length, the array switch and the enum tables through the setters without
        // forcing revalidation; each setter returns true when something differed.
        switch (that.type) {
            case TYPE_INT_ENUM:
                changed = this.setIntEnum(that.codes, that.labels, that.length, that.array, false);
                break;

            case TYPE_STRING_ENUM:
                changed = this.setStringEnum(that.names, that.displayNames, that.length, that.array, false);
                break;

            default:
                changed = this.setType(that.type, that.length, that.array, false);
                break;
        }

        // Step 2 - reset value
        if (that.hasValue()) {
            // equals on arrays is identity, so an array value taken from another option always
            // counts as a change and is stored.
            Object v = that.getEffectiveValue();

            if (!this.hasValue() || !v.equals(this.getEffectiveValue())) {
                this.storeValue(v);
                changed = true;
            }

        } else if (this.hasValue()) {
            // The source holds nothing, so a value held here is cleared; the settings copied above
            // are kept.
            this.clearValue();
            changed = true;
        }

        return changed;
    }

    // A value that could not be parsed into the designated type
    // is kept aside as the pending value.

    public void setRawValue(Object value) {
        // Stored directly, without checking or parsing; revalidate picks it up only while value is
        // null.
        pendingValue = value;
    }

    public Object getRawValue() {
        return pendingValue;
    }

    // ============================================================
    //    Type-dependent formatting
    // ============================================================

    // formats a single value as text
    String formatValue(Object value) {
        // Returns the empty string for null and for values the type cannot show, such as a
        // non-Number for TYPE_INTEGER or a code or name outside the enum.
        String s = StringUtils.EMPTY;

        if (value == null) {
            return s;
        }

        switch (type) {
            case TYPE_FLOAT:

                if (value instanceof Number) {
                    s = StringUtils.floatToString(((Number)value).floatValue());
                }
                break;

            case TYPE_INTEGER:

                if (value instanceof Number) {
                    // intValue truncates toward zero, so Float 2.7 prints as "2".
                    s = String.valueOf(((Number)value).intValue());
                }
                break;

            case TYPE_INT_ENUM:

                if (value instanceof Number) {
                    int num = ((Number)value).intValue();
                    int index = this.indexOfCode(num);

                    if (index >= 0) {
                        // Bit 0x1000 prints the code itself; otherwise the label at the code's
                        // index is printed, so code 20 with codes {10, 20} and labels {"Low",
                        // "High"} prints "High".
                        s = (flags & 0x1000) != 0 ? String.valueOf(num) : labels[index];
                    }
                }
                break;

            case TYPE_STRING_ENUM:

                String enumName = value.toString();

                if (this.indexOfName(enumName) >= 0) {
                    s = enumName;
                }
                break;

            case TYPE_COLOR:

                if (value instanceof Color) {
                    s = UiUtils.toHashHexString((Color)value);
                }
                break;

            case TYPE_FILE:
            case TYPE_DIRECTORY:

                s = value.toString();

                // A value that contains a double quote is tokenized, and only its first token is
                // kept.
                if (s.indexOf('"') >= 0) {
                    Vector tokens = StringUtils.tokenize(s);
                    s = tokens != null ? (String)tokens.firstElement() : StringUtils.EMPTY;
                }

                // Only strings that FileUtils.isFilePath accepts are converted. Under 0x2000 they
                // are first made relative to the host caption, and then written with '/' whatever
                // the platform separator is.
                if (StringUtils.isNotBlank(s) && FileUtils.isFilePath(s)) {
                    if ((flags & 0x2000) != 0) {
                        s = FileUtils.relativePath(host.getCaption(), s);
                    }

                    s = s.replace(File.separatorChar, '/');
                }

                break;

            case TYPE_FILE_LIST:

                // Each path token is converted the same way, and the list is rejoined as quoted
                // tokens.
                Vector vs = StringUtils.tokenize(value.toString());

                if (vs != null) {

                    for (int i = vs.size(); --i >= 0; ) {
                        String path = (String)vs.get(i);

                        if (FileUtils.isFilePath(path)) {
                            if ((flags & 0x2000) != 0) {
                                path = FileUtils.relativePath(host.getCaption(), path);
                            }

                            vs.set(i, path.replace(File.separatorChar, '/'));
                        }
                    }
                }

                s = StringUtils.joinQuotedTokens(vs);
                break;

            case TYPE_DATE:

                if (value instanceof Date) {
                    // Needs a host; its date format writes the text here, and parseValue reads it
                    // back with the same format.
                    s = host.getDateFormat().format((Date)value);
                }

                break;

            default:
                // TYPE_TEXT, TYPE_STRING, TYPE_BOOLEAN, TYPE_RAW and TYPE_NONE print toString().
                s = value.toString();
                break;
        }

        return s;
    }

    public String joinValues(Object[] values) {
        StringBuffer xs = new StringBuffer();
        // Null or empty input gives the empty string.
        int length = values != null ? values.length : 0;

        if (length > 0) {

            // The separator is the character at the index StringUtils.indexOfCharNot returns for
            // '\n' when that index is positive, and otherwise the first character of separators.
            int index = StringUtils.indexOfCharNot(separators, '\n');
            char sep = separators.charAt(index > 0 ? index : 0);

            // internal representation - \backslashes
            if ((flags & 0x200000) != 0) {

                // quoted records whether the last character written was a backslash from the
                // value, so the next character can decide whether that backslash has to be
                // doubled.
                boolean quoted = false;

                for (int f = 0; f < length; f++) {

                    if (f > 0) {

                        // A value that ends in a backslash gets one more backslash before a
                        // non-whitespace separator. Values "a" plus backslash and "b" joined with
                        // ';' are written as a, two backslashes, ';', b, and parseValues reads the
                        // pair as one literal backslash and then splits.
                        if (quoted) {
                            if (!Character.isWhitespace(sep)) {
                                xs.append('\\');
                            }

                            quoted = false;
                        }

                        xs.append(sep);
                    }

                    String s = formatValue(values[f]);

                    for (int i = 0, length0 = s.length(); i < length0; i++) {
                        char c = s.charAt(i);

                        // Within a run of backslashes, every one after the first is doubled: one
                        // stays one, two become three. parseValues turns each pair back into one
                        // and keeps a lone backslash before an ordinary character, which restores
                        // the run.
                        if (c == '\\') {
                            if (quoted) {
                                xs.append('\\');
                            }

                            quoted = true;

                        } else {

                            // A non-whitespace separator inside a value gets a backslash in front,
                            // after any preceding backslash is doubled, so "x;y" is written as x,
                            // backslash, ;, y and parses back as one element.
                            if (separators.indexOf(c) >= 0 && !Character.isWhitespace(c)) {
                                if (quoted) {
                                    xs.append('\\');
                                }

                                xs.append('\\');
                            }

                            quoted = false;
                        }

                        xs.append(c);
                    }
                }

            } else { // no escaping

                // Without the escape bit values are joined as they are, so a value that contains a
                // separator comes back as several elements when parsed.
                for (int f = 0; f < length; f++) {

                    if (f > 0) {
                        xs.append(sep);
                    }

                    xs.append(formatValue(values[f]));
                }
            }
        }

        return xs.toString();
    }

    public String toText(Object value) {
        // In array mode the value has to be an Object[] or null.
        return array ? this.joinValues((Object[])value) : this.formatValue(value);
    }

    // ============================================================
    //    Parsing
    // ============================================================

    // note: parseValue() does NOT throw exception for TYPE_TEXT

    Object parseValue(String s) throws Exception {
        // Null input returns null; other failures throw an Exception whose message comes from the
        // patterns above.
        if (s == null) {
            return null;
        }

        Object value;

        switch (type) {
            case TYPE_TEXT:

                // Applies the same case, reflow, trim, omit-empty and intern bits as the scalar
                // path in sanitize.
                if ((flags & 0x20000) != 0) {
                    s = StringUtils.changeCase(s);

                } else {
                    boolean trim = (flags & 0x8000) != 0;

                    if ((flags & 0x10000) != 0) {
                        s = StringUtils.reflowParagraphs(s, trim, trim);
                    } else if (trim) {
                        s = s.trim();
                    }
                }

                value = s.length() <= 0 && (flags & 0x40000) != 0 ? null
                    : (flags & 0x80000) != 0 ? s.intern() : s;

                break;

            case TYPE_STRING:
                value = s;
                break;

            case TYPE_FLOAT:
                // Surrounding whitespace is ignored, so " 2.5 " parses as 2.5, while "2,5" raises
                // the invalid-number message.
                s = s.trim();

                try {
                    value = Float.valueOf(s);

                } catch (NumberFormatException e) {
                    throw new Exception(StringUtils.format(Option.INVALID_NUMBER_MESSAGE, s));
                }
                break;

            case TYPE_INTEGER:
                s = s.trim();

                try {
                    // "08" parses as 8, while "1e3" fails with the invalid-integer message.
                    value = Integer.valueOf(s);

                } catch (NumberFormatException e) {
                    throw new Exception(StringUtils.format(Option.INVALID_INTEGER_MESSAGE, s));
                }
                break;

            case TYPE_BOOLEAN:
                // Never fails: only a case-insensitive "true" gives TRUE, and anything else gives
                // FALSE.
                value = Boolean.valueOf(s.trim());
                break;

            case TYPE_INT_ENUM:
                s = s.trim();

                int index = -1;

                // match by label
                if ((flags & 0x1000) == 0) {
                    // Labels are matched by identity after interning, so they have to be interned
                    // strings. Only indexes present in both labels and codes are searched.
                    s = s.intern();

                    for (int i = 0,
                             length0 = Math.min(labels.length, codes.length); i < length0; i++) {

                        if (s == labels[i]) {
                            index = i;
                            break;
                        }
                    }

                    // match by code (integer literal)
                } else {

                    try {
                        // Under 0x1000 the text is a code number, and that code has to be listed
                        // in codes.
                        index = indexOfCode(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        throw new Exception(StringUtils.format(Option.INVALID_INTEGER_MESSAGE, s));
                    }
                }

                // With codes {10, 20} and labels {"Low", "High"}, "High" gives 20, while "Medium"
                // throws the unknown-enum message.
                if (index >= 0) {
                    value = ArrayUtil.boxInt(codes[index]);

                } else {
                    throw new Exception(StringUtils.format(Option.UNKNOWN_ENUM_MESSAGE, s));
                }

                break;

            case TYPE_STRING_ENUM:
                s = s.trim();

                // Returns the trimmed input string, not the entry in names.
                if ((index = this.indexOfName(s)) >= 0) {
                    value = s;

                } else {
                    throw new Exception(StringUtils.format(Option.UNKNOWN_ENUM_MESSAGE, s));
                }

                break;

            case TYPE_FILE:
            case TYPE_DIRECTORY:

                s = s.trim();
                String path = s;

                // For quoted input only the first token is used. '/' becomes the platform
                // separator and, under 0x2000, the path is resolved against the host caption,
                // which undoes the conversion in formatValue.
                if (s.indexOf('"') >= 0) {
                    Vector tokens = StringUtils.tokenize(s);
                    path = tokens != null ? (String)tokens.firstElement() : StringUtils.EMPTY;
                }

                if (StringUtils.isNotBlank(path) && FileUtils.isFilePath(path)) {
                    path = path.replace('/', File.separatorChar);

                    if ((flags & 0x2000) != 0) {
                        path = FileUtils.resolvePath(host.getCaption(), path);
                    }
                }

                value = path;
                break;

            case TYPE_FILE_LIST:

                s = s.trim();
                // Each path token is converted the same way and the list is rejoined as quoted
                // tokens, so the result stays a single String.
                Vector vs = StringUtils.tokenize(s);

                if (vs != null) {

                    for (int i = vs.size(); --i >= 0; ) {
                        String filePath = (String)vs.get(i);

                        if (FileUtils.isFilePath(filePath)) {
                            filePath = filePath.replace('/', File.separatorChar);

                            if ((flags & 0x2000) != 0) {
                                filePath = FileUtils.resolvePath(host.getCaption(), filePath);
                            }

                            vs.set(i, filePath);
                        }
                    }
                }

                value = StringUtils.joinQuotedTokens(vs);
                break;

            case TYPE_COLOR:
                s = s.trim();

                // Whether bad input throws here depends on UiUtils.parseHexColor.
                value = UiUtils.parseHexColor(s);
                break;

            case TYPE_DATE:

                s = s.trim();
                // Needs a host; errors from the date format's parse reach the caller.
                value = host.getDateFormat().parse(s);
                break;

            case TYPE_RAW:
                value = s;
                break;

            default:
                // TYPE_NONE yields null, and parseValues skips null elements.
                value = null;
                break;
        }

        return value;
    }

    public Object[] parseValues(String text) throws Exception {
        if (text == null) {
            return null;
        }

        Vector vs = new Vector();
        StringBuffer xs = new StringBuffer();
        Object value;
        char c;
        // escaping is true right after an unescaped backslash, and xs collects the characters of
        // the current element.
        boolean escaping = false;

        for (int i = 0, length = text.length(); i < length; i++) {
            c = text.charAt(i);

            // Bit 0x200000 turns on the backslash escapes that joinValues writes.
            if ((flags & 0x200000) != 0) {

                // internal representation - \backslashes
                if (escaping) {
                    escaping = false;

                    switch (c) {
                        // A doubled backslash gives one literal backslash.
                        case '\\':
                            xs.append('\\');
                            continue;
                        case 'n':
                            // An escaped 'n' becomes a newline, which then goes through the
                            // separator test below like any unescaped character.
                            c = '\n';
                            break;
                        default:
                            // A backslash before whitespace is kept as text, and the whitespace is
                            // then handled as usual.
                            if (Character.isWhitespace(c)) {
                                xs.append('\\'); // single \white - does not escape anything...
                                break;
                            }

                            // A backslash before a separator takes away its splitting role; before
                            // any other character the backslash is kept, so backslash 'b' stays as
                            // typed.
                            if (separators.indexOf(c) < 0) {
                                xs.append('\\');
                            }

                            xs.append(c);
                            continue;
                    }

                } else if (c == '\\') {
                    escaping = true;
                    continue;
                }

                // A non-space separator with an empty buffer still parses "": "a;;b" gives {"a",
                // "", "b"} for TYPE_STRING, while the empty element throws for TYPE_INTEGER. A
                // space only ends a non-empty element.
                if (separators.indexOf(c) >= 0) {

                    // don't add excessive white spaces
                    if (c != ' ' || xs.length() > 0) {
                        // Elements that parse to null, such as empty text under the omit-empty
                        // bit, are left out.
                        if (null != (value = this.parseValue(xs.toString()))) {
                            vs.add(value);
                        }

                        xs.setLength(0);
                    }

                } else {
                    xs.append(c);
                }

            } else { // external representation

                // Without escaping, every separator character splits, and the same space and null
                // rules apply.
                if (separators.indexOf(c) >= 0) {

                    // don't add excessive white spaces
                    if (c != ' ' || xs.length() > 0) {
                        if (null != (value = this.parseValue(xs.toString()))) {
                            vs.add(value);
                        }

                        xs.setLength(0);
                    }

                } else {
                    xs.append(c);
                }
            }
        }

        if (escaping) {
            // A lone backslash at the very end is kept as text.
            xs.append('\\'); // at text end
        }

        // The last element has no separator after it, and an empty remainder adds nothing.
        if (xs.length() > 0) {
            if (null != (value = this.parseValue(xs.toString()))) {
                vs.add(value);
            }
        }

        int length = vs.size();

        // No elements gives null under 0x100000; otherwise the result is an array of the element
        // class from newArray, so {Float 1.0, Float 2.5} comes back as a Number[].
        return length <= 0 && (flags & 0x100000) != 0 ? null
            : vs.toArray(newArray(length));
    }

    public Object parse(String s) throws Exception {
        // Array options split the text and parse each element, and scalars parse the whole string;
        // revalidate relies on this to re-read text after a type change.
        return array ? parseValues(s) : parseValue(s);
    }

}
