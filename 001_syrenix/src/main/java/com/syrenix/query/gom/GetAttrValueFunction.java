/*
 * Registers getAttrValue under two signatures on one instance and evaluates it by reading a named
 * attribute from an element through GOMElementImpl.getAttrValue, passing the generator context
 * along.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.ExpressionNode;

public final class GetAttrValueFunction extends ExpressionNode {

	private static final String GET_ATTR_VALUE_NAME = "getAttrValue";
	
	public static void registerGetAttrValue(FlexQueryRunner runner) {
		GetAttrValueFunction function = new GetAttrValueFunction();
		runner.bind(
			function, GET_ATTR_VALUE_NAME, TemplateConstants.gomContextClasses,  
			new Class[] { 
				STRING_CLASS 
			},
			new String[] { 
				"attrName" 
			}
		);
		runner.bind(
			function, GET_ATTR_VALUE_NAME, TemplateConstants.gomContextClasses,
			new Class[] { 
				GOMElement.CLASS, STRING_CLASS 
			}, 
			new String[] { 
				"element", "attrName" 
			}
		);
	}

	public Object evaluate(ExecutionContext qCompiler) throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl)qCompiler.getContext();
		GOMElementImpl element;
		String attrName;
		// One argument means the attribute belongs to the generator's current node; two mean the
		// element is given explicitly and comes first.
		if (argCount == 1) {
			element = context.getCurrentNode(); 
			attrName = (String)arguments[0].evaluate(qCompiler);
		} else {
			element = (GOMElementImpl)arguments[0].evaluate(qCompiler);
			attrName = (String)arguments[1].evaluate(qCompiler);
		}
		Object value = null;
		// A null element, whether it is the current node or an evaluated argument, gives null
		// without any lookup; otherwise the trimmed name is used, so attrName must not be null.
		if (element != null) {
			value = element.getAttrValue(context, attrName.trim());
		}
		return (value);
	}

}
