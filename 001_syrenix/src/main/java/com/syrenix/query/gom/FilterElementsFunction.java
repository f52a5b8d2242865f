package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Enumeration;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * filterElements keeps the elements of an enumeration that match target types and/or a filter
 * query. The actual filtering is done by context.filterEnumeration.
 */
public final class FilterElementsFunction extends ExpressionNode {

	private static final String FILTER_ELEMENTS_NAME = "filterElements";
	/**
	 * Set by prepare only when the type spec is a constant string and a model exists. Once set, it
	 * is reused on every call.
	 */
	private ElementType[] cachedTargetTypes = null;
	
	public FilterElementsFunction() {
		super(ENUMERATION_CLASS);
	}
	
	public static void registerFilterElements(FlexQueryRunner runner) {
		FilterElementsFunction function = new FilterElementsFunction();
		runner.bind(
			function, FILTER_ELEMENTS_NAME, TemplateConstants.gomContextClasses,   
			new Class[] { 
				ENUMERATION_CLASS, STRING_CLASS 
			},
			new String[] {
				"sourceElements", "elementTypeSpec"
			} 
		);
		runner.bind(
			function, FILTER_ELEMENTS_NAME, TemplateConstants.gomContextClasses,   
			new Class[] { 
				ENUMERATION_CLASS, STRING_CLASS, FLEX_QUERY_CLASS 
			},
			new String[] {
				"sourceElements", "elementTypeSpec", "filterQuery"
			} 
		);
		runner.bind(
			function, FILTER_ELEMENTS_NAME, TemplateConstants.gomContextClasses,   
			new Class[] { 
				ENUMERATION_CLASS, FLEX_QUERY_CLASS 
			},
			new String[] {
				"sourceElements", "filterQuery"
			} 
		);
	}
	
	public FlexQuery bind(ExecutionContext qCompiler) throws FlexQueryException {
		// The second argument is either the type spec or, in the two-argument filter form, the
		// filter query. Only a constant string can be resolved at compile time.
		FlexQuery typeSpecQuery = arguments[1];
		if (typeSpecQuery.getResultType() != STRING_CLASS || !typeSpecQuery.isApplicable(qCompiler)) {
			return (this);
		}
		DSMModel model = (DSMModel)qCompiler.getResult();
		if (model == null) return (this);
		try {
			String typeSpec = (String)typeSpecQuery.evaluate(qCompiler); 
			// A resolution error becomes a compile error at the type spec's position.
			cachedTargetTypes = model.resolveTypes(typeSpec, "Target Element Type(s)");
			return (this);
		} catch (SyreNixException de) {
			throw new FlexQueryException(de, typeSpecQuery.getDescriptor());  
		}
	}

	public Object evaluate(ExecutionContext qCompiler) throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl)qCompiler.getContext();
		Enumeration sourceEnum = (Enumeration)arguments[0].evaluate(qCompiler)	;
		ElementType[] targetTypes = null;
		FlexQuery predicate = null;
		FlexQuery typeSpecQuery = arguments[1];
		if (typeSpecQuery.getResultType() == STRING_CLASS) {
			if (cachedTargetTypes != null) {
				targetTypes = cachedTargetTypes;
			} else {	
				String typeSpec = (String)typeSpecQuery.evaluate(qCompiler);
				// A non-constant spec is resolved on every call through the context's tree
				// resolver rather than through the model.
				targetTypes = context.getTreeResolver().resolveTypes(typeSpec, "Target Element Type(s)");
			}
			if (argCount > 2) {
				predicate = (FlexQuery)arguments[2].evaluate(qCompiler);   
			}
		} else {
			// In the (sourceElements, filterQuery) form no types are resolved, and targetTypes
			// stays null.
			predicate = (FlexQuery)typeSpecQuery.evaluate(qCompiler)	;
		}
		// Either targetTypes or predicate may be null here.
		return (context.filterEnumeration(sourceEnum, targetTypes, predicate));
	}

}
