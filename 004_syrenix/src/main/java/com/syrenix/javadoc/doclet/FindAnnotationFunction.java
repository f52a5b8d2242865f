/*
 * Registers a findAnnotation query with the QueryFactory for the doclet classes, as one of the
 * functions that MappingRegistry.registerQueries sets up.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;

public final class FindAnnotationFunction extends ParamQuery {

    public static void register(QueryFactory fac) {
        // Four accepted signatures: a single qualified name, a list of qualified names, or either
        // of those preceded by an explicit element argument.
        fac.defineRows("findAnnotation",
            new ArgSpec[][] {
                new ArgSpec[] { DocQueryNames.QUALIFIED_NAME_KEY },
                new ArgSpec[] { DocQueryNames.QUALIFIED_NAMES_KEY },
                new ArgSpec[] { DocQueryNames.ELEMENT_KEY3, DocQueryNames.QUALIFIED_NAME_KEY },
                new ArgSpec[] { DocQueryNames.ELEMENT_KEY3, DocQueryNames.QUALIFIED_NAMES_KEY },
            },
            DocletConstants.DOCLET_CLASSES,
            new FindAnnotationFunction());
    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
        return null;
    }
}
