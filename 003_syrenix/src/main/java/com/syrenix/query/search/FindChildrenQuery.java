/*
 * Implements the findChildren query function, which returns the children of a start element whose
 * types match a type specification, optionally narrowed by a filter query. It declares an element
 * array as its result type and registers four overloads on one shared instance, with the start
 * element taken from the generator or from a leading argument. bind resolves a constant spec ahead
 * of time where it can. evaluate chooses cached, per-owner or freshly parsed child types before
 * filtering the children.
 */
package com.syrenix.query.search;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.location.LocationPathException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

public final class FindChildrenQuery extends FunctionBase
{
	private static final String functionName = "findChildren";
	
	/**
	 * Constant spec remembered by bind; used by evaluate when bind could not resolve it without an
	 * owner type.
	 */
	private String childName = null;
	private DocElementType[] cachedChildren = null;
	/**
	 * Last owner type and its parsed child types; the pair lets repeated calls on same-typed
	 * elements skip parsing.
	 */
	private DocElementType[] childrenForOwner = null;
	private DocElementType cachedOwner = null;
	
	public FindChildrenQuery() {
		// Declares the function's result type as an array of elements.
		super(GOMElement.ARRAY);
	}
	
	public static void registerFunctions(FunctionRegistry registry) {
		FindChildrenQuery c = new FindChildrenQuery();
		
		// findChildren(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE }, new String[] {
			"elementTypeSpec"
		});
		
		// findChildren(string, query)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE, FLEX_QUERY_TYPE }, new String[] {
			"elementTypeSpec", "filterQuery"
		});

		// getElement().findChildren(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE }, new String[] {
			"element", "elementTypeSpec"
		});

		// getElement().findChildren(string, query)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE, FLEX_QUERY_TYPE }, new String[] {
			"element", "elementTypeSpec", "filterQuery"
		});
	}
	
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// Index 0 holds the spec when the first argument is a string; otherwise the first argument
		// is the element and the spec is at index 1.
		FlexQuery arg = arguments[(arguments[0].getResultType() == STRING_TYPE) ? 0 : 1];
		if (!arg.isConstant())
			return this;
		
		ElementTypeRegistry reg = (ElementTypeRegistry) context.getResult();
		if (reg == null)
			return this;
		
		try {
			childName = (String) arg.evaluate(context);
			// Parsed with a null owner type; a STEP_FATAL failure leaves cachedChildren null but
			// childName set, which selects the per-owner path in evaluate.
			cachedChildren = reg.parseChildTypes((DocElementType) null, childName);
		} catch (LocationPathException k) {
			// Non-fatal kinds of LocationPathException and any other SyreNixException are wrapped
			// with the spec argument's descriptor.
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
		
		GeneratorContext gc = (GeneratorContext) context.getContext();
		
		FlexQuery query1 = arguments[0];
		// With types fixed at bind, a missing start element yields ArrayUtil.EMPTY_ARRAY instead
		// of null.
		if (cachedChildren != null) {
			el = (query1.getResultType() == STRING_TYPE) ? gc.getCurrentElement() : (ElementNode) query1.evaluate(context);
			if (el == null)
				return ArrayUtil.EMPTY_ARRAY;
			
			types = cachedChildren;
		}
		else if (childName != null) {
			el = (query1.getResultType() == STRING_TYPE) ? gc.getCurrentElement() : (ElementNode) query1.evaluate(context);
			if (el == null)
				return ArrayUtil.EMPTY_ARRAY;
			
			if (cachedOwner != el.getType()) {
				cachedOwner = el.getType();
				childrenForOwner = el.getTypeSource().parseChildTypes(cachedOwner, childName);
			}
			
			types = childrenForOwner;
		}
		else {
			// Neither cache applies, so both the element and the spec are evaluated on each call.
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
				return ArrayUtil.EMPTY_ARRAY;
			
			types = el.getTypeSource().parseChildTypes(el.getType(), childTypeSpec);
		}
		
		// The filter exists only when the last argument is not a string; with findChildren("a")
		// the last argument is the spec, and a null filter is passed on.
		query2 = arguments[argumentCount - 1];
		if (query2.getResultType() != STRING_TYPE)
			query2 = (FlexQuery) query2.evaluate(context);
		else 
			query2 = null;
			
		return el.getChildrenOfTypes(types).filter(gc, query2);
	}
}
