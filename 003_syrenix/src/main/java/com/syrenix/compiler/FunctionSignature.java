package com.syrenix.compiler;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Represents a function declaration containing its name,
 * parameter types and names (or elipsis for a variable argument list)
 * and a function resolver.
 */
public final class FunctionSignature extends ParamSignature implements Comparable {

	/**
	 * Carries out the call and supplies the return type of this signature.
	 */
	private FunctionBase resolver;
	private Class[] paramTypes;
	private String[] paramNames;
	
	private int paramCount;
	private boolean varArgs = false;
	
	private int flags;
	/**
	 * The order of this array defines typeRank. The null entry at index 5 gives the rank for every
	 * type not listed, placing it between DATE_TIME_TYPE and VECTOR_TYPE.
	 */
	private static final Class[] defaultParamTypes = new Class[] {
		TypeCodes.STRING_TYPE, TypeCodes.INTEGER_TYPE, TypeCodes.NUMBER_TYPE, TypeCodes.BOOLEAN_TYPE,
		TypeCodes.DATE_TYPE, null, TypeCodes.VECTOR_TYPE, TypeCodes.OBJECT_ARRAY_TYPE, NullType.TYPE
	};
	
	private Vector categories = null;
	
	/**
	 * A null entry in paramTypes marks a variable argument list; that entry and everything after
	 * it are dropped. A null paramTypes array means no parameters and no varargs. Names are
	 * matched to types by position, and any extra names are ignored.
	 */
	FunctionSignature(FunctionBase resolver, String name, Class[] fails, 
												Class[] paramTypes, String[] paramNames, int flags) {
		super(name, fails);
		this.resolver = resolver;
		if (paramTypes != null) {
			Vector types = new Vector(paramTypes.length);
			for (int ndx=0; ndx < paramTypes.length; ndx++) {
				Class type = paramTypes[ndx];
				if (type == null) {
					varArgs = true;
					break;
				}
				types.add(type);
			}
			this.paramTypes = (Class[])types.toArray(new Class[types.size()]);
			this.paramCount = types.size();
			
			this.paramNames = new String[paramCount];
			if (paramNames != null) {
				int count = Math.min(paramNames.length, paramCount);
				for (int ndx=count; --ndx >= 0;) {
					this.paramNames[ndx] = StringUtils.trimToNull(paramNames[ndx]);
				}
			}
		}
		else {
			this.paramTypes = ArrayUtil.EMPTY_CLASS_ARRAY;
			this.paramNames = StringUtils.EMPTY_ARRAY;
			this.paramCount = 0;
		}
		this.flags = flags;
	}

	/**
	 * Equal when super.equals holds and the parameter types and varargs flag are identical;
	 * parameter names are not compared.
	 */
	public boolean equals(Object obj) {
	    if (!(obj instanceof FunctionSignature)) {
	        return false;
	    }
	    if (!super.equals(obj)) {
	        return false;
	    }
	    FunctionSignature o = (FunctionSignature)obj;
		if (paramCount != o.paramCount) return false;
		for (int ndx=paramCount; --ndx >= 0;) {
			if (paramTypes[ndx] != o.paramTypes[ndx]) return false;
		}
		if (varArgs != o.varArgs) return false;
		return true;
	}
	
	/**
	 * Sort order: name ignoring case. Then, position by position: the parameter name when both
	 * types are the same, otherwise typeRank, then the short type name. Finally the shorter list
	 * comes first. For example, f(String) sorts before f(long) because their ranks are 0 and 1.
	 */
	public int compareTo(Object obj) {
	    FunctionSignature o = (FunctionSignature)obj;
	    int diff = getName().compareToIgnoreCase(o.getName());
	    if (diff == 0) {
            int count = Math.min(paramCount, o.paramCount);
            for (int ndx=0; ndx < count; ++ndx) {
                Class type = paramTypes[ndx];
                Class oType = o.paramTypes[ndx];
                if (type == oType) {
            	    diff = (paramNames[ndx] == null ? "" : paramNames[ndx]).compareToIgnoreCase(
            	    		o.paramNames[ndx] == null ? "" : o.paramNames[ndx]);
            	    if (diff != 0) return diff;
                }
            	diff = typeRank(type) - typeRank(oType);
        	    if (diff != 0) return diff;
                diff = TypeUtils.getShortTypeName(type).compareToIgnoreCase(
                    										TypeUtils.getShortTypeName(oType));
        	    if (diff != 0) return diff;
            }
        	diff = paramCount - o.paramCount;
        }
        return diff;
	}
	
	/**
	 * For example, STRING_TYPE gets 0 and VECTOR_TYPE gets 6. Any unlisted type gets 5, because
	 * the last null entry passed sets the rank and no later entry matches.
	 */
	private int typeRank(Class type) {
        int rank = defaultParamTypes.length;
        for (int ndx=0, cnt=defaultParamTypes.length; ndx < cnt; ++ndx) {
            Class c = defaultParamTypes[ndx];
    		if (type == c) {
    		    rank = ndx; 
                break;
    		}
    		else if (c == null) {
    		    rank = ndx;
    		}
        }
        return rank;
    }
	
