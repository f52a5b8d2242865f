/*
 * An element evaluator that also processes a query element and reports whether it is active.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;

public interface Processor extends ElementEvaluator {
	public void process(QueryElement data) throws GeneratorException;

	public boolean isActive();
}
