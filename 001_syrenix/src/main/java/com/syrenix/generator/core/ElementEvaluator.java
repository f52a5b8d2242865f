package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;

/**
 * ElementEvaluator is implemented by objects which can test a condition in a
 * generator context.
 */
public interface ElementEvaluator {
  /**
   * Evaluates the condition in the given context.
   * @return true/false
   */
  public boolean matches(GeneratorContextImpl ctx) throws GeneratorException;

  /**
   * Evaluates the condition in the given context, with an additional flag.
   * @return true/false
   */
  public boolean matchesFlag(GeneratorContextImpl ctx, boolean flag)
                                                throws GeneratorException;

  /**
   * Counts the number of times the condition is true.
   * @return the count of matches
   */
  public int countMatches(GeneratorContextImpl ctx) throws GeneratorException;
}
