/*
 * Implements "Map", which takes no argument values and returns an empty HashMap.
 */
package com.syrenix.builtin.args.maps;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;

import java.util.HashMap;

/**
 * Function Map() creates a java.util.HashMap object (generic, with default settings).
 */

public final class MapFunction extends ParamQuery
{
    // E.g. Map()

    public MapFunction()
    {
        super(MAP_CLASS);
    }

    public static void register(QueryFactory owner)
    {
        owner.define("Map",
                     (ArgSpec[])null,
                     0, (Class[])null,
                     new MapFunction());
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        // Each evaluation creates a new map, so separate calls never share the same map object.
        return new HashMap();
    }
}
