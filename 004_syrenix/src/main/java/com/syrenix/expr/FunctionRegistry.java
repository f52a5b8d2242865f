/*
 * Keeps the FlexQuery vocabulary in name-keyed maps: type names to classes, function overloads,
 * methods and class descriptors, plus per-class maps of documentation and category properties. The
 * constructor seeds the basic types, hands this registry to each built-in to register into, then
 * loads the bundled properties file. Under each function, method or descriptor name the map holds
 * a single entry, or a Vector once a second entry that is not equal() arrives. The find methods
 * pick an entry by 'this' environment and argument types, the enumerate and buildCategories
 * methods list what an environment accepts, and the category lookup caches its last result.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ExpressionNode;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.arrayfns.ArrayFunction;
import com.syrenix.arrayfns.ArrayLengthFunction;
import com.syrenix.arrayfns.ContainsFunction;
import com.syrenix.arrayfns.ContainsIgnoreCaseFunction;
import com.syrenix.arrayfns.ElementAtFunction;
import com.syrenix.arrayfns.IndexOfFunction;
import com.syrenix.arrayfns.IsEmptyFunction;
import com.syrenix.arrayfns.IterateFunction;
import com.syrenix.arrayfns.LastIndexOfFunction;
import com.syrenix.arrayfns.MaxElementFunction;
import com.syrenix.arrayfns.MinElementFunction;
import com.syrenix.arrayfns.SearchFunction;
import com.syrenix.builtin.convert.DecimalFormatFunction;
import com.syrenix.builtin.convert.ToArrayFunction;
import com.syrenix.builtin.convert.ToBinaryFunction;
import com.syrenix.builtin.convert.ToBooleanFunction;
import com.syrenix.builtin.convert.ToDateFunction;
import com.syrenix.builtin.convert.ToEnumFunction;
import com.syrenix.builtin.convert.ToIntFunction;
import com.syrenix.builtin.convert.ToNumberFunction;
import com.syrenix.builtin.convert.ToStringFunction;
import com.syrenix.builtin.convert.ToVectorFunction;
import com.syrenix.builtin.datetime.DateFunction;
import com.syrenix.builtin.datetime.DateTimeFunction;
import com.syrenix.builtin.datetime.FormatFunction;
import com.syrenix.builtin.datetime.TimeFunction;
import com.syrenix.enumeration.EnumConvertFilter;
import com.syrenix.enumeration.EnumCount;
import com.syrenix.enumeration.EnumCreate;
import com.syrenix.enumeration.EnumGroup;
import com.syrenix.enumeration.EnumHasMoreElements;
import com.syrenix.enumeration.EnumIterate;
import com.syrenix.enumeration.EnumNextElement;
import com.syrenix.builtin.files.FileExists;
import com.syrenix.builtin.files.IsLocalFile;
import com.syrenix.builtin.files.IsUrl;
import com.syrenix.builtin.files.MakeFileName;
import com.syrenix.builtin.files.MakeRelativePath;
import com.syrenix.builtin.files.ResolveUrl;
import com.syrenix.builtin.files.ToUrl;
import com.syrenix.builtin.args.functions.ArgumentListFunction;
import com.syrenix.builtin.args.functions.CompareFunction;
import com.syrenix.builtin.args.functions.EchoFunction;
import com.syrenix.builtin.args.functions.HashKeyFunction;
import com.syrenix.builtin.args.functions.MaxFunction;
import com.syrenix.builtin.args.functions.MinFunction;
import com.syrenix.builtin.args.functions.RoundFunction;
import com.syrenix.builtin.args.maps.MapFunction;
import com.syrenix.builtin.args.maps.PutByKeyFunction;
import com.syrenix.flexquery.functions.BooleanQueryCast;
import com.syrenix.flexquery.functions.EvalQuery;
import com.syrenix.flexquery.functions.ExecBooleanQuery;
import com.syrenix.flexquery.functions.ExecSubquery;
import com.syrenix.flexquery.functions.FlexQueryCast;
import com.syrenix.flexquery.functions.ParseBooleanQuery;
import com.syrenix.flexquery.functions.ParseFlexQuery;
import com.syrenix.flexquery.functions.RepeatCount;
import com.syrenix.builtin.strings.BreakString;
import com.syrenix.builtin.strings.CharAt;
import com.syrenix.builtin.strings.CollapseSpaces;
import com.syrenix.builtin.strings.Contains;
import com.syrenix.builtin.strings.DupFunction;
import com.syrenix.builtin.strings.EncodeXmlChars;
import com.syrenix.builtin.strings.EndsWith;
import com.syrenix.builtin.strings.EqualsIgnoreCaseFunction;
import com.syrenix.builtin.strings.FirstSentence;
import com.syrenix.builtin.strings.FlattenHtmlFunction;
import com.syrenix.builtin.strings.IndexOf;
import com.syrenix.builtin.strings.IsBlankFunction;
import com.syrenix.builtin.strings.IterateChars;
import com.syrenix.builtin.strings.LastIndexOf;
import com.syrenix.builtin.strings.LengthFunction;
import com.syrenix.builtin.strings.MergeArray;
import com.syrenix.builtin.strings.MergeStrings;
import com.syrenix.builtin.strings.Replace;
import com.syrenix.builtin.strings.ReplaceChars;
import com.syrenix.builtin.strings.StartsWith;
import com.syrenix.builtin.strings.Substring;
import com.syrenix.builtin.strings.ToLowerCase;
import com.syrenix.builtin.strings.ToUpperCase;
import com.syrenix.builtin.strings.TrimFunction;
import com.syrenix.vector.AddElement;
import com.syrenix.vector.ContainsElement;
import com.syrenix.vector.ElementAt;
import com.syrenix.vector.GenerateVector;
import com.syrenix.vector.IsEmptyVector;
import com.syrenix.vector.IterateVector;
import com.syrenix.vector.MaxElement;
import com.syrenix.vector.MinElement;
import com.syrenix.vector.RemoveElement;
import com.syrenix.vector.ReverseVector;
import com.syrenix.vector.SortVector;
import com.syrenix.vector.SubVector;
import com.syrenix.vector.VectorAddElements;
import com.syrenix.vector.VectorBuilder;
import com.syrenix.vector.VectorClone;
import com.syrenix.vector.VectorFilter;
import com.syrenix.vector.VectorIndexOf;
import com.syrenix.vector.VectorMoveElement;
import com.syrenix.vector.VectorSearch;
import com.syrenix.vector.VectorSize;
import com.syrenix.ui.DottedNameMap;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Registry of the built-in FlexQuery functions, methods and class descriptors. Documentation and
 * category properties are loaded from properties files.
 */
