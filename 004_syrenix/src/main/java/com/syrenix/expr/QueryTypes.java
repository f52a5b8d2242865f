package com.syrenix.expr;

import com.syrenix.compiler.NullType;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * QueryTypes - utility class that defines some standard type (class)
 * definitions and defines the set of static methods that deal with QueryExpr
 * types.
 */
public class QueryTypes {

	/**
	 * TYPE_CLASSES, TYPE_NAMES and DEFAULT_VALUES are parallel: entry i of each belongs together,
	 * so all three must change in step.
	 */
	private static final Class[] TYPE_CLASSES = { QueryConstants.NUMBER_CLASS,
			QueryConstants.INTEGER_CLASS, QueryConstants.STRING_CLASS,
			QueryConstants.BOOLEAN_CLASS };

	private static final String[] TYPE_NAMES = { "Number", "Integer",
			"String", "Boolean" };

	private static final String VOID_NAME = "void";

	private static final Object[] DEFAULT_VALUES = {
			ArrayUtil.ZERO_NUMBER, ArrayUtil.ZERO, StringUtils.EMPTY,
			Boolean.FALSE };

	public static boolean isSimpleType(Class type) {
		// Scans from the last entry down, so a type assignable to several entries matches the
		// later one; the type must not be null.
		for (int i = TYPE_CLASSES.length; --i >= 0;) {
			if (TYPE_CLASSES[i].isAssignableFrom(type))
				return true;
		}
		return false;
	}

	public static boolean isNullType(Class type) {
		return type == NullType.TYPE;
	}

	/**
	 * Returns a short symbolic name of the type.
	 * 
	 * @param type
	 *            the type for which a simple name is sought
	 * @return a symbolic name for the specified type
	 */
	public static String getTypeName(Class type) {
		// A null type is reported as void, the same as the void class.
		if (type == null || type == QueryConstants.VOID_CLASS)
			return VOID_NAME;
		for (int i = TYPE_CLASSES.length; --i >= 0;) {
			if (TYPE_CLASSES[i].isAssignableFrom(type))
				return TYPE_NAMES[i];
		}

		// Types outside the four simple classes get their full class name; the null marker type
		// gets "null".
		return type == NullType.TYPE ? "null" : ArrayUtil.className(
				type, true);
	}

	/**
	 * Returns the short symbolic name of the specified type.
	 * 
	 * @param type
	 *            the type whose name is sought
	 * @return the short name of the specified type
	 */
	public static String getSimpleTypeName(Class type) {
		// Same as getTypeName but strips any package prefix from non-simple names, e.g. "a.b.Foo"
		// becomes "Foo".
		String name;
		if (type == null || type == QueryConstants.VOID_CLASS)
			name = VOID_NAME;
		else {
			for (int i = TYPE_CLASSES.length; --i >= 0;) {
				if (TYPE_CLASSES[i].isAssignableFrom(type))
					return TYPE_NAMES[i];
			}
			name = (type == NullType.TYPE) ? "null" : ArrayUtil
					.className(type, true);
			int lastDot = name.lastIndexOf('.');
			if (lastDot >= 0)
				name = name.substring(lastDot + 1);
		}
		return name;
	}

	/**
	 * Returns <i>java-style</i> fully qualified class name, but without package
	 * qualification; for example for <b>java.lang.String</b> class it will
	 * return just "String".
	 * 
	 * @param clazz
	 *            class whose short name is returned
	 * @return the short java name of the specified class
	 */
	public static String getShortClassName(Class clazz) {
		String name = ArrayUtil.className(clazz, true);
		int lastDot = name.lastIndexOf('.');
		if (lastDot >= 0)
			name = name.substring(lastDot + 1);
		return name;
	}

	/**
	 * Returns the zero, empty or false default of a simple type, or null for any other type.
	 */
	static Object getDefaultValue(Class type) {
		for (int i = TYPE_CLASSES.length; --i >= 0;) {
			if (TYPE_CLASSES[i].isAssignableFrom(type))
				return DEFAULT_VALUES[i];
		}
		return null;
	}

	/**
	 * Verifies if the return type of the specified flex query is of the
	 * specified type.
	 * 
	 * @throws FlexQueryException
	 *             if the query return type does not match the expected one
	 */
	public static void checkResultType(FlexQuery query, Class expectedReturnType)
			throws FlexQueryException {
		// A null query or a null expected type skips the check entirely.
		if (query != null && expectedReturnType != null) {
			if (!expectedReturnType.isAssignableFrom(query.getResultType())) {
				String text = StringUtils
						.format(
								"Query must return '%1%' type!\nFound returned type:  %2%",
								getSimpleTypeName(expectedReturnType),
								getSimpleTypeName(query.getResultType()));
				throw new FlexQueryException(text);
			}
		}
	}

