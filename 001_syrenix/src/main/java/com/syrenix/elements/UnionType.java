/*
 * Presents several member element types as one passive (invisible) ElementType. The constructor
 * derives the shared parts from the members: a value type and formula only when every member has
 * the same value type, inherited groups present in every member, and attributes equal in every
 * member. Names are built lazily and cached. Most queries delegate to the members: some succeed
 * when any member does and others only when all do. The collect methods intersect the members'
 * results.
 */
package com.syrenix.elements;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.ui.ObjectArrayEnumeration;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

// An element type formed as the union of several member types, e.g. (elem | attr)
public final class UnionType extends ElementType {

	/**
	 * Members in the order given. The first member supplies the registry, the value type, the
	 * formula and the inherited entries to test.
	 */
	private ElementType[] arr;

	/**
	 * Built lazily by whichever of getName, displayNameOf or getDocumentationHtml first needs it.
	 */
	private ElementType[] sortedArr = null; // Identical to 'arr' but with alphabetical order.

	UnionType(ElementType[] arr) {
		super(arr[0].registry);
		visible = false; // set passive
		this.arr = arr;

		// valueType
		ElementType et0 = arr[0];
		valueType = et0.valueType;
		formulaExpr = et0.formulaExpr;
		if (formulaExpr != null) {
			formulaExpr = formulaExpr.trim();
		}
		// Type 1 means no value, so no comparison is needed.
		if (valueType != 1) {
			int j = arr.length;
			// Scans members from the last down to index 1, and j stays above 0 only on a mismatch.
			// Example: types [2, 2, 5] break at j = 2, so the union gets type 1 and no formula;
			// [2, 2, 2] ends with j = 0 and keeps type 2.
			while (--j > 0) {
				ElementType eti = arr[j];
				if (valueType != eti.valueType) {
					break;
				}
			}
			if (j > 0) {
				// mixed valueTypes
				valueType = 1;
				formulaExpr = null;
			}
		}

		// Build inheritedMap
		this.inheritedMap = new HashMap();
		// An inherited entry survives only if every other member has the same element name. Its
		// kind is the OR of all members' kinds, and bit 1 also places it in childMap.
		iter1:
		for (Iterator i = et0.inheritedMap.values().iterator(); i.hasNext(); ) {
			ElementGroup grp = (ElementGroup) i.next();
			String name = grp.getElementName();
			int kind = grp.kind;
			int j = arr.length;
			while (--j > 0) {
				ElementGroup grp2 = (ElementGroup) arr[j].inheritedMap.get(name);
				if (grp2 == null) {
					continue iter1; // not common
				}
				kind |= grp2.kind;
			}
			// A new group is created, so the first member's group keeps its own kind; the new
			// group reuses that group's element.
			grp = new ElementGroup(grp.element, kind);
			inheritedMap.put(name, grp);
			if ((kind & 1) != 0) {
				super.childMap.put(name, grp);
			}
		}

		// Build the attributes common to all members

		iter2:
		for (Iterator i = et0.children.iterateValues(); i.hasNext(); ) {
			Attribute attr = (Attribute) i.next();
			String name = attr.getAttrName();
			int j = arr.length;
			while (--j > 0) {
				Attribute attr2 = arr[j].getChild(name);
				if (!attr.equals(attr2)) {
					continue iter2;
				}
			}
			this.children.put(attr);
		}

	}

	public boolean isUnion() {
		return true;
	}

	public ElementType[] getMembers() {
		return arr;
	}

	public boolean containsMember(ElementType type) {
		for (int i = arr.length; --i >= 0; ) {
			if (arr[i] == type) {
				return true;
			}
		}
		return false;
	}

	public ElementType findMember(String typeName) {
		for (int i = arr.length; --i >= 0; ) {
			ElementType type = arr[i];
			if (type.name.equals(typeName)) {
				return type;
			}
		}
		return null;
	}

