/*
 * Implements the tag query for the DOCLET_CLASSES contexts. It returns the first javadoc Tag with
 * a given name, taken from the context element or from an explicit element argument.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

/**
 * <p>tag(tagName)</p>
 * <p>Returns first tag corresponding to the specified name for the current context element.
 */
public final class TagFunction extends ParamQuery {
    
    public static void register(QueryFactory factory) {
    	
    	factory.defineRows("tag", 
    			new ArgSpec[][] 
    			{
		            {DocQueryNames.TAG_NAME_KEY},
		            {DocQueryNames.ELEMENT_KEY3, DocQueryNames.TAG_NAME_KEY},
	            }, 
	            DocletConstants.DOCLET_CLASSES, 
	            new TagFunction());
    }
    
    public Object evaluate(ExecutionContext context) throws SyreNixException {
    	GOMElement element;
    	String label;
    	// argCount tells the two registered rows apart: one argument applies the tag name to the
    	// current context element, and two mean an element followed by a name.
    	if (argCount == 1) {
    		element = ((GOMContext) context.getContext()).getContextElement();
    		label = (String) args[0].evaluate(context);
    	}
    	else {
    		element = (GOMElement) args[0].evaluate(context);
    		label = (String) args[1].evaluate(context);
    	}
    	
    	// A null element or blank tag name gives null. An id that is a Type is searched through
    	// its ClassDoc, so a primitive type finds nothing. Unlike DocletDSM.findTag, this never
    	// searches the containing class.
    	if ((element != null) && StringUtils.isNotBlank(label)) {
    		Doc doc = null;
    		Object id = element.getId();
    		if (id instanceof Doc) {
    			doc = (Doc) id;
    		}
    		else if (id instanceof Type) {
    			doc = ((Type) id).asClassDoc();
    		}
    		
    		
    		if (doc != null) {
    			Tag[] tags = doc.tags(label);
    			if (tags != null && tags.length > 0) {
    				return tags[0];
    			}
    		}
    	}
    	return null;
		
    }
}
