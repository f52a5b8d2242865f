/*
 * Implements the getExternalDocURL query, which maps a GOM element to a doclet Doc and asks the
 * DocletDSM for that Doc's external documentation URL. It accepts either no argument, meaning the
 * current context element, or one explicit element.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

public final class GetExternalDocUrlFunction extends StringQuery {

    public static void register(QueryFactory fac) {
        fac.defineRows("getExternalDocURL",
            new ArgSpec[][] {
                null,
                new ArgSpec[] { DocQueryNames.ELEMENT_KEY3 },
            },
            DocletConstants.DOCLET_CLASSES,
            new GetExternalDocUrlFunction());
    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {

        GOMContext gomCtx = (GOMContext)ctx.getContext();
        // The null first row in register matches argCount 0 here, which uses the context element.
        GOMElement contextElement = (argCount == 0) ?
            gomCtx.getContextElement() : (GOMElement)args[0].evaluate(ctx);

        if (contextElement != null) {
            Object key = contextElement.getId();
            // Uses the same id-to-Doc conversion as findTag: a Doc as is, a Type through
            // asClassDoc(), and anything else null. A null Doc makes the query return null.
            Doc doc = (key instanceof Doc) ? (Doc)key :
                (key instanceof Type) ? ((Type)key).asClassDoc() : null;

            if (doc != null) {
                DocletDSM dsm = (DocletDSM)gomCtx.getDsm();
                return dsm.getExternalUrl(doc);
            }
        }
        return null;
    }
}
