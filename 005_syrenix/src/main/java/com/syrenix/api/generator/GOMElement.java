package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

/**
 * This interface provides methods to access the content and
 * structure of an element of a GOM.
 */

public interface GOMElement
{
  /**
   * The value accessors and the by-name attribute accessors all take the context as an argument.
   * The type, parent and ancestor lookups may throw DSMException, while the predecessor lookups
   * declare no exception.
   */
  public static final Class CLASS = GOMElement.class;
  /**
   * Class of GOMElement[], the type returned by getAncestors and getPredecessors.
   */
  public static final Class ARRAY = GOMElement[].class;

  /** returns the name of this element */
  public String getName();

  /** returns the ID of this element */
  
  public Object getId();
  /**
   * returns the value type of this element
   */
  public int getValueType();

  /**
   * returns the physical type of this element
   */
  public String getPhysicalType();

  /**
   * returns the value mode of the element
   */
  public int getValueMode();

  /**
   * returns the value of this element
   * @param context query context
   */
  public Object getValue(GOMContext context) throws GeneratorException, DSMException;

  /**
   * returns the values of this element
   * @param context query context
   */
  public Object[] getValues(GOMContext context) throws GeneratorException, DSMException;

  /**
   * returns the full value of this element
   * @param context query context
   */
  public Object getFullValue(GOMContext context) throws GeneratorException, DSMException;

  /** returns the corresponding DSM element */
  public DSMElement getDSMElement();

  /** returns the type of this element */
  public GOMElementType getElementType() throws DSMException;

  /** returns the parent of this element */
  public GOMElement getParent() throws DSMException;

  /** returns all ancestors of this element */
  public GOMElement[] getAncestors() throws DSMException;

  /** returns the predecessor element of this element */
  public GOMElement getPredecessor();

  /** returns all predecessors of this element */

  public GOMElement[] getPredecessors();

  /** returns true if this element has an attribute with the given name. */

  public boolean hasAttribute(String name);

  /** returns the attribute with the given name */

  public GOMAttribute getAttribute(String name) throws DSMException;

  //------------- Access the attribute values by name ----------------

  /** returns the value of the named attribute */

  public Object getAttributeValue(GOMContext context, String name)
  throws GeneratorException, DSMException;

  /** returns the values of the named attribute */

  public Object[] getAttributeValues(GOMContext context, String name)
  throws GeneratorException, DSMException;

  /** returns the full value of the named attribute */

  public Object getAttributeFullValue(GOMContext context, String name)
  throws GeneratorException, DSMException;

}
