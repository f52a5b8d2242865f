/*
 * The boolean query "hasTag" tells whether the context element's Doc carries a named tag. There
 * are three forms: one name, one name whose tag text must match exactly, or any of several names.
 * The Doc is the element id itself, or, for a Type id, its class doc. Any id that gives no Doc
 * yields FALSE.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

public final class ContextHasTagFunction extends BoolQuery {
	
	public static void register(QueryFactory d1) {
		ArgSpec[][] rows = new ArgSpec[][] {
			{ DocQueryNames.TAG_NAME_KEY },
			{ DocQueryNames.TAG_NAME_KEY, DocQueryNames.TEXT_KEY },
			{ DocQueryNames.TAG_NAMES_KEY }
		};
		// argCount later tells these rows apart. Two arguments means the tag text must also match.
		d1.defineRows("hasTag", rows, DocletConstants.DOCLET_CLASSES, new ContextHasTagFunction());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Boolean result = Boolean.FALSE;
		GOMElement contextElement = ((GOMContext)ctx.getContext()).getContextElement();
		Object value = args[0].evaluate(ctx);
		if(value == null) return result;
		Object id = contextElement.getId();
		// A Type with no class doc, such as a primitive, leaves doc null, and the result is FALSE.
		Doc doc = (id instanceof Doc) ? (Doc)id : ((id instanceof Type) ? ((Type)id).asClassDoc() : null);
		if(doc == null) return result;
		if(value instanceof String) {
			String name = (String)value;
			if(StringUtils.isNotBlank(name)) {
				Tag[] tags = doc.tags(name);
				if(tags != null && tags.length > 0) {
					if(argCount == 2) {
						// The expected text is evaluated once and then compared exactly against
						// each tag's text. The first tag that matches gives TRUE.
						String expected = (String)args[1].evaluate(ctx);
						for(Tag tag: tags) {
							if(expected.equals(tag.text())) { 
								result = Boolean.TRUE; 
								break;
							}
						}
					}
					else {
						result = Boolean.TRUE; 
					}
				}
				// A blank name skips this return and falls through to the final FALSE.
				return result;
			}
		}
		else {
			// Any value that is not a String is taken as an Object[] of names. Null entries and
			// blank names are skipped, and the first name with at least one tag gives TRUE.
			Object[] items = (Object[])value;
			for(Object item: items) {
				if(item == null) continue;
				String name = item.toString();
				if(StringUtils.isNotBlank(name)) {
					Tag[] tags = doc.tags(name);
					if(tags != null && tags.length > 0) {
						result = Boolean.TRUE; break;
					}
				}
			}
		}
		return result;
	}
}
