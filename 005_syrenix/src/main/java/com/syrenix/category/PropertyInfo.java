package com.syrenix.category;

import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Vector;

/**
 * Property description
 */

public final class PropertyInfo extends MemberInfo implements Comparable
{
    /**
     * The property descriptor
     */

    FunctionDef property;

    /**
     * The owner type declaring the property
     */

    Class ownerType;

    /**
     * Declaration index, used for ordering properties of the same owner type
     */

    private int declarationIndex;

    /**
     * Method names listed for the property in the registry
     */

    Vector methods = null;

    PropertyInfo(QueryFactory library, Class[] parameterTypes, Class ownerType, FunctionDef property, int declarationIndex)
    {
        super(library, property.name, parameterTypes);
        this.property = property;
        this.ownerType = ownerType;
        this.declarationIndex = declarationIndex;
    }

    /**
     * Checks the object for equality.
     */

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PropertyInfo))
        {
            return false;
        }

        // Besides the superclass check, the owner type must be identical. The same name on
        // different owner types gives unequal entries.
        if (!super.equals(obj))
        {
            return false;
        }

        if (ownerType != ((PropertyInfo) obj).ownerType)
        {
            return false;
        }

        return true;
    }

    public int compareTo(Object o)
    {
        PropertyInfo other = (PropertyInfo) o;

        // Orders by owner class name, then by declaration order. Two properties of one owner with
        // indexes 2 and 5 compare as negative.
        int cmp = ArrayUtil.className(ownerType, true).compareTo(ArrayUtil.className(other.ownerType, true));
        if (cmp == 0)
        {
            cmp = declarationIndex - other.declarationIndex;
        }
        return cmp;
    }

    /**
     * Returns the owner class
     */

    Class getOwnerType()
    {
        return ownerType;
    }

    /**
     * Returns true if the property is valid for given class
     */

    boolean acceptsOwnerType(Class classInfo)
    {
        // Subtypes of the owner type are accepted too.
        return ownerType.isAssignableFrom(classInfo);
    }

    /**
     * Returns true if this property's owner type is a proper supertype
     * of the owner type of given property
     */

    boolean isMoreSpecificThan(PropertyInfo method)
    {
        Class thisOwnerType  = this.ownerType;
        Class otherOwnerType = method.ownerType;
        // For example, with this owner Object and the other String, this is true. With equal owner
        // types, it is false.
        return thisOwnerType.isAssignableFrom(otherOwnerType) && !otherOwnerType.isAssignableFrom(thisOwnerType);
    }

    // ----------------- Accessors for internal private data --------------------

    /*****************************************************************************
     getAccessor
    *****************************************************************************/

    Operation getAccessor()
    {
        return property.function;
    }

    /*****************************************************************************
     getPropertyType
    *****************************************************************************/

    public Class getPropertyType()
    {
        return property.type;
    }

    /*****************************************************************************
     isWritable
    *****************************************************************************/

    public boolean isWritable()
    {
        // The same 0x10 bit is checked by PropertySetNode before allowing an assignment.
        return (property.flags & 0x10) != 0;
    }

    /*****************************************************************************
     isPublic
    *****************************************************************************/

    public boolean isPublic()
    {
        return (property.flags & 1) != 0;
    }

    /*****************************************************************************
     getDeclaredType
    *****************************************************************************/

    public Class getDeclaredType()
    {
        return ownerType;
    }

    /**
     * Reads property info from "registry"
     */

    @Override
    protected void readRegistry(Vector registry)
    {
        // Keys look like "type.<class name>.property.<name>", with ".methods" added for the method
        // list.
        String propertyPrefix = StringUtils.format("type.%1%.property.%2%", ArrayUtil.className(ownerType, false), name);
        String methodListKey = propertyPrefix + ".methods";

        // Enumerate derived "registries"

        Vector allMethods = new Vector();
        // Maps are read from the last to the first, so the last map's methods come first in the
        // combined list.
        for (int i = registry.size(); --i >= 0; )
        {
            HashMap derived = (HashMap) registry.get(i);

            // - Read the general property info

            readProperties(derived, propertyPrefix);

            // - Read the method list of the property

            String methodList = (String) derived.get(methodListKey);
            if (methodList != null)
            {
                // The list is split on ';', so "a;b" gives two method names. Lists from all maps
                // are concatenated.
                Vector methods = StringUtils.splitOnCharTrimmed(methodList, ';');
                if (methods != null)
                {
                    allMethods.addAll(methods);
                }
            }
        }

        // An empty result is stored as null, so callers test for null, not emptiness.
        methods = allMethods.isEmpty() ? null : allMethods;
    }
}