	/**
	 * Checks if this signature can accept a given argument types.
	 * @param	argTypes	List of actual argument types
	 * @return	<b>true</b> if this signature can accept a given argument types,
	 * 			otherwise <b>false</b>.
	 */
	boolean matchesArgTypes(Class[] argTypes) {
		// With varargs, at least paramCount arguments are required, and the arguments beyond that
		// are not type-checked. Without varargs, the count must match exactly.
		if (varArgs) {
			if (paramCount > argTypes.length) {
				return false;
			}
		}
		else if (paramCount != argTypes.length) {
			return false;
		}
		for (int argNdx=0; argNdx < paramCount; ++argNdx) {
		    Class argType = argTypes[argNdx];
            Class paramType = paramTypes[argNdx];
            // A null literal cannot be passed to a parameter of a simple type.
            if (argType == NullType.TYPE) {
                if (TypeUtils.isSimpleType(paramType)) {
                    return false;
                }
            }
            else {
                // A long parameter is checked as if it were a double one, so any argument a double
                // parameter accepts also matches here.
                if (paramType == TypeCodes.INTEGER_TYPE) {
                    paramType = TypeCodes.NUMBER_TYPE;                            
                }
                if (!paramType.isAssignableFrom(argType)) {
                    return false;
                }
            }
		}
		return true;
	}

	/**
	 * Checks if this function signature is more specific than a given one.
	 * @param	sig		Second function signature 
	 * @return	<b>true</b> if this function signature is more specific than
	 * 			a given one, otherwise <b>false</b>.
	 */
	boolean isMoreSpecificThan(FunctionSignature sig) {
		// When the counts differ, the signature with fewer parameters counts as more specific.
		if (this.paramCount == sig.paramCount) {
			for (int index=0; index < paramCount; ++index) {
				Class superType = this.paramTypes[index];
				Class subType = sig.paramTypes[index];
				if (superType.isAssignableFrom(subType)) {
					if (!subType.isAssignableFrom(superType)) {
						return true;
					}
				}
			}
			return false;
		}
		else {
			return (this.paramCount < sig.paramCount);
		}
	}
	
	/**
	 * Checks if the first parameter of this function signature is compatible
	 * with a given type.
	 * @param	arrayType	Some type
	 * @return	for an array type, <b>true</b> if the first parameter is an array type
	 * 			that accepts it; for any other type, <b>true</b> if the given type
	 * 			accepts the first parameter type; <b>false</b> if there are no parameters.
	 */
	boolean acceptsArrayArg(Class arrayType) {
		if (paramCount == 0) {
			return false;
		}
		Class firstParamType = paramTypes[0];
		if (arrayType.isArray()) {
			return (firstParamType.isArray() 
					&& firstParamType.isAssignableFrom(arrayType));
		}
		else {
			return arrayType.isAssignableFrom(firstParamType);
		}
	}
	
	/**
	 * The whole call is delegated to the resolver, which also supplies getReturnType.
	 */
	FlexQuery invoke(FlexQuery[] args) throws FlexQueryException {
		return resolver.withArguments(args);
	}
	
	public Class[] getParameterTypes() {
		return paramTypes;
	}
	
	public String[] getParameterNames() {
	    return paramNames;
	}
	
	public boolean isVarArgs() {
		return this.varArgs;
	}
	
	public boolean hasParameters() {
		return (paramCount > 0 || varArgs);
	}
	
	public Class getReturnType() {
		return resolver.getJavaType();
	}

	/**
	 * The ParamSignature name of loadCategories.
	 */
	protected void loadMethods(Vector fileHashMaps) {
		loadCategories(fileHashMaps);
	}

	/**
	 * Maps are read from last to first, and every map with a category key replaces the list, so
	 * the map at index 0 wins. Documentation is loaded from each map in the same order.
	 */
	protected void loadCategories(Vector fileHashMaps) {
		String keyPrefix = "function." + name + buildSignature();
		String categoryKey = keyPrefix + QueryConstants.CATEGORY_TITLE_KEY_SUFIFX;
		for (int ndx=fileHashMaps.size(); --ndx >= 0;) {
			HashMap resources = (HashMap)fileHashMaps.get(ndx);
			if (resources.containsKey(categoryKey)) {
				this.categories = StringUtils.splitOnCharTrimmed((String)resources.get(categoryKey), ';');
			}
			loadDocs(resources, keyPrefix);
		}
		if (this.categories == null) {
			this.categories = new Vector();
		}
		if (this.categories.isEmpty()) {
			this.categories.add(QueryConstants.DEFAULT_CATEGORY);
		}
	}

	/**
	 * For example, two parameters with short type names A and B plus varargs give "(A,B,...)". No
	 * parameters without varargs gives "()", and varargs alone gives "(...)".
	 */
	private String buildSignature() {
		StringBuffer buf = new StringBuffer();
		buf.append('(');
		for (int ndx=0; ndx < paramCount; ++ndx) {
			if (ndx > 0) {
				buf.append(',');
			}
			buf.append(TypeUtils.getShortTypeName(paramTypes[ndx]));
		}
		if (varArgs) {
			if (paramCount > 0) {
				buf.append(',');
			}
			buf.append("...");
		}
		buf.append(')');
		return buf.toString();
	}
	
	/**
	 * Before loadCategories runs, this returns an empty enumeration.
	 */
	public Enumeration getCategories() {
		return (categories != null) 
				? categories.elements() : ArrayUtil.EMPTY_ENUMERATION;
	}

	// Tests the lowest bit of the flags
	public boolean isFlagSet() {
	    return (flags & 1) != 0;
	}
	
	
}
