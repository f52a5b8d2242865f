/*
 * Exposes a template function that renders a named stock section into a string, optionally against
 * a given GOM element and with parameters. register binds one functor under the callStockSection
 * name. evaluate uses the first argument's result type to work out which of the bound shapes was
 * called. The arguments are handed to the stock section obtained from the generator context, and
 * its output is collected in a buffer and returned.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.StockSection;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.StringExpression;
import com.syrenix.api.flexquery.ExpressionNode;

public final class CallStockSectionQuery extends StringExpression {
	
	public static void register(FlexQueryRunner to) {
		registerWithName(to, "callStockSection", new CallStockSectionQuery());
	}
	
	/**
	 * Binds six signatures to one functor: the section name alone, with one OBJECT param, or with
	 * an ARRAY of params, each with or without a leading GOMElement. Because the function name and
	 * functor are parameters, the same shapes can be bound under another name.
	 */
	static void registerWithName(FlexQueryRunner to, String stockSectionFuncName, ExpressionNode functor) {
		to.bind(functor, stockSectionFuncName, TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING }, new String[] { "stockSectionName" });
		
		to.bind(functor, stockSectionFuncName, TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING, 
						OBJECT }, new String[] { "stockSectionName", "param" });
		
		to.bind(functor, stockSectionFuncName, TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING, 
						ARRAY }, new String[] { "stockSectionName", "params" });
		
		to.bind(functor, stockSectionFuncName, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING }, new String[] { "contextElement", "stockSectionName" });
		
		to.bind(functor, stockSectionFuncName, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING, 
						OBJECT }, new String[] { "contextElement", "stockSectionName", "param" });
		
		to.bind(functor, stockSectionFuncName, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING, 
						ARRAY }, new String[] { "contextElement", "stockSectionName", "params" });
	}
	
	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GOMElementImpl contextElement = null;
		int paramIdx = 0;
		
		GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext();
		
		// Only the element-first shapes start with a GOMElement, so this test decides whether
		// paramIdx skips past it. A null element ends the call with null before the name or params
		// are evaluated.
		if (GOMElement.CLASS.isAssignableFrom(args[0].getResultType())) {
			contextElement = (GOMElementImpl) args[0].evaluate(options);
			if (contextElement == null) {
				return null;
			}
			paramIdx++;
		}
		
		String stockSectionName = (String) args[paramIdx++].evaluate(options);
		
		Object param = null;
		
		// Example: callStockSection(el, "hdr", 5) leaves paramIdx at 2 with argCount 3, so 5 is
		// evaluated and wrapped as {5}. A null value is wrapped as {null}. With no params
		// argument, param stays null.
		if (paramIdx < argCount) {
			Object params = args[paramIdx].evaluate(options);
			if (params instanceof Object[]) {
				param = (Object[]) params;
			}
			else {
			    // a single parameter is wrapped into an array
			    Object[] aparams = new Object[1] ;
			    aparams[0] = params;
			    param = aparams;
			}
		}

		// The section is acquired only after the arguments are evaluated, so it is always released.
		StockSection ss = cc.getStockSection(stockSectionName);
		StringBuffer sbuf = new StringBuffer();
		try {
		ss.appendTo(cc, contextElement, (Object[]) param, sbuf);
		} finally {
		ss.release();
		}
		
		return sbuf.toString();
	}

}
