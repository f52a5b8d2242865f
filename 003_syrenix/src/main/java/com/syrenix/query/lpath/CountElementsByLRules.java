/*
 * Implements countElementsByLRules, which counts distinct elements of a required element type
 * reached from a start element through an array of location rules, with an optional filter query
 * and unique-key query. The overloads come in two shapes. Without an element argument, the current
 * element is the start and the rule array comes first. With an element argument, every other
 * argument shifts one place right. bind resolves a constant type spec once into a composite
 * ElementType; otherwise evaluate resolves it per call, then cleans the rule array and delegates
 * to GeneratorContext.countDistinct.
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
import com.syrenix.location.LocationRule;

public final class CountElementsByLRules extends ObjectFunctionBase {
	private static final String NAME = "countElementsByLRules";

	public static void register(FunctionRegistry reg) {

		CountElementsByLRules o = new CountElementsByLRules();

		// The registered argument counts are 2 or 4 when the rule array comes first and 3 or 5
		// when an element comes first, so a filter query is never given without a unique-key
		// query.
		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE,
				STRING_TYPE }, new String[] {
				"locationRules", "elementTypeSpec" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE,
				STRING_TYPE, BOOLEAN_QUERY_TYPE, FLEX_QUERY_TYPE }, new String[] {
				"locationRules", "elementTypeSpec", "filterQuery", "uniqueKeyQuery" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] {
				GOMElement.CLASS, OBJECT_ARRAY_TYPE, STRING_TYPE }, new String[] {
				"element", "locationRules", "elementTypeSpec" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] {
				GOMElement.CLASS, OBJECT_ARRAY_TYPE, STRING_TYPE, BOOLEAN_QUERY_TYPE, FLEX_QUERY_TYPE }, new String[] {
				"element", "locationRules", "elementTypeSpec", "filterQuery", "uniqueKeyQuery" });
	}

	/**
	 * A separate flag records that elementType was resolved in bind, so evaluate never tests
	 * elementType for null to decide whether to resolve the spec.
	 */
	private boolean elementTypeSet = false;
	private ElementType elementType = null;

	/**
	 * Resolves the spec to all matching element types and merges them into one composite type; a
	 * fixed label string is passed to the registry along with the spec.
	 */
	private ElementType resolveElementType(TypeRegistry reg,
			String spec) throws LocationPathException {
		ElementType[] types = reg.resolveElementTypes(spec, "Target Element Type(s)");
		ElementType type = TypeRegistry.toCompositeType(types);
		return type;
	}

	@Override
	public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
		// The type spec sits at index 1 when the rule array is the first argument and at index 2
		// when an element precedes it; for example, (rules, "T") binds arguments[1] and (el,
		// rules, "T") binds arguments[2].
		FlexQuery q = arguments[arguments[0].getResultType() == OBJECT_ARRAY_TYPE ? 1 : 2];		
		if (q != null && q.isConstant()) {
			TypeRegistry tr = (TypeRegistry) ctx.getResult();
			// With no registry in the context, the type is left unresolved and evaluate resolves
			// it against getDSMContext on each call.
			if (tr != null) {
				try {
					elementType = resolveElementType(tr, (String) q.evaluate(ctx));
					elementTypeSet = true;
				} catch (SyreNixException e) {
					throw new FlexQueryException(e, q.getDescriptor());
				}
			}
		}
		
		return this;
	}
	
	@Override
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GeneratorContext jctx = (GeneratorContext) ctx.getContext();

		ElementNode element;
		Object[] locRules;
		ElementType reqdElementType;
		FlexQuery filterQuery = null, uniqueKeyQuery = null;

		// The declared result type of the first argument, not its runtime value, decides which
		// overload shape is being evaluated.
		if (arguments[0].getResultType() == OBJECT_ARRAY_TYPE) {
			element = jctx.getCurrentElement();
			locRules = (Object[]) arguments[0].evaluate(ctx);

			reqdElementType = this.elementTypeSet ? this.elementType :
				resolveElementType(jctx.getDSMContext(),(String) arguments[1].evaluate(ctx));
			// In this shape more than two arguments can only mean the four-argument overload, so
			// arguments[3] exists.
			if (argumentCount > 2) {
				filterQuery = (FlexQuery) arguments[2].evaluate(ctx);
				uniqueKeyQuery = (FlexQuery) arguments[3].evaluate(ctx);
			}
		} else {
			element = (ElementNode) arguments[0].evaluate(ctx);
			locRules = (Object[]) arguments[1].evaluate(ctx);

			reqdElementType = this.elementTypeSet ? this.elementType :
				resolveElementType(jctx.getDSMContext(),(String) arguments[2].evaluate(ctx));
			if (argumentCount > 3) {
				filterQuery = (FlexQuery) arguments[3].evaluate(ctx);
				uniqueKeyQuery = (FlexQuery) arguments[4].evaluate(ctx);
			}
		}

		// The array returned by the argument is modified in place: any entry that is not a
		// LocationRule becomes null before countDistinct sees it.
		if (locRules != null) {
			// remove un-resolved location rules from the array
			for (int c = locRules.length; --c >= 0;) {
				if (!(locRules[c] instanceof LocationRule))
					locRules[c] = null;
			}
		} else {
			// A null rule array is replaced by the shared empty array, so countDistinct always
			// receives an array.
			locRules = ArrayUtil.EMPTY_ARRAY;
		}

		return ArrayUtil.boxInt(jctx.countDistinct(element, locRules, reqdElementType,
				filterQuery, uniqueKeyQuery));
	}
}
