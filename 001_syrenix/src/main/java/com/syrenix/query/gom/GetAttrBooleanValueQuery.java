/*
 * Exposes getAttrBooleanValue, which reads an attribute of the given element, or of the generator
 * context's current node when only a name is passed, and converts the value with
 * ArrayUtil.toBoolean.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.BooleanExpression;

/** =========================================================================================
 ** This function returns Boolean attribute value of context element or of passed element.
 ** =========================================================================================
 */
public final class GetAttrBooleanValueQuery extends BooleanExpression {

	private static final String ATTR_BOOLEAN_VALUE_NAME = "getAttrBooleanValue";	
	
	
	public static void register(FlexQueryRunner to) {
		GetAttrBooleanValueQuery eq = new GetAttrBooleanValueQuery();
		
		to.bind(eq, ATTR_BOOLEAN_VALUE_NAME, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING }, 
				new String[] { "attrName" });
		
		to.bind(eq, ATTR_BOOLEAN_VALUE_NAME, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING }, 
				new String[] { "element", "attrName" });
	}
	
	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GOMElementImpl element;
		String attrName;
		GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext(); 
		
		// With one argument only the attribute name was passed, so the current node is the
		// element.
		if (argCount == 1) {
			element = cc.getCurrentNode();
			attrName = (String) args[0].evaluate(options);
		} else {
			element = (GOMElementImpl) args[0].evaluate(options);
			attrName = (String) args[1].evaluate(options);
		}
		
		// The name is trimmed, so " visible " reads attribute visible. Unlike getAttr, the value
		// is fetched through getAttrValue with the context. A null element passes null to the
		// conversion instead of returning early.
		Object value = (element != null) ? 
				element.getAttrValue(cc, attrName.trim()) : null;
		
		return ArrayUtil.toBoolean(value);
	}

}