	public Enumeration getSortedMembers() {
		// Sorts a fresh copy on each call rather than using sortedArr.
		ElementType[] sorted = arr.clone();
		Arrays.sort(sorted, NAME_ORDER);
		return new ObjectArrayEnumeration(sorted);
	}

	public Enumeration getMemberGlobalNames() {
		String[] rv = new String[arr.length];
		for (int i = arr.length; --i >= 0; ) {
			ElementType et = arr[i];
			rv[i] = et.getGlobalName();
		}
		return new ObjectArrayEnumeration(rv);
	}

	/**
	 * Cached in name. Members are sorted by name and joined with '|', so members Zeta and Alpha
	 * give "(Alpha|Zeta)".
	 */
	public String getName() {
		if (name == null) {
			if (sortedArr == null) {
				sortedArr = arr.clone();
				Arrays.sort(sortedArr, NAME_ORDER);
			}
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			for (int i = 0; i < sortedArr.length; i++) {
				if (i > 0) {
					sb.append('|');
				}
				sb.append(sortedArr[i].getName());
			}
			sb.append(')');
			name = sb.toString();
		}
		return name;
	}

	/**
	 * Keeps member order and joins global names with " | ", so the same members in another order
	 * give a different global name.
	 */
	public String getGlobalName() {
		if (globalName == null) {
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			for (int i = 0; i < arr.length; i++) {
				if (i > 0) {
					sb.append(" | ");
				}
				sb.append(arr[i].getGlobalName());
			}
			sb.append(')');
			globalName = sb.toString();
		}
		return globalName;
	}

	public String displayNameOf(boolean toPlay) {
		if (sortedArr == null) {
			sortedArr = arr.clone();
			Arrays.sort(sortedArr, NAME_ORDER);
		}
		StringBuffer rv = new StringBuffer();
		// toPlay selects a wider separator.
		String sep = toPlay ? "  |  " : " | ";
		for (int i = 0; i < sortedArr.length; i++) {
			if (i > 0) {
				rv.append(sep);
			}
			rv.append(sortedArr[i].displayNameOf(toPlay));
		}
		return rv.toString();
	}

	public String getPrintName() {
		return getName();
	}

	public String getDocumentationHtml(ElementType model) {
		if (sortedArr == null) {
			sortedArr = arr.clone();
			Arrays.sort(sortedArr, NAME_ORDER);
		}
		StringBuffer sb = new StringBuffer();
		// Writes this type's own description first, then each member's documentation in name
		// order.
		sb.append(super.getDocumentationHtml(null));
		sb.append("<p><b><u>Member Types</u>:</b><br>");
		for (int i = 0, l = sortedArr.length; i < l; i++) {
			sb.append("&nbsp;");
			sb.append(sortedArr[i].getDocumentationHtml(null));
		}
		return sb.toString();
	}

	@Override
	boolean matchesElement(GOMElementImpl el) throws DSMException {
		// True when any member matches.
		for (int i = arr.length; --i >= 0; ) {
			if (arr[i].matchesElement(el)) {
				return true;
			}
		}
		return false;
	}

	// must return member, not self
	public ElementType matchElement(GOMElementImpl el) throws DSMException {
		// Scans from the last member, so when several match, the later one in arr is returned;
		// null if none matches.
		for (int i = arr.length; --i >= 0; ) {
			ElementType et = arr[i];
			if (et.matchesElement(el)) {
				return et;
			}
		}
		return null;
	}

	public String getSmallIconName() {
		return null;
	}

	public String getBigIconName() {
		return null;
	}

	public boolean isRecursive() {
		return false;
	}

