/*
 * Describes one overload of a declared function: its argument specs, flags and the query that
 * computes its result. The parser-facing methods decide whether the overload fits given argument
 * types, whether one overload is more specific than another, and whether it fits an array type.
 * compareTo gives a sort order by name and then by parameters. Category and documentation
 * properties are loaded lazily through setArgTypes, under a key built from the name and a
 * signature string.
 */
package com.syrenix.expr;

import com.syrenix.compiler.NullType;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Represents a declared function overload.
 */

public final class FunctionOverload extends FunctionDescriptor implements Comparable
{
	/**
	 * Supplies the result type and the runnable query once it is bound to arguments.
	 */
	private ParamQuery function;
	private ArgSpec[] params;
	/**
	 * Always equals params.length; ArgSpec.EMPTY is used when no specs are given.
	 */
	private int paramCount;
	private int flags;
	private boolean varArgs = false;
	// "true" if at least one optional parameter is present:
	boolean hasOptionalParams = false;

	/**
	 * Fixed rank list used by typeRank; the null entry is where every type not in the list ranks.
	 */
	private static final Class[] TYPE_ORDER = {QueryConstants.STRING_CLASS, QueryConstants.INTEGER_CLASS, QueryConstants.NUMBER_CLASS, QueryConstants.BOOLEAN_CLASS, QueryConstants.OBJECT_CLASS, null, QueryConstants.OBJECT_ARRAY_CLASS, QueryConstants.VECTOR_CLASS, QueryConstants.ENUMERATION_CLASS};

	// Array of the category names:
	private Vector categories = null;

	// Constructor:
	FunctionOverload(FunctionRegistry owner, String name, ArgSpec[] params, int flags, Class[] paramTypes, ParamQuery function)
	{
		super(owner, name, paramTypes);
		this.function = function;
		if (params != null)
		{
			this.params = params;
			this.paramCount = params.length;
			// One optional parameter is enough, so the scan stops at the first one found.
			for (int i = this.paramCount; --i >= 0;)
			{
				// flag 8 marks an optional parameter
				if ((params[i].flags & 8) != 0)
				{
					hasOptionalParams = true;
					break;
				}
			}
		}
		else
		{
			this.params = ArgSpec.EMPTY;
			paramCount = 0;
		}
		this.flags = flags;
		// flag 4 marks a variable argument list
		varArgs = (flags & 4) != 0;
	}

	// Object interface methods:

	public boolean equals(Object o)
	{
		// Checked before the base equals, whose cast would otherwise fail on other object types.
		if (o instanceof FunctionOverload == false)
			return false;
		if (super.equals(o) == false)
			return false;
		FunctionOverload other = (FunctionOverload)o;
		if (paramCount != other.paramCount)
			return false;
		for (int i = paramCount; --i >= 0;)
		{
			if (params[i].type != other.params[i].type)
				return false;
		}
		if (varArgs != other.varArgs)
			return false;
		return true;
	}

	// Comparable interface:

	public int compareTo(Object target)
	{
		FunctionOverload other = (FunctionOverload)target;
		// Names compare without regard to case; parameters decide only when the names tie.
		int rank = getName().compareToIgnoreCase(other.getName());
		if (rank == 0)
		{
			int n = Math.min(paramCount, other.paramCount);
			for (int i = 0; i < n; ++i)
			{
				Class fp = this.params[i].type;
				Class tp = other.params[i].type;
				if (fp == tp)
				{
					// For equal types, the parameter names break the tie first.
					rank = this.params[i].name.compareToIgnoreCase(other.params[i].name);
					if (rank != 0)
						return rank;
				}
				// For example, a String parameter (rank 0) sorts before a Vector parameter (rank
				// 7).
				rank = typeRank(fp) - typeRank(tp);
				if (rank != 0)
					return rank;
				rank = QueryTypes.getSimpleTypeName(fp).compareToIgnoreCase(QueryTypes.getSimpleTypeName(tp));
				if (rank != 0)
					return rank;
			}
			// When all shared positions tie, the overload with fewer parameters sorts first.
			rank = paramCount - other.paramCount;
		}
		return rank;
	}

	/**
	 * Returns the index of c in TYPE_ORDER; any other type gets 5, the index of the null entry.
	 */
	private int typeRank(Class c)
	{
		int rank = TYPE_ORDER.length;
		for (int i = 0, k = TYPE_ORDER.length; i < k; ++i)
		{
			if (c == TYPE_ORDER[i])
			{
				rank = i;
				break;
			}
			if (TYPE_ORDER[i] == null)
				rank = i; // types not listed rank here
		}
		return rank;
	}

	// More Methods:

