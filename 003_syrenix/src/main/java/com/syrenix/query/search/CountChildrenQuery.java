/*
 * Implements the countChildren query function, which counts the child elements of a start element
 * whose types match a type specification, optionally keeping only children accepted by a filter
 * query. registerFunctions defines four overloads on one shared instance: the start element is
 * either the generator's current element or an explicit leading argument, and an optional filter
 * comes last. bind resolves a constant spec ahead of time into cached fields. evaluate picks one
 * of three paths, depending on how much bind managed to resolve, and then counts with or without
 * the filter.
 */
package com.syrenix.query.search;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.location.LocationPathException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

/**
 * countChildren() returns the number of child elements of the given types,
 * optionally only those matching a filter query.
 */
public final class CountChildrenQuery extends ObjectFunctionBase
{
	private static final String functionName = "countChildren";
	
	/**
	 * Constant spec string captured by bind; when it is set but cachedChildren is null, the spec
	 * could only be resolved against a concrete owner type at evaluation time.
	 */
	private String childName = null;
	/**
	 * Child types resolved by bind without an owner type; when non-null, evaluate uses them
	 * unchanged for every start element.
	 */
	private DocElementType[] cachedChildren = null;
	/**
	 * Per-owner cache: the child types parsed from childName for cachedOwner, reused until an
	 * element of another type arrives.
	 */
	private DocElementType[] childrenForOwner = null;
	private DocElementType cachedOwner = null;
	
	public static void registerFunctions(FunctionRegistry registry) {
		CountChildrenQuery c = new CountChildrenQuery();
		
		// countChildren(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE }, new String[] {
			"elementTypeSpec"
		});
		
		// countChildren(string, query)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE, FLEX_QUERY_TYPE }, new String[] {
			"elementTypeSpec", "filterQuery"
		});

		// getElement().countChildren(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE }, new String[] {
			"element", "elementTypeSpec"
		});

		// getElement().countChildren(string, query)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE, FLEX_QUERY_TYPE }, new String[] {
			"element", "elementTypeSpec", "filterQuery"
		});
	}
	
	/**
	 * The spec is arguments[0] in the forms without an element and arguments[1] in the forms that
	 * start with one, so the first argument's result type decides which to read.
	 */
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		FlexQuery arg = arguments[(arguments[0].getResultType() == STRING_TYPE) ? 0 : 1];
		if (!arg.isConstant())
			return this;
		
		// Without a registry in the bind context, nothing is cached and evaluate parses the spec
		// on every call.
		ElementTypeRegistry reg = (ElementTypeRegistry) context.getResult();
		if (reg == null)
			return this;
		
		try {
			// childName is assigned before parsing, so when parsing throws a STEP_FATAL
			// LocationPathException the name survives with cachedChildren still null, and evaluate
			// takes the per-owner path.
			childName = (String) arg.evaluate(context);
			cachedChildren = reg.parseChildTypes((DocElementType) null, childName);
		} catch (LocationPathException k) {
			// A STEP_FATAL failure here only means the spec needs an owner type; every other
			// failure is reported against the spec argument's descriptor.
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

		// Fast path: the types were fixed at bind, so only the start element has to be found; a
		// null element counts as zero.
		if (cachedChildren != null) {
			el = (query1.getResultType() == STRING_TYPE) ? gc.getCurrentElement() : (ElementNode) query1.evaluate(context);
			if (el == null)
				return ArrayUtil.ZERO;
			
			types = cachedChildren;
		}
		else if (childName != null) {
			el = (query1.getResultType() == STRING_TYPE) ? gc.getCurrentElement() : (ElementNode) query1.evaluate(context);
			if (el == null)
				return ArrayUtil.ZERO;
			
			if (cachedOwner != el.getType()) {
				cachedOwner = el.getType();
				childrenForOwner = el.getTypeSource().parseChildTypes(cachedOwner, childName);
			}
			
			types = childrenForOwner;
		}
		else {
			// Dynamic spec: the spec argument is evaluated and parsed against the element's type
			// on every call.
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
				return ArrayUtil.ZERO;
			
			types = el.getTypeSource().parseChildTypes(el.getType(), childTypeSpec);
		}
		
		// The last argument is the filter only when it is not a string; for countChildren("a") or
		// countChildren(el, "a") the last argument is the spec itself.
		query2 = arguments[argumentCount - 1];
		// The assignment inside the condition replaces the argument with the query it evaluates
		// to, so a filter argument that yields null falls through to the plain count.
		if (query2.getResultType() != STRING_TYPE && (query2 = (FlexQuery) query2.evaluate(context)) != null) {
			return ArrayUtil.boxInt(el.getChildrenOfTypes(types).count(gc, query2));
		}
		
		return ArrayUtil.boxInt(el.countChildrenOfTypes(types));
	}
}