	/**
	 * Verifies if the return type of the specified flex query is either of the
	 * specified types.
	 * 
	 * @throws FlexQueryException
	 *             if the query return type does not match either type
	 */
	public static void checkResultTypeOneOf(FlexQuery query,
			Class expectedReturnType, Class alternativeType)
			throws FlexQueryException {
		// Only a null query skips the check; both expected types must be non-null.
		if (query == null)
			return;
		Class type = query.getResultType();
		if (!expectedReturnType.isAssignableFrom(type)
				&& !alternativeType.isAssignableFrom(type)) {
			String text = StringUtils
					.format(
							"Query must return '%1%' or '%2%' type!\nFound returned type:  %3%",
							getSimpleTypeName(expectedReturnType),
							getSimpleTypeName(alternativeType),
							getSimpleTypeName(type));
			throw new FlexQueryException(text);
		}
	}

	/**
	 * Returns display form of the specified value.
	 * 
	 * @param value
	 *            the value to be displayed
	 * 
	 * @see Object#toString()
	 */
	public static String toDisplayString(Object value) {
		String str;
		if (value instanceof String)
			str = (String) value;
		else if (value == null)
			str = StringUtils.EMPTY;
		else if (value instanceof Number) {
			// Whole numbers drop a trailing ".0", so 2.0 shows as "2" while 2.5 stays "2.5".
			str = value.toString();
			if (str.endsWith(".0") // $NON-NLS-1$
			)
				str = str.substring(0, str.length() - 2);
		} else if (value instanceof Object[]) {
			// Elements that are null or print as empty are skipped and the rest are joined by
			// single spaces, e.g. {"a", null, "", 3.0} gives "a 3".
			Object[] arr = (Object[]) value;
			int len = arr.length;
			StringBuffer buf = new StringBuffer();
			int count = 0;
			for (int i = 0; i < len; i++) {
				Object obj;
				if ((obj = arr[i]) != null) {
					String x = obj.toString();
					if (obj instanceof Number && x.endsWith(".0")) // $NON-NLS-1$
						x = x.substring(0, x.length() - 2);
					if (x.length() > 0) {
						if (count > 0)
							buf.append(' ');
						buf.append(x);
						count++;
					}
				}
			}
			str = buf.toString();
		} else
			str = value.toString();
		return str;
	}

	/**
	 * Null, an empty array, or an array holding only nulls and empty-printing elements counts as
	 * blank.
	 */
	static boolean isBlank(Object value) {
		boolean blank = true;
		if (value != null) {
			if (value instanceof Object[]) {
				Object[] arr = (Object[]) value;
				for (int i = arr.length; --i >= 0;) {
					Object obj = arr[i];
					if (obj != null && obj.toString().length() > 0) {
						blank = false;
						break;
					}
				}
			} else if (value.toString().length() > 0)
				blank = false;
		}
		return blank;
	}

	/**
	 * Converts specified object to an array of objects if it is not an array
	 * yet. If the object is a collection, enumeration, iterator or map, then
	 * the array contains list of these elements, respectively.
	 */
	public static Object[] toObjectArray(Object obj) {
		// An Object[] comes back as the same array, not a copy; a map gives only its values; null
		// gives an empty array.
		if (obj instanceof Object[])
			return (Object[]) obj;
		if (obj instanceof Collection)
			return ((Collection) obj).toArray();
		if (obj instanceof Enumeration)
			return ArrayUtil.toArray((Enumeration) obj);
		if (obj instanceof Iterator)
			return ArrayUtil.toArray((Iterator) obj);
		if (obj instanceof Map)
			return ((Map) obj).values().toArray();
		if (obj != null)
			return new Object[] { obj };
		return ArrayUtil.EMPTY_ARRAY;
	}

	public static int indexOfValue(String parameterName, String value,
			String[] values) throws SyreNixException {
		// Searches from the end, so with duplicates the last matching index is returned; an absent
		// value throws.
		for (int i = values.length; --i >= 0;) {
			if (value.equals(values[i]))
				return i;
		}
		throw new SyreNixException(StringUtils.format(
				"Illegal '%1%' parameter value: \"%2%\"", parameterName, value));
	}

}
