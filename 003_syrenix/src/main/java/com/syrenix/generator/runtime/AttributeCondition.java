package com.syrenix.generator.runtime;

import com.syrenix.api.generator.GeneratorException;

/**
 * A condition applied to attribute items.
 */
public interface AttributeCondition extends GeneratorElement {
	boolean isActive();

	/**
	 * Applying to an attribute item may fail with a GeneratorException.
	 */
	void apply(AttributeItem attr) throws GeneratorException;

}
