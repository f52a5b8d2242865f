/*
 * Implements a function registered under the findElementsByLPath name that enumerates elements
 * along a location path, starting at the generator's current element. It takes one, two or three
 * arguments: the path, an optional filter query and an optional unique-key query. bind resolves a
 * constant path once when a TypeRegistry is available, and keeps the path text for a per-type
 * fallback if resolution fails with STEP_FATAL. evaluate selects the bound locators, the cached
 * ones for the current element's type, or a fresh resolution. It then returns an Enumeration from
 * either enumerateFiltered or collectAll.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationPath;

import java.util.Enumeration;

public final class FindRootElementsByLPath extends FunctionBase {
	private static final String NAME = "findElementsByLPath";

	public static void register(FunctionRegistry reg) {
		FindRootElementsByLPath o = new FindRootElementsByLPath();

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
				new String[] { "lpath" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, BOOLEAN_QUERY_TYPE },
				new String[] { "lpath", "filterQuery" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, BOOLEAN_QUERY_TYPE, FLEX_QUERY_TYPE },
				new String[] { "lpath", "filterQuery", "uniqueKeyQuery" });
	}

	/**
	 * Constant path text, set before resolution so that it survives a STEP_FATAL failure.
	 */
	private String lpath = null;
	/**
	 * Locators resolved in bind, used unchanged for every current element when non-null.
	 */
	private LocationPath[] elements = null;
	
	/**
	 * Locators for the type held in cachedElementType, replaced whenever the current element's
	 * type differs by reference.
	 */
	private LocationPath[] cachedElements = null;
	private ElementType cachedElementType = null;	
	
	/**
	 * Declares the Enumeration result type of evaluate.
	 */
	public FindRootElementsByLPath() {
		super(ENUMERATION_TYPE);
	}
	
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
			// Resolution uses a null context type; the current element's type is consulted only
			// later, in evaluate.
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

		// Only the two fallback branches below read this element's type; the bound-locator branch
		// passes el through unchanged.
		ElementNode el = jctx.getCurrentElement();

		LocationPath[] locators;
		if (this.elements != null)
			locators = this.elements;
		else if (lpath != null) {
			if(cachedElementType != el.getType()) {
				cachedElementType = el.getType();
				cachedElements = jctx.getSubRules(el.getType(), lpath);
			}
			locators = cachedElements;
		} else
			// resolves the path at runtime against the current element's type
			locators = jctx.getSubRules(el.getType(),
					(String) arguments[0].evaluate(ctx));

		Enumeration result;
		// Two or three arguments select the filtered enumeration; with two, keyQuery is null.
		if (argumentCount > 1) {
			FlexQuery filter = (FlexQuery) arguments[1].evaluate(ctx);
			FlexQuery keyQuery = argumentCount > 2 ? (FlexQuery) arguments[2].evaluate(ctx) : null;

			result = jctx.enumerateFiltered(el, locators, filter, keyQuery);
		} else {
			// All matches are collected first and returned as an enumeration over that collection.
			result = jctx.collectAll(el, locators).elements();
		}

		return result;
	}
}
