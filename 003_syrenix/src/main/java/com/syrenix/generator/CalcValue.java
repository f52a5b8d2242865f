package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;

/**
 * Every read takes the element entry and calculator range. Failures surface as GeneratorException
 * or DSMException.
 */
public interface CalcValue {

  public boolean testValue(ElementNode entry, GeneratorContext range, Object values)
    throws GeneratorException, DSMException;


  Object readValue(ElementNode entry, GeneratorContext range)
    throws GeneratorException, DSMException;


  Object[] readValues(ElementNode entry, GeneratorContext range)
    throws GeneratorException, DSMException;

  Object readObject(ElementNode entry, GeneratorContext range)
    throws GeneratorException, DSMException;

  Object convertValue(ElementNode entry, Object value)
    throws GeneratorException, DSMException;
}
