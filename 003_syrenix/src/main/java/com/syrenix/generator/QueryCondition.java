/*
 * Contract for conditions checked against a GeneratorContext, either as a yes/no match or as a
 * count of matches.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;

public interface QueryCondition {
    boolean matches(GeneratorContext el) throws GeneratorException;

    boolean matchesWith(GeneratorContext el, boolean isread) throws GeneratorException;

    int countMatches(GeneratorContext el) throws GeneratorException;
}
