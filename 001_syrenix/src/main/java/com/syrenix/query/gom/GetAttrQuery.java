/*
 * Exposes getAttr, which returns the raw attribute value of a given element or, when only the name
 * is passed, of the generator context's current node.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.generator.AbstractAttributeGenerator;

/** =========================================================================================
 ** This function returns attribute value of context element or of passed element.
 ** =========================================================================================
 */
public final class GetAttrQuery extends AbstractAttributeGenerator {

	private static final String ATTR_NAME = "getAttr";	
	
	
	public static void register(FlexQueryRunner to) {
		GetAttrQuery eq = new GetAttrQuery();
		
		to.bind(eq, ATTR_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING }, new String[] { "attrName" });
		
		to.bind(eq, ATTR_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING }, new String[] { "element", "attrName" });
	}
	
	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GOMElementImpl element;
		String attrName;
		
		// The single-argument shape holds only the name, so the element comes from the context.
		if (argCount == 1) {
			GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext();
			element = cc.getCurrentNode();
			attrName = (String) args[0].evaluate(options);
			
		} else {
			element = (GOMElementImpl) args[0].evaluate(options);
			attrName = (String) args[1].evaluate(options);
		}
		
		// A null element yields null. The name is trimmed first, so " title " and "title" read the
		// same attribute.
		return (element != null) ? element.getAttr(attrName.trim()) : null;
	}

}
