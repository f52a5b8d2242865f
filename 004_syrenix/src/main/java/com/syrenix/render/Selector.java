/*
 * Declares three query operations over a QueryContext: a match test, flag application and a match
 * count.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;

public interface Selector
{
    boolean matches(QueryContext qContext) throws GeneratorException;
    boolean applyFlag(QueryContext qContext, boolean flag) throws GeneratorException;
    int countMatches(QueryContext qContext) throws GeneratorException;
}
