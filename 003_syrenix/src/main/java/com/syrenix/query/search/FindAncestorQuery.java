/*
 * Implements the findAncestor query function, which looks up an element related to a start element
 * through a type specification. The start element is the generator's current element, or else an
 * explicit first argument. bind pre-parses a constant spec into cachedAncestors. evaluate either
 * reuses that array or parses the spec on each call, returns null when there is no start element,
 * and passes the types to the element's getChild.
 */
package com.syrenix.query.search;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

/**
 * findAncestor() function obtains an ancestor that matches given element type specification.
 * 
 * If no start element is available, null is returned.
 */
public final class FindAncestorQuery extends ElementMapFunctionBase
{
	private static final String functionName = "findAncestor";
	
	/**
	 * Types parsed by bind from a constant spec; while null, evaluate parses the spec itself on
	 * every call.
	 */
	private DocElementType[] cachedAncestors = null;
	
	public static void registerFunctions(FunctionRegistry registry) {
		FindAncestorQuery c = new FindAncestorQuery();
		
		// findAncestor(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE }, new String[] {
			"elementTypeSpec"
		});

		// getElement().findAncestor(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE }, new String[] {
			"element", "elementTypeSpec"
		});
	}
	
	/**
	 * The spec is the last argument in both overloads, so argumentCount - 1 finds it whether or
	 * not a start element is passed.
	 */
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		FlexQuery arg = arguments[argumentCount - 1];
		if (!arg.isConstant())
			return this;
		
		// With no registry available at bind time, the field stays null and resolution falls to
		// evaluate.
		ElementTypeRegistry reg = (ElementTypeRegistry) context.getResult();
		if (reg == null)
			return this;
		
		try {
			String elementTypesSpec = (String) arg.evaluate(context);
			// The bind path uses the registry's parseElementTypesDefault, while the dynamic path
			// in evaluate uses the element's type source parseTypeNames.
			DocElementType[] specResult = reg.parseElementTypesDefault(elementTypesSpec);
			cachedAncestors = specResult;
		} catch (SyreNixException x) {
			throw new FlexQueryException(x, arg.getDescriptor());
		}

		return this;
	}
	
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		DocElementType[] ancestors;
		ElementNode el;
		
		// With the types cached, only the start element is resolved; one argument means the
		// generator's current element is used.
		if (cachedAncestors != null) {
			el = (argumentCount == 1) ? ((GeneratorContext)context.getContext()).getCurrentElement() :
						(ElementNode) arguments[0].evaluate(context);
			if (el == null)
				return null;
			
			ancestors = cachedAncestors;
		}
		else {
			// The dynamic path evaluates the spec argument on each call, at index 0 or 1 depending
			// on whether an element argument is present.
			String ancestorTypeSpec;
			if (argumentCount == 1) {
				el = ((GeneratorContext)context.getContext()).getCurrentElement();
				ancestorTypeSpec = (String) arguments[0].evaluate(context);
			}
			else {
				el = (ElementNode) arguments[0].evaluate(context); 
				ancestorTypeSpec = (String) arguments[1].evaluate(context);
			}
			
			if (el == null)
				return null;
			
			ancestors = el.getTypeSource().parseTypeNames(ancestorTypeSpec);
		}
		
		// The result is whatever getChild returns for the resolved types on the start element.
		return el.getChild(ancestors);
	}
}
