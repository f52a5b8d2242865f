/*
 * Gives a data element one value slot and a name-to-value attribute map that is created on the
 * first attribute write. Every tree query reports no parent, no ancestors and no children.
 * Attribute lookups ignore the DSMAttributeInfo argument and go to the map by name. Attribute
 * handles are AttributeView objects that read and write the same map on each call, so they see
 * later changes made through setAttributeValue or reset.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * A basic implementation of the {@link DSMElement} interface. <p>
 *
 * Most methods are stubs returning empty results. The element holds a single
 * value and keeps its attributes in an internal map.
 *
 * @see #setElementType
 * @see #getLabel
 * @see #getContent
 * @see #getValue
 * @see #getNativeValue
 * @see #getAttributeValue
 */
public abstract class DSMElementBase implements DSMElement
{
        protected Object value         = null;
        /**
         * Stays null until setAttributeValue first writes, so every reader checks for null first;
         * reset empties it but keeps the same map object.
         */
        protected HashMap attributes   = null;

        /**
         * Clears in place, so AttributeView objects handed out earlier stay tied to the same map
         * and then read null.
         */
        public void reset()
        {
                value = null;

                if( attributes != null )
                        attributes.clear();
        }

        public Object getContent()
        {
                return this;
        }

        public Object getValueObject()
        {
                return this;
        }

        public void setElementType( DSMElementType info )
        {
        }

        public String getTypeName()
        {
                return null;
        }

        public String getLabel()
        {
                return "#CUSTOM";
        }

        public Object getValue()
        {
                return value;
        }

        /**
         * Returns null rather than an empty array when no value is set, else a one-element array.
         */
        public Object[] getValues()
        {
                return( value != null )? new Object[]{ value } : null;
        }

        public Object getNativeValue()
        {
                return value;
        }

        /**
         * Returns the replaced value: on a fresh element the first call returns null, and later
         * calls return the earlier value.
         */
        public Object setValue( Object value )
        {
                Object prevValue = this.value;

                this.value = value;

                return prevValue;
        }

        /**
         * A view is made only for a name that is a key, even one stored with a null value; a
         * missing name or no map gives null.
         */
        public DSMAttr getAttribute( String attrName, DSMAttributeInfo info )
        {
                return( attributes != null && attributes.containsKey( attrName ))?
                                new AttributeView( attrName ) : null;
        }

        public boolean hasAttribute( String attrName, DSMAttributeInfo info )
        {
                return( attributes != null && attributes.containsKey( attrName ));
        }

        public boolean removeAttribute( String attrName, DSMAttributeInfo info )
            throws DSMException
        {
                if( attributes != null && attributes.containsKey( attrName ))
                {
                        attributes.remove( attrName );
                        return true;
                }

                return false;
        }

        public Object getAttributeValue( String attrName, DSMAttributeInfo info )
        {
                // Gives null both for a missing name and for a name stored as null; hasAttribute
                // tells these apart.
                return( attributes != null )? attributes.get( attrName ) : null;
        }

        public Object[] getAttributeValues( String attrName, DSMAttributeInfo info )
        {
                if( attributes != null )
                {
                        Object value = attributes.get( attrName );
                        // The containsKey test keeps a name stored with null distinct from a
                        // missing one: the first gives {null}, the second null.
                        if( value != null || attributes.containsKey( attrName ))
                                return new Object[]{ value };
                }

                return null;
        }

        public Object getAttributeValueOrValues( String attrName, DSMAttributeInfo info )
        {
                return( attributes != null )? attributes.get( attrName ) : null;
        }

        public Object setAttributeValue( String attrName, DSMAttributeInfo info, Object value )
        {
                // put returns the previous value, or null when the name was new.
                if( attributes == null )
                        attributes = new HashMap();

                return attributes.put( attrName, value );
        }

        public Enumeration getAttributeNames()
        {
                if( attributes == null || attributes.isEmpty() )
                        return ArrayUtil.EMPTY_ENUMERATION;

                Vector names = new Vector();
                // Relies on every key being a String, as setAttributeValue only stores String
                // names; each name is handed out as an AttributeView, not as a bare String.
                for( String key : (Set<String>) attributes.keySet() )
                        names.add( new AttributeView( key ));

                return names.elements();
        }

        public Enumeration getElementsByValue( Object[] values, GOMElementType type )
        {
                return ArrayUtil.EMPTY_ENUMERATION;
        }

        public Enumeration getChildren()
        {
                return ArrayUtil.EMPTY_ENUMERATION;
        }

        public Enumeration getChildrenOfType( GOMElementType type )
        {
                return ArrayUtil.EMPTY_ENUMERATION;
        }

        public Enumeration getChildrenOfTypes( GOMElementType[] types )
        {
                return ArrayUtil.EMPTY_ENUMERATION;
        }

        public int getChildCount()
        {
                return 0;
        }

        public int getChildCountOfType( GOMElementType type )
        {
                return 0;
        }

        public int getChildCountOfTypes( GOMElementType[] types )
        {
            return 0;
        }

        public DSMElement getParent()
        {
                return null;
        }

        public DSMElement getAncestor( GOMElementType type )
        {
            return null;
        }

        public DSMElement getAncestorOfTypes( GOMElementType[] types )
        {
            return null;
        }

        /**
         * A live view of one attribute stored in the owner's attribute map.
         */
        private class AttributeView implements DSMAttr
        {
                /**
                 * Holds only the name; each call fetches from the owner's map, so an attribute
                 * removed later reads as null and setValue puts it back.
                 */
                private String name;

                AttributeView( String name )
                {
                        this.name = name;
                }

                public void clear()
                {
                }

                public String getName()
                {
                        return name;
                }

                public Object getValue()
                {
                        return attributes.get( name );
                }

                public Object[] getValues()
                {
                    return new Object[]{ attributes.get( name )};
                }

                public Object getValueOrValues()
                {
                        return attributes.get( name );
                }

                public Object setValue( Object value )
                {
                        return attributes.put( name, value );
                }
        }
}
