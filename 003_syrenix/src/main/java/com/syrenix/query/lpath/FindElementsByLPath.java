/*
 * Implements findElementsByLPath, which enumerates the elements reached from a given element along
 * a location path, optionally narrowed by a filter query and a unique-key query. The overloads
 * take two, three or four arguments and share one instance. bind resolves a constant path into
 * LocationPath objects when a TypeRegistry is in the context. evaluate uses those, a cache for the
 * latest element type, or a per-call resolution. It then returns either a filtered enumeration or
 * an enumeration over all collected matches.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationPath;

import java.util.Enumeration;

public final class FindElementsByLPath extends FunctionBase {
	private static final String NAME = "findElementsByLPath";

	public static void register(FunctionRegistry reg) {
		FindElementsByLPath o = new FindElementsByLPath();

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] {
				GOMElement.CLASS, STRING_TYPE }, new String[] { "element", "lpath" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] {
				GOMElement.CLASS, STRING_TYPE, BOOLEAN_QUERY_TYPE }, new String[] {
				"element", "lpath", "filterQuery" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] {
				GOMElement.CLASS, STRING_TYPE, BOOLEAN_QUERY_TYPE, FLEX_QUERY_TYPE }, new String[] {
				"element", "lpath", "filterQuery", "uniqueKeyQuery" });

	}

	/**
	 * Path text from a constant argument, kept even when resolution at bind time fails with
	 * STEP_FATAL.
	 */
	private String lpath = null;
	/**
	 * Bound locators, used for every element whenever this is non-null.
	 */
	private LocationPath[] elements = null;
	
	private LocationPath[] cachedElements = null;
	private ElementType cachedElementType = null;	
	
	/**
	 * Declares ENUMERATION_TYPE as the result type, matching the Enumeration returned by evaluate.
	 */
	public FindElementsByLPath() {
		super(ENUMERATION_TYPE);
	}
	
	@Override
	public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
		FlexQuery q = arguments[1];
		if (!q.isConstant())
			return this;

		TypeRegistry tr = (TypeRegistry) ctx.getResult();
		if (tr == null)
			return this;

		try {
			lpath = (String) q.evaluate(ctx);
			// lpath is assigned before this call, so a STEP_FATAL failure leaves lpath set and
			// elements null, sending evaluate to the per-type cache.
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
		ElementNode el = (ElementNode) arguments[0].evaluate(ctx);

		// A null start element yields the shared empty enumeration before any context method is
		// called.
		if (el == null)
			return ArrayUtil.EMPTY_ENUMERATION;

		GeneratorContext jctx = (GeneratorContext) ctx.getContext();

		LocationPath[] locators;
		if (this.elements != null)
			locators = this.elements;
		else if (lpath != null) {
			// This is a reference comparison: the cache refreshes only when the element's type
			// differs from the last one seen.
			if(cachedElementType != el.getType()) {
				cachedElementType = el.getType();
				cachedElements = jctx.getSubRules(el.getType(), lpath);
			}
			locators = cachedElements;
		} else
			// resolves the path at runtime against the element's type
			locators = jctx.getSubRules(el.getType(),
					(String) arguments[1].evaluate(ctx));

		Enumeration result;
		// The filtered path returns the enumeration from enumerateFiltered directly; keyQuery is
		// null for the three-argument overload.
		if (argumentCount > 2) {
			FlexQuery filter = (FlexQuery) arguments[2].evaluate(ctx);
			FlexQuery keyQuery = argumentCount > 3 ? (FlexQuery) arguments[3].evaluate(ctx) : null;

			result = jctx.enumerateFiltered(el, locators, filter, keyQuery);
		} else {
			// Without a filter, the collection returned by collectAll is exposed through its
			// elements() enumeration.
			result = jctx.collectAll(el, locators).elements();
		}

		return result;
	}

}
