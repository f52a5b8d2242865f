/*
 * Gives DSMElement implementations one value slot and a lazily created name-to-value attribute
 * map; the AttrNameQuery argument is ignored everywhere, and the element reports no children and
 * no parent. Attributes are handed out as inner Attribute objects that hold only a name and read
 * and write the shared map on every call, so they follow later changes. reset empties both the
 * value and the map, while getTextValue, setElementType and getTypeTag are defaults a subclass can
 * override.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A base implementation of a DSM element to help implement
 * custom elements.  It implements the <code>DSMElement</code> interface
 * with basic implementations for value and attribute management.
 */

public abstract class BaseElement implements DSMElement
{
    /**
     * A place holder for a custom element value.
     */
    protected Object value = null;

    /**
     * A place holder for a custom element attributes.
     */
    protected HashMap attributes = null;

    /**
     * Constructor.
     */
    public BaseElement()
    {
    }

    public void reset()
    {
        // The map is emptied rather than set to null, so Attribute wrappers already handed out
        // still point at a live map and now return null.
        this.value = null;

        if (this.attributes != null)
            this.attributes.clear();
    }

    public Object getSelf()
    {
        return this;
    }

    public Object getContent()
    {
        return this;
    }

    public void setElementType(DSMElementType elType)
    {
        //The default implementation does nothing
    }

    public String getTextValue()
    {
        //Just a placeholder. Sub-classes may override
        return null;
    }

    public String getTypeTag() {return "#CUSTOM";}

    public Object getValue()
    {
        return this.value;
    }

    public Object[] getValues()
    {
        // Yields null, not an empty array, when no value is set; otherwise it yields a one-element
        // array holding the value.
        return (this.value != null) ? new Object [] {this.value} : null;
    }

    public Object getRawValue()
    {
        return this.value;
    }

    public Object setValue(Object newValue)
    {
        Object oldValue = this.value;
        this.value = newValue;

        return oldValue;
    }

    public DSMAttr getAttribute(String attrName, AttrNameQuery attrNameQuery)
    {
        // A fresh Attribute wrapper is built on each call, and one is returned whenever the key is
        // present, even if it maps to null.
        return (this.attributes != null) && this.attributes.containsKey(attrName) ?
            new Attribute(attrName) : null;
    }

    public boolean hasAttribute(String attrName, AttrNameQuery attrNameQuery)
    {
        return (this.attributes != null) && this.attributes.containsKey(attrName);
    }

    public boolean removeAttribute(String attrName, AttrNameQuery attrNameQuery)
    throws com.syrenix.api.dsm.DSMException
    {
        // containsKey, not a null test on get, decides presence, so a key stored with a null value
        // is still removed and true is returned.
        if ((this.attributes != null) && this.attributes.containsKey(attrName))
        {
            this.attributes.remove(attrName);
            return true;
        }

        return false;
    }

    public Object getAttributeValue(String attrName, AttrNameQuery attrNameQuery)
    {
        // Returns null both for an absent key and for a key stored with null; hasAttribute or
        // getAttributeValues tell the two apart.
        return (this.attributes != null) ? this.attributes.get(attrName) : null;
    }

    public Object[] getAttributeValues(String attrName, AttrNameQuery attrNameQuery)
    {
        if (this.attributes != null)
        {
            Object attrValue = this.attributes.get(attrName);

            // For example, after setAttribute("a", q, null), getAttributeValues("a", q) gives
            // {null}, while an unknown "b" gives null.
            return (attrValue != null) || this.attributes.containsKey(attrName) ? new Object [] {attrValue} : null;
        }

        return null;
    }

    public Object getAttributeOrNull(String attrName, AttrNameQuery attrNameQuery)
    {
        return (this.attributes != null) ? this.attributes.get(attrName) : null;
    }

    public Object setAttribute(String attrName, AttrNameQuery attrNameQuery, Object attrValue)
    {
        // The map is created only on the first write, so elements never given attributes carry no
        // map.
        if (this.attributes == null)
            this.attributes = new HashMap();

        return this.attributes.put(attrName, attrValue);
    }

    public Enumeration getAttributes()
    {
        if ((this.attributes == null) || this.attributes.isEmpty())
            return ArrayUtil.EMPTY_ENUMERATION;

        // The names are copied into a Vector first, so the set of names enumerated is fixed when
        // this is called, while each Attribute still reads its value live.
        Vector attrEls = new Vector();
        for (Iterator attrNames = this.attributes.keySet().iterator(); attrNames.hasNext(); )
            attrEls.add(new Attribute((String) attrNames.next()));

        return attrEls.elements();
    }

    /**
     * Child navigation is not supported; these return empty results.
     */
    public Enumeration findChildren(Object[] names, GOMElementType type)
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration  getChildElements()
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration  getChildrenOfType(GOMElementType type)
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration  getChildrenOfTypes(GOMElementType [] types)
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public int getChildCount()
    {
        return 0;
    }

    public int countChildrenOfType(GOMElementType type)
    {
        return 0;
    }

    public int countChildrenOfTypes(GOMElementType [] types)
    {
        return 0;
    }

    public DSMElement getParent()
    {
        return null;
    }

    public DSMElement getFirstChildOfType(GOMElementType type)
    {
        return null;
    }

    public DSMElement getFirstChildOfTypes(GOMElementType[] types)
    {
        return null;
    }

    /**
     * A place holder implementation for an attribute.
     */

    private class Attribute implements DSMAttr
    {
        // The attribute name
        private String name;

        /**
         * Constructor
         *
         * @param name the name of the attribute
         */
        Attribute(String name)
        {
            this.name = name;
        }

        public void touch()
        {
        }

        public String getName()
        {
            return this.name;
        }

        public Object getValue()
        {
            // Reads the outer map on each call; the map is non-null here because wrappers are made
            // only once it exists, and reset only clears it.
            return attributes.get(this.name);
        }

        public Object[] getValues()
        {
            // Unlike the outer getValues, this always returns a one-element array, which holds
            // null if the name was removed.
            return new Object [] {attributes.get(this.name)};
        }

        public Object getRawValue()
        {
            return attributes.get(this.name);
        }

        public Object setValue(Object newValue)
        {
            // Writing through a wrapper whose name was removed puts the name back into the map.
            return attributes.put(this.name, newValue);
        }
    }
}
