/*
 * Documentation entry for one type. The constructor loads documentation from every doc map under a
 * "type." key prefix and gathers the method signatures listed for the type. Entries sort by simple
 * type name, ignoring case.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

//--------------------------------------------------------------------------------
public final class TypeEntry extends DocumentedElement implements Comparable
{
	private Class type;
	/**
	 * Stays null unless at least one map lists methods.
	 */
	Vector methods = null;

//--------------------------------------------------------------------------------
	TypeEntry(Class type, Vector docMaps)
	{
		super(TypeNames .simpleTypeName(type));
		this.type = type;
		String keyPrefix = "type." + ArrayUtil .className(this .type, false);
		// This local list shadows the field and is copied to it only if it is non-empty.
		Vector methods = new Vector();
		// The maps are processed in order, and signatures from all of them are concatenated.
		for (Enumeration en=docMaps .elements(); en .hasMoreElements(); ) {
			HashMap documentation = (HashMap) en .nextElement();
			loadDocumentation(documentation, keyPrefix);
			Vector methodSignatures = findMethods(type, documentation);
			if (methodSignatures != null)
				methods.addAll(methodSignatures);
		}
		if (!methods .isEmpty())
			this .methods = methods;
	}

//--------------------------------------------------------------------------------
	public int compareTo(Object o)
	{
		return name .compareToIgnoreCase(((TypeEntry)o) .name);
	}

	public Class getType()
	{
		return type;
	}

//--------------------------------------------------------------------------------
	static Vector findMethods(Class type, HashMap documentation)
	{
		// All array types share the ARRAY_TYPE key, so every array type gets the same method list.
		String methodsKey = StringUtils.format("type.%1%.methods", ArrayUtil .className(type.isArray()? QueryOptions.ARRAY_TYPE : type, true));
		String methodSignatures = (String) documentation .get(methodsKey);
		if (methodSignatures != null) {
			// For example, "a;b" becomes the list [a, b].
			Vector signatures = StringUtils .splitOnChar(methodSignatures, ';', true);
			if (! signatures .isEmpty()) 
				return signatures;
		}
		// A missing or empty entry gives null, not an empty list.
		return null;
	}
}
