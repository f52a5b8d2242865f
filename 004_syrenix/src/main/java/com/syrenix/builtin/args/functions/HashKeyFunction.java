/*
 * Implements "HashKey", which builds a CompoundHashKey from its subkeys. The subkeys come either
 * as separate arguments or as one object array. Whether there is exactly one argument decides
 * which form evaluate reads.
 */
package com.syrenix.builtin.args.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.api.util.Disposable;

/**
 * Function HashKey creates and returns a new hash key object based on
 * one or more key elements (subkeys).
 */

public final class HashKeyFunction extends ParamQuery
{
    // E.g. HashKey({1,1,1,12,12,12,45,45})

    public HashKeyFunction()
    {
        super(CompoundHashKey.CLASS);
    }

    public static void register(QueryFactory owner)
    {
        // There are two accepted argument layouts: separate object subkeys starting with subkey1
        // and subkey2, or a single "subkeys" object array.
        ArgSpec[][] argSets = new ArgSpec[][]{
            // Options of arguments:
            new ArgSpec[]{
                new ArgSpec("subkey1", OBJECT_CLASS),
                new ArgSpec("subkey2", OBJECT_CLASS)},

            new ArgSpec[]{
                new ArgSpec("subkeys", OBJECT_ARRAY_CLASS)},
        };

        int[] minMaxArgs = new int[]{
            4, 0
        };

        HashKeyFunction func = new HashKeyFunction();

        owner.defineRowsWith("HashKey", argSets, minMaxArgs, null, func);
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        Object[] subKeys;
        // When there is exactly one argument, it is treated as the subkey array, and a value that
        // is not an Object[] throws ClassCastException. With any other count, every argument value
        // becomes one subkey, for example HashKey(a, b) gives the subkeys {a, b}.
        if( argCount == 1 )
        {
            subKeys = (Object[])evalArg(context, 0);
        }
        else
        {
            subKeys = evalArgs(context);
        }
        // Disposable.disposeAll is called on the subkeys before the key is created. The null check
        // skips this when a single argument evaluates to null, and that null is still passed on to
        // createInstance.
        if( subKeys != null ) Disposable.disposeAll(subKeys);

        return CompoundHashKey.createInstance(subKeys);
    }
}
