/*
 * Integer query function that asks the generator context to create element maps for a list of ids
 * and returns the number the context reports. It takes a single array argument and leaves all the
 * work to the context's createElementMaps.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.IntegerExpression;

/**
 * "createElementMaps" query function
 * 
 * <p>
 * Syntax:<br>
 * Integer <code>createElementMaps(Object[] elementMapIds)</code>
 * 
 * @see PrepareElementMap#registerPrepareElementMap
 * @see FilterElementsByKey#registerFilterElementsByKey
 */
public final class CreateElementMaps extends IntegerExpression {
	public CreateElementMaps() {
	}

	public static void registerCreateElementMaps(FlexQueryRunner queryRunner) {
		queryRunner.bind(new CreateElementMaps(),
				"createElementMaps", TemplateConstants.gomContextClasses,
				new Class[] { OBJECT_ARRAY }, new String[] { "elementMapIds" });
	}

	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		Object[] elementMapIds = (Object[]) arguments[0]
				.evaluate(compiler);
		int resultNum = context.createElementMaps(elementMapIds);
		// The count is boxed because evaluate returns Object; what the count means is defined by
		// the context's createElementMaps.
		return new Integer(resultNum);
	}
}