public final class FunctionRegistry extends FlexQueryRunner {

	// default "this" for function/method/accessor lookup when no other types are passed
	static Class[] contextTypes = { FlexQueryContext.class };

	/**
	 * Each of these is registered in typesByName under its simple type name, so resolveType finds
	 * them before any class descriptor.
	 */
	private static final Class[] basicTypes = {
	QueryConstants.STRING_CLASS, QueryConstants.NUMBER_CLASS,
	QueryConstants.INTEGER_CLASS, QueryConstants.BOOLEAN_CLASS,
	QueryConstants.DATE_CLASS, QueryConstants.BINARY_CLASS,
	QueryConstants.OBJECT_CLASS, QueryConstants.VECTOR_CLASS,
	QueryConstants.ENUMERATION_CLASS, QueryConstants.FLEX_QUERY_CLASS,
	QueryConstants.BOOLEAN_QUERY_CLASS };

	/**
	 * Maps a simple type name to its Class; the shown code fills it only in the constructor, from
	 * basicTypes.
	 */
	private HashMap typesByName;

	/**
	 * Maps a name to one FunctionOverload, or to a Vector of them when overloads that are not
	 * equal() share the name; every reader must handle both shapes, as MapValueEnumeration does.
	 */
	private HashMap functionsByName;

	/**
	 * Has the same single-or-Vector shape as functionsByName, holding the PropertyInfo entries
	 * added by declare.
	 */
	private HashMap methodsByName;

	/**
	 * Has the same single-or-Vector shape, holding ClassDescriptor entries keyed by descriptor
	 * name; a descriptor that is declared again and is equal has its environment merged rather
	 * than replaced.
	 */
	private HashMap accessorsByName;

	/**
	 * Maps a context class to a map of property name to value, filled by load; the values are
	 * Strings except under '.doc.url' keys, which hold URL arrays.
	 */
	private HashMap categoriesByClass;

	/**
	 * Cache for matchingCategories, holding the result for lastClasses compared by reference. A
	 * different array with the same classes recomputes, while changing the cached array's contents
	 * or adding categories later does not refresh it.
	 */
	private Vector matchingCategories;
	private Class[] lastClasses;

