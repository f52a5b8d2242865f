/*
 * Implements a path-counting function that starts at the generator's current element rather than
 * at an explicit argument. It is registered under the countElementsByLPath name with one, two or
 * three arguments, so its overloads differ from the element-first ones by argument types. bind
 * resolves a constant path once and keeps the path text as a fallback in case resolution fails
 * with STEP_FATAL. evaluate then chooses between the bound locators, a cache keyed by the current
 * element's type, and a per-call resolution. It counts with or without the filter and key queries.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationPath;

public final class CountRootElementsByLPath extends ObjectFunctionBase {
	private static final String NAME = "countElementsByLPath";

	public static void register(FunctionRegistry reg) {
		CountRootElementsByLPath o = new CountRootElementsByLPath();

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
				new String[] { "lpath" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, BOOLEAN_QUERY_TYPE },
				new String[] { "lpath", "filterQuery" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] { STRING_TYPE, BOOLEAN_QUERY_TYPE, FLEX_QUERY_TYPE }, new String[] {
						"lpath", "filterQuery", "uniqueKeyQuery" });
	}

	/**
	 * Constant path text captured by bind; a non-null lpath together with a null elements array
	 * means resolution must happen per element type.
	 */
	private String lpath = null;
	private LocationPath[] elements = null;
	
	/**
	 * Locators cached for the last current-element type seen, compared by reference.
	 */
	private LocationPath[] cachedElements = null;
	private ElementType cachedElementType = null;	
	
	@Override
	public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
		FlexQuery q = arguments[0];
		if (!q.isConstant())
			return this;

		TypeRegistry tr = (TypeRegistry) ctx.getResult();
		if (tr == null)
			return this;

		try {
			lpath = (String) q.evaluate(ctx);
			// Resolved with a null context type; a STEP_FATAL failure here leaves elements null
			// and lpath set.
			elements = tr.resolveChildren((ElementType)null, lpath);
			LocationPath.evaluateAll(elements, ctx);
		} catch (LocationPathException e) {
			// the path is resolved at evaluation time instead
			if (e.getKind() == LocationPathException.STEP_FATAL)
				return this;

			throw new FlexQueryException(e, q.getDescriptor());
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, q.getDescriptor());
		}

		return this;
	}
	
	@Override
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GeneratorContext jctx = (GeneratorContext) ctx.getContext();

		// The current element's type is needed when the path was not resolved in optimize, so
		// a missing current element counts as zero in that case.
		ElementNode el = jctx.getCurrentElement();
		// When locators were bound, a null current element is not rejected and is passed on to the
		// counting methods below.
		if (el == null && this.elements == null)
			return ArrayUtil.ZERO;

		LocationPath[] locators;
		if (this.elements != null)
			locators = this.elements;
		else if (lpath != null) {
			// el is non-null on this branch, because the check above returned zero for a null
			// element whenever elements is null.
			if(cachedElementType != el.getType()) {
				cachedElementType = el.getType();
				cachedElements = jctx.getSubRules(el.getType(), lpath);
			}
			locators = cachedElements;
		} else
			// resolves the path at runtime against the current element's type
			locators = jctx.getSubRules(el.getType(),
					(String) arguments[0].evaluate(ctx));

		int result;
		// With two or three arguments the filter is applied; keyQuery stays null when there are
		// exactly two.
		if (argumentCount > 1) {
			FlexQuery filter = (FlexQuery) arguments[1].evaluate(ctx);
			FlexQuery keyQuery = argumentCount > 2 ? (FlexQuery) arguments[2].evaluate(ctx) : null;

			result = jctx.countFiltered(el, locators, filter, keyQuery);
		} else {
			result = jctx.countElements(el, locators);
		}

		// The int count is boxed through ArrayUtil.
		return ArrayUtil.boxInt(result);
	}	
}
