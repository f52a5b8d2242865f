/*
 * The tag function returns the first doclet tag with a given name on a Javadoc element, taking the
 * element from the context or from a leading argument. A Type is reduced to its ClassDoc before
 * doc.tags(name) is called. evaluate returns null for a missing element, a blank name, a
 * non-document id or no matching tag.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

/**
 * Find doclet tag by name.
 */
public final class TagFunction extends ParamQuery {
	public static void registerTag(QueryFactory registry) {
			registry.defineRows(
					"tag",
					new ArgSpec[][]{
						{DocKeys.tagNameKey},
						{DocKeys.elementKey,DocKeys.tagNameKey}
			},
					JavadocConstants.contextClasses,
					new TagFunction());
	}
	
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		GOMElement contextElement;
		String tagName; 
		if(argCount==1) {
			contextElement=((GOMContext)context.getContext()).getContextElement();
			tagName=(String)args[0].evaluate(context);
		}
		else {
			contextElement=(GOMElement)args[0].evaluate(context);
			tagName=(String)args[1].evaluate(context);
		}
		
		// A missing element, or a name that isNotBlank rejects, ends the lookup before the id is
		// inspected.
		if(contextElement==null || !StringUtils.isNotBlank(tagName))
			return null;
		
		Doc doc=null;
		Object data=contextElement.getId();
		if(data instanceof Doc)
			doc=(Doc)data;
		else if(data instanceof Type)
			doc=((Type)data).asClassDoc();
		if(doc!=null) {
			Tag[] tags=doc.tags(tagName);
			// Only the first tag is returned: with two @since tags on one element, the later one
			// is ignored.
			if(tags!=null && tags.length>0)
				return tags[0];
					
		}
		return null;
	}
}
