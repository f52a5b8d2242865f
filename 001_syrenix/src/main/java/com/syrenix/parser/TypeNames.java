package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ArrayUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Supported type labels and queries type information
 */
public class TypeNames {

    /**
     * SUPPORTED_TYPES, TYPE_LABELS and DEFAULT_VALUES are parallel: entry i of each describes the
     * same type, so they must be reordered together.
     */
    private static final String VOID_TYPE_NAME = "void";

    // Supported query types
    private static final Class[] SUPPORTED_TYPES = {
        QueryOptions.NUMBER_TYPE,
        QueryOptions.INTEGER_TYPE,
        QueryOptions.STRING_TYPE,
        QueryOptions.BOOLEAN_TYPE,
    };

    // Labels of the supported types
    private static final String[] TYPE_LABELS = {
        "Number",
        "Integer",
        "String",
        "Boolean",
    };

    // Default value for each supported type
    private static final Object[] DEFAULT_VALUES = {
        ArrayUtil.ZERO_NUMBER, 
			ArrayUtil.ZERO, 
				StringUtils.EMPTY, 
					Boolean.FALSE,
    };


    // [Information]
    // -------------


    /**
     * Determines if the specified type is one of the supported query types:
     * number, integer, string or boolean.
     */
    public static boolean isSupportedType(Class type) {
        // Subtypes match too. Scanning from the end, a type assignable to two entries takes the
        // later entry, here and in the other lookups.
        for (int i = SUPPORTED_TYPES.length; -- i >= 0;) {
            if (SUPPORTED_TYPES[i].isAssignableFrom(type))
                return true;
        }
        return false;
    }


    /**
     * Checks whether this is the special 'null' type.
     */
    public static boolean isNullType(Class type) {
        return type == ObjectClassHolder.objectClass;
    }


    /**
     * Returns the label of the specified type: "void" for no type, the label of a supported type,
     * "null" for the null type, or the class name otherwise.
     */
    public static String typeLabel(Class type) {
        // null stands for no type at all.
        if (type == null)
            return VOID_TYPE_NAME;
        for (int i = SUPPORTED_TYPES.length; -- i >= 0;) {
            if (SUPPORTED_TYPES[i].isAssignableFrom(type))
                return TYPE_LABELS[i];
        }
        return type != ObjectClassHolder.objectClass ? ArrayUtil.className(type, true) : "null";
    }


    /**
     * Same as {@link #typeLabel(Class)}, but the class name is returned without its package.
     */
    public static String simpleTypeName(Class type) {
        // The package is cut at the last dot, so "java.util.Date" gives "Date"; labels, "null" and
        // "void" come back unchanged.
        String name; // Result
        if (type != null) {
            for (int i = SUPPORTED_TYPES.length; -- i >= 0;) {
                if (SUPPORTED_TYPES[i].isAssignableFrom(type))
                    return TYPE_LABELS[i]; // Position
            }
            name = type != ObjectClassHolder.objectClass ? ArrayUtil.className(type, true) : "null";
            int pos = name.lastIndexOf('.');
            if (pos >= 0)
                name = name.substring(pos + 1);
        }
        else
            name = VOID_TYPE_NAME;
        return name;
    }


    /**
     * Returns the name of the specified type without a package name.
     */
    public static String shortClassName(Class type) {
        // Unlike simpleTypeName, supported types are not mapped to labels and null is not turned
        // into "void".
        String name = ArrayUtil.className(type, true);
        int pos = name.lastIndexOf('.');
        if (pos >= 0)
            name = name.substring(pos + 1);
        return name;
    }


    // ---

    static Object defaultValueFor(Class type) {
        // Returns null for unsupported types.
        for (int i = SUPPORTED_TYPES.length; -- i >= 0;) {
            if (SUPPORTED_TYPES[i].isAssignableFrom(type))
                return DEFAULT_VALUES[i]; // Position
        }
        return null;
    }


    // [Type checks]
    // -------------


    /**
     * Checks that the specified query returns the given type.
     */
    public static void checkReturnType(FlexQuery query, Class type) throws FlexQueryException {
        // A null query or a null expected type skips the check.
        if (query == null || type == null)
            return; // No result type to test
        if (!type.isAssignableFrom(query.getResultType())) {
            String message = StringUtils.format("Query should return '%1%' type !\nFound returned type:  %2%",
                                           simpleTypeName(type), simpleTypeName(query.getResultType()));
            throw new FlexQueryException(message);
        }
    }

    public static void checkReturnTypeEither(FlexQuery query, Class type, Class altType)
    throws FlexQueryException {

        // Only the query may be null; both types are dereferenced.
        if (query == null) return;

        Class returnType = query.getResultType();
        if (!type.isAssignableFrom(returnType) && !altType.isAssignableFrom(returnType)) {
            String message = StringUtils.format("Query should return '%1%' or '%2%' type !\nFound returned type:  %3%",
                                           simpleTypeName(type), simpleTypeName(altType), simpleTypeName(returnType));
            throw new FlexQueryException(message);
        }
    }


    // [Support functions]
    // -------------------

    /**
     * Converts the given parameter into an object array using the following conventions:
     * - if the value is an object array, it is returned unchanged.
     * - if the value is a <code>Collection</code>, <code>Enumeration</code>, <code>Iterator</code>
     *	or <code>Map</code>, its elements are returned in an object array,
     * - unless the object is <code>null</code>, an Object array is created with the object as a single element,
     * - if the argument is <code>null</code>, then an empty Object array is returned.
     */
    public static Object[] toObjectArray(Object value) {
		
        // An Object[] comes back as the same instance. A primitive array such as int[] is not an
        // Object[] and becomes a one-element array. A Map gives only its values, and an Iterator
        // or Enumeration is used up.
        if (value instanceof Object[])
            return (Object[]) value;
        else
            if (value instanceof Collection)
                return ((Collection)value).toArray();
            else
                if (value instanceof Enumeration)
                    return ArrayUtil.toVector((Enumeration)value).toArray();
                else
                    if (value instanceof Iterator)
                        return ArrayUtil.toVector((Iterator)value).toArray();

                    else
                        if (value instanceof Map)
                            return ((Map)value).values().toArray();
                        else
                            if (value != null)
                                return new Object[] { value };
                            else
                                return ArrayUtil.EMPTY_ARRAY;
    }

}
