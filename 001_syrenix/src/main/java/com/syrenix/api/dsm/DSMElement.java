/*
 * Declares a node of a DSM tree. It belongs to a DSM, carries a settable DSMElementType, and
 * exposes its value, named attributes and child enumerations. It can also write itself to an
 * OutputStream in a given encoding, generate output through a GenerationContext, and supply small
 * and large icons. Child queries filter by GOMElementType, which ties this model to the generator
 * types.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GenerationContext;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public interface DSMElement {
    public DSM getDSM();
    
    public void setType(DSMElementType type);
    public DSMElementType getType();

    public String getName();

    public String getPhysicalType();
    
    public Object getValue() throws DSMException;
    public Object[] getValues() throws DSMException;
    public Object getLongValue();
    public Object getIntValue();
    
    /**
     * Each attribute accessor pairs the attribute name with a DSMDriver argument.
     */
    public DSMAttr getAttr(String name, DSMDriver driver) throws DSMException;
    public boolean hasAttr(String name, DSMDriver driver);
    public Object getAttrValue(String name, DSMDriver driver) throws DSMException;
    public Object[] getAttrValues(String name, DSMDriver driver) throws DSMException;

    /**
     * getChildren, unlike the filtered and typed variants below, declares no DSMException.
     */
    public Enumeration getChildren();
    public Enumeration getChildrenFiltered(String[] names, GOMElementType type)
            throws DSMException;
    public Enumeration getChildrenOfType(GOMElementType type) throws DSMException;
    public Enumeration getChildrenOfTypes(GOMElementType[] types) throws DSMException;
    public Enumeration getAttributes() throws DSMException;
    
    public int getChildCount() throws DSMException;
    public int getChildCountOfType(GOMElementType type) throws DSMException;
    public int getChildCountOfTypes(GOMElementType[] types) throws DSMException;
    
    /**
     * getAttrText takes only a name, with no DSMDriver, and declares no exception.
     */
    public String getAttrText(String attrName);

    public boolean isEmpty();

    public void write(OutputStream os, String encoding) throws IOException;
    public void reset();
    
    public void generate(GenerationContext genCtx) throws DSMException;
    
    public Image getIcon();
    public Image getBigIcon();
    
    /**
     * Holds the Class object of this interface.
     */
    public static final Class classRef = DSMElement.class;
}
