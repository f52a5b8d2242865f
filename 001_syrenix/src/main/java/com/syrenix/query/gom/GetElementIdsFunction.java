/*
 * Implements getElementIds, which walks an Enumeration argument and collects the id of each
 * GOMElement it yields into an Object array, in enumeration order.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Enumeration;
import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

public final class GetElementIdsFunction extends ExpressionNode {
	
	/**
	 * Passes the Object array class to the base constructor, matching what evaluate returns.
	 */
	public GetElementIdsFunction() {
		super(OBJECT_ARRAY_CLASS);
	}
	
	public static void registerGetElementIds(FlexQueryRunner runner) {
		runner.bind(
			new GetElementIdsFunction(), "getElementIds", TemplateConstants.gomContextClasses,   
			new Class[] { 
				ENUMERATION_CLASS 
			},
			new String[] {
				"elementEnum"
			} 
		);
	}
	
	public Object evaluate(ExecutionContext qCompiler) throws SyreNixException {
		Enumeration sourceEnum = (Enumeration)arguments[0].evaluate(qCompiler);
		Vector vector = new Vector();   
		// A null enumeration yields an empty array; items that are not GOMElements are skipped, so
		// the result can be shorter than the enumeration.
		if (sourceEnum != null) {
			while (sourceEnum.hasMoreElements()) {
				Object o = sourceEnum.nextElement();
				if (o instanceof GOMElement) {
					Object id = ((GOMElement)o).getId();
					vector.add(id);	
				}
			}
		}
		return (vector.toArray());
	}
}
