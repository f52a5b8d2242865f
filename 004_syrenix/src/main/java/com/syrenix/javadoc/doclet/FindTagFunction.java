/*
 * Implements the findTag query. It takes a GOM element, either given or the current context
 * element, turns its id into a doclet Doc, and looks up a tag by one name or by the first of
 * several names that matches. The lookup itself is DocletDSM.findTag, and the result is the Tag
 * found or null.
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

public final class FindTagFunction extends ParamQuery {

    public static void register(QueryFactory fac) {
        fac.defineRows("findTag",
            new ArgSpec[][] {
                new ArgSpec[] { DocQueryNames.TAG_NAME_KEY },
                new ArgSpec[] { DocQueryNames.TAG_NAMES_KEY },
                new ArgSpec[] { DocQueryNames.ELEMENT_KEY3, DocQueryNames.TAG_NAME_KEY },
                new ArgSpec[] { DocQueryNames.ELEMENT_KEY3, DocQueryNames.TAG_NAMES_KEY },
            },
            DocletConstants.DOCLET_CLASSES,
            new FindTagFunction());

    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
        Tag tag = null;
        String tagName;
        GOMElement contextElement;
        Object tagNameSpec;
        if (argCount == 1) {
            contextElement = ((GOMContext)ctx.getContext()).getContextElement();
            tagNameSpec = args[0].evaluate(ctx);
        }
        else {
            // In the two-argument form a null element is not replaced by the context element, so
            // it leads to a null result below.
            contextElement = (GOMElement)args[0].evaluate(ctx);
            tagNameSpec = args[1].evaluate(ctx);
        }

        if ((contextElement != null) && (tagNameSpec != null)) {

            Object key = contextElement.getId();
            // A Doc id is used as is, and a Type id is converted with asClassDoc(), which gives
            // null for primitive types. Any other id gives null, so no tag is searched.
            Doc doc = (key instanceof Doc) ? (Doc)key :
                (key instanceof Type) ? ((Type)key).asClassDoc() : null;

            if (doc != null) {
                if (tagNameSpec instanceof String) {
                    tagName = (String)tagNameSpec;
                    if (StringUtils.isNotBlank(tagName)) {
                        tag = DocletDSM.findTag(doc, tagName);
                    }
                }
                else {
                    // Any spec that is not a String is cast to Object[], so another type fails
                    // with ClassCastException. Null and blank entries are skipped and the first
                    // name that yields a tag wins: for {null, " ", "since", "version"}, "since" is
                    // tried first and "version" only if no since tag was found.
                    Object[] names = (Object[])tagNameSpec;
                    for (int k = 0, count = names.length; k < count; k++) {
                        Object obj = names[k];
                        if (obj != null) {
                            tagName = obj.toString();
                            if (StringUtils.isNotBlank(tagName)) {
                                tag = DocletDSM.findTag(doc, tagName);
                                if (tag != null) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return tag;
    }
}
