package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;

/**
 * This interface corresponds to an attribute of a GOM element.
 */

public interface GOMAttribute
{
  /**
   * Class constant for the interface, in the same pattern as CLASS in the other GOM interfaces.
   * Values are read through a GOMContext passed on each call, and reading may fail with
   * GeneratorException or DSMException.
   */
  public static final Class CLASS = GOMAttribute.class;

  /** returns the name of this attribute */
  public String getName();
  
  /**
   * returns the name of this attribute as it should be displayed to users
   */
  public String getDisplayName();
  
  /**
   * returns the value type of this attribute
   */
  public int getValueType();
  
  /**
   * returns the physical type of this attribute
   */
  public String getPhysicalType();
  
  /**
   * returns the value mode of the attribute
   */
  public int getValueMode();

  //-------------------- Runtime data access methods ---------------

  /**
   * returns the value of this attribute
   * @param context query context
   */
  
  public Object getValue(GOMContext context) throws GeneratorException, DSMException;

  /**
   * returns the values of this attribute
   * @param context query context
   */
  
  public Object[] getValues(GOMContext context) throws GeneratorException, DSMException;

  /**
   * returns the full value of this attribute
   * @param context query context
   */
  
  public Object getFullValue(GOMContext context) throws GeneratorException, DSMException;

  //------------ Access the corresponding DSM attribute objects ----------

  /**
   * returns the DSM attribute this attribute is connected with
   */
  
  public DSMAttr getDSMAttr();
}
