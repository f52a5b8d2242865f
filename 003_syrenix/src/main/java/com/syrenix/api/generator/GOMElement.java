/*
 * Declares an element of the generator model with an id, value type, physical type and value mode,
 * and a value read alone, as an array or in full against a GOMContext. Navigation reaches its
 * element type, its parent and ancestors, and its predecessors. Attributes can be tested, fetched
 * or evaluated by name, and getDSMElement links back to the underlying model.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

/**
 * Specifies the GOMElement interface.
 */

public interface GOMElement
{
	public static final Class	CLASS	= GOMElement.class;
	/**
	 * Holds the Class of GOMElement[], beside CLASS for the single type.
	 */
	public static final Class	ARRAY	= GOMElement[].class;

	public String getName();
	public Object getId();
	public int getValueType();
	public String getPhysicalType();
	public int getValueMode();
	public Object getValue(GOMContext context) throws GeneratorException, DSMException;
	public Object[] getValues(GOMContext context) throws GeneratorException, DSMException;
	public Object getFullValue(GOMContext context) throws GeneratorException, DSMException;
	public DSMElement getDSMElement();

	/**
	 * Type, parent and ancestor lookups declare DSMException, while getPredecessor and
	 * getPredecessors declare none.
	 */
	public GOMElementType getElementType() throws DSMException;
	public GOMElement getParent() throws DSMException;
	public GOMElement[] getAncestors() throws DSMException;
	public GOMElement getPredecessor();
	public GOMElement[] getPredecessors();

	/**
	 * hasAttribute declares no exception, unlike getAttribute and the value methods, so a name can
	 * be tested before them.
	 */
	public boolean hasAttribute(String attributeName);
	public GOMAttribute getAttribute(String attributeName) throws DSMException;
	public Object getAttributeValue(GOMContext context, String attributeName) throws GeneratorException, DSMException;
	public Object[] getAttributeValues(GOMContext context, String attributeName) throws GeneratorException, DSMException;
	public Object getAttributeFullValue(GOMContext context, String attributeName) throws GeneratorException, DSMException;
}
