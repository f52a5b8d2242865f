/*
 * Query function that returns an enumeration of elements reached from a context element by a list
 * of location rules, optionally limited to target element types and a filter condition. Six
 * signatures are bound to one instance. evaluate tells them apart by whether the first argument's
 * result type is an object array (rules first, top context element used) and by argument count.
 * bind resolves the type spec into preparedRules when isApplicable holds for that argument and the
 * compiler's result is a DSMModel, so evaluate can skip resolving it.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.locator.LocationPathException;
import com.syrenix.locator.LocationRule;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Implementation of "findElementsByLRules" method
 * 
 * <p>
 * A constant element type specification is resolved once, when the
 * function is prepared.
 */
public final class FindElementsByLocationRules extends ExpressionNode {
	/*
	 * Query function name ("findElementsByLRules")
	 */
	private static final String findFunctionName = "findElementsByLRules";
	public FindElementsByLocationRules() {
		super(ENUMERATION);
	}

	/**
	 * Registers itself as a "findElementsByLRules" query function
	 */
	public static void registerFindElementsByLocationRules(
			FlexQueryRunner queryRunner) {
		FindElementsByLocationRules function = new FindElementsByLocationRules();
		queryRunner.bind(function,
				findFunctionName, TemplateConstants.gomContextClasses,
				new Class[] {
						/* locationRules */OBJECT_ARRAY }, new String[] {
						"locationRules" });
		queryRunner.bind(function,
				findFunctionName, TemplateConstants.gomContextClasses,
				new Class[] {
						/* locationRules */OBJECT_ARRAY,
						/* elementTypeSpec */STRING }, new String[] {
						"locationRules", "elementTypeSpec" });
		queryRunner.bind(function,
				findFunctionName, TemplateConstants.gomContextClasses,
				new Class[] {
						/* locationRules */OBJECT_ARRAY,
						/* elementTypeSpec */STRING,
						CONDITION_QUERY }, new String[] { "locationRules",
						"elementTypeSpec", "filterQuery" });
		queryRunner.bind(function,
				findFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { /* contextElement */GOMElement.CLASS,
						/* locationRules */OBJECT_ARRAY }, new String[] {
						"element", "locationRules" });
		queryRunner.bind(function,
				findFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { /* contextElement */GOMElement.CLASS,
						/* locationRules */OBJECT_ARRAY,
						/* elementTypeSpec */STRING }, new String[] {
						"element", "locationRules", "elementTypeSpec" });
		queryRunner.bind(function,
				findFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { /* contextElement */GOMElement.CLASS,
						/* locationRules */OBJECT_ARRAY,
						/* elementTypeSpec */STRING,
						CONDITION_QUERY }, new String[] { "element",
						"locationRules", "elementTypeSpec", "filterQuery" });
	}

	/**
	 * Becomes true only after bind has resolved the type spec; evaluate then uses preparedRules
	 * instead of evaluating and resolving the spec argument again.
	 */
	private boolean hasPreparedRules = false;

	private ElementType preparedRules = null;

	private ElementType resolveTargetType(DSMModel dataModel, String typeSpec)
			throws LocationPathException {
		// The spec is resolved into types and merged by DSMModel.unionOf into the single
		// ElementType that evaluateEnumeration receives.
		return DSMModel.unionOf(dataModel.resolveTypes(typeSpec,
				"Target Element Type(s)"));
	}

	/**
	 * Implementation of optional target types resolve (once)
	 */
	public FlexQuery bind(ExecutionContext compiler)
			throws FlexQueryException {
		// Locate the type spec argument: index 1 when the rules come first, index 2 when a context
		// element precedes them; without that argument there is nothing to prepare.
		FlexQuery paramExpr = null;
		if (arguments[0].getResultType() == OBJECT_ARRAY) {
			if (argumentCount > 1) {
				paramExpr = arguments[1];
			} else {
				return this;
			}
		} else {
			if (argumentCount > 2) {
				paramExpr = arguments[2];
			} else {
				return this;
			}
		}
		// A missing or non-applicable spec leaves the function unprepared, and evaluate then
		// resolves the spec on every call.
		if (paramExpr == null || !paramExpr.isApplicable(compiler)) {
			return this;
		}
		// Prepare when constant
		DSMModel dsmModel = ((DSMModel) compiler.getResult());
		// Without a data model from the compiler, no resolution is possible at bind time.
		if (dsmModel == null) {
			return this;
		}
		try {
			String elementTypeSpec = (String) paramExpr
					.evaluate(compiler);
			preparedRules = resolveTargetType(dsmModel, elementTypeSpec);
			hasPreparedRules = true;
			return this;
		} catch (SyreNixException ex) {
			// Resolution errors are rewrapped with the spec argument's descriptor so they are
			// reported against that parameter.
			throw new FlexQueryException(ex, paramExpr.getDescriptor());
		}
	}

	/**
	 * Computes "findElementsByLocationRules" function
	 */
	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		// 1) Parse parameters according to their types
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		GOMElementImpl contextElement;
		Object[] locationRules;
		ElementType targetTypes = null;
		FlexQuery filterQuery = null;
		// An object-array first argument means no context element was passed, so every later index
		// is one lower than in the other branch.
		if (arguments[0].getResultType() == OBJECT_ARRAY) {
			// Top context element
			contextElement = context.getCurrentNode();
			// Start with locationRules
			locationRules = (Object[]) arguments[0]
					.evaluate(compiler);
			// a target types parameter?
			if (argumentCount > 1) {
				// The prepared types came from the same constant spec, so arguments[1] is not
				// evaluated again.
				if (hasPreparedRules) {
					targetTypes = preparedRules;
				} else {
					String elementTypeSpec = (String) arguments[1]
							.evaluate(compiler);
					// Unprepared case: the spec is resolved against the context's tree resolver on
					// every evaluation.
					targetTypes = resolveTargetType(context.getTreeResolver(),
							elementTypeSpec);
				}
			}
			// Filter specified?
			if (argumentCount > 2) {
				filterQuery = (FlexQuery) arguments[2]
						.evaluate(compiler);
			}
		} else {
			// Context element specified
			contextElement = (GOMElementImpl) arguments[0]
					.evaluate(compiler);
			// Start with locationRules
			locationRules = (Object[]) arguments[1]
					.evaluate(compiler);
			// a target types parameter?
			if (argumentCount > 2) {
				if (hasPreparedRules) {
					targetTypes = preparedRules;
				} else {
					String elementTypeSpec = (String) arguments[2]
							.evaluate(compiler);
					targetTypes = resolveTargetType(context.getTreeResolver(),
							elementTypeSpec);
				}
			}
			// Filter specified?
			if (argumentCount > 3) {
				filterQuery = (FlexQuery) arguments[3]
						.evaluate(compiler);
			}
		}
		// 2) Create correct LocationRule[] from parameter (drop invalid rules)
		if (locationRules != null) {
			int len = locationRules.length;
			// Entries that are not LocationRule instances are nulled in place rather than removed,
			// so the array keeps its length; for example, [ruleA, "x", ruleB] becomes [ruleA,
			// null, ruleB]. The writes go into the array the argument returned.
			while (--len >= 0) {
				if (!(locationRules[len] instanceof LocationRule))
					locationRules[len] = null;
			}
		} else {
			// A null rule list becomes an empty array, so evaluateEnumeration always receives an
			// array.
			locationRules = ArrayUtil.EMPTY_ARRAY;
		}
		// 3) Compute
		return context.evaluateEnumeration(contextElement, locationRules, targetTypes,
				filterQuery);
	}
}
