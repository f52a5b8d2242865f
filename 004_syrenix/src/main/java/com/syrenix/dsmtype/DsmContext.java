/*
 * Holds what an element type is resolved against: an owner type, an optional facet with its
 * parent, and a list of argument keys with no duplicates by content. The facet-based constructor
 * seeds that list with the facet's options, and addKey or addKeys extend it. getTypeId,
 * getTypeObject and getTypeFlags read the facet and give null or 0 when there is none.
 */
package com.syrenix.dsmtype;

import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.ui.StringUtils;

import java.util.Arrays;
import java.util.Vector;

/**
 * Describes the context in which an element type is resolved: the owner element type,
 * an optional facet reference with its parent type, and the list of argument keys
 * collected for it.
 */
public final class DsmContext
{
	static final int KIND_ELEMENT = 1;
	static final int KIND_REFERENCE = 2;

	/**
	 * Zero unless a constructor sets it; the copy constructor always makes it KIND_ELEMENT.
	 */
	int kind = 0;
	private DSMFacet typeRef = null;
	ElementType owner = null;
	Vector keyList = new Vector();
	ElementType parent = null;

	DsmContext(ElementType tagType) {
		this.owner = tagType;
	}

	DsmContext(ElementType continuation, int kind) {
		this.kind = kind;
		this.owner = continuation;
	}

	DsmContext(DSMFacet element, ElementType resolvedType, ElementType parent) {
		this.typeRef = element;
		this.owner = resolvedType;
		this.keyList.add(new ArgsKey(element));
		this.parent = parent;
	}
	
	/**
	 * The key list is not copied, so the copy starts with an empty list.
	 */
	DsmContext(DsmContext copy) {
		this.kind = KIND_ELEMENT;
		this.typeRef = copy.typeRef;
		this.owner = copy.owner;
		this.parent = copy.parent;
	}
	
	String getOwnerName() {
		return this.owner.getName();
	}

	void addKey(ArgsKey key) {
		if (!this.keyList.contains(key)) {
			this.keyList.add(key);
		}
	}

	void addKeys(Vector keys) {
		for (int i=0, count=keys.size(); i < count; i++) {
			ArgsKey key = (ArgsKey)keys.get(i);
			if (!this.keyList.contains(key)) {
				this.keyList.add(key);
			}
		}
	}

	String getTypeId() {
		return this.typeRef!=null ? typeRef.getName() : null;
	}

	Object getTypeObject() {
		return this.typeRef!=null ? typeRef.getDefault() : null;
	}

	int getTypeFlags() {
		return this.typeRef!=null ? typeRef.getKindCode() : 0;
	}

	public static final class ArgsKey
	{
		public Object[] args;
		
		public ArgsKey(DSMFacet decl) {
			args = decl.getOptions();
			// A facet with no options maps to an empty array, so any two such keys compare equal.
			if (args == null) {
				args = StringUtils.EMPTY_ARRAY;
			}
		}
		
		public boolean equals(Object obj) {
			if (!(obj instanceof ArgsKey))
				return false;
			
			ArgsKey key = (ArgsKey)obj;
			// Compares the option arrays element by element, so the contains checks in addKey and
			// addKeys treat keys from different facets with the same options as duplicates.
			return Arrays.equals(args, key.args);
		}
	}
}
