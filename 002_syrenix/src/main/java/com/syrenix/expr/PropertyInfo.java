/*
 * Describes one property of an owner type, wrapping its FunctionDef and the index it holds among
 * that owner's properties. Lookup uses acceptsType and isMoreSpecificThan on owner types.
 * compareTo sorts by owner class name, then index, and loadMetadata collects extra method names
 * from resource maps.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.units.MessageFormatter;

import java.util.HashMap;
import java.util.Vector;

public final class PropertyInfo extends MemberInfo implements Comparable
{
	FunctionDef property;
	Class ownerType;
	private int index;

	Vector methods = null;

	PropertyInfo(TypeRegistry types, Class[] args, Class ownerType,
			FunctionDef property, int index)
	{
		super(types, property.name, args);
		this.property = property;
		this.ownerType = ownerType;
		this.index = index;
	}

	//
	// Object
	//

	public boolean equals(Object o)
	{
		if (!(o instanceof PropertyInfo)) return false;

		if (!super.equals(o)) return false;

		// Owner types are compared by identity, so the same property name on two classes gives two
		// unequal entries.
		if (ownerType != ((PropertyInfo)o).ownerType) return false;

		return true;
	}

	//
	// Comparable
	//

	public int compareTo(Object o)
	{
		PropertyInfo p = (PropertyInfo)o;

		int n = ArrayUtil.className(ownerType, true).
				compareTo(ArrayUtil.className(p.ownerType, true));

		// Within one owner, entries follow index order rather than name order.
		if (n == 0) n = index - p.index;

		return n;
	}

	Class getDeclaringType()
	{
		return ownerType;
	}

	boolean acceptsType(Class t)
	{
		return ownerType.isAssignableFrom(t);
	}

	boolean isMoreSpecificThan(PropertyInfo p)
	{
		Class t1 = ownerType;
		Class t2 = p.ownerType;

		// True only for a strict supertype; equal owner types give false.
		return t1.isAssignableFrom(t2) && !t2.isAssignableFrom(t1);
	}

	//
	// PropertyInfo
	//

	Operation getAccessor()
	{
		return property.function;
	}

	public Class getValueType()
	{
		return property.type;
	}

	public boolean isReadOnly()
	{
		return (property.flags & 0x10) != 0;
	}

	public boolean isStatic()
	{
		return (property.flags & 1) != 0;
	}

	public Class getOwnerType()
	{
		return ownerType;
	}

	protected void loadMetadata(Vector resources)
	{
		String prefix = MessageFormatter.format(
			"type.%1%.property.%2%",
			ArrayUtil.className(ownerType, false), name);

		String ext_m = prefix + ".methods";

		Vector v = new Vector();
		int n = resources.size();

		// Method names from every resource are appended, last resource first, and duplicates are
		// kept.
		while (--n >= 0)
		{
			HashMap r = (HashMap)resources.get(n);
			loadEntry(r, prefix);

			String s = (String)r.get(ext_m);

			if (s != null)
			{
				Vector m = MessageFormatter.splitToVector(s, ';');

				if (m != null) v.addAll(m);
			}
		}

		// methods stays null rather than empty when no resource lists any.
		this.methods = v.isEmpty() ? null : v;
	}
}
