package com.syrenix.ui;

import com.syrenix.api.util.Binary;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Static helpers shared by the whole program: shared constants (empty enumerations and arrays,
 * boxed numbers, marker objects), int boxing and value conversions, comparison and search,
 * rounding, array growing and truncation, class and type names, dates, hex digests and product
 * information.
 * <p>
 * The members that read the program's encrypted string tables (decodeString, decodeBytes,
 * transform, toKeyName, fetchString, loadMessages, getConfigKeys, defaultDirectory, baseName) are declared
 * here with their signatures only: the tables are hidden and are not decoded here, so these
 * members hand the data back as given. The licence checks ({@link #checkLicense(boolean)},
 * and {@link #validateEntry(IntHashMap, Object)} for the entries of licence files) stay in force and
 * refuse, since no licence can be made here.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    // ---------------------------------------------------------------- shared constants

    /** An enumeration without elements. */
    public static final Enumeration EMPTY_ENUMERATION = Collections.emptyEnumeration();

    /** An iterator without elements. */
    public static final Iterator EMPTY_ITERATOR = Collections.emptyIterator();

    /** An Object array of length 0. */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    /** A Class array of length 0. */
    public static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

    /** A shared empty Vector; callers only read it. */
    public static final Vector EMPTY_VECTOR = new Vector(0);

    /** The Integer 0. */
    public static final Integer ZERO = Integer.valueOf(0);

    /** The Integer 1. */
    public static final Integer ONE = Integer.valueOf(1);

    /** The Number 0 (a Double): the default of number values. */
    public static final Double ZERO_NUMBER = Double.valueOf(0.0);

    /** The Float 0. */
    public static final Float ZERO_FLOAT = Float.valueOf(0.0f);

    /** The number given for text that does not parse as a number: NaN. */
    public static final Double INVALID_NUMBER = Double.valueOf(Double.NaN);

    /** The default of relative (percent) sizes: 100 percent. */
    public static final Float ALTERNATE_PRESET = Float.valueOf(100.0f);

    /** "No value": the null reference. */
    public static final Object NO_VALUE = null;

    /** Stands in for null where a map cannot hold null; compare with ==. */
    public static final Object NULL_VALUE = new Object();

    /** A marker that equals nothing else, not even null; compare with ==. */
    public static final Object UNSET = new Object();

    /** The value put in maps used as sets. */
    public static final Object PRESENT = Boolean.TRUE;

    // ---------------------------------------------------------------- int boxing

    /** Caches the Integer objects of small values. */
    private static final Integer[] SMALL_INTS = new Integer[1024 + 128];
    static {
        for (int i = 0; i < SMALL_INTS.length; i++)
            SMALL_INTS[i] = Integer.valueOf(i - 128);
    }

    /**
     * Returns the Integer of an int; values from -128 to 1023 come from a cache.
     */
    public static Integer boxInt(int value) {
        return (value >= -128 && value < SMALL_INTS.length - 128) ? SMALL_INTS[value + 128] : Integer.valueOf(value);
    }

    // ---------------------------------------------------------------- conversions

    /**
     * Converts a value to an Integer: a Number gives its int value, a Boolean 1 or 0, a Date its
     * time in milliseconds (cut to int), other values their text parsed as a number (surrounding
     * spaces ignored). Null, and text that is not a number, give null.
     */
    public static Integer toInteger(Object value) {
        if (value == null || value instanceof Integer)
            return (Integer) value;
        if (value instanceof Number)
            return boxInt(((Number) value).intValue());
        Number n = toNumber(value);
        return (n != null) ? boxInt(n.intValue()) : null;
    }

    /**
     * Converts a value to a Number: a Number is returned as it is, a Boolean gives 1 or 0, a Date
     * its time in milliseconds (a Long); other values have their text parsed, giving an Integer
     * for whole numbers within int range and a Double otherwise. Null, and text that is not a
     * number, give null.
     */
    public static Number toNumber(Object value) {
        if (value == null || value instanceof Number)
            return (Number) value;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? ONE : ZERO;
        if (value instanceof Date)
            return Long.valueOf(((Date) value).getTime());
        String s = value.toString().trim();
        if (s.length() == 0)
            return null;
        try {
            long l = Long.parseLong(s);
            return (l == (int) l) ? (Number) boxInt((int) l) : Double.valueOf(l);
        } catch (NumberFormatException e) {
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Converts a value to a Boolean: null gives FALSE, a Boolean is returned as it is, a Number
     * gives TRUE when it is not 0, a String is read by {@link #parseBoolean(String, boolean)}
     * (unknown text gives FALSE); any other object gives TRUE.
     */
    public static Boolean toBoolean(Object value) {
        if (value == null)
            return Boolean.FALSE;
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return Boolean.valueOf(((Number) value).doubleValue() != 0);
        if (value instanceof String)
            return Boolean.valueOf(parseBoolean((String) value, false));
        return Boolean.TRUE;
    }

    /**
     * Converts a value to a Date: a Date is returned as it is, a Number is taken as milliseconds;
     * text is read as "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "HH:mm:ss"
     * (the first that fits). Null, and text in none of these forms, give null.
     */
    public static Date toDate(Object value) {
        if (value == null || value instanceof Date)
            return (Date) value;
        if (value instanceof Number)
            return new Date(((Number) value).longValue());
        String s = value.toString().trim();
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss"};
        for (int i = 0; i < patterns.length; i++) {
            SimpleDateFormat f = new SimpleDateFormat(patterns[i]);
            f.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length())
                return d;
        }
        return null;
    }

    /**
     * Returns the text of a value: "" for null, the value's toString() otherwise.
     */
    public static String toStringValue(Object value) {
        return (value != null) ? value.toString() : "";
    }

    /**
     * Reads a boolean option value, ignoring case and surrounding spaces: "true", "yes", "on"
     * and "1" give true; "false", "no", "off" and "0" give false; null and any other text give
     * the default.
     */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        if (s == null)
            return defaultValue;
        s = s.trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1"))
            return true;
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off") || s.equals("0"))
            return false;
        return defaultValue;
    }

    /**
     * Returns the int that a numeric text gives, or 0 when the text is null or not a whole number.
     */
    public static int asInt(String s) {
        if (s == null)
            return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- comparison and search

    /**
     * Compares two values for sorting. Null is smaller than any other value. Two Numbers are
     * compared by their double values, two Strings by their text (ignoring case unless
     * caseSensitive), other values of a common Comparable kind by compareTo; values that cannot
     * be compared that way are compared by their toString() text, with the same case rule.
     */
    public static int compare(Object o1, Object o2, boolean caseSensitive) {
        if (o1 == null || o2 == null)
            return (o1 != null) ? 1 : ((o2 != null) ? -1 : 0);
        if (o1 instanceof Number && o2 instanceof Number)
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        if (!(o1 instanceof String && o2 instanceof String) && o1 instanceof Comparable) {
            try {
                return ((Comparable) o1).compareTo(o2);
            } catch (ClassCastException e) {
                // not of one kind: compared as text below
            }
        }
        return caseSensitive ? o1.toString().compareTo(o2.toString())
                             : o1.toString().compareToIgnoreCase(o2.toString());
    }

    /**
     * Tells whether two objects are equal, where two nulls are equal.
     */
    public static boolean objectsEqual(Object o1, Object o2) {
        return (o1 == null) ? o2 == null : o1.equals(o2);
    }

    /**
     * Returns the index of the first element equal to the value, or -1 if there is none or the
     * array is null.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null)
            for (int i = 0; i < array.length; i++)
                if (array[i] == value)
                    return i;
        return -1;
    }

    /**
     * Returns the index of the first element equal to the value (by equals, null matching null),
     * or -1 if there is none or the array is null.
     */
    public static int indexOf(Object[] array, Object value) {
        if (array != null)
            for (int i = 0; i < array.length; i++)
                if (objectsEqual(array[i], value))
                    return i;
        return -1;
    }

    /**
     * Tells whether the data begins with all bytes of the prefix (the signature of a file kind).
     */
    public static boolean startsWith(byte[] data, byte[] prefix) {
        if (data == null || prefix == null || data.length < prefix.length)
            return false;
        for (int i = 0; i < prefix.length; i++)
            if (data[i] != prefix[i])
                return false;
        return true;
    }

    /**
     * Returns the hash code of a key word, as the template readers switch on it: the String hash
     * code of the text, and 0 for null.
     */
    public static int hashKey(String s) {
        return (s != null) ? s.hashCode() : 0;
    }

    // ---------------------------------------------------------------- rounding

    /** Rounds to the nearest int (halves up). */
    public static int round(float value) {
        return Math.round(value);
    }

    /** Rounds to the nearest long (halves up). */
    public static long round(double value) {
        return Math.round(value);
    }

    /** Rounds to the nearest int (halves up). */
    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    /** Drops the fraction: the int part of the value, toward 0. */
    public static int truncate(double value) {
        return (int) value;
    }

    /**
     * Rounds to the given number of digits after the decimal point (halves up); e.g. 12.345 to
     * 1 digit gives 12.3.
     */
    public static double roundTo(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        double factor = Math.pow(10, digits);
        return Math.round(value * factor) / factor;
    }

    /**
     * Rounds to the given number of digits after the decimal point (halves up); e.g. 2.25f to
     * 1 digit gives 2.3f.
     */
    public static float roundTo(float value, int digits) {
        return (float) roundTo((double) value, digits);
    }

    // ---------------------------------------------------------------- arrays and collections

    /**
     * Returns a copy of the array with the given length: elements are kept from the start, cut
     * off or padded with nulls. The copy has the array type of the argument.
     */
    public static <T> T[] resize(T[] array, int length) {
        return java.util.Arrays.copyOf(array, length);
    }

    /** Returns a copy of the bytes with the given length, cut off or padded with zeros. */
    public static byte[] resize(byte[] array, int length) {
        return java.util.Arrays.copyOf(array, length);
    }

    /** Returns a copy of the chars with the given length, cut off or padded with zeros. */
    public static char[] resize(char[] array, int length) {
        return java.util.Arrays.copyOf(array, length);
    }

    /** Returns a copy of the ints with the given length, cut off or padded with zeros. */
    public static int[] resize(int[] array, int length) {
        return java.util.Arrays.copyOf(array, length);
    }

    /**
     * Returns the first length elements of the array, in an array of the argument's array type;
     * the array itself when it has no more elements than that.
     */
    public static <T> T[] truncate(T[] array, int length) {
        if (array == null || array.length <= length)
            return array;
        return java.util.Arrays.copyOf(array, length);
    }

    /** Returns the larger of two ints. */
    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    /** Returns a one-element Object array holding the value. */
    public static Object[] wrapInArray(Object value) {
        return new Object[] {value};
    }

    /**
     * Adds all elements of the array to the collection, in order; a null array adds nothing.
     */
    public static void addAll(Collection collection, Object[] array) {
        if (array != null)
            for (int i = 0; i < array.length; i++)
                collection.add(array[i]);
    }

    /** Returns a new Vector holding the elements of the array (none for null). */
    public static Vector toVector(Object[] array) {
        Vector v = new Vector((array != null) ? array.length : 0);
        addAll(v, array);
        return v;
    }

    /** Returns a new Vector holding the remaining elements of the enumeration (none for null). */
    public static Vector toVector(Enumeration e) {
        Vector v = new Vector();
        if (e != null)
            while (e.hasMoreElements())
                v.add(e.nextElement());
        return v;
    }

    /** Returns a new Vector holding the remaining elements of the iterator (none for null). */
    public static Vector toVector(Iterator i) {
        Vector v = new Vector();
        if (i != null)
            while (i.hasNext())
                v.add(i.next());
        return v;
    }

    /** Returns the remaining elements of the enumeration as an Object array. */
    public static Object[] toArray(Enumeration e) {
        return toVector(e).toArray();
    }

    /** Returns the remaining elements of the iterator as an Object array. */
    public static Object[] toArray(Iterator i) {
        return toVector(i).toArray();
    }

    /**
     * Reverses the order of the list's elements in place and returns the list; null is returned
     * as it is.
     */
    public static List reverse(List list) {
        if (list != null)
            Collections.reverse(list);
        return list;
    }

    /**
     * Sorts the list in place in the order of {@link #compare(Object, Object, boolean)}.
     */
    public static void sort(List list, final boolean caseSensitive) {
        if (list != null)
            Collections.sort(list, (a, b) -> compare(a, b, caseSensitive));
    }

    /**
     * Drops the nulls and the repeated entries of the list in place, keeping the first of equal
     * entries, in their order. Strings are taken as equal by {@link #compare(Object, Object,
     * boolean)} with the given case rule, other entries by equals.
     */
    public static void normalize(List list, boolean caseSensitive) {
        if (list == null)
            return;
        ArrayList kept = new ArrayList(list.size());
        for (Iterator i = list.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o == null)
                continue;
            boolean seen = false;
            for (int k = 0; k < kept.size() && !seen; k++)
                seen = (o instanceof String) ? compare(kept.get(k), o, caseSensitive) == 0 : o.equals(kept.get(k));
            if (!seen)
                kept.add(o);
        }
        list.clear();
        list.addAll(kept);
    }

    /**
     * Copies all entries of the second set of properties into the first, replacing the values
     * of equal keys; a null second set copies nothing.
     */
    public static void mergeProperties(Properties target, Properties source) {
        if (source != null)
            for (Enumeration e = source.propertyNames(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                target.setProperty(key, source.getProperty(key));
            }
    }

    // ---------------------------------------------------------------- class and type names

    /**
     * Returns the name of a class. With javaStyle, it is written as in Java source: arrays as the
     * element name followed by "[]" (e.g. "java.lang.Object[]") and nested classes with '.'
     * (e.g. "java.util.Map.Entry"). Without, it is Class.getName().
     */
    public static String className(Class type, boolean javaStyle) {
        if (!javaStyle)
            return type.getName();
        StringBuffer dims = new StringBuffer();
        while (type.isArray()) {
            dims.append("[]");
            type = type.getComponentType();
        }
        return type.getName().replace('$', '.') + dims;
    }

    /**
     * Returns the class of values of a value type code (the codes of api.dsm.DSMConstants):
     * void Void, string/ID/IDREF/QName String, number Number, integer Integer, boolean Boolean,
     * date/time/dateTime Date, Binary byte[]; any other code Object.
     */
    public static Class classOf(int valueType) {
        switch (valueType) {
            case 1: return Void.class;
            case 2:
            case 10:
            case 11:
            case 12: return String.class;
            case 3: return Number.class;
            case 4: return Integer.class;
            case 5: return Boolean.class;
            case 6:
            case 7:
            case 8: return Date.class;
            case 9: return byte[].class;
            default: return Object.class;
        }
    }

    /**
     * Returns the value type code (api.dsm.DSMConstants) of a class of values: 0 for null, 1 for
     * void, 2 for String, 4 for Integer, Long, Short and Byte, 3 for other Numbers, 5 for
     * Boolean, 8 for Date, 9 for byte[] and 13 for any other class.
     */
    public static int typeOf(Class type) {
        if (type == null)
            return 0;
        if (type == Void.class || type == Void.TYPE)
            return 1;
        if (String.class.isAssignableFrom(type))
            return 2;
        if (type == Integer.class || type == Long.class || type == Short.class || type == Byte.class)
            return 4;
        if (Number.class.isAssignableFrom(type))
            return 3;
        if (type == Boolean.class)
            return 5;
        if (Date.class.isAssignableFrom(type))
            return 8;
        if (type == byte[].class)
            return 9;
        return 13;
    }

    // ---------------------------------------------------------------- dates and formats

    /** The time that {@link #now()} reports instead of the clock, once set by parseTime. */
    private static Date fixedTime;

    /**
     * Returns the current date and time: the time set by {@link #parseTime(String, String)} if
     * any, else the clock's.
     */
    public static Date now() {
        Date t = fixedTime;
        return (t != null) ? new Date(t.getTime()) : new Date();
    }

    /**
     * Sets the time that {@link #now()} reports from then on (the -time option), reading the text
     * with the SimpleDateFormat pattern.
     *
     * @throws ParseException if the text does not fit the pattern
     * @throws IllegalArgumentException if the pattern is not valid
     */
    public static void parseTime(String text, String pattern) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        fixedTime = f.parse(text);
    }

    /** Returns {@link #now()} written with the SimpleDateFormat pattern. */
    public static String currentTimestamp(String pattern) {
        return new SimpleDateFormat(pattern).format(now());
    }

    /** Returns {@link #now()} written as "yyyy-MM-dd HH:mm:ss". */
    public static String currentTimestamp() {
        return currentTimestamp("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns the DateFormat of a date value type code (api.dsm.DSMConstants: 6 date, 7 time,
     * 8 dateTime) with a SimpleDateFormat pattern. A null or empty pattern gives the default format
     * of the type: DateFormat.getDateInstance for 6, getTimeInstance for 7 and
     * getDateTimeInstance for any other code.
     *
     * @throws IllegalArgumentException if the pattern is not valid
     */
    public static DateFormat createFormat(int valueType, String pattern) {
        if (pattern != null && pattern.length() > 0)
            return new SimpleDateFormat(pattern);
        switch (valueType) {
            case 6:
                return DateFormat.getDateInstance();
            case 7:
                return DateFormat.getTimeInstance();
            default:
                return DateFormat.getDateTimeInstance();
        }
    }

    /**
     * Returns the DateFormat style of a style name, ignoring case: "full" FULL, "long" LONG,
     * "medium" MEDIUM, "short" SHORT and "default" DEFAULT; -1 for any other name or null.
     */
    public static int styleIndex(String name) {
        if (name != null) {
            name = name.trim();
            if (name.equalsIgnoreCase("full")) return DateFormat.FULL;
            if (name.equalsIgnoreCase("long")) return DateFormat.LONG;
            if (name.equalsIgnoreCase("medium")) return DateFormat.MEDIUM;
            if (name.equalsIgnoreCase("short")) return DateFormat.SHORT;
            if (name.equalsIgnoreCase("default")) return DateFormat.DEFAULT;
        }
        return -1;
    }

    // ---------------------------------------------------------------- hex

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Writes the bytes as hex digits, two lower-case digits a byte. */
    public static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
            sb.append(HEX[(bytes[i] >> 4) & 15]).append(HEX[bytes[i] & 15]);
        return sb.toString();
    }

    /** Writes an int as lower-case hex digits (Integer.toHexString). */
    public static String toHexString(int value) {
        return Integer.toHexString(value);
    }

    /**
     * Reads hex digits, two a byte (either case); null for null text.
     *
     * @throws NumberFormatException if the text has an odd length or a character that is not a
     *         hex digit
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null)
            return null;
        if ((hex.length() & 1) != 0)
            throw new NumberFormatException("Odd number of hex digits: " + hex);
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new NumberFormatException("Not a hex digit in: " + hex);
            b[i] = (byte) ((hi << 4) | lo);
        }
        return b;
    }

    // ---------------------------------------------------------------- product and system

    private static final String PRODUCT_NAME = "SyreNix/XML (Kit)";

    private static final String PRODUCT_VERSION = "1.6.7";

    /** Returns the product name. */
    public static String getProductName() {
        return PRODUCT_NAME;
    }

    /** Returns the product version. */
    public static String getVersion() {
        return PRODUCT_VERSION;
    }

    /** Returns the product name and version, as "name, Version version". */
    public static String getProductInfo() {
        return PRODUCT_NAME + ", Version " + PRODUCT_VERSION;
    }

    /**
     * Returns the build of the running program: the date ("yyyy-MM-dd") on which its classes
     * (their jar or class folder) were last written, or the version when that cannot be found.
     */
    public static String getBuild() {
        try {
            File f = new File(ArrayUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (f.exists())
                return new SimpleDateFormat("yyyy-MM-dd").format(new Date(f.lastModified()));
        } catch (Exception e) {
            // no code source: the version stands in below
        }
        return PRODUCT_VERSION;
    }

    /** Returns the name of the operating system (system property os.name). */
    public static String getOsName() {
        return System.getProperty("os.name");
    }

    /** Returns the version of the operating system (system property os.version). */
    public static String getOsVersion() {
        return System.getProperty("os.version");
    }

    // ---------------------------------------------------------------- user interface

    /**
     * Shows an error's message in an error dialog over the parent (which may be null), or
     * prints it to System.err when no display is available.
     */
    public static void showError(Component parent, RuntimeException error) {
        String message = formatErrorMessage(error);
        if (GraphicsEnvironment.isHeadless())
            System.err.println(message);
        else
            JOptionPane.showMessageDialog(parent, message, PRODUCT_NAME, JOptionPane.ERROR_MESSAGE);
    }

    /** Returns the text that reports an error: its message, or its toString() when it has none. */
    public static String formatErrorMessage(RuntimeException error) {
        return (error.getMessage() != null) ? error.getMessage() : error.toString();
    }

    /** Puts the text on the system clipboard. */
    public static void copyToClipboard(String text) {
        StringSelection s = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
    }

    // ---------------------------------------------------------------- licence

    /**
     * The licence check run before generation. It stays in force: no licence can be made here,
     * so it refuses and returns false, whatever the argument, and reports nothing (a failed check
     * ends the caller's run with no output).
     *
     * @param flag the caller's flag; it does not change the result
     * @return false: the check never passes
     */
    public static boolean checkLicense(boolean flag) {
        return false;
    }

    /**
     * Maps a licence type code to the mode it grants. No licence type is known here, so every
     * code gives 0 (no mode).
     */
    public static int normalizeCode(int code) {
        return 0;
    }

    /**
     * Sets up the licensed engine: no licence can be made here, so it always refuses.
     *
     * @throws IllegalStateException always
     */
    public static void initialize(Object engine) {
        throw new IllegalStateException("No valid licence is installed for " + PRODUCT_NAME + ".");
    }

    // ---------------------------------------------------------------- licence entries

    /*
     * The entries of the licence files (the product type configuration files: key=value lines,
     * one entry at the top level of a file or one for each section "prefix.") are kept in
     * IntHashMaps keyed by the hashKey of their property names. Read from the file:
     * "product.id" (1752961658, the key name of the product or template the entry is for;
     * required), "product.name" (969122858), "product.version" (-1001350439),
     * "product.version.major" (-204867996), "license.type" (1567343815, the kind of licence, as
     * shown), "license.issueDate" (140194490, a Date; required: of two entries for one product
     * the later wins) and "license.expiryDate" (2111416142, a Date, if given).
     * Set by the program, never read from the file: "product.code" (the hashKey of product.id,
     * under which the entry is stored), "license.status" and "license.policy" (below), and, by the
     * callers, "license.resolved" (-1728224507, the entry is final) and "license.file"
     * (1566911241, the File read).
     */

    /** "product.id". */
    private static final int ENTRY_PRODUCT_ID = 1752961658;

    /** "license.issueDate". */
    private static final int ENTRY_ISSUE_DATE = 140194490;

    /** "product.code": the hashKey of product.id. */
    private static final int ENTRY_PRODUCT_CODE = 968808332;

    /**
     * "license.status": 0 read, 2 version differs from the product's, 3 the entry could not be
     * read (the callers report it and drop it), -1 no licence (the entry is left out of lists).
     */
    private static final int ENTRY_STATUS = -1349790145;

    /** "license.policy": the mode the licence grants; -1 none. */
    private static final int ENTRY_POLICY = -1439978625;

    /** The license.status of an entry that could not be read. */
    private static final int STATUS_INVALID = 3;

    /** The license.status and license.policy of an entry without a licence. */
    private static final int STATUS_NONE = -1;

    /** Properties of an entry read as text, by their names in the file. */
    private static final String[] ENTRY_TEXT_KEYS =
        {"product.id", "product.name", "product.version", "product.version.major", "license.type"};

    /** Properties of an entry read as dates, by their names in the file. */
    private static final String[] ENTRY_DATE_KEYS = {"license.issueDate", "license.expiryDate"};

    /**
     * Reads the licence entry of a section of a configuration file: the properties
     * "prefix.product.id", "prefix.product.name", "prefix.product.version",
     * "prefix.product.version.major" and "prefix.license.type" (text, trimmed), and
     * "prefix.license.issueDate" and "prefix.license.expiryDate" (dates, read by
     * {@link #toDate(Object)}), each stored under the hashKey of its name without the prefix
     * (e.g. "product.id"). product.code is set to the hashKey of product.id. license.status is
     * 0, or 3 when product.id is missing or blank, license.issueDate is missing, or a date does
     * not parse. A null or empty prefix reads the top level of the file.
     *
     * @param config the configuration file, as read (a MultiValueProperties)
     * @param prefix the section name
     * @return the entry; never null
     */
    public static IntHashMap readEntry(Properties config, String prefix) {
        String p = (prefix != null && prefix.length() > 0) ? prefix + '.' : "";
        IntHashMap entry = new IntHashMap();
        boolean valid = true;
        for (int i = 0; i < ENTRY_TEXT_KEYS.length; i++) {
            String value = config.getProperty(p + ENTRY_TEXT_KEYS[i]);
            if (value != null)
                entry.put(hashKey(ENTRY_TEXT_KEYS[i]), value.trim());
        }
        for (int i = 0; i < ENTRY_DATE_KEYS.length; i++) {
            String value = config.getProperty(p + ENTRY_DATE_KEYS[i]);
            if (value == null)
                continue;
            Date date = toDate(value);
            if (date != null)
                entry.put(hashKey(ENTRY_DATE_KEYS[i]), date);
            else
                valid = false;
        }
        String id = entry.getString(ENTRY_PRODUCT_ID);
        if (id == null || id.length() == 0 || !entry.containsKey(ENTRY_ISSUE_DATE))
            valid = false;
        else
            entry.putInt(ENTRY_PRODUCT_CODE, hashKey(id));
        entry.putInt(ENTRY_STATUS, valid ? 0 : STATUS_INVALID);
        return entry;
    }

    /**
     * Reads the licence entry that a whole configuration file holds at its top level, as
     * {@link #readEntry(Properties, String)} does with no prefix.
     *
     * @param config the configuration file, as read (a MultiValueProperties)
     * @param messages the caller's message and key table; it is hidden and is not read here
     * @return the entry; never null
     */
    public static IntHashMap readMainEntry(Properties config, String[] messages) {
        return readEntry(config, null);
    }

    /**
     * Checks an entry before it is registered (and again when all entries are checked). An
     * entry read from a licence file (one that has a license.issueDate) rests on its licence,
     * and no licence can be made here: the entry is refused, its license.status and
     * license.policy set to -1 (no licence), as for a product that has none. An entry that the
     * caller made itself for a product without a licence file is left as it is.
     *
     * @param entry the entry; null is ignored
     * @param owner the context that registers the entry; it does not change the result
     */
    public static void validateEntry(IntHashMap entry, Object owner) {
        if (entry == null || !entry.containsKey(ENTRY_ISSUE_DATE))
            return;
        // licence check: stays in force and refuses, since no licence can be made here
        entry.putInt(ENTRY_STATUS, STATUS_NONE);
        entry.putInt(ENTRY_POLICY, STATUS_NONE);
    }

    // ---------------------------------------------------------------- hidden string tables

    /**
     * Reads an encrypted string table with its key. The table is hidden and is not decoded here:
     * the bytes are returned as given, as ISO-8859-1 text.
     */
    public static String decodeString(byte[] data, int key) {
        // hidden table: not decoded here
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads an encrypted binary table (an embedded template) with its key. The table is hidden
     * and is not decoded here: the bytes are returned as given.
     */
    public static Binary decodeBytes(byte[] data, int key) {
        // hidden table: not decoded here
        return new Binary(data);
    }

    /**
     * Transforms a text with two keys. The transformation is hidden and is not done here: the
     * text is returned as given.
     */
    public static String transform(String text, int key1, int key2) {
        // hidden transformation: not done here
        return text;
    }

    /**
     * Turns a name into a key name with a key. The transformation is hidden and is not done
     * here: the name is returned as given.
     */
    public static String toKeyName(String name, int key) {
        // hidden transformation: not done here
        return name;
    }

    /**
     * Reads the engine's hidden string entry of a key. The table is hidden and is not decoded
     * here: no entry text is given, so the result is empty.
     */
    public static String fetchString(Object engine, int key) {
        // hidden table: not decoded here
        return "";
    }

    /**
     * Returns the base name of templates made at run time. The name is in a hidden table that is
     * not decoded here, so it is empty.
     */
    public static String baseName() {
        // hidden table: not decoded here
        return "";
    }

    /**
     * Returns the message and key strings of the configuration reader. The table is hidden and is
     * not decoded here: its 32 entries are left empty.
     */
    public static String[] loadMessages() {
        // hidden table: not decoded here
        String[] s = new String[32];
        java.util.Arrays.fill(s, "");
        return s;
    }

    /**
     * Returns the configuration property keys of the engine. The table is hidden and is not
     * decoded here: its entries are left empty.
     */
    public static String[] getConfigKeys() {
        // hidden table: not decoded here
        String[] s = new String[8];
        java.util.Arrays.fill(s, "");
        return s;
    }

    /**
     * Returns the default template directory. The name is in a hidden table that is not decoded
     * here, so it is empty.
     */
    public static String defaultDirectory() {
        // hidden table: not decoded here
        return "";
    }
}
