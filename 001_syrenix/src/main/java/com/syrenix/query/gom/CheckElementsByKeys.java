/*
 * Provides a boolean query function that looks up an element map by id and reports whether the map
 * holds any of the given keys. Registration binds one shared instance under two signatures.
 * evaluate tells them apart by argument count: when a third filter query is present it calls the
 * map's containsAnyMatch, otherwise containsAny.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.BooleanExpression;

/**
 * Implementation of "checkElementsByKeys" method
 */
public final class CheckElementsByKeys extends BooleanExpression {
	/*
	 * Query function name ("checkElementsByKeys")
	 */
	private static final String checkFunctionName = "checkElementsByKeys";

	public CheckElementsByKeys() {
	}

	/**
	 * Registers itself as a "checkElementsByKeys" query function
	 */
	public static void registerCheckElementsByKeys(FlexQueryRunner queryRunner) {
		CheckElementsByKeys function = new CheckElementsByKeys();
		queryRunner.bind(function,
				checkFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { OBJECT, OBJECT_ARRAY }, new String[] {
						"elementMapId", "keys" });
		// The second binding adds the filter query as a third parameter and keeps keys second,
		// because both branches of evaluate read the keys from arguments[1].
		queryRunner.bind(function,
				checkFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { OBJECT, OBJECT_ARRAY, CONDITION_QUERY },
				new String[] { "elementMapId", "keys", "filterQuery" });
	}

	/**
	 * Computes "checkElementsByKeys" function
	 */
	public Object evaluate(ExecutionContext compiler) throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		Object elementMapId = arguments[0].evaluate(compiler);
		ElementMap elementMap = context.getElementMapOrFail(elementMapId);
		// More than two arguments means the filtered signature matched, so the filter query goes
		// to containsAnyMatch together with the generator context.
		if (argumentCount > 2) {
			Object[] keys = (Object[]) arguments[1]
					.evaluate(compiler);
			FlexQuery keysFilter = (FlexQuery) arguments[2]
					.evaluate(compiler);
			boolean contains = elementMap.containsAnyMatch(context, keys,
					keysFilter);
			return (contains ? Boolean.TRUE : Boolean.FALSE);
		} else {
			Object[] keys = (Object[]) arguments[1]
					.evaluate(compiler);
			boolean contains = elementMap.containsAny(keys);
			return (contains ? Boolean.TRUE : Boolean.FALSE);
		}
	}
}
