/*
 * Contract for objects set up once against a generator and template attributes, then checked or
 * computed to a LinkTarget in a context.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.Attributed;

public interface Evaluable {
  void setup (KitGenerator generator, Attributed attr)
    throws GeneratorException;

  boolean check (GeneratorContextImpl ctx, boolean optional)
    throws GeneratorException;

  LinkTarget computeArray (GeneratorContextImpl ctx) throws GeneratorException;

} // Evaluable
