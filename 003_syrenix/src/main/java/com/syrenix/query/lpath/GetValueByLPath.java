/*
 * Returns the first value reached by a location path from a given element or from the current
 * element, or null when there is none. When the path argument is a constant and a TypeRegistry is
 * the binding context's result, bind resolves the path once into fixedTargets. Otherwise evaluate
 * resolves it per element type, caching the sub-rules for the most recent type, or reads the path
 * argument on every call. The cache fields carry over between evaluate calls.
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
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationPath;

public final class GetValueByLPath extends FunctionBase {

	private static final String functionName = "getValueByLPath";
	
	public static void registerGetValueByLPath(FunctionRegistry t) {
		GetValueByLPath func = new GetValueByLPath();
		t.defineMethodWithDefault(func, functionName, TemplateConstants.GOM_CONTEXT_TYPES, 
			new Class<?>[] { STRING_TYPE }, 
			new String[] { "lpath" } );

		t.defineMethodWithDefault(func, functionName, TemplateConstants.GOM_CONTEXT_TYPES, 
			new Class<?>[] { GOMElement.CLASS, STRING_TYPE }, 
			new String[] { "element", "lpath" } );
	}

	private String lpath = null;
	private LocationPath[] fixedTargets = null;

	private LocationPath[] targets = null;
	private ElementType targetType = null;

	public GetValueByLPath() {
		super();
	}

	@Override 
	public FlexQuery bind(ExecutionContext evalContext)
																throws FlexQueryException {
		// The path is the last argument in both the one-argument and the two-argument form.
		FlexQuery f = arguments[argumentCount-1];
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
			// If resolveChildren raised STEP_FATAL, fixedTargets remains null while lpath is
			// already set, so evaluate resolves the path for each element type instead.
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
		// This local shadows the field of the same name; the cache itself is this.targets.
		LocationPath[] targets;
		
		if(fixedTargets != null) {
			element = (argumentCount==1) ? gctx.getCurrentElement()
				: (ElementNode)arguments[0].evaluate(evalContext);
			if(element == null)
				return null;
			targets = fixedTargets;
		}
		else if (lpath != null){
			element = (argumentCount==1) ? gctx.getCurrentElement()
				: (ElementNode)arguments[0].evaluate(evalContext);
			if(element == null)
				return null;
			// sub-rules are cached for the last element type
			if(targetType != element.getType()) {
				targetType = element.getType();
				this.targets = gctx.getSubRules(element.getType(), lpath);
			}
			targets = this.targets;
		}
		else {
			String lpath;
			if(argumentCount == 1) {
				element = gctx.getCurrentElement();
				lpath = (String)arguments[0].evaluate(evalContext);
			}
			else {
				element = (ElementNode)arguments[0].evaluate(evalContext);
				lpath = (String)arguments[1].evaluate(evalContext);
			}
			
			if(element == null)
				return null;
			targets = gctx.getSubRules(element.getType(), lpath);
		}

		// Only the head of the sequence is kept. For example, a path yielding [x, y] returns x,
		// and one yielding nothing returns null, which is the same result as a missing element.
		Object[] result = gctx.evaluateSequence(element, targets);
		return (result.length > 0) ? result[0] : null;
	}
}
