/*
 * Implements the getElementTypes query function, which turns a type specification string, an array
 * of types, a mixed array or a single type into an array of element types. The string, type-array
 * and object overloads all share one instance. bind replaces a call whose argument is a constant
 * string with a ConstantQuery holding the parsed array, so evaluate handles only the remaining
 * cases. evaluate dispatches on the runtime class of the argument's value and returns null for
 * anything it does not recognise.
 */
package com.syrenix.query.traversal;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ConstantQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

/**
 * getElementTypes(string) - Gets an array of Syrenix element type objects based on the given type specification.
 * 
 * A constant string specification is resolved once, before the function is evaluated.
 */
public final class GetElementTypesQuery extends FunctionBase
{
	private static final String functionName = "getElementTypes";
	
	public GetElementTypesQuery() {
		// Declares the result type as an array of element types.
		super(GOMElementType.ARRAY);
	}
	
	public static void registerFunctions(FunctionRegistry registry) {
		GetElementTypesQuery query = new GetElementTypesQuery();
		
		// getElementTypes(string)
		registry.defineMethodWithDefault(query, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { STRING_TYPE }, new String[] {
			"elementTypeSpec"
		});

		// getElementTypes(DocElementType[])
		registry.defineMethodWithDefault(query, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { GOMElementType.ARRAY }, new String[] {
			"elementTypes"
		});

		// getElementTypes(object)
		registry.defineMethodWithDefault(query, functionName, TemplateConstants.GOM_CONTEXT_TYPES, new Class<?>[] { OBJECT_TYPE }, new String[] {
			"obj"
		});
	}
	
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		FlexQuery arg = arguments[0];
		// Only a constant string can be resolved ahead of time; arrays, objects and dynamic
		// strings go to evaluate.
		if ((arg.isConstant() && arg.getResultType() == STRING_TYPE)) {
			ElementTypeRegistry reg = (ElementTypeRegistry) context.getResult();
			if (reg != null) {
				try {
					String elementTypesSpec = (String) arg.evaluate(context);
					DocElementType[] types = reg.parseElementTypes(elementTypesSpec, true);
					// a single type may come back as its shared array; return a copy
					if (types.length == 1 && types == types[0].self)
						types = types.clone();
					
					// Returning a ConstantQuery instead of this swaps the function call out for
					// the precomputed array, so evaluate never runs for this call site.
					return new ConstantQuery(types, GOMElementType.ARRAY);
				} catch (SyreNixException x) { 
					throw new FlexQueryException(x, arg.getDescriptor());
				}
			}
		}
		
		return this;
	}
	
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		DocElementType[] result = null;
		
		Object value = arguments[0].evaluate(context);
		// The DocElementType[] check must precede the Object[] check, because a DocElementType[]
		// is also an Object[] and would otherwise be copied element by element.
		if (value instanceof DocElementType[]) {
			result = (DocElementType[]) value;
		}
		else if (value instanceof String) {
			String mapping = (String) value;
			// Dynamic strings are parsed through the generator's DSM context, rather than the
			// bind-time registry, with the same flag and the same single-type copy rule as bind.
			DocElementType[] types = ((GeneratorContext)context.getContext()).getDSMContext().parseElementTypes(mapping, true);
			if (types.length == 1 && types == types[0].self)
				types = types.clone();
			result = types;
		}
		else if (value instanceof Object[]) {
			// The first pass counts the DocElementType entries to size the result; with no hits
			// the result stays null.
			Object[] mixedArray = (Object[]) value;
			int hits = 0;
			for (int i = mixedArray.length; --i >= 0;)
				if (mixedArray[i] instanceof DocElementType)
					hits++;
			
			if (hits > 0) {
				DocElementType[] out = new DocElementType[hits];
				// Filling backwards from j = hits keeps the original order: for [a, "x", b], b
				// goes to out[1] and a to out[0], giving [a, b].
				for (int i = mixedArray.length, j = hits; --i >= 0;) {
					Object element = mixedArray[i];
					if (element instanceof DocElementType)
						out[--j] = (DocElementType) element;
				}
				
				result = out;
			}
		}
		else if (value instanceof DocElementType) {
			// A single type is wrapped in a one-element array; any other value, including null,
			// gives a null result.
			result = new DocElementType[] { (DocElementType) value };
		}
		return result;
	}
}
