/*
 * Answers whether a generator element stands for a javadoc item included in the run, reading the
 * element's id as either a Doc or a Type.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

// Called without arguments for the context element, or with the element to check
public final class IsIncludedFunction extends BoolQuery {

    public static void register(QueryFactory factory) {
        // Two call shapes are registered: the null row allows no arguments and the second takes
        // one element argument; argCount then tells evaluate which shape was used.
        factory.defineRows("isIncluded",new ArgSpec[][] {
            null, { DocQueryNames.ELEMENT_KEY3 }
        },DocletConstants.DOCLET_CLASSES,new IsIncludedFunction());
    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
        GOMContext ctx2 = (GOMContext)ctx.getContext();
        GOMElement element;
        if (argCount == 0) {
             element = ctx2.getContextElement();
        }
        else {
            element = (GOMElement)args[0].evaluate(ctx);
        }
        if(element == null) {
            return Boolean.FALSE;
        }
        Object id = element.getId();
        if (id instanceof Doc) {
            return ((Doc)id).isIncluded() ? Boolean.TRUE : Boolean.FALSE;
        }
        else if (id instanceof Type) {
            // A Type is checked through its ClassDoc; primitives and other types without one get
            // null from asClassDoc and count as not included.
            ClassDoc classDoc =  ((Type)id).asClassDoc();
            return (classDoc != null) && classDoc.isIncluded() ? Boolean.TRUE : Boolean.FALSE;
        }
        else {
            return Boolean.FALSE;
        }
    }

}
