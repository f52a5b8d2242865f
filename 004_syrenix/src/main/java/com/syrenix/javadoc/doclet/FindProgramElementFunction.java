/*
 * Implements the findProgramElement query. It resolves a name specification against a GOM element
 * through the DocletDSM and returns the result wrapped as a GOM element. It is registered in two
 * forms: the name alone, or a context element followed by the name.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementBase;

public final class FindProgramElementFunction extends GOMElementBase {

    public static void register(QueryFactory fac) {

        ArgSpec nameSpec = new ArgSpec("nameSpec", STRING_CLASS);

        ArgSpec[][] argSets = {
            new ArgSpec[] { nameSpec },
            new ArgSpec[] { new ArgSpec("context", GOMElement.CLASS), nameSpec }
        };

        fac.defineRows("findProgramElement", argSets, DocletConstants.DOCLET_CLASSES,
            new FindProgramElementFunction());
    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {

        GOMContext gomCtx = (GOMContext)ctx.getContext();
        DocletDSM dsm = (DocletDSM)gomCtx.getDsm();
        GOMElement contextElement;
        String nameSpec;
        // With one argument the current GOM context element is the base. With two, an explicit
        // null element also falls back to that context element.
        if (argCount == 1) {
            contextElement = gomCtx.getContextElement();
            nameSpec = (String)args[0].evaluate(ctx);
        }
        else {
            contextElement = (GOMElement)args[0].evaluate(ctx);
            if (contextElement == null) {
                contextElement = gomCtx.getContextElement();
            }
            nameSpec = (String)args[1].evaluate(ctx);
        }
        // The element's id serves as the base of the reference. DocletDSM.resolveReference does
        // the lookup, and GOMContext.createElement wraps whatever it returns.
        return gomCtx.createElement(dsm.resolveReference(contextElement.getId(), nameSpec));
    }
}
