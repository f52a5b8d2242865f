/*
 * Declares an attribute as the generator sees it: its names, value type, physical type and value
 * mode, its value read alone, as an array or in full against a GOMContext, and the DSMAttr it
 * comes from.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;

/**
 * Specifies the GOMAttribute interface.
 */

public interface GOMAttribute
{
	/**
	 * GOMAttributeBase passes this class token to FunctionBase to bind to this type.
	 */
	public static final Class CLASS = GOMAttribute.class;

	public String getName();
	public String getDisplayName();
	public int getValueType();
	public String getPhysicalType();
	public int getValueMode();
	public Object getValue(GOMContext context) throws GeneratorException, DSMException;
	public Object[] getValues(GOMContext context) throws GeneratorException, DSMException;
	public Object getFullValue(GOMContext context) throws GeneratorException, DSMException;
	public DSMAttr getDSMAttr();
}
