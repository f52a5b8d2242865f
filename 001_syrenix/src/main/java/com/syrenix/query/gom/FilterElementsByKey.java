package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Enumeration;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Implementation of "filterElementsByKey" method
 */
public final class FilterElementsByKey extends ExpressionNode {
	/*
	 * Query function name ("filterElementsByKey")
	 */
	private static final String filterFunctionName = "filterElementsByKey";

	public FilterElementsByKey() {
		// Declares the result type as ENUMERATION, so the query compiler treats this function's
		// value as an enumeration.
		super(ENUMERATION);
	}

	/**
	 * Registers itself as a "filterElementsByKey" query function
	 */
	public static void registerFilterElementsByKey(FlexQueryRunner queryRunner) {
		FilterElementsByKey function = new FilterElementsByKey();
		queryRunner
				.bind(
						function,
						filterFunctionName,
						TemplateConstants.gomContextClasses,
						new Class[] { ENUMERATION, QUERY },
						new String[] { "sourceElements",
								"uniqueKeyQuery" });
		// Both signatures share one instance. evaluate tells them apart by argumentCount, so the
		// optional condition must stay the third parameter.
		queryRunner.bind(function, filterFunctionName,
				TemplateConstants.gomContextClasses, new Class[] {
						ENUMERATION, QUERY,
						CONDITION_QUERY }, new String[] { "sourceElements",
						"uniqueKeyQuery", "prefCondQuery" });
	}

	/**
	 * Computes "filterElementsByKey" function
	 */
	public Object evaluate(ExecutionContext compiler) throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		Enumeration sourceElements = (Enumeration) arguments[0]
				.evaluate(compiler);
		FlexQuery uniqueKeyQuery = (FlexQuery) arguments[1]
				.evaluate(compiler);
		// Only the three-argument form has a condition query. With two arguments null is passed on
		// to the context.
		FlexQuery prefCondQuery = argumentCount > 2 ? (FlexQuery) arguments[2]
				.evaluate(compiler) : null;
		return context.distinctBy(sourceElements, uniqueKeyQuery,
				prefCondQuery);
	}
}
