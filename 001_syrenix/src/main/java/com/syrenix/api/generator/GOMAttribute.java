/*
 * Wraps a DSMAttr on the generator side and reads its value or values against a GOMContext. Either
 * read may throw GeneratorException or DSMException.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;

public interface GOMAttribute {
    public String getName() ;
    public String getDisplayName();
    public int getValueType();
    public String getPhysicalType();
    public int getValueMode();
    public DSMAttr getDSMAttr();

    public Object getValue(GOMContext contextElement) throws GeneratorException, DSMException;
    public Object[] getValues(GOMContext contextElement) throws GeneratorException, DSMException;
    
    public static final Class CLASS = GOMAttribute.class;
}
