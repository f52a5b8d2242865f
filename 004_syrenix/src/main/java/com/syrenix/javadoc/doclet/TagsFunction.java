/*
 * The query "tags" returns an Object[] of the Doc tags with one or more given names. It reads them
 * from the context element, or from an element passed as the first argument. The Doc is resolved
 * as in the hasTag query, from a Doc id or from a Type's class doc. When no element, name or Doc
 * is found, it returns null rather than an empty array.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

import java.util.Vector;

public final class TagsFunction extends ParamQuery {
	
	public TagsFunction() {
		super(OBJECT_ARRAY_CLASS);
	}
	
	public static void register(QueryFactory d1) {
		ArgSpec[][] rows = new ArgSpec[][] {
			{ DocQueryNames.TAG_NAME_KEY },
			{ DocQueryNames.TAG_NAMES_KEY },
			{ DocQueryNames.ELEMENT_KEY3, DocQueryNames.TAG_NAME_KEY },
			{ DocQueryNames.ELEMENT_KEY3, DocQueryNames.TAG_NAMES_KEY }
		};
		d1.defineRows("tags", rows, DocletConstants.DOCLET_CLASSES, new TagsFunction()); 
	}
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GOMElement contextElement;
		Object[] result = null;
		Object value;
		// One argument means the tag names alone, taken against the context element. Two arguments
		// mean an element followed by the names.
		if(argCount == 1) {
			contextElement = ((GOMContext)ctx.getContext()).getContextElement();
			value = args[0].evaluate(ctx);
		}
		else {
			contextElement = (GOMElement)args[0].evaluate(ctx);
			value = args[1].evaluate(ctx);
		}
		if(contextElement == null || value == null) return result;
		Object id = contextElement.getId();
		Doc doc = (id instanceof Doc) ? (Doc)id : ((id instanceof Type) ? ((Type)id).asClassDoc() : null);
		if(doc == null) return result;
		if(value instanceof String) {
			String name = (String)value;
			// Returns whatever doc.tags gives, which can be an empty array. A blank name leaves
			// the result null.
			if(StringUtils.isNotBlank(name)) result = doc.tags(name);
		}
		else {
			// Tags are collected in name order, then in the order each tags call returns them. A
			// repeated name adds its tags twice. If nothing is collected, the result stays null.
			Vector vector = new Vector();
			Object[] items = (Object[])value;
			for(Object item: items) {
				if(item == null) continue;
				String name = item.toString();
				if(StringUtils.isNotBlank(name)) {
					ArrayUtil.addAll(vector, doc.tags(name));
				}
			}
			if(!vector.isEmpty()) {
				result = vector.toArray();
			}
		}
		return result;
	}
}
