/*
 * Implements the getPredecessorsUntilType query function, which asks a start element for its
 * predecessors up to an element of the specified types. An included flag is passed on with the
 * types. The start element is the generator's current element in the two-argument form, or an
 * explicit first argument in the three-argument form. bind pre-parses a constant spec into
 * cachedElements. evaluate resolves the element and the flag, returns an empty Vector when there
 * is no element, and delegates to findPredecessors.
 */
package com.syrenix.query.traversal;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Vector;

/**
 * getPredecessorsUntilType function returns a list of the predecessors of an element
 * up to an element of the types given by the element type specification.
 * There are 2 alternative forms of query function available:
 * <ol>
 * <li><code>getPredecessorsUntilType(elementTypeSpec, included)</code> - use current element of the generator;</li>
 * <li><code>getPredecessorsUntilType(element, elementTypeSpec, included)</code> - with custom start element.</li>
 * </ol> 
 */
public final class GetPredecessorsUntilTypeQuery extends FunctionBase
{
	private static final String functionName = "getPredecessorsUntilType";
	
	/**
	 * Types parsed by bind from a constant spec; while null, evaluate parses the spec on every
	 * call.
	 */
	private DocElementType[] cachedElements = null;
	
	public GetPredecessorsUntilTypeQuery() {
		// Declares the result type as an array of elements.
		super(GOMElement.ARRAY);
	}
	
	public static void registerFunctions(FunctionRegistry registry) {
		GetPredecessorsUntilTypeQuery query = new GetPredecessorsUntilTypeQuery();
		
		// getPredecessorsUntilType(string, boolean)
		registry.defineMethodWithDefault(query, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE, BOOLEAN_TYPE }, new String[] {
			"elementTypeSpec", "included"
		});

		// getPredecessorsUntilType(element, string, boolean)
		registry.defineMethodWithDefault(query, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElement.CLASS, STRING_TYPE, BOOLEAN_TYPE }, new String[] {
			"element", "elementTypeSpec", "included"
		});
	}
	
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// The spec is second to last in both overloads, just before the boolean, so argumentCount
		// - 2 finds it at index 0 or 1.
		FlexQuery arg = arguments[argumentCount - 2];
		if (!arg.isConstant())
			return this;
		
		// With no registry at bind time, nothing is cached and parsing happens during evaluation.
		ElementTypeRegistry reg = (ElementTypeRegistry) context.getResult();
		if (reg == null)
			return this;
		
		try {
			String elementTypesSpec = (String) arg.evaluate(context);
			// The spec is parsed with the same parseElementTypes call and flag that the dynamic
			// path uses in evaluate.
			DocElementType[] specResult = reg.parseElementTypes(elementTypesSpec, true);
			cachedElements = specResult;
		} catch (SyreNixException x) {
			throw new FlexQueryException(x, arg.getDescriptor());
		}

		return this;
	}
	
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		ElementNode el;
		DocElementType[] elementTypes;
		boolean included;
		// Cached types: only the element and the included flag remain; the flag sits at index 1 or
		// 2, depending on the form.
		if (cachedElements != null) {
			if (argumentCount == 2) {
				el = ((GeneratorContext)context.getContext()).getCurrentElement();
				included = evaluateBoolean(context, 1);
			}
			else {
				el = (ElementNode) arguments[0].evaluate(context);
				included = evaluateBoolean(context, 2);
			}
			
			// Without a start element, the result is a new empty Vector; the flag has already been
			// evaluated by this point.
			if (el == null)
				return new Vector<Object>();
			
			elementTypes = cachedElements;
		}
		else {
			// Dynamic path: element, spec and flag are read by position from the two-argument or
			// three-argument form.
			String ancestorTypeSpec;
			if (argumentCount == 2) {
				el = ((GeneratorContext)context.getContext()).getCurrentElement();
				ancestorTypeSpec = (String) arguments[0].evaluate(context);
				included = evaluateBoolean(context, 1);
			}
			else {
				el = (ElementNode) arguments[0].evaluate(context); 
				ancestorTypeSpec = (String) arguments[1].evaluate(context);
				included = evaluateBoolean(context, 2); 
			}
			
			if (el == null)
				return new Vector<Object>();
			
			elementTypes = el.getTypeSource().parseElementTypes(ancestorTypeSpec, true);
		}
		
		// The resolved types and the flag go straight to the element, whose findPredecessors
		// produces the returned collection.
		return el.findPredecessors(elementTypes, included);
	}
}
