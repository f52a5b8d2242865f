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
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

/** =========================================================================================
 ** This function returns child element(s) for context element or for passed element.
 ** =========================================================================================
 */
public final class FindChildrenQuery extends ExpressionNode {
	
	private static final String CHILDREN_QUERY_NAME = "findChildren";

	// only for optimization
	private String elementTypeSpec = null;
	/**
	 * Holds types resolved without any parent type; stays null when that was not possible.
	 */
	private ElementType[] childTypes = null;
	
	/**
	 * One-entry cache keyed by element type, used when only the spec text could be prepared.
	 */
	private ElementType[] cachedChildTypes = null;
	private ElementType cachedType = null;
	
	
	public static void register(FlexQueryRunner to) {
		FindChildrenQuery eq = new FindChildrenQuery();
		
		to.bind(eq, CHILDREN_QUERY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING }, new String[] { "elementTypeSpec" });
		
		to.bind(eq, CHILDREN_QUERY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING, 
						QUERY }, new String[] { "elementTypeSpec", "filterQuery" });
		
		to.bind(eq, CHILDREN_QUERY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING }, 
				new String[] { "element", "elementTypeSpec" });
		
		to.bind(eq, CHILDREN_QUERY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING, 
						QUERY }, 
						new String[] { "element", "elementTypeSpec", "filterQuery" });
	}
	
	public FindChildrenQuery() {
		super(ELEMENTS);
	}
	
	// query optimization (expression preparation)
	public FlexQuery bind(ExecutionContext options) throws FlexQueryException {
		// The spec is argument 0 when no element argument leads, otherwise argument 1.
		FlexQuery eq = args[args[0].getResultType() == STRING ? 0 : 1];
		
		if (!eq.isApplicable(options)) {
			return this;
		}
		
		DSMModel dsm = (DSMModel) options.getResult();
		
		if (dsm == null) {
			return this;
		}
		
		try {
			elementTypeSpec = (String) eq.evaluate(options);
			// The spec is first resolved with no parent type.
			childTypes = dsm.resolveTypesIn((ElementType) null, elementTypeSpec);
			
		} catch (LocationPathException e) {
			// On error code 3, childTypes stays null while elementTypeSpec keeps the constant
			// text, so evaluate resolves it against each element's own type.
			if (e.getCode() != LocationPathException.CODE_CONTEXT) {
				throw new FlexQueryException(e, eq.getDescriptor());
			}
			
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, eq.getDescriptor());
		}
		
		return this;
	}

	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GOMElementImpl element;
		ElementType[] elementTypes;
		String elementTypeSpec;
		
		GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext();
		FlexQuery eq = args[0];
		
		// The spec was fully resolved at prepare time and needs no element type.
		if (childTypes != null) {
			element = (eq.getResultType() == STRING) ? cc.getCurrentNode() : 
				((GOMElementImpl) eq.evaluate(options));
			
			if (element == null) {
				// A null element gives an empty result, never null.
				return ArrayUtil.EMPTY_ARRAY;
			}
			elementTypes = childTypes;
			
		} else if (this.elementTypeSpec != null) {
			element = (eq.getResultType() == STRING) ? cc.getCurrentNode() : 
				((GOMElementImpl) eq.evaluate(options));

			if (element == null) {
				return ArrayUtil.EMPTY_ARRAY;
			}
			
			// Compared by identity, so the spec is re-resolved only when consecutive calls see a
			// different element type.
			if (cachedType != element.getType()) {
				cachedType = element.getType();
				cachedChildTypes = element.getSchema().resolveTypesIn(cachedType, 
						this.elementTypeSpec);
			}
			
			elementTypes = cachedChildTypes;
			
		} else {
			// Non-constant spec: it is evaluated and resolved on every call.
			if (eq.getResultType() == STRING) {
				element = cc.getCurrentNode();
				elementTypeSpec = (String) eq.evaluate(options);
				
			} else {
				element = (GOMElementImpl) eq.evaluate(options);
				elementTypeSpec = (String) args[1].evaluate(options);
			}

			if (element == null) {
				return ArrayUtil.EMPTY_ARRAY;
			}
			elementTypes = element.getSchema().resolveTypesIn(element.getType(), 
					elementTypeSpec);
		}
		
		// The filter is the last argument only when that argument is not the STRING spec. With
		// (spec) or (element, spec) there is no filter.
		eq = args[argCount - 1];
		FlexQuery fq = (eq.getResultType() != STRING) ? (FlexQuery) eq.evaluate(options) : null;
		
		return element.getChildren(elementTypes).enumerate(cc, fq);
	}

}
