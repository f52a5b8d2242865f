/*
 * Builds a registry of element types from a DSM type definition, keyed by global name, plus an
 * index by short name, a wildcard Any type and three expression parsers bound to this model. The
 * constructor registers every API element type, then resolves inheritance on all of them, then
 * builds inherited maps, then checks the default root. After construction no method here changes
 * the maps. The resolve methods map a GOM element to the most specific matching type and fall back
 * to the Any type, while reduceTypes and unionOf merge type lists into one type.
 */
package com.syrenix.elements;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMInvoker;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.locator.LocationPath;
import com.syrenix.locator.LocationPathException;
import com.syrenix.locator.LocationPathParser;
import com.syrenix.locator.LocationRule;
import com.syrenix.locator.LocationRuleParser;
import com.syrenix.locator.PathParser;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class builds and holds the element types of a DSM type definition.
 */
@SuppressWarnings("unchecked")
public final class DSMModel {

	/** the DSM-type user-definition */
	DsmTypeDef definition;

	/** api dsm-type */
	private DSMInvoker dsmType;

	/** All element types */
	private HashMap globalTypes = new HashMap();

	/**
	 * Types indexed by short name. On a name clash the earlier entry is kept if it is not local,
	 * otherwise the later one wins, and both clashing types are marked invisible.
	 */
	private HashMap localTypes = new HashMap();

	/** May be null */

	private ElementType defaultRoot = null;

	/** Any */
	private AnyElementType globalType;

	/**
	 * Focal type used by resolveTypes when an expression is parsed with no explicit focal type.
	 */
	private DsmTypeElement anyType;

	/**
	 * Taken from the invoker's isStatic flag.
	 */
	boolean caseSensitive;

	/**
	 * Parses element-type expressions for resolveTypes and resolveTypesIn.
	 */
	private PathParser expressionResolver;

	/**
	 * Parses property location paths for resolveProperties.
	 */
	private LocationPathParser propertyResolver;

	/**
	 * Parses parameter signatures into location rules for resolveParameter.
	 */
	private LocationRuleParser parameterResolver;

	/** Build the Model */
	public DSMModel(DsmTypeDef defn) throws DSMException {
		this.definition = defn;
		this.dsmType = defn.getDsmType();
		caseSensitive = dsmType.isStatic();

		// Build the Any-Type
		globalType = new AnyElementType(this, (AnyElementType.WildcardType) defn.getElementType());
		// The Any type is registered first, so it also takes part in the inheritance and
		// short-name passes below.
		globalTypes.put(globalType.getGlobalName(), globalType);

		this.anyType = new DsmTypeElement(this);
		this.expressionResolver = new PathParser(this);
		this.propertyResolver = new LocationPathParser(this);
		this.parameterResolver = new LocationRuleParser(this);

		// Builds the model from the api definition
		DSMElementType[] rets = dsmType.getElementTypes();
		// Types are keyed by global name, so a later type with the same global name replaces the
		// earlier entry.
		for (int i = 0; i < rets.length; i++) {
			ElementType et = new ElementType(this, rets[i]);
			globalTypes.put(et.getGlobalName(), et);
		}
		boolean needsBuildInherited = false;
		// Single pass over every registered type: it resolves the type's inheritance, notes
		// whether any type has bases, and indexes the type by short name.
		for (Iterator i = globalTypes.values().iterator(); i.hasNext(); ) {
			ElementType et = (ElementType) i.next();
			et.resolveInheritance();
			if (et.hasBases()) {
				needsBuildInherited = true;
			}
			// HashMap.put returns the displaced entry. Example: an earlier non-local 'item' and a
			// later local 'item' give a clash, so the non-local one is put back and both become
			// invisible.
			ElementType t2 = (ElementType) localTypes.put(et.getName(), et);
			if (t2 != null) {
				if (!t2.isLocal()) {
					localTypes.put(t2.getName(), t2);
				}
				et.visible = false;
				t2.visible = false;
			}
		}
		// Inherited maps are built only when some type has bases, and only after every type has
		// resolved its inheritance in the loop above.
		if (needsBuildInherited) {
			for (Iterator i = globalTypes.values().iterator(); i.hasNext(); ) {
				ElementType et = (ElementType) i.next();
				et.buildInheritedMap();
			}
		}

		// Resolve default root
		String root = dsmType.getSignature();
		// A null signature leaves defaultRoot null. A signature naming no registered global type
		// aborts construction with DSMException.
		if (root != null) {
			defaultRoot = (ElementType) globalTypes.get(root);
			if (defaultRoot == null) {
				throwInvalidDefinition(StringUtils.format("Unknown Default Root ElementType '%1%'", root));
			}
		}
	}

	public SyreNixEngine getApiContext() {
		return definition.getEngine();
	}

	public DsmTypeDef getDefinition() {
		return definition;
	}

	public DSMInvoker getDsmType() {
		return dsmType;
	}

