/*
 * Describes one property of an owner type and wraps its FunctionDef. compareTo sorts by owner
 * class name and then by declaration index, and loadProperties fills the method list from
 * documentation maps.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Vector;

public final class PropertyInfo extends FunctionDescriptor implements Comparable {

	FunctionDef info;
	// Indicates the owner class.
	Class ownerType;
	/**
	 * Position used to order properties that have the same owner.
	 */
	private int index;
	// Method names listed in the documentation properties
	Vector methods = null;

	PropertyInfo(FunctionRegistry r, Class[] params, Class declaringType, FunctionDef info, int index) {
		super(r, info.name, params);

		this.info = info;
		this.ownerType = declaringType;
		this.index = index;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when the base descriptor is equal and both hold the same owner class object; index
		// and flags are not compared.
		if (!(obj instanceof PropertyInfo)) return false;
		if (!super.equals(obj)) return false;

		PropertyInfo other = (PropertyInfo)obj;
		if (ownerType != other.ownerType) return false;

		return true;
	}

	@Override
	public int compareTo(Object obj) {
		PropertyInfo other = (PropertyInfo)obj;
		// Owner class names compare first; when they tie, the index difference decides, so index 2
		// sorts before index 5.
		int n = ArrayUtil.className(ownerType, true).compareTo(ArrayUtil.className(other.ownerType, true));
		if (n == 0) {
			n = index - other.index;
		}
		return n;
	}

	Class getOwnerType() {
		return ownerType;
	}

	/**
	 * True when t is the owner type or one of its subtypes.
	 */
	boolean acceptsType(Class t) {
		// Caller must ensure that t is not null
		return ownerType.isAssignableFrom(t);
	}

	/**
	 * True only when this owner type is a proper supertype of the other's, e.g. owner Object
	 * against owner String.
	 */
	boolean isMoreSpecific(PropertyInfo other) {
		Class t1 = ownerType;
		Class t2 = other.ownerType;

		return t1.isAssignableFrom(t2) && !t2.isAssignableFrom(t1);
	}

	/**
	 * The same Operation serves both reads and writes in the property nodes.
	 */
	Operation getAccessor() {
		return info.function;
	}

	public Class getType() {
		return info.type;
	}

	// True when the property can be assigned
	public boolean isReadonly() {
		// Tests bit 0x10 of the definition's flags.
		return (info.flags & 0x10) != 0;
	}

	public boolean isStaticMember() {
		// Tests bit 1 of the definition's flags.
		return (info.flags & 1) != 0;
	}

	public Class getDeclaringType() {
		return ownerType;
	}

	// properties in the description maps:
	//   type.%1%.property.%2%.methods=list
	// where
	//   '%1%' - the name of the owner class
	//   '%2%' - name of the property
	protected void loadProperties(Vector descs) {
		// The maps are read from last to first, so method names from later maps are added first; a
		// value such as 'get; set' adds two names.
		String groupKey = StringUtils.format("type.%1%.property.%2%",
				ArrayUtil.className(ownerType, false), name);

		String method_key = groupKey + ".methods";

		Vector methods = new Vector();

		for (int n = descs.size(); --n >= 0; ) {
			HashMap map = (HashMap)descs.get(n);

			loadDocEntries(map, groupKey);

			// Methods listed with ';' separators
			String m = (String)map.get(method_key);
			if (m != null) {
				Vector ms = StringUtils.splitOnCharTrimmed(m, ';');
				if (ms != null) {
					methods.addAll(ms);
				}
			}
		}
		// The field stays null rather than empty when no map lists methods; until this line the
		// local vector shadows it.
		this.methods = methods.isEmpty() ? null : methods;
	}
}
