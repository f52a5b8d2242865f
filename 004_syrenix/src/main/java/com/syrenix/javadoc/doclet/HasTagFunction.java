/*
 * Implements the hasTag query, which answers true or false for whether an element's doclet Doc
 * carries a tag. It is registered in three forms: an element and one tag name; an element, a tag
 * name and a text to match; or an element and a list of tag names. Unlike findTag, the element is
 * always the first argument and is not taken from the context.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

public final class HasTagFunction extends BoolQuery {

    public static void register(QueryFactory fac) {
        fac.defineRows("hasTag",
            new ArgSpec[][] {
                new ArgSpec[] { DocQueryNames.ELEMENT_KEY3, DocQueryNames.TAG_NAME_KEY },
                new ArgSpec[] { DocQueryNames.ELEMENT_KEY3, DocQueryNames.TAG_NAME_KEY,
                    DocQueryNames.TEXT_KEY },
                new ArgSpec[] { DocQueryNames.ELEMENT_KEY3, DocQueryNames.TAG_NAMES_KEY },
            },
            DocletConstants.DOCLET_CLASSES,
            new HasTagFunction());
    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {

        boolean hasTag = false;
        GOMElement element = (GOMElement)args[0].evaluate(ctx);
        Object tagNameSpec = args[1].evaluate(ctx);

        if ((element != null) && (tagNameSpec != null)) {

            Object key = element.getId();
            // An id that is neither a Doc nor a Type leaves doc null, as does a Type whose
            // asClassDoc() is null, and the answer is then false.
            Doc doc = (key instanceof Doc) ? (Doc)key :
                (key instanceof Type) ? ((Type)key).asClassDoc() : null;

            if (doc != null) {
                if (tagNameSpec instanceof String) {
                    String tagName = (String)tagNameSpec;
                    if (StringUtils.isNotBlank(tagName)) {
                        Tag[] tags = doc.tags(tagName);
                        if ((tags != null) && (tags.length > 0)) {
                            // With three arguments a tag counts only if its text equals the given
                            // value exactly: value "1.5" matches "@since 1.5" but not "@since
                            // 1.5.1". With two arguments any tag of that name is enough.
                            if (argCount == 3) {
                                String value = (String)args[2].evaluate(ctx);
                                for(int k=0; k < tags.length; k++) {
                                    if (value.equals(tags[k].text())) {
                                        hasTag = true;
                                        break;
                                    }
                                }
                            }
                            else {
                                hasTag = true;
                            }
                        }
                    }
                }
                else {
                    // A non-String spec is cast to Object[]. Null and blank names are skipped, and
                    // the loop stops at the first name that has at least one tag. No text
                    // comparison is made in this branch.
                    Object[] names = (Object[])tagNameSpec;
                    for (int k = 0, count = names.length; k < count; k++) {
                        Object obj = names[k];
                        if (obj != null) {
                            String tagName = obj.toString();
                            if (StringUtils.isNotBlank(tagName)) {
                                Tag[] tags = doc.tags(tagName);
                                if ((tags != null) && (tags.length > 0)) {
                                    hasTag = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is always one of the two shared Boolean constants, never null.
        return (hasTag ? Boolean.TRUE : Boolean.FALSE);
    }
}
