package com.syrenix.parser;

import java.util.HashMap;
import java.util.Vector;

/**
 * Describes a property of an owner type together with its accessor.
 */
public final class PropertyInfo extends SignatureBase implements Comparable {

	/** Property descriptor (name, type, access flags and order). */
	com.syrenix.api.flexquery.ArgumentDescriptor property;

	/** Type (class) which owns the property. */
    Class ownerType;

    /** 
     * Method names listed in the property documentation.
     * Null if there are none.
     */
    Vector methods = null;

    private com.syrenix.api.flexquery.ValueAssigner accessor = null;


    PropertyInfo(com.syrenix.api.flexquery.ValueAssigner anAccessor, Class anOwnerType, com.syrenix.api.flexquery.ArgumentDescriptor prop, Class paramTypes[]) {
        super(prop.name, paramTypes);
        accessor = anAccessor;
        property = prop;
        ownerType = anOwnerType;
    }

    /**
     * Equal means the same signature and the identical owner class. The property descriptor and
     * accessor are not compared.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof PropertyInfo)) return false;
        if (!super.equals(obj)) return false;
        if (ownerType != ((PropertyInfo) obj).ownerType) return false;
        return true;
    }

    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a PropertyInfo.
        PropertyInfo other = (PropertyInfo) o;
        // Sort by owner type name, then by order
        int cmp = com.syrenix.ui.ArrayUtil.className(ownerType, true).compareTo(com.syrenix.ui.ArrayUtil.className(other.ownerType, true));
        if (cmp == 0) {
            cmp = getOrder() - other.getOrder();
        }
        return cmp;
    }

    /** Get owner class (type) of this property. */
    Class getOwnerType() {
        return ownerType;
    }

    /**
     * Determine whether this property is accepted by objects of a specific class.
     * @param objType the type of the object searching for the property
     */
    boolean acceptsType(Class objType) {
        // True for the owner class itself and for any subclass or implementor.
        return ownerType.isAssignableFrom(objType);
    }

    /**
     * Whether the owner type of this property is a proper super-type of
     * the owner type of a specified other property.
     * @param other specifies another property
     */
    boolean isMoreSpecificThan(PropertyInfo other) {
        Class t1 = ownerType;
        Class t2 = other.ownerType;
        // Example: owner Object versus owner String gives true; equal owners give false.
        return t1.isAssignableFrom(t2) && !t2.isAssignableFrom(t1);
    }

    com.syrenix.api.flexquery.ValueAssigner getAccessor() {
        return accessor;
    }

    public int getOrder() {
        return property.index;
    }

    public Class getType() {
        return property.type;
    }

    public boolean isWritable() {
        // Bit 1 of the flags means readable and bit 2 means writable.
        return (property.flags & 2) != 0;
    }

    public boolean isReadable() {
        return (property.flags & 1) != 0;
    }

    public Class getOwnerClass() {
        return ownerType;
    }

    /**
     * The maps are visited from last to first. Each one loads documentation under
     * "type.<class>.property.<name>". Each ';'-separated value under the ".methods" key is
     * appended in that order. If none is found, methods is set to null, not an empty Vector.
     */
    protected void collectInto(Vector maps) {
    	String classDocRootPath = com.syrenix.ui.StringUtils.format("type.%1%.property.%2%",
    			com.syrenix.ui.ArrayUtil.className(ownerType, false), name);
        String methodsDocPath = classDocRootPath + ".methods";
        Vector coll = new Vector();
        int count = maps.size();
        while (--count >= 0) {
            HashMap map = (HashMap) maps.get(count);
            loadDocumentation(map, classDocRootPath);
            String paramDesc = (String) map.get(methodsDocPath);
            if (paramDesc != null) {
                Vector parts = com.syrenix.ui.StringUtils.splitOnChar(paramDesc, ';', true);
                if (parts != null) coll.addAll(parts);
            }
        }
        methods = (coll.isEmpty() ? null : coll);
    }

	
}
