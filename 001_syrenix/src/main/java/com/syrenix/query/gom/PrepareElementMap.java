/*
 * Integer query function that builds a named element map from a source enumeration, using a keys
 * query and optionally an elements query, and returns the map's element count. Two signatures
 * share one instance. If the context already has a map under the id, none of the other arguments
 * are evaluated and the existing map's count is returned.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Enumeration;
import com.syrenix.api.flexquery.IntegerExpression;

/**
 * Implementation of "prepareElementMap" method
 * 
 * <p>
 * Creates the element map only when it does not exist yet and returns
 * its element count.
 */
public final class PrepareElementMap extends IntegerExpression {
	/*
	 * Query function name ("prepareElementMap")
	 */
	private static final String prepareFunctionName = "prepareElementMap";

	public PrepareElementMap() {
	}

	/**
	 * Registers itself as a "prepareElementMap" query function
	 */
	public static void registerPrepareElementMap(FlexQueryRunner queryRunner) {
		PrepareElementMap function = new PrepareElementMap();
		queryRunner.bind(function,
				prepareFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { OBJECT, ENUMERATION, QUERY },
				new String[] { "elementMapId", "sourceElements",
						"keysQuery" });
		queryRunner.bind(function,
				prepareFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { OBJECT, ENUMERATION,
								QUERY, QUERY }, new String[] { "elementMapId",
						"sourceElements", "keysQuery", "elementsQuery" });
	}

	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		Object elementMapId = arguments[0].evaluate(compiler);
		ElementMap elementMap = context
				.getElementMap(elementMapId);
		if (elementMap == null) {
			Enumeration sourceElements = (Enumeration) arguments[1]
					.evaluate(compiler);
			FlexQuery keysQuery = (FlexQuery) arguments[2]
					.evaluate(compiler);
			// The four-argument form is detected from arguments.length; with three arguments no
			// elements query is used.
			FlexQuery elementsQuery = (arguments.length == 4 ? (FlexQuery) arguments[3]
					.evaluate(compiler) : null);
			// Create new map
			elementMap = context.createElementMap(elementMapId);
			// The new map is filled after creation: addFilteredBy when an elements query was
			// given, otherwise addFiltered with only the keys query.
			if (elementsQuery != null) {
				elementMap.addFilteredBy(context, sourceElements, keysQuery,
						elementsQuery);
			} else {
				elementMap.addFiltered(context, sourceElements, keysQuery);
			}
		}
		// Whichever path ran, the count comes from the map, so a repeated call returns the count
		// of the map that was built first.
		int resultNum = elementMap.getCount();
		return new Integer(resultNum);
	}
}
