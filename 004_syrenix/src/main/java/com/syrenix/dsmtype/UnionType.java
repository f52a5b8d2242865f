/*
 * Represents a union of element types and keeps only what all members share. The first member
 * supplies the registry, the value type and the formula; a value type that differs among members
 * turns into 1 with no formula. Shared member contexts and static attributes are copied in the
 * constructor. Queries delegate to the members: matchesElement, resolveType, covers and
 * isSubsetOfSomeMember need any one member to succeed, while isCoveredBy, reachesType,
 * isSubtypeOf, intersectsWith and isBelowAny need every member to succeed. The collect methods
 * build one map per member and keep their intersection through intersectInto. getName, getLabel
 * and buildDocumentation share a lazily sorted copy of the members, while getGlobalName keeps
 * array order.
 */
package com.syrenix.dsmtype;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.render.ElementNode;
import com.syrenix.ui.ArrayEnumeration;
import com.syrenix.ui.IntHashMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class UnionType extends ElementType {
	/**
	 * Holds the array as passed; its order decides equals, getGlobalName and enumerateGlobalNames.
	 */
	private ElementType[] memberTypes;
	/**
	 * Created by whichever of getName, getLabel or buildDocumentation runs first, then shared.
	 */
	private ElementType[] sortedMembers = null;

	// -------------------------------------------------------------------------

	UnionType (ElementType[] types) {
		// The array must be non-empty, because types[0] is read; an empty array throws
		// ArrayIndexOutOfBoundsException.
		super (types[0].registry, -1);
		memberTypes = types;

		ElementType first = types[0];
		valueType = first.valueType;
		formula = first.formula;
		if (formula != null) formula = formula.trim();

		// The loop scans from the last member down to index 1 and breaks at the first mismatch, so
		// n > 0 means the kinds differ. For example, value types {3,3,2} stop at n=2, which gives
		// valueType 1 and no formula.
		if (valueType != 1) { // has incompatible contained kinds ?
			int n = types.length;
			while (--n > 0) {
				ElementType one = types[n];
				if (valueType != one.valueType) break;
			}
			if (n > 0) {
				valueType = 1;
				formula = null;
			}
		}

		// collect contained types
		// - immediate members must:
		//   * be contained in all other types
		//   * be mapped to the same ElementType object
		HashMap subtypes = null;
		search:
		for (DsmContext ctx : (Collection<DsmContext>) first.members.values()) {
			ElementType one = ctx.owner;
			String name = one.getName();
			// This local kind shadows the field kind set above. It ORs the context kinds of all
			// members, so bit 2 is clear only if no member sets it.
			int kind = ctx.kind;
			// Starts at the last index and stops before 0, because the first member is the
			// candidate's source.
			for (int i = types.length; --i > 0;) {
				DsmContext ctx2 = (DsmContext) types[i].members.get (name);
				if (ctx2 == null || ctx2.owner != one) continue search;
				kind |= ctx2.kind;
			}
			ctx = new DsmContext (one, kind);
			members.put (name, ctx);
			// record *contained* member as subclass if applicable
			if ((kind & 2) == 0) {
				if (subtypes == null) subtypes = new HashMap();
				subtypes.put (name, ctx.owner);
			}
			// A pseudo member, such as a wildcard, lets the union allow any content.
			if (one.isPseudo()) anyAllowed = true;
		}
		// containedTypes stays unchanged when no shared member qualifies; otherwise its order
		// follows HashMap iteration.
		if (subtypes != null) {
			int i = 0;
			containedTypes = new ElementType[subtypes.size()];
			for (Iterator it = subtypes.values().iterator(); it.hasNext(); ++i)
				containedTypes[i] = (ElementType) it.next();
		}

		// collect static children, e.g. same parameter declarations
		search:
		for (Iterator it = first.childTable.iterateValues(); it.hasNext();) {
			DsmAttribute attr = (DsmAttribute) it.next();
			String name = attr.getAttributeName();
			for (int i = types.length; --i > 0;) {
				ElementType one = types[i];
				// An attribute is kept only if every other member's child with the same name
				// equals it.
				if (!attr.equals (one.getChild (name))) continue search;
			}
			// else found static attr on all members
			childTable.putAttribute (attr);
		}
	}

	// -------------------------------------------------------------------------

	public boolean equals (Object o) {
		// Two unions are equal only if they have equal members in the same order.
		return (o instanceof UnionType) && Arrays.equals(((UnionType) o).memberTypes, memberTypes);
	}

	public boolean isUnion() { return true; }

	public ElementType[] getMembers() { return memberTypes; }

	/**
	 * Compares by identity, not equals.
	 */
	public boolean containsMember (ElementType one) {
		for (int i = memberTypes.length; --i >= 0;)
			if (memberTypes[i] == one)
				return true;

		return false;
	}

	public ElementType getMemberByName (String name) {
		for (int i = memberTypes.length; --i >= 0;) {
			ElementType type = memberTypes[i];
			// Matches the raw elementName exactly and returns the last matching member in array
			// order.
			if (type.elementName.equals (name)) return type;
		}
		return null;
	}

	public Enumeration enumerateMembers() {
		// Sorts a new copy on every call, so memberTypes keeps its order.
		ElementType[] sorted = memberTypes.clone();
		Arrays.sort(sorted, DISPLAY_ORDER);
		return new ArrayEnumeration (sorted);
	}

	public Enumeration enumerateGlobalNames() {
		String[] names = new String [memberTypes.length];
		for (int i = memberTypes.length; --i >= 0;)
			names[i] = memberTypes [i].getGlobalName();

		return new ArrayEnumeration (names);
	}

	public String getName() {
		// Cached in elementName with no spaces, e.g. members b and a give "(a|b)".
		if (elementName == null) {
			if (sortedMembers == null) {
				sortedMembers = memberTypes.clone();
				Arrays.sort (sortedMembers, DISPLAY_ORDER);
			}
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			for (int i = 0; i < sortedMembers.length; i++) {
				if (i > 0) sb.append('|');
				sb.append (sortedMembers[i].getName());
			}
			sb.append(')');
			elementName = sb.toString();
		}
		return elementName;
	}

	/**
	 * The name is cached and keeps memberTypes order, with spaced separators, e.g. "(a | b)".
	 */
	public String getGlobalName() {
		if (globalName == null) {
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			for (int i = 0; i < memberTypes.length; i++) {
				if (i > 0) sb.append(" | ");
				sb.append(memberTypes [i].getGlobalName());
			}
			sb.append(')');
			globalName = sb.toString();
		}
		return globalName;
	}

	public String getLabel (boolean _extend) {
		// The sorted copy is made once and shared with getName and buildDocumentation. memberTypes
		// itself keeps its order here.
		if (sortedMembers == null) {
			sortedMembers = memberTypes.clone();
			Arrays.sort (sortedMembers, DISPLAY_ORDER);
		}
		StringBuffer sb = new StringBuffer();
		// Extended labels get wider separators, e.g. "a  |  b" instead of "a | b".
		String separator = _extend ? "  |  " : " | ";
		for (int i = 0; i < sortedMembers.length; i++) {
			if (i > 0) sb.append (separator);
			sb.append(sortedMembers[i].getLabel(_extend));
		}
		return sb.toString();
	}

	public String getPrintName() { return getName(); }

	public String buildDocumentation (ElementType returnType, ElementType containingType) {
		if (sortedMembers == null) {
			sortedMembers = memberTypes.clone();
			Arrays.sort (sortedMembers, DISPLAY_ORDER);
		}
		StringBuffer sb = new StringBuffer();
		// The union's own part is built with null arguments; the passed types are not forwarded.
		sb.append (super.buildDocumentation (null, null));

		sb.append ("<p><b><u>Member Types</u>:</b><br>");
		for (int i = 0; i < sortedMembers.length; i++) {
			sb.append ("&nbsp;");
			sb.append(sortedMembers[i].buildDocumentation(null, null));
		}
		return sb.toString();
	}

	// -------------------------------------------------------------------------

	boolean matchesElement(ElementNode node) throws DSMException {
		for (int i = memberTypes.length; --i >= 0;)
			if (memberTypes[i].matchesElement(node)) return true;

		return false;
	}

	/**
	 * Returns the matching member with the highest index, or null when no member matches.
	 */
	public ElementType resolveType(ElementNode node) throws DSMException {
		// the member that matches the node
		for (int i = memberTypes.length; --i >= 0;) {
			ElementType one = memberTypes[i];
			if (one.matchesElement(node))
				return one;
		}

		return null;
	}

	public String getSmallIconName() {
		return null;
	}

	public String getBigIconName() {
		return null;
	}

	public boolean isCyclic() {
		return false;
	}

	// -------------------------------------------------------------------------

	public boolean covers (ElementType type) {
		for (int i = memberTypes.length; --i >= 0;)
			if (memberTypes[i].covers(type)) return true;

		return false;
	}

	public Iterator getSubtypes (boolean _recursive) {
		// Keyed by index, so a type reached through several members appears once.
		IntHashMap map = new IntHashMap();
		for (int i = memberTypes.length; --i >= 0;) {
			ElementType one = memberTypes[i];
			map.put (one.index, one);

			// add members' subtypes
			for (Iterator it = one.getSubtypes(_recursive); it.hasNext();) {
				one = (ElementType) it.next();
				map.put (one.index, one);
			}
		}
		// sort by display name
		Vector v = new Vector (map.values());
		Collections.sort (v, DISPLAY_ORDER);
		return v.iterator();
	}

	public boolean isCoveredBy (ElementType one) {
		for (int i = memberTypes.length; --i >= 0;)
			if (!memberTypes[i].isCoveredBy (one)) return false;

		return true;
	}

	public boolean isSubsetOfSomeMember(ElementType other) {

		for (int i = memberTypes.length; --i >= 0;)
			if (other.isCoveredBy(memberTypes[i])) return true;

		return false;
	}

	/**
	 * Checks the union's shared contexts first; otherwise it collects each member's match from the
	 * last member on and stops at the first single definition. Returns whether v grew compared
	 * with its size on entry.
	 */
	public boolean findMember (Vector v, String name) {
		int cnt = v.size();
		DsmContext ctx = (DsmContext) members.get (name);
		if (ctx != null) {
			v.add (ctx.owner);
			return true;
		}
		for (int i = memberTypes.length; --i >= 0;) {
			ElementType one = memberTypes[i].getMember(name);
			if (one != null) {
				v.add (one);
				// stop as soon as a single definition found
				if (one.isSingle()) break;
			}
		}
		return v.size() > cnt;
	}

	boolean searchMember (Vector v, String name, IntHashMap map) {
		for (int i = memberTypes.length; --i >= 0;) {
			ElementType one = memberTypes[i];
			// The map marks members already visited, which stops endless recursion through cycles;
			// the first successful search ends the loop.
			if (!map.containsKey(one.index)) {
				map.put (one.index, one);
				if (one.searchMember (v, name, map)) return true;
			}
		}
		return false;
	}

	// -------------------------------------------------------------------------

	public boolean reachesType (ElementType type) {
		for (int i = memberTypes.length; --i >= 0;)
			if (!memberTypes[i].reachesType(type)) return false;

		return true;
	}

	public boolean isSubtypeOf (ElementType one) {
		for (int i = memberTypes.length; --i >= 0;)
			if (!memberTypes[i].isSubtypeOf(one)) return false;

		return true;
	}

	// -------------------------------------------------------------------------

	public boolean intersectsWith (IntHashMap map, boolean _skipFinal) {
		for (int i = memberTypes.length; --i >= 0;)
			if (!memberTypes[i].intersectsWith(map, _skipFinal)) return false;

		return true;
	}

	public boolean isBelowAny (ElementType[] list, IntHashMap map) {
		for (int i = memberTypes.length; --i >= 0;)
			if (!memberTypes[i].isBelowAny(list, map)) return false;

		return true;
	}

	// -------------------------------------------------------------------------

	/**
	 * Adds to the target map those entries of currentMap that are contained in all other maps.
	 *
	 * @param target target map to which matching entries are added
	 * @param maps maps collected from the members
	 * @param currentMap one of the maps, usually the smallest one
	 */
	private void intersectInto(IntHashMap target, IntHashMap[] maps, IntHashMap currentMap) {

		// Only the candidates in currentMap are tested, so passing the smallest map means the
		// fewest checks. For example, {1,2} against {1,2,3} puts 1 and 2 into target.
		search:
		for (ElementType one : (Collection<ElementType>) currentMap.values()) {
			for (int i = memberTypes.length; --i >= 0;) {
				IntHashMap map = maps[i];
				if (map == currentMap) continue;
				if (!map.containsKey(one.index)) continue search;
			}
			target.put(one.index, one);
		}
	}

	public void collectAll (IntHashMap map, boolean _skipFinal) {
		IntHashMap[] maps = new IntHashMap[memberTypes.length];
		IntHashMap min = null;
		for (int i = memberTypes.length; --i >= 0;) {
			IntHashMap current;
			maps[i] = current = new IntHashMap();
			memberTypes[i].collectAll (current, _skipFinal);
			// Keeps the smallest map; on equal sizes, the map found first (higher index) stays.
			if (min == null || min.size() > current.size())
				min = current;
		}
		intersectInto(map, maps, min);
	}

	// -------------------------------------------------------------------------

	public void collectClosure (IntHashMap map) {
		IntHashMap[] maps = new IntHashMap[memberTypes.length];
		IntHashMap min = null;
		for (int i = memberTypes.length; --i >= 0;) {
			IntHashMap current;
			maps[i] = current = new IntHashMap();
			memberTypes[i].collectClosure(current);
			if (min == null || min.size() > current.size())
				min = current;
		}
		intersectInto(map, maps, min);
	}

	public void collectSmallestOwn(IntHashMap map) {
		IntHashMap[] maps = new IntHashMap[memberTypes.length];
		IntHashMap min = null;
		for (int i = memberTypes.length; --i >= 0;) {
			IntHashMap current;
			// use own map entries !
			maps[i] = current = memberTypes[i].getClosure();
			if (min == null || min.size() > current.size())
				min = current;
		}
		intersectInto(map, maps, min);
	}

}
