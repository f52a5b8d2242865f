/*
 * Declares how values are got for an element node within a generator context: one value, several
 * values or a default, a match test against given values, and a value derived from an element and
 * an existing value.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;

public interface CalcValue {

  public boolean matchesValue(ElementNode entry, GeneratorContext range, Object values)
    throws GeneratorException, DSMException;


  Object getValue(ElementNode entry, GeneratorContext range)
    throws GeneratorException, DSMException;


  Object[] getValues(ElementNode entry, GeneratorContext range)
    throws GeneratorException, DSMException;

  Object getDefaultValue(ElementNode entry, GeneratorContext range)
    throws GeneratorException, DSMException;

  Object getValueFor(ElementNode entry, Object value)
    throws GeneratorException, DSMException;
}
