/*
 * Implements the hasChild query function, which tells whether a start element has at least one
 * child of the specified types, optionally one accepted by a filter query. Four overloads share
 * one instance: the start element is either the generator's current element or a leading argument,
 * and the filter, when present, is last. bind pre-resolves a constant spec. evaluate reuses or
 * parses the child types, returns FALSE for a missing element, and answers through a filtered
 * match or a plain count.
 */
package com.syrenix.query.search;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.location.LocationPathException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

public final class HasChildQuery extends BooleanFunctionBase
{
	private static final String functionName = "hasChild";
	
	/**
	 * Constant spec kept by bind; with cachedChildren null it is parsed per owner type in
	 * evaluate.
	 */
	private String childName = null;
	private DocElementType[] cachedChildren = null;
	/**
	 * Child types parsed for cachedOwner; reused while evaluated elements share that type by
	 * reference.
	 */
	private DocElementType[] childrenForOwner = null;
	private DocElementType cachedOwner = null;
	
	public static void registerFunctions(FunctionRegistry registry) {
		HasChildQuery c = new HasChildQuery();
		
		// hasChild(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE }, new String[] {
			"elementTypeSpec"
		});

		// hasChild(string, query)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE, FLEX_QUERY_TYPE }, new String[] {
			"elementTypeSpec", "filterQuery"
		});

		// getElement().hasChild(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE }, new String[] {
			"element", "elementTypeSpec"
		});

		// getElement().hasChild(string, query)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE, FLEX_QUERY_TYPE }, new String[] {
			"element", "elementTypeSpec", "filterQuery"
		});
	}
	
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// The spec argument is the first when it is a string, otherwise the second, after the
		// element.
		FlexQuery arg = (arguments[0].getResultType() == STRING_TYPE) ? arguments[0] : arguments[1];
		if (!arg.isConstant())
			return this;
		
		ElementTypeRegistry reg = (ElementTypeRegistry) context.getResult();
		if (reg == null)
			return this;
		
		try {
			// childName is set ahead of the parse, so a tolerated STEP_FATAL failure still leaves
			// the spec for per-owner parsing in evaluate.
			childName = (String) arg.evaluate(context);
			cachedChildren = reg.parseChildTypes((DocElementType) null, childName);
		} catch (LocationPathException k) {
			// Any LocationPathException that is not STEP_FATAL, and any other SyreNixException, is
			// rethrown against the spec argument.
			if (k.getKind()!= LocationPathException.STEP_FATAL)
				throw new FlexQueryException(k, arg.getDescriptor());
		} catch (SyreNixException x) {
			throw new FlexQueryException(x, arg.getDescriptor());
		}
			
		return this;
	}
	
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		DocElementType[] types;
		ElementNode el;
		FlexQuery query2;
		
		FlexQuery query1 = arguments[0];
		GeneratorContext gc = (GeneratorContext) context.getContext();
		// Types fixed at bind; a missing start element answers FALSE.
		if (cachedChildren != null) {
			el = (query1.getResultType() == STRING_TYPE) ? gc.getCurrentElement() : (ElementNode) query1.evaluate(context);
			if (el == null)
				return Boolean.FALSE;
			
			types = cachedChildren;
		}
		else if (childName != null) {
			el = (query1.getResultType() == STRING_TYPE) ? gc.getCurrentElement() : (ElementNode) query1.evaluate(context);
			if (el == null)
				return Boolean.FALSE;
			
			if (cachedOwner != el.getType()) {
				cachedOwner = el.getType();
				childrenForOwner = el.getTypeSource().parseChildTypes(cachedOwner, childName);
			}
			
			types = childrenForOwner;
		}
		else {
			// Dynamic spec: evaluate the element and the spec string on every call.
			String childTypeSpec = null;
			if (query1.getResultType() == STRING_TYPE) {
				el = gc.getCurrentElement();
				childTypeSpec = (String) query1.evaluate(context);
			}
			else {
				el = (ElementNode) query1.evaluate(context);
				childTypeSpec = (String) arguments[1].evaluate(context);
			}
			
			if (el == null)
				return Boolean.FALSE;
			
			types = el.getTypeSource().parseChildTypes(el.getType(), childTypeSpec);
		}
		
		query2 = arguments[argumentCount - 1];
		// The filter is present only when the last argument is not a string and evaluates to a
		// non-null query; then the answer is whether any selected child matches it.
		if (query2.getResultType() != STRING_TYPE && (query2 = (FlexQuery) query2.evaluate(context)) != null)
			return (el.getChildrenOfTypes(types).anyMatching(gc, query2)) ? Boolean.TRUE : Boolean.FALSE;
		
		// Without a filter, any child of the selected types makes the answer TRUE; for example, a
		// count of 0 gives FALSE and a count of 2 gives TRUE.
		return (el.countChildrenOfTypes(types) > 0) ? Boolean.TRUE : Boolean.FALSE;
	}
}
