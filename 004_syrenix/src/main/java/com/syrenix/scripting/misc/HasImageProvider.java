/*
 * Boolean template query that tells whether a DSM type has a given provider class. Registration
 * declares the type and the class name in that order, and evaluate reads them back from args in
 * the same order.
 */
package com.syrenix.scripting.misc;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.TemplateConstants;

/**
 * hasImageProvider(dsmType, className) implementation.
 */
public final class HasImageProvider extends BoolQuery {
    public static void registerHasImageProvider(QueryFactory factory) {
        factory.defineDefault("hasImageProvider",
            new ArgSpec[] { new ArgSpec("dsmType", DSMType.typeClass), new ArgSpec("className", STRING_CLASS) },
            TemplateConstants.templateParamContextClasses, new HasImageProvider());
    }

    /**
     * A null type yields false without evaluating the class-name argument, because && stops at the
     * first false operand.
     */
    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        DSMType dsmType = (DSMType)args[0].evaluate(ec);
        return Boolean.valueOf(dsmType != null && dsmType.hasProviderClass((String)args[1].evaluate(ec)));
    }
}