	public String getDefinitionName() {
		return definition.getId();
	}

	public String getDefinitionPath() {
		return definition.getLabel();
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/** Return element-class list */
	public Class[] getRegisteredClasses() {
		Class[] rv = dsmType.getParameterTypes();
		// Never returns null: a missing class list becomes an empty array.
		return rv != null ? rv : new Class[0];
	}

	public ElementType getDefaultRoot() {
		return defaultRoot;
	}

	public int countTypes() {
		return globalTypes.size();
	}

	public ElementType findGlobalType(String name) {
		// A null name returns null without consulting the map.
		return name != null ? (ElementType) globalTypes.get(name) : null;
	}

	public ElementType findLocalType(String name) {
		return name != null ? (ElementType) localTypes.get(name) : null;
	}

	/** Iterate with no specific order */
	public Iterator iterateTypes() {
		return globalTypes.values().iterator();
	}

	/**
	 * Returns a fresh snapshot sorted by name; the Any type is dropped unless incl_any is set.
	 */
	public Iterator getSortedTypes(boolean incl_any) {
		Vector types = new Vector(globalTypes.size());
		for (Iterator i = globalTypes.values().iterator(); i.hasNext(); ) {
			ElementType et = (ElementType) i.next();
			if (incl_any || !et.isAny()) {
				types.add(et);
			}
		}
		Collections.sort(types, ElementType.NAME_ORDER);
		return types.iterator();
	}

	public Iterator getPublicSortedTypes(boolean incl_any) {
		Vector types = new Vector(globalTypes.size());
		for (Iterator i = globalTypes.values().iterator(); i.hasNext(); ) {
			ElementType et = (ElementType) i.next();
			// Like getSortedTypes, but local types are also dropped.
			if (!et.isLocal() && (!et.isAny() || incl_any)) {
				types.add(et);
			}
		}
		Collections.sort(types, ElementType.NAME_ORDER);
		return types.iterator();
	}

	public ElementType getGlobalType() {
		return globalType;
	}

	public ElementType getAnyType() {
		return anyType;
	}

	/**
	 * Turns a type list into a sorted array without duplicates. An Any type in a list of two or
	 * more yields the empty array, which the instance unionOf widens to the global Any type. A
	 * single element is returned as its selfRef without the Any check.
	 */
	public static ElementType[] reduceTypes(Vector types) {
		int k = types.size();
		switch (k) {
			case 0:
				return ElementType.__Empty;
			case 1:
				return ((ElementType) types.firstElement()).selfRef;
			case 2: {
				ElementType first = (ElementType) types.get(0);
				ElementType second = (ElementType) types.get(1);
				if (first.isAny() || second.isAny()) {
					return ElementType.__Empty;
				}
				if (first == second) {
					return first.selfRef;
				}
				// Two distinct types are ordered by compareTo, the same order Arrays.sort uses for
				// longer lists.
				if (first.compareTo(second) <= 0) {
					return (new ElementType[]{first, second});
				}
				return (new ElementType[]{second, first});
			}
			default: {
			}
		}
		// Example: [B, A, B] sorts to [A, B, B]; the scan keeps A and B, k2 = 2 < 3, so the array
		// is truncated to [A, B]. Duplicates are detected by identity, so they must end up side by
		// side after sorting.
		ElementType[] rv = (ElementType[]) types.toArray(new ElementType[k]);
		Arrays.sort(rv);
		ElementType last = null;
		int k2 = 0;
		for (int i = 0; i < k; i++) {
			ElementType type = rv[i];
			if (type.isAny()) {
				return ElementType.__Empty;
			}
			if (type != last) {
				last = type;
				rv[k2++] = type;
			}
		}
		// With no duplicates the sorted array itself is returned without copying.
		if (k2 == k) {
			return rv;
		}
		return ArrayUtil.truncate(rv, k2);
	}

	/**
	 * Unlike the Vector overload, this neither sorts nor removes duplicates or Any types; an empty
	 * array gives null.
	 */
	public static ElementType unionOf(ElementType[] types) {
		switch (types.length) {
			case 0:
				return null;
			case 1:
				return types[0];
		}
		return new UnionType(types);
	}

	public ElementType unionOf(Vector types) {
		if (types.size() == 0) {
			return null;
		}
		// An empty reduction of a non-empty list means it held an Any type, so the result widens
		// to the global Any type.
		ElementType[] arr = reduceTypes(types);
		switch (arr.length) {
			case 0:
				return this.globalType;
			case 1:
				return arr[0];
		}
		return new UnionType(arr);
	}

	/**
	 * Given an element 'el' and an ElementType 'et0', repeatedly look for a type derived
	 * from 'et0' that matches 'el'; stops at the first concrete one.
	 */
	private ElementType resolveMostSpecific(GOMElementImpl el, ElementType et0) throws DSMException {
		// Walks down the hierarchy. Each round scans for a type that has et0 as a base and matches
		// el: a concrete match ends the walk, and an abstract one becomes the next et0. Matches
		// are taken in HashMap iteration order, so which of several candidates wins is not
		// defined. A round that finds nothing returns the last type reached.
		for (ElementType et1 = et0; ; et0 = et1) {
			boolean found = false;
			for (Iterator i = globalTypes.values().iterator(); i.hasNext(); ) {
				ElementType t2 = (ElementType) i.next();
				if (t2.hasBase(et0) && t2.matchesElement(el)) {
					if (t2.isConcrete()) return t2;
					et1 = t2; // More-Specific type
					found = true;
					break;
				}
			}
			if (!found) return et0;
		}
	}

	/**
	 * Tries candidates in array order and skips nulls. The first match is returned if it is
	 * concrete and refined otherwise. With no match or a null array it falls back to resolveType.
	 */
	public ElementType resolveFromCandidates(GOMElementImpl el, ElementType[] cands) throws DSMException {
		if (cands != null) {
			// trial & error from candidates
			for (int i = 0; i < cands.length; i++) {
				ElementType cand = cands[i];
				if (cand != null && cand.matchesElement(el)) {
					return cand.isConcrete() ? cand : resolveMostSpecific(el, cand);
				}
			}
		}
		return resolveType(el);
	}

	/**
	 * Names not registered as global types are skipped.
	 */
	public ElementType resolveFromNames(GOMElementImpl el, Vector v) throws DSMException {
		if (v != null) {
			for (int i = 0, k = v.size(); i < k; i++) {
				String typeName = (String) v.get(i);
				ElementType cand = (ElementType) globalTypes.get(typeName);
				if (cand != null && cand.matchesElement(el)) {
					return cand.isConcrete() ? cand : resolveMostSpecific(el, cand);
				}
			}
		}
		return resolveType(el);
	}

	public ElementType resolveByName(GOMElementImpl el, String typeName) throws DSMException {
		// A null or empty name goes straight to resolveType.
		if (typeName != null && typeName.length() > 0) {
			ElementType cand = (ElementType) globalTypes.get(typeName);
			if (cand != null && cand.matchesElement(el)) {
				return cand.isConcrete() ? cand : resolveMostSpecific(el, cand);
			}
		}
		return resolveType(el);
	}

	public ElementType resolveType(GOMElementImpl el) throws DSMException {
		// If the element already carries an API element type, its generator type is used, and it
		// is refined when not concrete.
		DSMElementType dt = el.getDSMElementType();
		if (dt != null) {
			ElementType et0 = (ElementType) dt.getGeneratorType();
			return et0.isConcrete() ? et0 : resolveMostSpecific(el, et0);
		}
		// Otherwise the first root type (one with no bases) that matches is used. If none matches,
		// the Any type is returned.
		for (Iterator i = globalTypes.values().iterator(); i.hasNext(); ) {
			ElementType et0 = (ElementType) i.next();
			if (!et0.hasBases() && et0.matchesElement(el)) {
				return et0.isConcrete() ? et0 : resolveMostSpecific(el, et0);
			}
		}
		return globalType;
	}

	/**
	 * Always throws; the prefix marks the message as a definition error.
	 */
	static void throwInvalidDefinition(String errMsg) throws DSMException {
		throw new DSMException("Invalid DSM Type Definition:\n" + errMsg);
	}

	public ElementType[] parseTypeList(String expr) throws DSMException {
		// Example: "A;B" yields [A, B], while an unknown name such as C raises DSMException naming
		// it.
		Vector names = StringUtils.splitOnChar(expr, ';', true);
		ElementType[] rv = new ElementType[names.size()];
		for (int i = 0; i < rv.length; i++) {
			String typeName = (String) names.get(i);
			ElementType t0 = (ElementType) globalTypes.get(typeName);
			if (t0 == null) {
				throw new DSMException(StringUtils.format("Unknown Element Type '%1%'", typeName));
			}
			rv[i] = t0;
		}
		return rv;
	}

	public ElementType[] resolveTypes(String expr, String title) throws LocationPathException {
		return expressionResolver.parse(anyType, expr, title);
	}

	public ElementType[] resolveTypes(String expr) throws LocationPathException {
		// Same as above, with the standard element-types label as title.
		return expressionResolver.parse(anyType, expr, DocConstants.ELEMENT_TYPES_LABEL);
	}

	public ElementType[] resolveTypesIn(ElementType focalType, String expr) throws LocationPathException {
		return expressionResolver.parse(focalType, expr, DocConstants.ELEMENT_TYPES_LABEL);
	}

	public LocationPath[] resolveProperties(ElementType focalType, String expr) throws LocationPathException {
		return propertyResolver.parsePaths(focalType, expr);
	}

	public LocationRule resolveParameter(String sig, boolean throwEx) throws LocationPathException {
		return parameterResolver.parseRule(sig, throwEx);
	}
}
