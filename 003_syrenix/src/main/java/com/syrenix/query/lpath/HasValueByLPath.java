/*
 * Answers whether a location path, followed from a given element or from the current one, reaches
 * a given value. The value is always the last argument, so the path sits second-to-last. bind
 * resolves a constant path once into fixedTargets when a TypeRegistry is the context result.
 * Otherwise evaluate resolves the path per element type with a one-entry cache, or evaluates it on
 * every call. The resulting sequence is scanned for the sample, and a missing element or a null
 * sequence answers false.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationPath;

public final class HasValueByLPath extends BooleanFunctionBase {

	private static final String functionName = "hasValueByLPath";

	public static void registerHasValueByLPath(FunctionRegistry t) {
		HasValueByLPath func = new HasValueByLPath();
		t.defineMethodWithDefault(func, functionName, TemplateConstants.GOM_CONTEXT_TYPES, 
			new Class<?>[] { STRING_TYPE, OBJECT_TYPE }, 
			new String[] { "lpath", "value" } );

		t.defineMethodWithDefault(func, functionName, TemplateConstants.GOM_CONTEXT_TYPES, 
			new Class<?>[] { GOMElement.CLASS, STRING_TYPE, OBJECT_TYPE }, 
			new String[] { "element", "lpath", "value" } );
	}

	private String lpath = null;
	private LocationPath[] fixedTargets = null;

	private LocationPath[] targets = null;
	private ElementType targetType = null;

	@Override
	public FlexQuery bind(ExecutionContext evalContext)
																throws FlexQueryException {
		// With the value last, argumentCount is 2 (path, value) or 3 (element, path, value).
		FlexQuery f = arguments[argumentCount-2];
		if(! f.isConstant())
			return this;
		
		TypeRegistry reg = (TypeRegistry)evalContext.getResult();
		if(reg == null) 
			return this;
		
		try {
			this.lpath = (String)f.evaluate(evalContext);
			fixedTargets = reg.resolveChildren((ElementType)null, lpath);
			LocationPath.evaluateAll(fixedTargets, evalContext);
		}
		catch(LocationPathException e) {
			// If resolveChildren raised STEP_FATAL, fixedTargets is still null while lpath is set,
			// so evaluate resolves the path per element type.
			if(e.getKind() == LocationPathException.STEP_FATAL)
				return this;
			
			throw new FlexQueryException(e, f.getDescriptor());
		}
		catch(SyreNixException e) {
			throw new FlexQueryException(e, f.getDescriptor());
		}
			
		return this;
	}

	@Override
	public Object evaluate(ExecutionContext evalContext)
																throws SyreNixException {
		GeneratorContext gctx = (GeneratorContext)evalContext.getContext();
		
		ElementNode element;
		Object sample;
		// This local shadows the field of the same name; the cache is this.targets.
		LocationPath[] targets;
		
		if(fixedTargets != null) {
			// Two arguments means no element was given, so the value is argument 1. With three,
			// the element is argument 0 and the value is argument 2.
			if(argumentCount == 2) {
				element = gctx.getCurrentElement();
				sample = arguments[1].evaluate(evalContext);
			}
			else {
				element = (ElementNode)arguments[0].evaluate(evalContext);
				sample = arguments[2].evaluate(evalContext);
			}
			
			// The value argument has already been evaluated by this point, even when the element
			// turns out to be null.
			if(element == null)
				return Boolean.FALSE;
			targets = fixedTargets;
		}
		else if (lpath != null){
			if(argumentCount == 2) {
				element = gctx.getCurrentElement();
				sample = arguments[1].evaluate(evalContext);
			}
			else {
				element = (ElementNode)arguments[0].evaluate(evalContext);
				sample = arguments[2].evaluate(evalContext);
			}
			
			if(element == null)
				return Boolean.FALSE;
			// sub-rules are cached for the last element type
			if(targetType != element.getType()) {
				targetType = element.getType();
				this.targets = gctx.getSubRules(element.getType(), lpath);
			}
			targets = this.targets;
		}
		else {
			String lpath;
			if(argumentCount == 2) {
				element = gctx.getCurrentElement();
				lpath = (String)arguments[0].evaluate(evalContext);
				sample = arguments[1].evaluate(evalContext);
			}
			else {
				element = (ElementNode)arguments[0].evaluate(evalContext);
				lpath = (String)arguments[1].evaluate(evalContext);
				sample = arguments[2].evaluate(evalContext);
			}
			if(element == null)
				return Boolean.FALSE;
			targets = gctx.getSubRules(element.getType(), lpath);
		}
		
		Object[] result = gctx.evaluateSequence(element, targets);
		if(result != null) {
			// Matching uses the sample's equals, so an Integer 1 does not match a Long 1. For
			// example, a result [a, b] with sample b matches at index 1 and returns true.
			if(sample != null) {
				int i = result.length;
				while(--i >= 0) {
					if(sample.equals(result[i]))
						return Boolean.TRUE;
				}
			}
			else {
				// A null sample asks whether any value in the sequence is null; for example, [a]
				// returns false.
				int i = result.length;
				while(--i >= 0) {
					if(result[i] == null)
						return Boolean.TRUE;
				}
			}
		}
		
		return Boolean.FALSE;
	}
}
