/*
 * Base DSMElement that answers every query with an empty result: null values and attributes, empty
 * enumerations, zero counts, no icons and no written content. It holds the owning DSM, an optional
 * name and an element type, which getPhysicalType combines. The attribute-value helpers go through
 * getAttr, so a subclass that overrides only getAttr gets working getAttributeValue and
 * getAttrValues as well.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GenerationContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public abstract class AbstractDSMElement implements DSMElement
{
	protected DSM dsm;
	protected String name = null;
    protected DSMElementType elementType = null;

	public AbstractDSMElement(){}
	public AbstractDSMElement(DSM dsm){this.dsm = dsm;}	
	public AbstractDSMElement(DSM dsm, String name)
    {
        this.dsm = dsm;
        this.name = name;
    }

    /**
     * Clears all three fields; afterwards getDSM and getType return null and getPhysicalType
     * returns StringUtils.EMPTY.
     */
    public void reset()
    {
        dsm = null;
        name = null;
        elementType = null;
    }
    
    public Object getLongValue(){return null;}
	
	public DSM getDSM()
    {
        return dsm;
    }
    
	/**
	 * A set name wins over the type; for example name null and a type whose identifier is Class
	 * gives Class, and with both null the result is StringUtils.EMPTY rather than null.
	 */
	public String getPhysicalType()
    {
        if (name != null)
             return name;
        else
             return (elementType != null) ? elementType.getIdentifier() : StringUtils.EMPTY;
    }

    public void setElementType(DSMElementType elementType)
    {
        this.elementType = elementType;
    }

    public DSMElementType getType()
    {
        return elementType;
    }
    
	public String getTextValue()
    {
        return null;
    }
    
	public Object getContent() throws DSMException
    {
        return null;
    }
    
	public Object[] getValues() throws DSMException
    {
        return null;
    }
    
	public DSMAttr getAttr(String name, DSMDriver driver) throws DSMException
    {
        return null;
    }
    
	public boolean hasAttr(String name, DSMDriver driver)
    {
        return false;
    }
    
	public Enumeration getChildren()
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }
    
	/**
	 * Returns null when getAttr finds nothing, which in this base class is every time.
	 */
	public Object getAttributeValue(String name, DSMDriver driver) throws DSMException
    {
        DSMAttr a = getAttr(name, driver);
        return (a != null) ? a.getValue() : null;
    }
    
    public Object[] getAttrValues(String name, DSMDriver driver) throws DSMException
    {
        DSMAttr a = getAttr(name, driver);
        return (a != null) ? a.getValues() : null;
    }

    public Enumeration getChildrenNamed(String[] name, GOMElementType type) throws DSMException
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    public Enumeration getAttributes() throws DSMException
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    public Enumeration getChildrenOfType(GOMElementType type) throws DSMException
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    public Enumeration getChildrenOfTypes(GOMElementType[] types) throws DSMException
    {
        return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    /**
     * Zero, in step with the empty child enumerations.
     */
    public int getChildCount() throws DSMException	{return 0;}
    
    public int countChildrenOfType(GOMElementType type) throws DSMException
    {
        return 0;
    }
    
    public int countChildrenOfTypes(GOMElementType[] types) throws DSMException
    {
        return 0;
    }
    
	/**
	 * Applies no resolution here: the argument comes back as given.
	 */
	public String resolveName(String base)
    {
        return base;
    }
    
	/**
	 * Returns false although getChildren yields nothing here.
	 */
	public boolean isLeaf()	{return false;}
    
	public void writeContent(OutputStream out, String encoding) throws IOException{}
    
	/**
	 * Does nothing here and throws nothing.
	 */
	public void initialize(GenerationContext ctx) throws DSMException
    {}
    
	public Image getIcon()
    {
        return null;
    }
    
	public Image getBigIcon()	{return null;}
}
