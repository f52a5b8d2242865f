/*
 * Lists the elements reached from a given element, or from the current one, through an array of
 * location rules. Only elements of a target element type that pass an optional boolean filter are
 * kept. bind resolves a constant type specification once into fixedType; otherwise evaluate
 * resolves it on every call against the generator's type registry. evaluate then prepares the rule
 * array and the filter query, checks that the filter yields a boolean, and hands everything to
 * enumerateFilteredArray.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.generator.ElementNode;
import com.syrenix.location.LocationPathException;
import com.syrenix.query.lpath.LocationRule;

public final class FindElementsByLRulesQuery extends FunctionBase {

	private static final String functionName = "findElementsByLRules";

	/**
	 * There are four forms: with or without a leading element, and with the filter given either as
	 * a query or as a string expression parsed at evaluation time.
	 */
	public static void registerFindElementsByLRules(FunctionRegistry t) {
		FindElementsByLRulesQuery func = new FindElementsByLRulesQuery();
		t.defineMethod(func, functionName, TemplateConstants.GOM_CONTEXT_TYPES, 
			new Class<?>[] { OBJECT_ARRAY_TYPE, STRING_TYPE, FLEX_QUERY_TYPE }, 
			new String[] { "locationRules", "elementTypeSpec", "filterQuery" },
			1 );

		t.defineMethod(func, functionName, TemplateConstants.GOM_CONTEXT_TYPES, 
				new Class<?>[] { OBJECT_ARRAY_TYPE, STRING_TYPE, STRING_TYPE }, 
				new String[] { "locationRules", "elementTypeSpec", "filterExpr" },
				1 );
		
		t.defineMethod(func, functionName, TemplateConstants.GOM_CONTEXT_TYPES, 
				new Class<?>[] { GOMElement.CLASS, OBJECT_ARRAY_TYPE, STRING_TYPE, 
					FLEX_QUERY_TYPE }, 
				new String[] { "element", "locationRules", "elementTypeSpec", "filterQuery" },
				1 );

		t.defineMethod(func, functionName, TemplateConstants.GOM_CONTEXT_TYPES, 
				new Class<?>[] { GOMElement.CLASS, OBJECT_ARRAY_TYPE, STRING_TYPE, STRING_TYPE }, 
				new String[] { "element", "locationRules", "elementTypeSpec", "filterExpr" },
				1 );
	}
	
	/**
	 * bind sets both fields together. evaluate tests hasFixedType, not whether fixedType is null,
	 * to decide whether to reuse the resolved type.
	 */
	private boolean hasFixedType = false;
	private ElementType fixedType = null;
	
	
	public FindElementsByLRulesQuery() {
		super(ELEMENT);
	}

	/**
	 * Resolves the specification into one or more element types and merges them into a single
	 * composite type.
	 */
	private ElementType resolveElementType(TypeRegistry reg, String expression)
																throws LocationPathException {
		ElementType[] types = reg.resolveElementTypes(expression, "Target Element Type(s)");
		return TypeRegistry.toCompositeType(types);
	}
	
	@Override 
	public FlexQuery bind(ExecutionContext evalContext)
																throws FlexQueryException {
		
		// The index is 1 when the element argument is omitted and 2 when it is given.
		int elementTypeArgumentIndex;
		
		// the element argument is optional; without it the location rules come first
		if(arguments[0].getResultType() == OBJECT_ARRAY_TYPE)
			elementTypeArgumentIndex = 1;
		else
			elementTypeArgumentIndex = 2;
			
		FlexQuery f = arguments[elementTypeArgumentIndex];
		if((f == null) || (! f.isConstant()))
			return this;
		
		// During binding the type registry arrives as the context result. Without a registry, the
		// type is left for evaluate to resolve.
		TypeRegistry reg = (TypeRegistry)evalContext.getResult();
		if(reg == null) 
			return this;
		
		try {
			String elementTypeExpr = (String)f.evaluate(evalContext);
			
			fixedType = resolveElementType(reg, elementTypeExpr);
			hasFixedType = true;
		}
		catch(SyreNixException e) {
			throw new FlexQueryException(e, f.getDescriptor());
		}
			
		return this;
	}

	@Override
	public Object evaluate(ExecutionContext evalContext)
																throws SyreNixException {
		ElementNode element;
		Object[] locationRules;
		Object filter;
		ElementType elementType;
		
		GeneratorContext gctx = (GeneratorContext)evalContext.getContext();
		
		// This is the same test bind uses: an array as the first argument means no element was
		// passed, so every later argument moves down one index.
		if(arguments[0].getResultType() == OBJECT_ARRAY_TYPE) {
			element = gctx.getCurrentElement();
			locationRules = (Object[])arguments[0].evaluate(evalContext);
			elementType = (hasFixedType) ? fixedType 
					: resolveElementType(gctx.getDSMContext(), 
						(String)arguments[1].evaluate(evalContext));
			filter = arguments[2].evaluate(evalContext);
		}
		else {
			element = (ElementNode)arguments[0].evaluate(evalContext);
			locationRules = (Object[])arguments[1].evaluate(evalContext);
			elementType = (hasFixedType) ? fixedType 
					: resolveElementType(gctx.getDSMContext(), 
						(String)arguments[2].evaluate(evalContext));
			filter = arguments[3].evaluate(evalContext);
		}
		
		// Non-rule entries are set to null in the array the argument returned, not in a copy. A
		// null argument becomes an empty rule list.
		if(locationRules != null) {
			// anything that is not a location rule is blanked out
			int i = locationRules.length;
			while(--i >= 0) {
				if(! (locationRules[i] instanceof LocationRule))
					locationRules[i] = null;
			}
		}
		else {
			locationRules = ArrayUtil.EMPTY_ARRAY;
		}

		FlexQuery filterQuery = null;
		try {
			// A blank string, or a null filter, leaves filterQuery null. Any other non-string
			// value is cast to an already parsed query.
			if(filter instanceof String) {
				if(StringUtils.isNotBlank((String)filter))
					filterQuery = gctx.getQueryEvaluator().resolve((String)filter);
			}
			else {
				filterQuery = (FlexQuery) filter;
			}
			
			TypeUtils.checkReturnType(filterQuery, TypeCodes.BOOLEAN_TYPE);
		}
		catch(FlexQueryException e) {
			// The label marks the error as coming from the filter, whether it arose while parsing
			// the string or during the return-type check.
			e.label = "at Filter Expression";
			throw e;
		}
		return gctx.enumerateFilteredArray(element, locationRules, elementType, filterQuery);
	}
}
