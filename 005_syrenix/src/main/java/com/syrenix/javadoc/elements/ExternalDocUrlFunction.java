/*
 * The query function getExternalDocURL returns the DSM's external HTML link for a Javadoc element.
 * Registration allows zero arguments, which use the current context element, or one element
 * argument. evaluate unwraps the element's id to a Doc before asking JavadocDsm for the link.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

/**
 * Get external (Javadoc) HTML link for a Javadoc element.
 */
public final class ExternalDocUrlFunction extends StringQuery {
	public static void registerExternalDocUrl(QueryFactory registry) {
		registry.defineRows(
				"getExternalDocURL",
				new ArgSpec[][]{
					null,
					{DocKeys.elementKey},
				},
				JavadocConstants.contextClasses,
				new ExternalDocUrlFunction());
	}
	
	public Object evaluate(ExecutionContext queryContext) throws SyreNixException {
		GOMContext context=(GOMContext)queryContext.getContext();
		GOMElement contextElement;
		if(argCount==0)
			contextElement=context.getContextElement();
		else
			contextElement=(GOMElement)args[0].evaluate(queryContext);
		if(contextElement!=null) {
			Object data=contextElement.getId();
			Doc doc=null;
			// A Type id is turned into its ClassDoc; for a primitive type asClassDoc() gives null,
			// so the function returns null.
			if(data instanceof Doc)
				doc=(Doc)data;
			else if(data instanceof Type)
				doc=((Type)data).asClassDoc();
			if(doc!=null)
				return ((JavadocDsm)context.getDsm()).getExternalLink(doc);
		}
		return null;
	}
}
