/*
 * Template query that returns the item at a position of a GOM iterator, taking the iterator as the
 * first argument and the integer position as the second.
 */
package com.syrenix.scripting.misc;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.render.TemplateConstants;

/**
 * itemAt(iterator, pos) implementation.
 */
public final class ItemAt extends ParamQuery {
    public static void registerItemAt(QueryFactory factory) {
        factory.defineDefault("itemAt",
            new ArgSpec[] { new ArgSpec("iterator", GOMIterator.CLASS), new ArgSpec("pos", INTEGER_CLASS) },
            TemplateConstants.gomContextClasses, new ItemAt());
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        GOMIterator iterator = (GOMIterator)args[0].evaluate(ec);
        // A null iterator yields null, and the position argument is then never evaluated;
        // otherwise the lookup is left to getItemAt.
        return (iterator != null ? iterator.getItemAt(evalIntArg(ec, 1)) : null);
    }
}
