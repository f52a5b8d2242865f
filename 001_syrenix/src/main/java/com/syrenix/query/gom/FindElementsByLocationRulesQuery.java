/*
 * Exposes findElementsByLRules, which enumerates elements reached from a start element by a set of
 * location rules, limited to one element type and an optional boolean filter. The start element is
 * either the first argument or, in the shapes without one, the generator context's current node.
 * bind can resolve the type specification ahead of time, store it in resolvedType and set
 * typeResolved. When that happens evaluate skips the step; otherwise it resolves the type on every
 * call. The prepared pieces go to the context's evaluateEnumeration.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.locator.LocationPathException;
import com.syrenix.locator.LocationRule;
import com.syrenix.parser.TypeNames;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.ExpressionNode;

public final class FindElementsByLocationRulesQuery extends ExpressionNode {
	
	private static final String LOCATION_RULES_NAME = "findElementsByLRules";

	// only for optimization
	private boolean typeResolved = false;
	/**
	 * Set by bind together with typeResolved; evaluate reads it only while typeResolved is true.
	 */
	private ElementType resolvedType = null;
	

	public static void register(FlexQueryRunner to) {
		FindElementsByLocationRulesQuery eq = new FindElementsByLocationRulesQuery();
		
		// Four shapes: rules, type spec and filter, with or without a leading element. The filter
		// is given either as a query expression or as a string to be parsed.
		to.bind(eq, LOCATION_RULES_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { ARRAY, STRING, 
						QUERY_EXPR }, new String[] { "locationRules", "elementTypeSpec", "filterQuery" }, 1);
		
		to.bind(eq, LOCATION_RULES_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { ARRAY, STRING, 
						STRING }, new String[] { "locationRules", "elementTypeSpec", "filterExpr" }, 1);
		
		to.bind(eq, LOCATION_RULES_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, ARRAY, STRING, 
						QUERY_EXPR }, new String[] { "element", "locationRules", "elementTypeSpec", "filterQuery" }, 1);
		
		to.bind(eq, LOCATION_RULES_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, ARRAY, STRING, 
						STRING }, new String[] { "element", "locationRules", "elementTypeSpec", "filterExpr" }, 1);
	}
	
	public FindElementsByLocationRulesQuery() {
		super(ELEMENTS);
	}
	
	// resolves the element type specification into a single (union) type
	private ElementType resolveElementType(DSMModel dsm, String elementTypeSpec) throws LocationPathException {
		// All types named in the spec are merged into one union type; the label goes to
		// resolveTypes together with the spec.
		ElementType[] types = dsm.resolveTypes(elementTypeSpec, 
				"Target Element Type(s)");
		
		return DSMModel.unionOf(types);
	}
	
	// query optimization (expression preparation)
	public FlexQuery bind(ExecutionContext options) throws FlexQueryException {
		// The type spec is at index 1 when the rules array comes first and at index 2 when an
		// element comes first, matching the layout evaluate reads.
		FlexQuery eq = args[args[0].getResultType() == ARRAY ? 1 : 2];
		
		if ((eq != null) && eq.isApplicable(options)) {
			DSMModel dsm = (DSMModel) options.getResult();
			
			// With no model available, the spec is left for evaluate to resolve on each call.
			if (dsm == null) {
				return this;
			}
			
			try {
				resolvedType = resolveElementType(dsm, (String) eq.evaluate(options));				
				
			} catch (SyreNixException e) {
				// Resolution errors are rethrown as query errors tied to the type spec's
				// descriptor.
				throw new FlexQueryException(e, eq.getDescriptor());
			}
			
			typeResolved = true;
		}
		
		return this;
	}

	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GOMElementImpl element;
		Object[] rules;
		ElementType elementType;
		Object filterQuery;
		
		GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext();

		// An ARRAY first argument marks the shapes without an element, so the context's current
		// node becomes the start.
		if (args[0].getResultType() == ARRAY) {
			element = cc.getCurrentNode();
			rules = (Object[]) args[0].evaluate(options);
			
			elementType = typeResolved ? resolvedType : 
				resolveElementType(cc.getTreeResolver(), (String) args[1].evaluate(options)); 
			
			filterQuery = args[2].evaluate(options);
			
		} else {
			element = (GOMElementImpl) args[0].evaluate(options);
			rules = (Object[]) args[1].evaluate(options);
			
			elementType = typeResolved ? resolvedType : 
				resolveElementType(cc.getTreeResolver(), (String) args[2].evaluate(options)); 
			
			filterQuery = args[3].evaluate(options);
		}
		
		// Entries that are not LocationRule objects are set to null in the array itself, so
		// positions stay unchanged. A null rules array becomes the empty array.
		if (rules != null) {
			for (int i = rules.length; --i >= 0;) {
				if ( !(rules[i] instanceof LocationRule) ) {
					rules[i] = null;
				}
			}
		} else {
			rules = ArrayUtil.EMPTY_ARRAY;
		}
		
		// prepare filter query
		FlexQuery fq = null;
		
		try {
			// A blank or null filter string leaves fq null; any non-string value is taken as an
			// already compiled query.
			if (filterQuery instanceof String) {
				if (StringUtils.isNotBlank((String) filterQuery)) {
					fq = cc.getQueryEvaluator().parseQuery((String) filterQuery);					
				}
			} else {
				fq = (FlexQuery) filterQuery;
			}
			
			// The filter must yield a boolean. Any query error in this block is labelled as coming
			// from the filter expression before it is rethrown.
			TypeNames.checkReturnType(fq, QueryOptions.BOOLEAN);
			
		} catch (FlexQueryException e) {
			e.label = "at Filter Expression";
			throw e;
		}
		
		return cc.evaluateEnumeration(element, rules, elementType, fq);
	}

}
