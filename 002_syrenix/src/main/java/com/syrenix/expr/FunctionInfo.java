/*
 * Describes one callable function signature: its parameters, its flags and the factory that builds
 * the query node for a call. During overload resolution, accepts filters candidates by argument
 * types and isMoreSpecificThan ranks them. compareTo gives a listing order by name, then parameter
 * types, then parameter count. loadMetadata pulls category and other entries from resource maps
 * keyed by the name plus a signature string.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.FunctionParameter;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class FunctionInfo extends MemberInfo implements Comparable
{
	private QueryFactory implementation;
	private FunctionParameter[] parameters;
	private int paramCount;
	private int flags;
	private boolean varargs = false;
	boolean hasOptional = false;

	// Sort order of parameter types; null marks the rank of unlisted types
	private static final Class[] TYPE_RANK =
	{
		FlexTypes.STRING,
		FlexTypes.INTEGER,
		FlexTypes.NUMBER,
		FlexTypes.BOOLEAN,
		FlexTypes.OBJECT,
		null,
		FlexTypes.OBJECT_ARRAY,
		FlexTypes.VECTOR,
		FlexTypes.ENUMERATION,
	};

	private Vector categories = null;

	FunctionInfo(TypeRegistry types, String name, FunctionParameter[] params,
			int flags, Class[] args, QueryFactory impl)
	{
		super(types, name, args);

		this.implementation = impl;

		if (params != null)
		{
			this.parameters = params;
			paramCount = params.length;

			int n = paramCount;

			// Scanning stops at the first parameter with flag bit 8; accepts skips the type check
			// for such parameters.
			while (--n >= 0)
				if ((params[n].flags & 8) != 0)
				{
					hasOptional = true;
					break;
				}
		}
		else
		{
			this.parameters = FunctionParameter.EMPTY;
			paramCount = 0;
		}

		this.flags = flags;

		// Flag bit 4 marks varargs, which lets accepts take more arguments than there are
		// parameters.
		varargs = (flags & 4) != 0;
	}

	//
	// Object
	//

	public boolean equals(Object o)
	{
		if (!(o instanceof FunctionInfo)) return false;

		if (!super.equals(o)) return false;

		FunctionInfo f = (FunctionInfo)o;

		// Parameter names take no part here, so two signatures with the same types in the same
		// order and the same varargs setting are equal.
		if (paramCount != f.paramCount) return false;

		int n = paramCount;

		while (--n >= 0)
			if (parameters[n].type != f.parameters[n].type) return false;

		if (varargs != f.varargs) return false;

		return true;
	}

	//
	// Comparable
	//

	public int compareTo(Object o)
	{
		FunctionInfo f = (FunctionInfo)o;

		int n = getName().compareToIgnoreCase(f.getName());

		if (n == 0)
		{
			// Parameters are compared only up to the shorter list; if all of those match, the
			// function with fewer parameters sorts first.
			int c = Math.min(paramCount, f.paramCount);

			for (int i = 0; i < c; i++)
			{
				Class t1 = parameters[i].type;
				Class t2 = f.parameters[i].type;

				// Same types, but different names
				if (t1 == t2)
				{
					n = parameters[i].name.compareToIgnoreCase(f.parameters[i].name);
					if (n != 0) return n;
				}

				// Rank decides before the type name, so a STRING parameter sorts before an INTEGER
				// one whatever their spelling.
				n = typeRank(t1) - typeRank(t2);
				if (n != 0) return n;
				n = ExprUtils.typeName(t1).compareToIgnoreCase(ExprUtils.typeName(t2));
				if (n != 0) return n;
			}

			n = paramCount - f.paramCount;
		}

		return n;
	}

	/**
	 * Returns the type's index in TYPE_RANK, or for an unlisted class the index of the null entry.
	 * STRING gives 0, VECTOR gives 7 and any unlisted class gives 5.
	 */
	private int typeRank(Class type)
	{
		int n = TYPE_RANK.length;
		int rank = n;

		for (int i = 0; i < n; i++)
		{
			Class t = TYPE_RANK[i];

			if (type == t)
			{
				rank = i;
				break;
			}
			else if (t == null) rank = i;
		}

		return rank;
	}

	boolean accepts(Class[] args)
	{
		if (varargs)
		{
			// With varargs only a minimum count is enforced, and arguments past paramCount are not
			// type-checked.
			if (paramCount > args.length) return false;
		}
		else if (paramCount != args.length) return false;

		FunctionParameter param;

		for (int n = 0; n < paramCount; n++)
		{
			param = parameters[n];

			if ((param.flags & 8) != 0) continue;

			Class type1 = param.type;
			Class type2 = args[n];

			// A null argument fits any parameter whose type is not primitive.
			if (type2 == NullType.TYPE)
			{
				if (ExprUtils.isPrimitive(type1)) return false;
			}
			else
			{
				// An INTEGER parameter is checked as NUMBER, so any argument assignable to NUMBER
				// passes.
				if (type1 == FlexTypes.INTEGER) type1 = FlexTypes.NUMBER;

				if (!type1.isAssignableFrom(type2)) return false;
			}
		}

		return true;
	}

	boolean isMoreSpecificThan(FunctionInfo f)
	{
		// A shorter parameter list wins outright. With equal counts the result is true as soon as
		// one position holds a type that is a strict supertype of f's type at that position.
		if (paramCount != f.paramCount) return paramCount < f.paramCount;

		int n;

		for (n = 0; n < paramCount; n++)
		{
			Class t1 = parameters[n].type;
			Class t2 = f.parameters[n].type;

			if (t1.isAssignableFrom(t2) && !t2.isAssignableFrom(t1))
				return true;
		}

		return false;
	}

	boolean firstParamAccepts(Class type)
	{
		if (paramCount == 0) return false;

		Class paramType = parameters[0].type;

		// For an array argument, the parameter must itself be an array assignable from it.
		// Otherwise the given type must be the parameter type or one of its supertypes.
		if (type.isArray())
			return paramType.isArray() && paramType.isAssignableFrom(type);
		else
			return type.isAssignableFrom(paramType);
	}

	//
	// FunctionInfo
	//

	FlexQuery createQuery(FlexQuery[] operands) throws FlexQueryException
	{
		return implementation.create(operands);
	}

	public FunctionParameter[] getParameters()
	{
		return parameters;
	}

	public boolean isVarargs()
	{
		return varargs;
	}

	public boolean hasParameters()
	{
		return paramCount > 0 || varargs;
	}

	public Class getReturnType()
	{
		return implementation.getType();
	}

	protected void loadMetadata(Vector resources)
	{
		// For a function f with two parameters and varargs, the prefix is function.f(A,B,...),
		// where A and B come from ExprUtils.typeName.
		String prefix = "function." + name + signature();
		String cat_x = prefix + ".category";

		int n = resources.size();

		// Resources are walked from last to first, so when several define the category key, the
		// one with the lowest index is assigned last and wins.
		while (--n >= 0)
		{
			HashMap r = (HashMap)resources.get(n);

			if (r.containsKey(cat_x))
				categories = StringUtils.splitOnCharTrimmed((String)r.get(cat_x),
					';');

			loadEntry(r, prefix);
		}

		if (categories == null) categories = new Vector();

		// Every function ends up with at least one category; with no entry it is listed under
		// default.
		if (categories.isEmpty()) categories.add("default");
	}

	private String signature()
	{
		StringBuffer sb = new StringBuffer();

		sb.append('(');

		for (int i = 0; i < paramCount; i++)
		{
			if (i > 0) sb.append(',');
			sb.append(ExprUtils.typeName(parameters[i].type));
		}

		if (varargs)
		{
			if (paramCount > 0) sb.append(',');
			sb.append("...");
		}

		sb.append(')');

		return sb.toString();
	}

	public Enumeration getCategories(Class[] args)
	{
		resolveArgs(args);

		// Returns an empty enumeration rather than null when categories were never loaded.
		return categories != null ?
			categories.elements() : ArrayUtil.EMPTY_ENUMERATION;
	}

	public boolean hasFlags(int fAll, int fAny)
	{
		// True when every bit of fAll is set and no bit of fAny is set. For example, flags 5 with
		// fAll 4 and fAny 2 gives true.
		return (flags & fAll) == fAll && (flags & fAny) == 0;
	}
}