	@Override
	public boolean isCompatibleWith(ElementType anyType) {
		for (int i = arr.length; --i >= 0; ) {
			if (arr[i].isCompatibleWith(anyType)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator getRelatedTypes(boolean inclAttributes) {
		// Members and their related types are keyed by global name, so a type reached from several
		// members appears once. The result is then sorted by name.
		HashMap combiMap = new HashMap();
		for (int i = arr.length; --i >= 0; ) {
			ElementType member = arr[i];
			combiMap.put(member.globalName, member);
			for (Iterator sub = member.getRelatedTypes(inclAttributes); sub.hasNext(); ) {
				ElementType related = (ElementType) sub.next();
				combiMap.put(related.globalName, related);
			}
		}
		Vector recs = new Vector(combiMap.values());
		Collections.sort(recs, NAME_ORDER);
		return recs.iterator();
	}

	public boolean isCompatibleWithType(ElementType anyType) {
		for (int i = arr.length; --i >= 0; ) {
			if (!arr[i].isCompatibleWithType(anyType)) {
				return false;
			}
		}
		return true;
	}

	public boolean isSubtypeOfAny(ElementType anyType) {
		for (int i = arr.length; --i >= 0; ) {
			if (anyType.isCompatibleWithType(arr[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This check and the three below hold only when every member passes.
	 */
	public boolean isReachableFrom(ElementType anyType) {
		for (int i = arr.length; --i >= 0; ) {
			if (!arr[i].isReachableFrom(anyType)) {
				return false;
			}
		}
		return true;
	}

	public boolean canContain(ElementType anyType) {
		for (int i = arr.length; --i >= 0; ) {
			if (!arr[i].canContain(anyType)) {
				return false;
			}
		}
		return true;
	}

	public boolean containsAny(HashMap anyTypes, boolean incl_any) {
		for (int i = arr.length; --i >= 0; ) {
			if (!arr[i].containsAny(anyTypes, incl_any)) {
				return false;
			}
		}
		return true;
	}

	public boolean containsAllOf(ElementType[] list, HashMap anyTypes) {
		for (int i = arr.length; --i >= 0; ) {
			if (!arr[i].containsAllOf(list, anyTypes)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps each type from the smallest map whose global name is a key in every other map.
	 * Starting from the smallest map limits the checks. Entries are added to rv without clearing
	 * it.
	 */
	private void intersectMaps(HashMap rv, HashMap[] maps, HashMap shortest) {
		out:
		for (Iterator i = shortest.values().iterator(); i.hasNext(); ) {
			ElementType type = (ElementType) i.next();
			for (int j = arr.length; --j >= 0; ) {
				HashMap map = maps[j];
				if (map != shortest && !map.containsKey(type.getGlobalName())) {
					continue out;
				}
			}
			rv.put(type.getGlobalName(), type);
		}
	}

	/**
	 * Each member collects into its own map, and the smallest map is remembered to drive the
	 * intersection.
	 */
	public void collectDescendants(HashMap rv, boolean incl_any) {
		HashMap[] maps = new HashMap[arr.length];
		HashMap shortest = null;
		for (int i = arr.length; --i >= 0; ) {
			ElementType member = arr[i];
			HashMap map = new HashMap();
			maps[i] = map;
			member.collectDescendants(map, incl_any);
			if (shortest == null || shortest.size() > map.size()) {
				shortest = map;
			}
		}
		intersectMaps(rv, maps, shortest);
	}

	/**
	 * Same intersection scheme as collectDescendants.
	 */
	public void collectAll(HashMap rv) {
		HashMap[] maps = new HashMap[arr.length];
		HashMap shortest = null;
		for (int i = arr.length; --i >= 0; ) {
			ElementType member = arr[i];
			HashMap map = new HashMap();
			maps[i] = map;
			member.collectAll(map);
			if (shortest == null || shortest.size() > map.size()) {
				shortest = map;
			}
		}
		intersectMaps(rv, maps, shortest);
	}

	/**
	 * Same intersection scheme, applied to the members' children.
	 */
	public void collectChildren(HashMap rv) {
		HashMap[] maps = new HashMap[arr.length];
		HashMap shortest = null;
		for (int i = arr.length; --i >= 0; ) {
			ElementType member = arr[i];
			HashMap map = new HashMap();
			maps[i] = map;
			member.collectChildren(map);
			if (shortest == null || shortest.size() > map.size()) {
				shortest = map;
			}
		}
		intersectMaps(rv, maps, shortest);
	}
}
