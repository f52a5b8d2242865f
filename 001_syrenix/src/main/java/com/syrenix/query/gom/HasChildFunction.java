/*
 * Implements hasChild, which tells whether an element has any children of the types named by a
 * type spec, optionally counting only children that a filter query accepts; the element is either
 * the generator's current node or an explicit argument. bind tries to resolve the spec once, when
 * the query is compiled, and stores the outcome in the instance fields. evaluate then picks one of
 * three paths according to which of those fields are set. The fields are written only in bind and,
 * for the per-type cache, in evaluate.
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
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.locator.LocationPathException;
import com.syrenix.api.flexquery.BooleanExpression;

public final class HasChildFunction extends BooleanExpression {


	private static final String HAS_CHILD_NAME = "hasChild";
	/**
	 * Set in bind from a constant spec; when it is set but cachedElements is not, evaluate
	 * resolves the spec against each element's own type.
	 */
	private String cachedTypeSpec = null;
	private ElementType[] cachedElements = null;
	/**
	 * The element type that cachedFilteredElements was last resolved for; evaluate compares it by
	 * reference.
	 */
	private ElementType cachedMapId = null;
	private ElementType[] cachedFilteredElements = null;
	
	public static void registerHasChild(FlexQueryRunner runner) {
		HasChildFunction function = new HasChildFunction();
		runner.bind(
			function, HAS_CHILD_NAME, TemplateConstants.gomContextClasses,
			new Class[] {
				STRING_CLASS
			}, 
			new String[] {
				"elementTypeSpec"
			}
		);
		runner.bind(
			function, HAS_CHILD_NAME, TemplateConstants.gomContextClasses, 
			new Class[] {
				STRING_CLASS, FLEX_QUERY_CLASS,
			}, 
			new String[] {
				"elementTypeSpec", "filterQuery"
			}
		);
		runner.bind(
			function, HAS_CHILD_NAME, TemplateConstants.gomContextClasses,  
			new Class[] { 
				GOMElement.CLASS, STRING_CLASS 
			}, 
			new String[] { 
				"element", "elementTypeSpec" 
			}
		);
		runner.bind(
			function, HAS_CHILD_NAME, TemplateConstants.gomContextClasses,  
			new Class[] { 
				GOMElement.CLASS, STRING_CLASS, FLEX_QUERY_CLASS,   
			}, 
			new String[] { 
				"element", "elementTypeSpec", "filterQuery" 
			}
		);
	}
	
	public FlexQuery bind(ExecutionContext qCompiler) throws FlexQueryException {
		// Despite its name this holds the type spec argument: with a string first argument the
		// spec is arguments[0]; otherwise the element comes first and the spec is arguments[1].
		FlexQuery filterQuery = arguments[0].getResultType() == STRING_CLASS ? arguments[0] : arguments[1];
		// Compile-time resolution is attempted only when the type spec argument is constant and a model
		// is available. Otherwise everything is resolved in evaluate.
		if (!filterQuery.isApplicable(qCompiler)) return (this);
		DSMModel model = (DSMModel)qCompiler.getResult();
		if (model == null) return (this);
		try {
			// The spec is stored before resolution so that it survives a failed resolve. When the
			// model throws code 3, cachedTypeSpec is set but cachedElements stays null, so
			// evaluate takes its per-type path.
			cachedTypeSpec = (String)filterQuery.evaluate(qCompiler);	
			cachedElements = model.resolveTypesIn((ElementType)null, cachedTypeSpec);
			return (this);
		} catch (LocationPathException le) {
			int code = le.getCode();
			if (code == 3) {
				return (this);
			}
			throw new FlexQueryException(le, filterQuery.getDescriptor());   
		} catch (SyreNixException de) {
			throw new FlexQueryException(de, filterQuery.getDescriptor());   
		}
	}
	
	public Object evaluate(ExecutionContext qCompiler) throws SyreNixException {
		FlexQuery x1 = arguments[0];
		GeneratorContextImpl context = (GeneratorContextImpl)qCompiler.getContext();
		GOMElementImpl current = null;
		ElementType[] elements = null;
		String elementTypeSpec = null;
		if (cachedElements != null) {
			if (x1.getResultType() == STRING_CLASS) {
				current = context.getCurrentNode();
			} else {
				current = (GOMElementImpl)x1.evaluate(qCompiler);
			}
			if (current == null) return (Boolean.FALSE);
			elements = cachedElements;
		} else if (cachedTypeSpec != null) {
			elementTypeSpec = cachedTypeSpec;
			if (x1.getResultType() == STRING_CLASS) {
				current = context.getCurrentNode();
			} else {
				current = (GOMElementImpl)x1.evaluate(qCompiler);
			}
			if (current == null) return (Boolean.FALSE);
			// re-resolve the type spec only when the element type changes
			if (cachedMapId != current.getType()) {   
				cachedMapId = current.getType();   
				cachedFilteredElements = current.getSchema().resolveTypesIn(cachedMapId, elementTypeSpec);
			}
			elements = cachedFilteredElements; 
		} else {
			if (x1.getResultType() == STRING_CLASS) {
				current = context.getCurrentNode();
				elementTypeSpec = (String)x1.evaluate(qCompiler);
			} else {
				current = (GOMElementImpl)x1.evaluate(qCompiler);
				elementTypeSpec = (String)arguments[1].evaluate(qCompiler);
			}
			if (current == null) return (Boolean.FALSE);
			elements = current.getSchema().resolveTypesIn(current.getType(), elementTypeSpec);
		}
		// The last argument is the filter only when it is not string-typed. In the one-argument
		// and element-plus-spec forms it is the spec, and the check falls back to counting
		// children. A filter that evaluates to null also falls back to the count.
		FlexQuery filterQuery = arguments[argCount - 1];
		if (filterQuery.getResultType() != STRING_CLASS) {
			filterQuery = (FlexQuery)filterQuery.evaluate(qCompiler); 
			if (filterQuery != null) {
				return (
					current.getChildren(elements).exists(context, filterQuery) ? Boolean.TRUE : Boolean.FALSE
				);
			}
		}
		int count = current.countChildren(elements);
		return (count > 0 ? Boolean.TRUE : Boolean.FALSE);
	}
}
