/*
 * Element type that matches any node and covers every type, while it is covered only by itself.
 * Node resolution and subtype listing go to the registry. After validation it lists itself as its
 * only member and contained type and allows any content. The nested descriptor gives the
 * identifier "<ANY>", loads its documentation from a bundled resource and accepts every parent.
 */
package com.syrenix.dsmtype;

import com.syrenix.api.dsm.AbstractDSMElementType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.render.ElementNode;
import com.syrenix.ui.FileUtils;

import java.util.Iterator;

public final class WildcardType extends ElementType {

	WildcardType (TypeRegistry _res, int _flags, WildcardDescriptor _descriptor) throws DSMException {
		super (_res, _flags, _descriptor);
	}

	// -------------------------------------------------------------------------

	void resolveMembers() {
		// only in a validated registry
		if (registry.validated) {
			// Registers itself under its global name as its only member and contained type; before
			// validation, members stay as they are.
			members.put (getGlobalName(), new DsmContext (this));
			containedTypes = selfArray;
			anyAllowed = true;
		}
	}

	// -------------------------------------------------------------------------

	public boolean isPseudo() { return true; }

	// -------------------------------------------------------------------------

	boolean matchesElement(ElementNode _node) {
		return true;
	}

	// -------------------------------------------------------------------------

	public ElementType resolveType(ElementNode _node) throws DSMException {
		// delegate to the registry
		return registry.findType(_node);
	}

	// -------------------------------------------------------------------------

	public boolean isFixedChild (ElementType earlier) { return false; }

	// -------------------------------------------------------------------------

	public boolean isDerivedFrom (ElementType parent) {
		return false;
	}

	public boolean isCoveredBy(ElementType type) {
		// Only the wildcard itself covers a wildcard, while covers accepts every type.
		return type == this;
	}

	public boolean covers(ElementType type) {
		return true;
	}

	public boolean isCyclic() {
		return false;
	}

	// -------------------------------------------------------------------------

	public Iterator getSubtypes (boolean _recursive) {
		// Subtypes are all registry types, passed on with the recursion flag.
		return registry.getTypeIterator (_recursive);
	}

	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------

	public static final class WildcardDescriptor extends AbstractDSMElementType {

		public String getIdentifier() { return "<ANY>"; }

		public String getDocumentation() {
			// Documentation is read from a bundled HTML resource on every call.
			return FileUtils.readResourceText (getClass(), "/com/syrenix/resources/doc/refs/wildcard_et.htm");
		}

		public boolean isValidFor (DSMElement parent) { return true; }

	}
}
