package com.syrenix.builtin.args.maps;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Map;

/**
 * "putByKey" function.
 * This function simply puts the "value" in the map, and returns the previous
 * value corresponding to the same key (or <code>null</code> if a new key was inserted).
 *
 * <p>E.g. <code>putByKey($map, "key", "value")</code>
 */

public final class PutByKeyFunction extends ParamQuery
{
    public static void register(QueryFactory owner)
    {
        owner.defineDefault("putByKey",
                            new ArgSpec[]{FunctionArgs.PARAM_M, FunctionArgs.PARAM_KEY, FunctionArgs.PARAM_VALUE},
                            null,
                            new PutByKeyFunction());
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        Map map = (Map)args[0].evaluate(context);
        // Key and value are evaluated only after this check, so they are skipped when the map is
        // null.
        if( map == null ) throw new SyreNixException("Null Map object !");
        Object key = args[1].evaluate(context);
        Object value = args[2].evaluate(context);
        // A null result also occurs when the key was previously mapped to null, so it does not
        // prove the key was new.
        return map.put(key, value);
    }
}
