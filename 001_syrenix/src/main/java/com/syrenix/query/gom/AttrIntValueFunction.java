/*
 * Registers the getAttrIntValue query function and evaluates it. The element is either the
 * generator's current node or an explicit argument, its attribute is read by name through
 * GOMElementImpl.getAttrValue, and the raw value is passed to ArrayUtil.toInteger.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.SyreNixException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.IntegerExpression;

/**
 * getAttrIntValue reads an attribute the same way getAttrValue does, then converts the result with
 * ArrayUtil.toInteger.
 */
public final class AttrIntValueFunction extends IntegerExpression {

	private static final String ATTR_INT_VALUE_NAME = "getAttrIntValue";
	
	/**
	 * One instance is passed to both bind calls under the same name, so the argument count alone
	 * tells evaluate which form was called: one argument means attrName only, two mean element
	 * then attrName.
	 */
	public static void registerAttrIntValue(FlexQueryRunner runner) {
		AttrIntValueFunction function = new AttrIntValueFunction();
		runner.bind(
			function, ATTR_INT_VALUE_NAME, TemplateConstants.gomContextClasses,  
			new Class[] { 
				STRING_CLASS 
			},
			new String[] { 
				"attrName" 
			}
		);
		runner.bind(
			function, ATTR_INT_VALUE_NAME, TemplateConstants.gomContextClasses,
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
		if (argCount == 1) {
			element = context.getCurrentNode(); 
			attrName = (String)arguments[0].evaluate(qCompiler);
		} else {
			element = (GOMElementImpl)arguments[0].evaluate(qCompiler);
			attrName = (String)arguments[1].evaluate(qCompiler);
		}
		Object value = null;
		if (element != null) {
			// The name is trimmed before the lookup, so " code " and "code" read the same
			// attribute; attrName must therefore be non-null.
			value = element.getAttrValue(context, attrName.trim());
		}
		return (ArrayUtil.toInteger(value));
	}
}