	boolean matchesArgs(Class[] argTypes)
	{
		// With varArgs, extra arguments beyond paramCount are allowed and are not type-checked
		// here.
		if (varArgs)
		{
			if (paramCount > argTypes.length)
				return false;
		}
		else if (paramCount != argTypes.length)
			return false;
		for (int i = 0; i < paramCount; ++i)
		{
			ArgSpec param = params[i];
			// Optional parameters are skipped, so any argument type at that position passes.
			if ((param.flags & 8) != 0)
				continue;
			Class paramType = param.type;
			Class argType = argTypes[i];
			// A NULL argument fits only parameters whose type is not simple.
			if (argType == NullType.TYPE)
			{
				if (QueryTypes.isSimpleType(paramType))
					return false;
			}
			else
			{
				// integer parameters accept any number
				if (paramType == QueryConstants.INTEGER_CLASS)
					paramType = QueryConstants.NUMBER_CLASS;
				if (paramType.isAssignableFrom(argType) == false)
					return false;
			}
		}
		return true;
	}

	/** Is this function more specific than another one ? */
	boolean isMoreSpecificThan(FunctionOverload other)
	{
		// When the counts differ, the overload with fewer parameters wins.
		if (paramCount != other.paramCount)
			return paramCount < other.paramCount;
		for (int i = 0; i < paramCount; ++i)
		{
			Class p1 = params[i].type;
			Class p2 = other.params[i].type;
			// Returns true at the first position where this overload's type is strictly assignable
			// from the other's.
			if (p1.isAssignableFrom(p2) && p2.isAssignableFrom(p1) == false)
				return true;
		}
		return false;
	}

	/** Is this overloaded function able to accept a set of arguments (*array) */
	boolean acceptsArrayType(Class arrayType)
	{
		// The decision rests on the first parameter alone.
		if (paramCount == 0)
			return false;
		Class firstParamType = params[0].type;
		// An array type needs an array first parameter that accepts it; for any other type, the
		// first parameter's type must be assignable to it.
		return arrayType.isArray() ? firstParamType.isArray() && firstParamType.isAssignableFrom(arrayType) : arrayType.isAssignableFrom(firstParamType);
	}

	FlexQuery createQuery(final FlexQuery[] args) throws FlexQueryException
	{
		FlexQuery f = function.withArgs(args);
		return f;
	}

	// Access Methods:

	public ArgSpec[] getParams()
	{
		return params;
	}

	public boolean isVarArgs()
	{
		return varArgs;
	}

	public boolean takesArgs()
	{
		return paramCount > 0 || varArgs;
	}

	public Class getReturnType()
	{
		return function.getResultType();
	}

	// Overridden methods:

	/**
	 * Loads the function's properties in all matching categories.
	 */
	protected void loadProperties(Vector propsArray)
	{
		// For example, two parameters plus varArgs give a key of the form "function.f(T1,T2,...)".
		String key = "function." + name + buildSignature();
		String categoryKey = key + ".category";
		// The maps are walked from last to first, so entries in earlier maps overwrite those from
		// later ones.
		for (int i = propsArray.size(); --i >= 0;)
		{
			HashMap properties = (HashMap)propsArray.get(i);
			if (properties.containsKey(categoryKey))
			{
				// Replaces the list found in an earlier load; a map without the key leaves the
				// previous list in place.
				categories = StringUtils.splitOnCharTrimmed((String)properties.get(categoryKey), ';');
			}
			loadDocEntries(properties, key);
		}
		if (categories == null)
			categories = new Vector();
		// Guarantees at least one category name.
		if (categories.isEmpty())
			categories.add("default");
	}

	// Private methods:

	private String buildSignature()
	{
		StringBuffer buf = new StringBuffer();
		buf.append('(');
		for (int i = 0; i < paramCount; ++i)
		{
			if (i > 0)
				buf.append(',');
			buf.append(QueryTypes.getSimpleTypeName(params[i].type));
		}
		if (varArgs)
		{
			if (paramCount > 0)
				buf.append(',');
			buf.append("...");
		}
		buf.append(')');
		return buf.toString();
	}

	// Access methods:

	/**
	 * Gets the function's category names for the given argument types.
	 */
	public Enumeration getCategories(Class[] argArgs)
	{
		// Reloads the properties only when a different argument array is passed.
		setArgTypes(argArgs);
		return categories != null ? categories.elements() : ArrayUtil.EMPTY_ENUMERATION;
	}

	public boolean matchesFlags(int includeFlags, int excludeFlags)
	{
		// All include bits must be set and no exclude bits may be set; for example, include 4 and
		// exclude 0 matches only varArgs overloads.
		return (flags & includeFlags) == includeFlags && (flags & excludeFlags) == 0;
	}
}