	public FunctionRegistry() {
		typesByName = new HashMap();
		functionsByName = new HashMap();
		methodsByName = new HashMap();
		accessorsByName = new HashMap();
		categoriesByClass = new HashMap();
		lastClasses = null;
		// Walks basicTypes from the end, so if two of them had the same simple name, the earlier
		// one would be put last and win.
		int i = basicTypes.length;
		while (--i >= 0) {
			Class c = basicTypes[i];
			typesByName.put(QueryTypes.getSimpleTypeName(c), c);
		}
		// Each built-in receives this registry to register into; define and declare replace an
		// entry equal to the new one, so for equal registrations the later call here wins.
		ToStringFunction.registerToString(this);
		ToNumberFunction.registerToNumber(this);
		ToIntFunction.registerToInt(this);
		ToBooleanFunction.registerToBoolean(this);
		ToDateFunction.registerToDate(this);
		ToBinaryFunction.registerToBinary(this);
		ToEnumFunction.registerToEnum(this);
		ToVectorFunction.registerToVector(this);
		ToArrayFunction.registerToArray(this);
		FormatFunction.registerFormat(this);
		DecimalFormatFunction.registerFormat(this);
		LengthFunction.register(this);
		IsBlankFunction.register(this);
		Substring.register(this);
		DupFunction.register(this);
		Replace.register(this);
		ReplaceChars.register(this);
		IterateChars.register(this);
		FirstSentence.register(this);
		FlattenHtmlFunction.register(this);
		TrimFunction.register(this);
		CollapseSpaces.register(this);
		ToUpperCase.register(this);
		ToLowerCase.register(this);
		EqualsIgnoreCaseFunction.register(this);
		EncodeXmlChars.register(this);
		IndexOf.register(this);
		LastIndexOf.register(this);
		Contains.register(this);
		StartsWith.register(this);
		EndsWith.register(this);
		CharAt.register(this);
		BreakString.register(this);
		MergeArray.register(this);
		MergeStrings.register(this);
		ArrayFunction.register(this);
		ArrayLengthFunction.register(this);
		IsEmptyFunction.register(this);
		ElementAtFunction.register(this);
		IndexOfFunction.register(this);
		LastIndexOfFunction.register(this);
		ContainsFunction.register(this);
		ContainsIgnoreCaseFunction.register(this);
		SearchFunction.register(this);
		IterateFunction.register(this);
		MinElementFunction.register(this);
		MaxElementFunction.register(this);
		VectorBuilder.registerVectorBuilder(this);
		VectorSize.registerVectorSize(this);
		IsEmptyVector.registerIsEmptyVector(this);
		ElementAt.registerElementAt(this);
		VectorIndexOf.registerIndexOf(this);
		// Qualified because LastIndexOf is already imported from the strings package.
		com.syrenix.vector.LastIndexOf.registerLastIndexOf(this);
		ContainsElement.registerContainsElement(this);
		AddElement.registerAddElement(this);
		VectorAddElements.registerAddElements(this);
		RemoveElement.registerRemoveElement(this);
		VectorMoveElement.registerMoveElement(this);
		SubVector.registerSubVector(this);
		VectorClone.registerClone(this);
		ReverseVector.registerReverseVector(this);
		SortVector.registerSortVector(this);
		VectorFilter.registerFilter(this);
		GenerateVector.registerGenerateVector(this);
		IterateVector.registerIterateVector(this);
		VectorSearch.registerSearch(this);
		MinElement.registerMinElement(this);
		MaxElement.registerMaxElement(this);
		MapFunction.register(this);
		PutByKeyFunction.register(this);
		EnumCreate.registerCreate(this);
		EnumCount.registerCount(this);
		EnumHasMoreElements.registerHasMoreElements(this);
		EnumNextElement.registerNextElement(this);
		EnumIterate.registerIterate(this);
		EnumConvertFilter.registerConvertFilter(this);
		EnumGroup.registerGroup(this);
		TimeFunction.registerTime(this);
		DateFunction.registerDate(this);
		DateTimeFunction.registerDateTime(this);
		EchoFunction.register(this);
		HashKeyFunction.register(this);
		ArgumentListFunction.register(this);
		MakeFileName.register(this);
		MakeRelativePath.register(this);
		ResolveUrl.register(this);
		ToUrl.register(this);
		IsUrl.register(this);
		IsLocalFile.register(this);
		FileExists.register(this);
		CompareFunction.register(this);
		MinFunction.register(this);
		MaxFunction.register(this);
		RoundFunction.register(this);
		FlexQueryCast.registerFlexQueryCast(this);
		ParseFlexQuery.registerParseFlexQuery(this);
		EvalQuery.registerEvalQuery(this);
		ExecSubquery.registerExecSubquery(this);
		BooleanQueryCast.registerBooleanQueryCast(this);
		ParseBooleanQuery.registerParseBooleanQuery(this);
		ExecBooleanQuery.registerExecBooleanQuery(this);
		RepeatCount.registerRepeatCount(this);
		// load documentation and category properties for the built-in functions
		URL url = getClass().getResource("/com/syrenix/resources/flexquery_basic.properties");
		// Loading runs after every built-in is registered; a missing resource is skipped and a
		// read failure is ignored, so construction does not fail over documentation.
		if (null != url) try {
			this.load(url, null); // null: default context type
		} catch (IOException ioe) {
			// ignored
		}
	}

