/*
 * Exposes findElementType, which looks up a GOM element type by its global name through the
 * generator context's tree resolver and returns whatever the resolver finds.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.ExpressionNode;

/** =========================================================================================
 ** This function returns "GOM Element Type" for passed "Global (Qualified) Name".
 ** =========================================================================================
 */
public final class FindElementTypeQuery extends ExpressionNode {

	/**
	 * Declares GOMElementType.CLASS as the result type handed to the expression base.
	 */
	public FindElementTypeQuery() {
		super(GOMElementType.CLASS);
	}
	
	public static void register(FlexQueryRunner to) {
		to.bind(new FindElementTypeQuery(), "findElementType", 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING }, new String[] { "name" });
	}
	
	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext();
		
		String elementName = (String) args[0].evaluate(options);
		
		// The name is passed as given, without trimming.
		return cc.getTreeResolver().findGlobalType(elementName);
	}

}
