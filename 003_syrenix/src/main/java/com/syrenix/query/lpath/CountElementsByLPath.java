/*
 * Implements the countElementsByLPath query function. It counts the elements reached from a given
 * element along a location path, optionally narrowed by a filter query and a unique-key query.
 * register defines overloads with two, three or four arguments on one shared instance. When the
 * path argument is constant and a TypeRegistry is available, bind resolves it once into
 * LocationPath objects. evaluate then uses those, a cache for the latest element type, or a fresh
 * resolution per call, and passes them to the GeneratorContext counting methods before boxing the
 * int result.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationPath;

public final class CountElementsByLPath extends ObjectFunctionBase {
	private static final String NAME = "countElementsByLPath";

	public static void register(FunctionRegistry reg) {
		CountElementsByLPath o = new CountElementsByLPath();

		// The same instance backs every overload, so the fields below are shared by all calls
		// through this registration; evaluate tells the overloads apart only by argumentCount.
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
	 * Set in bind from a constant path argument; stays null when the argument is not constant or
	 * no registry was available at bind time.
	 */
	private String lpath = null;
	/**
	 * Locators resolved at bind time with no context type; when non-null they are used for every
	 * element regardless of its type.
	 */
	private LocationPath[] elements = null;
	
	/**
	 * Per-type cache for a constant path that could not be resolved at bind time, keyed by
	 * reference equality on cachedElementType.
	 */
	private LocationPath[] cachedElements = null;
	private ElementType cachedElementType = null;	
	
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
			// lpath is already assigned, so if this call raises STEP_FATAL, elements stays null
			// and evaluate is routed to the per-type cache branch.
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

		if (el == null)
			return ArrayUtil.ZERO;

		GeneratorContext jctx = (GeneratorContext) ctx.getContext();

		LocationPath[] locators;
		if (this.elements != null)
			locators = this.elements;
		else if (lpath != null) {
			// Only the most recent type is remembered: a run of elements of type A reuses one
			// lookup, but alternating A, B, A recomputes three times.
			if(cachedElementType != el.getType()) {
				cachedElementType = el.getType();
				cachedElements = jctx.getSubRules(el.getType(), lpath);
			}
			locators = cachedElements;
		} else
			// resolves the path at runtime against the element's type
			locators = jctx.getSubRules(el.getType(),
					(String) arguments[1].evaluate(ctx));

		int result;
		// Three or four arguments mean a filter overload; with exactly three, keyQuery is null.
		if (argumentCount > 2) {
			// The filter argument evaluates to a FlexQuery object rather than a boolean, so
			// countFiltered can apply it to each candidate element.
			FlexQuery filter = (FlexQuery) arguments[2].evaluate(ctx);
			FlexQuery keyQuery = argumentCount > 3 ? (FlexQuery) arguments[3].evaluate(ctx) : null;

			result = jctx.countFiltered(el, locators, filter, keyQuery);
		} else {
			result = jctx.countElements(el, locators);
		}

		return ArrayUtil.boxInt(result);
	}
}