	/**
	 * Builds a new QueryRuntime on every call, bound to this registry, the environment and the
	 * expected result type.
	 */
	public ExecutionContext lookup(Class[] env, Class rtype) {
		return new QueryRuntime(this, env, rtype);
	}

	/**
	 * Resolves a type name to a class: basic types are looked up first, then the class
	 * descriptors registered for the environment.
	 * 
	 * @param ps parse state holding the type name
	 * @param env
	 *            an environment to search class descriptors for; can be null
	 * @return the resolved class
	 */
	Class resolveType(ParseState ps, Class[] env) throws FlexQueryException {
		String s = ps.text;
		// Basic type names are checked first, so a class descriptor with the same name as a basic
		// type is never reached here.
		Class klass = (Class)typesByName.get(s);
		// lookup accessor name => class mapping only if simple type lookup fails
		if (null == klass) {
			// Only descriptors whose environment accepts env count; findAccessor returns the first
			// such one, or null.
			ClassDescriptor face = findAccessor(s, env);
			if (null == face) {
				throw ps.errorAt("Unknown type '%1%'", 4);
			} else {
				klass = face.getJavaClass();
			}
		}
		return klass;
	}

	public void define(String nm, ArgSpec[] args, int flags, Class[] env, ParamQuery body) {

		// Example: the first define of a name stores the overload directly, and a second that is
		// not equal() to it turns the entry into a Vector of both. Later ones are appended, or
		// replace an equal one in place.
		FunctionOverload newFun = new FunctionOverload(this, nm, args, flags, env, body);

		Object oldFun = functionsByName.get(nm);
		if (oldFun instanceof Vector) {
			Vector bunch = (Vector)oldFun;
			int idx = bunch.indexOf(newFun);
			if (idx >= 0) {
				bunch.set(idx, newFun); // replace
			} else {
				bunch.add(newFun);
			}
		} else if (null == oldFun || oldFun.equals(newFun)) {
			functionsByName.put(nm, newFun);
		} else {
			// only two: old & new; can be found via equals()
			Vector bunch = new Vector();
			functionsByName.put(nm, bunch);
			bunch.add(oldFun);
			bunch.add(newFun);
		}
	}

	FunctionOverload findFunction(ParseState ps, Expression[] args, Class[] env)
			throws FlexQueryException {

		// An absent or empty environment means the default context type, so these calls look up
		// context-level functions.
		if (null == env || env.length == 0) env = contextTypes;
		// Overloads are matched on the static result types of the argument expressions, not on
		// runtime values.
		Class[] typeArgs = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			typeArgs[i] = args[i].getResultType();
		}

		// Counts the overloads whose 'this' environment fits, even when their parameters do not.
		// Zero gives 'Unknown function', while candidates with no parameter match give the 'Cannot
		// match parameters' error below.
		int tmatch = 0;
		Vector fmatch = new Vector();

		Object oldFun = functionsByName.get(ps.text);
		if (oldFun instanceof Vector) {
			Vector overloads = (Vector)oldFun;
			int msize = overloads.size();
			for (int i = 0; i < msize; i++) {
				FunctionOverload f = (FunctionOverload)overloads.get(i);
				if (f.acceptsArgs(env)) {
					tmatch++; // 'this' type matches
					if (f.matchesArgs(typeArgs)) fmatch.add(f); // parameters match
				}
			}
		} else if (oldFun != null) {
			FunctionOverload f = (FunctionOverload)oldFun;
			if (f.acceptsArgs(env)) {
				tmatch++;
				if (f.matchesArgs(typeArgs)) fmatch.add(f);
			}
		}

		if (tmatch == 0) throw ps.errorAt("Unknown function '%1%'", 1);

		// remove the lower(more common) matches

		FunctionOverload fun = null;

