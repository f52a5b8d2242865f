/*
 * Implements the findChild query function, which returns the first child of a start element whose
 * type matches a type specification, optionally restricted by a filter query. Four overloads are
 * registered on one shared instance: the start element is either the generator's current element
 * or a leading argument, and the filter, when present, is last. bind tries to resolve a constant
 * spec once. evaluate then works with types that were fixed at bind, parsed per owner type from
 * the remembered spec, or parsed on every call, and hands them with the filter to findFirst.
 */
package com.syrenix.query.search;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.location.LocationPathException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

/**
 * findChild() returns a single matching child node (if any)
 */
public final class FindChildQuery extends ElementMapFunctionBase
{
	private static final String functionName = "findChild";
	
	/**
	 * Constant spec kept by bind; non-null while cachedChildren is null means the spec must be
	 * parsed against each owner type.
	 */
	private String childName = null;
	private DocElementType[] cachedChildren = null;
	/**
	 * Types parsed from childName for cachedOwner; refreshed only when an element of a different
	 * type is evaluated.
	 */
	private DocElementType[] childrenForOwner = null;
	private DocElementType cachedOwner = null;
	
	public static void registerFunctions(FunctionRegistry registry) {
		FindChildQuery c = new FindChildQuery();
		
		// findChild(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE }, new String[] {
			"elementTypeSpec"
		});
		
		// findChild(string, query)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE, FLEX_QUERY_TYPE }, new String[] {
			"elementTypeSpec", "filterQuery"
		});

		// getElement().findChild(string)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE }, new String[] {
			"element", "elementTypeSpec"
		});

		// getElement().findChild(string, query)
		registry.defineMethodWithDefault(c, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE, FLEX_QUERY_TYPE }, new String[] {
			"element", "elementTypeSpec", "filterQuery"
		});
	}
	
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// Selects the spec argument: first when there is no element argument, otherwise second.
		FlexQuery arg = (arguments[0].getResultType() == STRING_TYPE) ? arguments[0] : arguments[1];
		if (!arg.isConstant())
			return this;
		
		ElementTypeRegistry reg = (ElementTypeRegistry) context.getResult();
		if (reg == null)
			return this;
		
		try {
			// Storing childName before the parse keeps it available if parsing fails with
			// STEP_FATAL, which is swallowed below and leads evaluate to its per-owner branch.
			childName = (String) arg.evaluate(context);
			cachedChildren = reg.parseChildTypes((DocElementType) null, childName);
		} catch (LocationPathException k) {
			// Only a STEP_FATAL failure is tolerated; all other parse errors are rethrown with the
			// spec argument's descriptor.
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

		GeneratorContext gc = (GeneratorContext) context.getContext();
		
		FlexQuery query1 = arguments[0];
		// Types fixed at bind: resolve just the start element, returning null when there is none.
		if (cachedChildren != null) {
			el = (query1.getResultType() == STRING_TYPE) ? gc.getCurrentElement() : (ElementNode) query1.evaluate(context);
			if (el == null)
				return null;
			
			types = cachedChildren;
		}
		else if (childName != null) {
			el = (query1.getResultType() == STRING_TYPE) ? gc.getCurrentElement() : (ElementNode) query1.evaluate(context);
			if (el == null)
				return null;
			
			if (cachedOwner != el.getType()) {
				cachedOwner = el.getType();
				childrenForOwner = el.getTypeSource().parseChildTypes(cachedOwner, childName);
			}
			
			types = childrenForOwner;
		}
		else {
			// No constant spec: both the element and the spec are evaluated on every call.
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
				return null;
			
			types = el.getTypeSource().parseChildTypes(el.getType(), childTypeSpec);
		}
		
		FlexQuery query2 = arguments[argumentCount - 1];
		// A string in the last position is the spec, so there is no filter and null is passed;
		// otherwise the filter argument is evaluated to the query it produces.
		query2 = (query2.getResultType() != STRING_TYPE) ? (FlexQuery) query2.evaluate(context) : null;
			
		return el.getChildrenOfTypes(types).findFirst(gc, query2);
	}
}
