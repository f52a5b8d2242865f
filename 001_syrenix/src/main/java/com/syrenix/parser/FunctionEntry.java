/*
 * Registered function signature. It wraps the ExpressionNode that builds calls, holds the
 * parameter types with an optional varargs tail, and collects documentation and categories from
 * doc maps. The resolver side uses accepts and isMoreSpecificThan to match argument types, and
 * create to build the call. compareTo gives the listing order used when CategoryNode.load sorts
 * functions.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.flexquery.ExpressionNode;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

//--------------------------------------------------------------------------------
public final class FunctionEntry extends SignatureBase implements Comparable
{
	private ExpressionNode delegate;
	private Class[] parameterTypes;
	private int paramCount;
	private String[] paramNames;
	private boolean varargs = false;
	private int flags;
	private Vector categories = null;

//--------------------------------------------------------------------------------
	FunctionEntry(ExpressionNode delegate, String name, Class[] contextTypes, Class[] parameterTypes, String[] paramNames, int flags)
	{
		// contextTypes are handled by SignatureBase.
		super(name, contextTypes);
		this.delegate = delegate;

		if (parameterTypes != null) {
			Vector reducedParams = new Vector(parameterTypes .length);
			for (int k=0; k < parameterTypes.length; ++k) {
				Class c = parameterTypes[k];
				// For example, {String, Number, null, Integer} gives parameters {String, Number},
				// varargs true, and paramCount 2.
				if (c == null) {
					varargs = true;
					break;   // a null type marks varargs; the rest is ignored
				}
				reducedParams.add(c);
			}
			this.parameterTypes = (Class[]) reducedParams.toArray(new Class[reducedParams.size()]);
			paramCount = reducedParams .size();
			this.paramNames = new String[paramCount];
			if (paramNames != null) {
				// Names are truncated or padded with null to paramCount, and blank names become
				// null.
				for (int k=Math.min(paramNames .length, paramCount); --k >= 0; )
					this.paramNames[k] = StringUtils .trimToNull(paramNames[k]);
			}
		}
		else {
			this.parameterTypes = new Class[0];
			// With no type array the entry takes no parameters and is not varargs.
			this.paramNames = StringUtils.EMPTY_ARRAY;
			paramCount = 0;
		}
		this.flags = flags;
	}

//--------------------------------------------------------------------------------
	public boolean equals(Object object)
	{
		if (! (object instanceof FunctionEntry))
			return false;
		// Equality adds identical parameter classes by reference and the same varargs flag to
		// SignatureBase's checks.
		if (! super .equals(object))
			return false;
		FunctionEntry another = (FunctionEntry) object;
		if (paramCount != another.paramCount)
			return false;
		for (int k=paramCount; --k >= 0; )
			if (parameterTypes[k] != another.parameterTypes[k])
				return false;
		if (varargs != another.varargs)
			return false;
		return true;
	}

//--------------------------------------------------------------------------------
	public int compareTo(Object object)
	{
		FunctionEntry another = (FunctionEntry) object;
		// Ordering uses the name ignoring case, then each shared parameter's typeRank, then its
		// simple type name, and finally fewer parameters first.
		int rc = getName() .compareToIgnoreCase(another.getName());
		if (rc == 0) {
			int commonCount = Math .min(paramCount, another.paramCount);
			for (int i=0; i < commonCount; ++i) {
				Class type1 = parameterTypes[i];
				Class type2 = another.parameterTypes[i];
				int rank1 = typeRank(type1), rank2 = typeRank(type2);
				if ((rc = rank1 - rank2) != 0)
					break;
				if ((rc = TypeNames .simpleTypeName(type1) .compareTo(TypeNames .simpleTypeName(type2))) != 0)
					break;
			}
			if (rc == 0)
				rc = paramCount - another.paramCount;
		}
		return rc;
	}

//--------------------------------------------------------------------------------
	private int typeRank(Class type)
	{
		// Fixed ranking for listing order: string first, then integer, number, boolean, default
		// variable, array, element, enumeration, and all other types last.
		if (type == QueryOptions.STRING_TYPE)
			return 0;
		if (type == QueryOptions.INTEGER_TYPE)
			return 1;
		if (type == QueryOptions.NUMBER_TYPE)
			return 2;
		if (type == QueryOptions.BOOLEAN_TYPE)
			return 3;
		if (type == QueryOptions.DEFAULT_VARIABLE_TYPE)
			return 4;
		if (type == QueryOptions.ARRAY_TYPE)
			return 5;
		if (type == QueryOptions.ELEMENT_TYPE)
			return 6;
		if (type == QueryOptions.ENUMERATION_TYPE)
			return 7;
		return 8;
	}

//--------------------------------------------------------------------------------
	boolean accepts(Class[] argumentTypes)
	{
		// Varargs needs at least paramCount arguments, and the extra arguments are not
		// type-checked; otherwise the counts must be equal.
		if (varargs) {
			if (paramCount > argumentTypes .length)
				return false;
		}
		else if (paramCount != argumentTypes .length)
			return false;
		for (int k=0; k < paramCount; ++k) {
			Class arg = argumentTypes[k];
			Class par = parameterTypes[k];
			// An Object-typed argument is accepted only for parameters whose type is not one of
			// TypeNames' supported types.
			if (arg == ObjectClassHolder.objectClass) {
				if (TypeNames .isSupportedType(par))
					return false;
				continue;
			}
			// An integer parameter is checked as NUMBER_TYPE, so any argument type assignable to
			// NUMBER_TYPE passes.
			if (par == QueryOptions.INTEGER_TYPE)
				par = QueryOptions.NUMBER_TYPE;
			if (! par.isAssignableFrom(arg))
				return false;
		}
		return true;
	}

//--------------------------------------------------------------------------------
	boolean isMoreSpecificThan(FunctionEntry another)
	{
		// Fewer parameters ranks first.
		if (paramCount != another.paramCount)
			return paramCount < another.paramCount;
		for (int k=0; k < paramCount; ++k) {
			Class type = parameterTypes[k];
			Class typeOfAnother = another.parameterTypes[k];
			// With equal counts, the first position where this entry's type is assignable from the
			// other's, but not the other way round, returns true.
			if (type.isAssignableFrom(typeOfAnother) && !typeOfAnother.isAssignableFrom(type))
				return true;
		}
		return false;
	}

//--------------------------------------------------------------------------------
	boolean firstParamAccepts(Class argumentType)
	{
		// False for functions that take no parameters.
		return paramCount > 0 && parameterTypes[0].isAssignableFrom(argumentType);
	}


//--------------------------------------------------------------------------------
	FlexQuery create(FlexQuery[] args) throws FlexQueryException
	{
		return delegate .withArguments(args);
	}

//--------------------------------------------------------------------------------
	public Class[] getParameterTypes()
	{
		return parameterTypes;
	}

//--------------------------------------------------------------------------------
	public String[] getParamNames()
	{
		return paramNames;
	}

//--------------------------------------------------------------------------------
	public boolean isVarargs()
	{
		return varargs;
	}

//--------------------------------------------------------------------------------
	public Class getReturnType()
	{
		return delegate.getResultType();
	}

//--------------------------------------------------------------------------------
	protected void collectInto(Vector docMaps)
	{
		// Forms a key such as "function.max(Number,Number)" for the documentation lookup.
		String keyPrefix = "function." + name + buildSignature();
		String categoriesKey = keyPrefix + ".category";
		// Walks the maps from last to first. Every map containing the category key overwrites the
		// list, so the lowest-indexed such map decides.
		for (int i=docMaps .size(); --i >= 0; ) {
			HashMap documentation = (HashMap) docMaps .get(i);
			if (documentation .containsKey(categoriesKey))
				categories = StringUtils .splitOnChar((String) documentation .get(categoriesKey), ';', true);
			loadDocumentation(documentation, keyPrefix);
		}
		if (categories == null)
			categories = new Vector();
		// A function with no category lands in "default".
		if (categories .isEmpty())
			categories .add("default");
			
	}

//--------------------------------------------------------------------------------
	private String buildSignature()
	{
		StringBuffer sb = new StringBuffer();
		sb .append('(');
		for (int i=0; i < paramCount; ++i) {
			if (i > 0)
				sb .append(',');
			sb .append(TypeNames .simpleTypeName(parameterTypes[i]));
		}
		// For example, String plus varargs gives "(String,...)", and varargs alone gives "(...)".
		if (varargs) {
			if (paramCount > 0)
				sb .append(',');
			sb .append("...");
		}
		sb .append(')');
		return sb .toString();
	}

//--------------------------------------------------------------------------------
	public Enumeration getCategories()
	{
		// Returns an empty enumeration until collectInto has run.
		return categories!=null? categories .elements() : ArrayUtil .EMPTY_ENUMERATION;
	}

//-----------------------------------------------------------------------
	public boolean isFlagSet()
	{
		// Tests bit 0 of the flags passed to the constructor.
		return (flags & 1) != 0;
	}
}
