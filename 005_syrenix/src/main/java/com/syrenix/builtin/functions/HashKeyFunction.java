package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.util.Disposable;
import com.syrenix.api.util.CompoundHashKey;

/**
 * Constructs a compound hash key from the arguments specified
 * and returns it.
 * <ul>
 *   <li>subkey1, subkey2 - objects (sub-keys) which specify the
 *                          items of the hash key constructed</li>
 *   <li>subkeys - array of objects (sub-keys) which specify the
 *                 items of the hash key constructed</li>
 *   <li>return (CompoundHashKey) hash key with the given sub-keys</li>
 * </ul>
 */
public final class HashKeyFunction extends ParamQuery
{
  public HashKeyFunction()
  {
    super(CompoundHashKey.CLASS);
  }

  public static void register(QueryFactory reg)
  {
    // There are two call forms: two separate sub-keys, or one array of sub-keys.
    reg.defineRowsWith("HashKey",new ArgSpec[][] {
      {
        new ArgSpec("subkey1",OBJECT_CLASS),
        new ArgSpec("subkey2",OBJECT_CLASS)
      },
      {
        new ArgSpec("subkeys",OBJECT_ARRAY_CLASS)
      }
    },new int[] { 4,0 },null,new HashKeyFunction());
  }

  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    Object[] subkeys;
    // A single argument is taken as the sub-key array itself. Otherwise each argument becomes one
    // sub-key, in order.
    if (argCount==1)
      subkeys=(Object[])evalArg(ctx,0);
    else subkeys=evalArgs(ctx);
    // A null array skips disposal and is passed to createInstance as null.
    if (subkeys!=null) Disposable.disposeAll(subkeys);
    return CompoundHashKey.createInstance(subkeys);
  }
}
