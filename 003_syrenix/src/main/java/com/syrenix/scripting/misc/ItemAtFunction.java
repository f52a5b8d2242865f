/*
 * Exposes an itemAt(iterator, pos) script function that reads one item from a GOMIterator by
 * position; a null iterator yields null instead of an error.
 */
package com.syrenix.scripting.misc;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.generator.TemplateConstants;

public final class ItemAtFunction extends FunctionBase {

	public static void register(FunctionRegistry registry)
	{
		registry.defineMethodWithDefault(new ItemAtFunction(), "itemAt", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMIterator.CLASS, INTEGER_TYPE},
				new String[] {"iterator", "pos"});
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GOMIterator iterator = (GOMIterator) arguments[0].evaluate(ctx);
		// The position argument is evaluated only when the iterator is non-null, so a null
		// iterator skips argument 1 entirely.
		return iterator != null ? iterator.getItemAt(evaluateInt(ctx, 1)) : null;
	}
}