		// With several parameter matches, a pairwise pass drops one candidate per comparison: fi
		// is dropped when fi.isMoreSpecificThan(fj) is true, otherwise fj is. Example with A, B
		// and C: A against B is false, which drops B; A against C is true, which drops A; C then
		// meets only nulls and stays, leaving remain at 1.
		int count = fmatch.size();
		if (count > 1) {
			FunctionOverload[] vec = (FunctionOverload[])fmatch.toArray(new FunctionOverload[count]);
			int remain = count;
			for (int i = 0; i < count; i++) {
				FunctionOverload fi = vec[i];
				if (null == fi) continue;
				for (int j = 0; j < count; j++) {
					if (i == j) continue;
					FunctionOverload fj = vec[j];
					if (null == fj) continue;
					if (fi.isMoreSpecificThan(fj)) {
						vec[i] = null;
						remain--;
						// continue outer loop
						break;
					} else {
						vec[j] = null;
						remain--;
					}
				}
			}
			// Only a single survivor is returned, found by scanning from the end; any other remain
			// count leaves fun null for the error below.
			if (remain == 1) {
				int i = count;
				while (--i >= 0) {
					fun = vec[i];
					if (null != fun) break;
				}
			}
		} else if (count == 1) {
			fun = (FunctionOverload)fmatch.firstElement();
		}
		if (null == fun) throw ps.error("Cannot match parameters of function '%1%'");
		return fun;
	}

	public void declare(Class[] env, Class jclass, FunctionDef[] methods) {

		if (null == env || env.length == 0) env = contextTypes;

		// Weights start at the number of distinct method names already stored and rise by one per
		// definition; with 10 names stored, three new methods get 10, 11 and 12.
		int weight = methodsByName.size();
		for (int i = 0; i < methods.length; i++) {
			PropertyInfo minfo = new PropertyInfo(this, env, jclass, methods[i], weight++);
			String nm = minfo.name;

			Object oldFun = methodsByName.get(nm);
			if (oldFun instanceof Vector) {
				Vector overloads = (Vector)oldFun;
				int idx = overloads.indexOf(minfo);
				if (idx >= 0) {
					overloads.set(idx, minfo); // replace
				} else {
					overloads.add(minfo);
				}
			} else if (null == oldFun || oldFun.equals(minfo)) {
				methodsByName.put(nm, minfo);
			} else {
				// only two: old & new; can be found via equals()
				Vector bunch = new Vector();
				methodsByName.put(nm, bunch);
				bunch.add(oldFun);
				bunch.add(minfo);
			}
		}

		// also register the class descriptor of the type

		ClassDescriptor object = new ClassDescriptor(this, jclass, env);
		// Besides its methods, the declared Java class gets a ClassDescriptor so that resolveType
		// can find it by name in that environment.
		String nm = object.getName();

		Object old = accessorsByName.get(nm);
		if (old instanceof Vector) {
			Vector overloads = (Vector)old;
			int idx = overloads.indexOf(object);
			if (idx >= 0) {
				ClassDescriptor format = (ClassDescriptor)overloads.get(idx);
				// Unlike functions and methods, an equal descriptor is kept and widened with the
				// new environment, so declaring one class for several contexts leaves one
				// descriptor.
				format.mergeParamTypes(env); // add more 'this' class registrations
			} else {
				overloads.add(object);
			}
		} else if (null != old) {
			if (old.equals(object)) {
				ClassDescriptor format = (ClassDescriptor)old;
				format.mergeParamTypes(env); // add more 'this' class registrations
			} else {
				// only two: old & new; can be found via equals()
				Vector bunch = new Vector();
				accessorsByName.put(nm, bunch);
				bunch.add(old);
				bunch.add(object);
			}
		} else {
			accessorsByName.put(nm, object);
		}
	}

	PropertyInfo findMethod(ParseState ps, Class thisClass, Class[] env) {

		// With no receiver type it returns null without a lookup; unlike findFunction it reports
		// no error, so the caller must handle null.
		if (thisClass == null) return null;
		if (null == env || env.length == 0) env = contextTypes;

		Vector fmatch = new Vector();

		Object oldFun = methodsByName.get(ps.text);
		if (oldFun instanceof Vector) {
			Vector overloads = (Vector)oldFun;
			int mSize = overloads.size();
			for (int i = 0; i < mSize; i++) {
				PropertyInfo f = (PropertyInfo)overloads.get(i);
				if (f.acceptsArgs(env) && f.acceptsType(thisClass)) {
					fmatch.add(f);
				}
			}
		} else if (oldFun != null) {
			PropertyInfo f = (PropertyInfo)oldFun;
			if (f.acceptsArgs(env) && f.acceptsType(thisClass)) {
				fmatch.add(f);
			}
		}

		PropertyInfo prop = null;

		// eliminate less specific matches

		int count = fmatch.size();
		// Uses the same pairwise pass as findFunction, with isMoreSpecific, but without counting
		// survivors: the first non-null slot from the front is returned.
		if (count > 1) {
			PropertyInfo[] vec = (PropertyInfo[])fmatch.toArray(new PropertyInfo[count]);
			for (int i = 0; i < count; i++) {
				PropertyInfo fi = vec[i];
				if (null == fi) continue;
				for (int j = 0; j < count; j++) {
					if (i == j) continue;
					PropertyInfo fj = vec[j];
					if (null == fj) continue;
					if (fi.isMoreSpecific(fj)) {
						vec[i] = null;
						// continue outer loop
						break;
					} else {
						vec[j] = null;
					}
				}
			}
			int i = 0;
			while (i < count) {
				prop = vec[i];
				if (null != prop) break;
				i++;
			}
		} else if (count == 1) {
			prop = (PropertyInfo)fmatch.firstElement();
		}
		return prop;
	}

	private ClassDescriptor findAccessor(String nm, Class[] env) {

		if (null == env || env.length == 0) env = contextTypes;

		ClassDescriptor accessor = null;

		// A Vector is scanned in insertion order, and its first descriptor that accepts env wins.
		Object classDesc = accessorsByName.get(nm);
		if (classDesc instanceof Vector) {
			Vector classes = (Vector)classDesc;
			int size = classes.size();
			for (int i = 0; i < size; i++) {
				ClassDescriptor candidate = (ClassDescriptor)classes.get(i);
				if (candidate.acceptsArgs(env)) return candidate;
			}
		} else if (null != classDesc) {
			ClassDescriptor candidate = (ClassDescriptor)classDesc;
			if (candidate.acceptsArgs(env)) accessor = candidate;
		}
		return accessor;
	}

	/**
	 * Collects the category maps whose key class is the same as, or a supertype of, some class in
	 * cl, each map once; a null cl gives null. The returned Vector is the cached one and is shared
	 * between callers.
	 */
	Vector matchingCategories(Class[] cl) {
		if (null == cl) return null;
		if (lastClasses != cl) { // cache for the last supplied class array
			Vector categories = new Vector(categoriesByClass.size());
			Set entrySet = categoriesByClass.entrySet();
			int n = cl.length;
			while (--n >= 0) {
				Class c = cl[n];
				checkAvailable: for (Iterator it = entrySet.iterator(); it.hasNext();) {
					Map.Entry candidate = (Map.Entry)it.next();
					// Through isAssignableFrom, a category loaded for FlexQueryContext also
					// matches any subclass of it in cl.
					if (((Class)candidate.getKey()).isAssignableFrom(c)) {
						HashMap props = (HashMap)candidate.getValue();
						int count = categories.size();
						while (--count >= 0) {
							// Duplicates are found by identity, so a map that matches two classes
							// of cl is listed once.
							if (categories.get(count) == props) continue checkAvailable;
						}
						categories.add(props);
					}
				}
			}
			matchingCategories = categories;
			lastClasses = cl;
		}
		return matchingCategories;
	}

	// The FlexQueryRunner names of the registrations, over define, declare, lookup and load.

	/**
	 * An ExpressionNode is defined as the ParamQuery it is, by FlexQueryRunner.define.
	 */
	public void bind(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames, int syntaxFlags) {
		// Calls the inherited seven-argument define of FlexQueryRunner with this registry, not the
		// five-argument define above.
		define(this, name, fxTypes, args, optionNames, syntaxFlags, exprInstance);
	}

	/**
	 * Each descriptor becomes a method of contextType that applies the handler.
	 */
	public void bindHandler(ValueAssigner handler, Class contextType, ArgumentDescriptor[] params, Class[] exceptions) {
		// Makes one FunctionDef per descriptor, named and typed from it, whose operation applies
		// handler to that descriptor.
		FunctionDef[] defs = new FunctionDef[params.length];
		for (int i = 0; i < params.length; i++)
			defs[i] = new FunctionDef(params[i].name, params[i].type, params[i].flags,
					new FlexQueryRunner.AssignerOperation(handler, params[i]));
		// The exceptions array is passed as declare's environment, so a null or empty one falls
		// back to contextTypes, and contextType becomes the declared class.
		declare(exceptions, contextType, defs);
	}

	/**
	 * The execution context of lookup under the QueryCompiler names.
	 */
	public QueryCompiler createEnvironment(Class[] argumentTypes, Class contextClass) {
		// argumentTypes becomes lookup's environment and contextClass its expected result type.
		return new FlexQueryRunner.ContextCompiler(this, lookup(argumentTypes, contextClass));
	}

	public void loadDefinitions(URL file, Class errorClass) throws IOException {
		// errorClass is used as the category key for the loaded properties.
		load(file, errorClass);
	}

	public void load(URL url, Class type) throws IOException {

		MultiValueProperties props = new MultiValueProperties();
		props.loadFromUrl(url);

		// A null type files the properties under FlexQueryContext, the default 'this'.
		if (null == type) type = contextTypes[0]; // default this
		HashMap category = (HashMap)categoriesByClass.get(type);
		if (null == category) {
			category = new HashMap();
			categoriesByClass.put(type, category);
		}
		// Gets the category maps matching the default context types; a '.category' value is
		// appended to each of them that already holds the key.
		Vector matching = (type != null) ? matchingCategories(contextTypes) : null;

		Enumeration propNames = props.propertyNames();
		while (propNames.hasMoreElements()) {
			String nm = (String)propNames.nextElement();
			String val = props.getResolvedProperty(nm, props).trim();
			// Example: a map holding 'trim.category' = 'Strings' that receives the value 'Text'
			// becomes 'Strings;Text'; the key then also falls through to the plain store in this
			// type's map below.
			if (null != matching && nm.endsWith(".category")) {
				int i = matching.size();
				while (--i >= 0) {
					HashMap categorySubset = (HashMap)matching.get(i);
					String st = (String)categorySubset.get(nm);
					if (null != st) {
						StringBuffer sb = new StringBuffer(st);
						sb.append(';').append(val);
						categorySubset.put(nm, sb.toString());
					}
				}
			}
			// A '.methods' list already present in this map is extended after a ';' and the key
			// skips the other branches; a first occurrence is stored by the final branch.
			if (nm.endsWith(".methods")) {
				String st = (String)category.get(nm);
				if (null != st) {
					StringBuffer sb = new StringBuffer(st);
					sb.append(';').append(val);
					category.put(nm, sb.toString());
					continue;
				}
			}
			// An empty ".doc.url" value skips this branch and is not stored.
			if (nm.endsWith(".doc.url") && val.length() > 0) {
				// Strips only the '.url' suffix: 'trim.doc.url' has length 12, minus 8 plus 4
				// gives 8, so docName is 'trim.doc'.
				String docName = nm.substring(0, nm.length() - ".doc.url".length() + ".doc".length());
				Vector strs = StringUtils.splitOnCharTrimmed(val, ';');
				if (!strs.isEmpty()) {
					try {
						int k = strs.size();
						URL[] urls = new URL[k];
						for (int count = 0; count < k; count++) {
							String st = (String)strs.get(count);
							// Each ';'-separated entry is resolved against the properties file
							// URL, so relative entries point next to that file.
							URL existingUrl = new URL(url, st);
							urls[count] = existingUrl;
						}
						category.put(nm, urls);
					} catch (MalformedURLException e) {
						// On a malformed entry no URLs are stored; instead the exception text is
						// appended to the matching '.doc' text after a '<p>' separator.
						String old = (String)category.get(docName);
						category.put(docName, (old != null && old.length() > 0)
								? (old + "<p>" + e.toString()) : e.toString());
					}
				}
			} else if (nm.endsWith(".doc")) {
				// Later loads put their text first, so an existing 'A' plus a new 'B' stores
				// 'B<p>A'; an empty value leaves the old text untouched.
				if (val.length() > 0) {
					String old = (String)category.get(nm);
					category.put(nm, (old != null && old.length() > 0) ? val + "<p>"
							+ old : val);
				}
			} else if (!nm.endsWith(".doc.url")) {
				// All other keys, including '.category' and first '.methods' entries, are stored
				// as they are, replacing any earlier value.
				category.put(nm, val);
			}
		}
	}

	public Enumeration enumerateFunctions(Class[] env) {

		Vector matchingFunctions = new Vector();
		// MapValueEnumeration yields each overload separately, whether it is stored alone or in a
		// Vector.
		Enumeration allFunctions = new MapValueEnumeration(functionsByName);
		while (allFunctions.hasMoreElements()) {
			FunctionOverload f = (FunctionOverload)allFunctions.nextElement();
			// env is passed as given; unlike findFunction, there is no fallback to the default
			// context type.
			if (f.acceptsArgs(env)) matchingFunctions.add(f);
		}

		// Sorting requires FunctionOverload to be Comparable; the order is whatever its compareTo
		// defines.
		Collections.sort(matchingFunctions);

		return matchingFunctions.elements();
	}

	public Enumeration enumerateMethods(PropertyInfo pinfo, Class[] env) {

		// Sets the environment on pinfo itself before listing, so this call changes pinfo's state.
		pinfo.setArgTypes(env);

		Vector matchingProps = new Vector();

		Vector methods = new Vector();
		// The allowed names combine pinfo's own method list with the names that the matching
		// categories give for its type; env must be non-null, because matchingCategories returns
		// null for null.
		if (null != pinfo.methods) methods.addAll(pinfo.methods);
		Enumeration categories = matchingCategories(env).elements();
		while (categories.hasMoreElements()) {
			HashMap category = (HashMap)categories.nextElement();
			Vector additional = ClassDescriptor.findMethodNames(pinfo.getType(), category);
			if (additional != null) methods.addAll(additional);
		}

		if (!methods.isEmpty()) {
			// A '*' entry admits every function name.
			boolean allowAll = methods.contains("*");

			Enumeration leastPropsFirst = new MapValueEnumeration(functionsByName);
			while (leastPropsFirst.hasMoreElements()) {
				FunctionOverload fo = (FunctionOverload)leastPropsFirst.nextElement();
				// A function qualifies only when its name is allowed, its environment fits,
				// acceptsArrayType holds for pinfo's type and matchesFlags(0, 3) holds; with no
				// allowed names the result is empty.
				if (allowAll || methods.contains(fo.getName())) if (fo.acceptsArgs(env)) if (fo
						.acceptsArrayType(pinfo.getType())) if (fo.matchesFlags(0,
						3)) matchingProps.add(fo);
			}

			Collections.sort(matchingProps);
		}

		return matchingProps.elements();
	}

	public Enumeration enumerateAccessors(ClassDescriptor cdef, Class[] env) {

		cdef.setArgTypes(env);

		Vector matchingProps = new Vector();

		// Applies the same filter as enumerateMethods, but the allowed names come only from the
		// descriptor's methodList; a null list gives an empty enumeration.
		Vector methods = cdef.methodList;
		if (null != methods) {
			boolean allowAll = methods.contains("*");

			Enumeration leastPropsFirst = new MapValueEnumeration(functionsByName);
			while (leastPropsFirst.hasMoreElements()) {
				FunctionOverload fo = (FunctionOverload)leastPropsFirst.nextElement();
				if (allowAll || methods.contains(fo.getName())) if (fo.acceptsArgs(env)) if (fo
						.acceptsArrayType(cdef.getJavaClass())) if (fo.matchesFlags(0,
						3)) matchingProps.add(fo);
			}

			Collections.sort(matchingProps);
		}

		return matchingProps.elements();
	}

	public Enumeration enumerateOperators(Class type, Class[] env, boolean includeStatic) {

		Vector matchingProps = new Vector();

		Enumeration leastPropsFirst = new MapValueEnumeration(methodsByName);
		while (leastPropsFirst.hasMoreElements()) {
			PropertyInfo pinfo = (PropertyInfo)leastPropsFirst.nextElement();
			// Lists methods, not functions: each PropertyInfo that fits env and type, skipping
			// static members unless includeStatic is set.
			if (pinfo.acceptsArgs(env)) if (pinfo.acceptsType(type)) if (!pinfo.isStaticMember()
					|| includeStatic) matchingProps.add(pinfo);
		}
		Collections.sort(matchingProps);
		return matchingProps.elements();
	}

	public CategoryNode buildCategories(Class[] env, int oflags, int noflags) {

		// The category maps for env supply the '.title' keys that decide which category nodes are
		// created; env must be non-null here.
		Vector categorySubsets = matchingCategories(env);

		CategoryNode top = new CategoryNode(this, StringUtils.EMPTY, env);
		DottedNameMap tree = new DottedNameMap();

		Enumeration funs = new MapValueEnumeration(functionsByName);
		while (funs.hasMoreElements()) {
			FunctionOverload fo = (FunctionOverload)funs.nextElement();
			// The flag filter runs before the environment check; a function failing either is left
			// out of the tree entirely.
			if (!fo.matchesFlags(oflags, noflags)) continue;
			boolean categoryAdded = false;
			if (fo.acceptsArgs(env)) {
				Enumeration categories = fo.getCategories(env);
				while (categories.hasMoreElements()) {
					String category = (String)categories.nextElement();
					// A node is created once per category name and reused for later functions in
					// the same category.
					CategoryNode node = (CategoryNode)tree.get(category);
					if (null == node) {
						findCategory: {
							String key = "category." + category;
							String title = key + ".title";
							int i = categorySubsets.size();
							// Searches the maps from the last one down for
							// 'category.<name>.title'; if none is found, or there are no maps, no
							// node is created and the function is not filed under this category.
							do {
								// no documented title for this category
								if (--i < 0) break findCategory;
							} while (!((HashMap)categorySubsets.get(i)).containsKey(title));
							node = new CategoryNode(this, category, env);
							tree.put(category, node);
						}
					}
					if (null != node) {
						node.addEntry(fo);
						categoryAdded = true;
					}
				}
				// A function with no categories, or whose categories all lack a title, is listed
				// directly under the top node.
				if (!categoryAdded) top.addEntry(fo);
			}
		}

		// The collected nodes are linked under top only here, from the dotted names gathered in
		// tree.
		top.build(tree, env);

		return top;
	}

	public Enumeration enumerateClassMethods(Class[] env) {

		Vector matching = new Vector(accessorsByName.size());

		Enumeration allClassDefs = new MapValueEnumeration(accessorsByName);
		while (allClassDefs.hasMoreElements()) {
			ClassDescriptor geometry = (ClassDescriptor)allClassDefs.nextElement();
			// Each descriptor, whether stored alone or in a Vector, that accepts env is listed and
			// then sorted by its compareTo.
			if (geometry.acceptsArgs(env)) matching.add(geometry);
		}

		Collections.sort(matching);

		return matching.elements();
	}

	/**
	 * Creates a class descriptor for the given type.
	 */
	public ClassDescriptor createAccessor(Class type, Class[] env) {
		// The new descriptor is not stored in accessorsByName, so findAccessor and resolveType do
		// not see it.
		return new ClassDescriptor(this, type, env);
	}

}
