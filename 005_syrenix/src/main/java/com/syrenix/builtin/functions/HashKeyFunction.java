package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;
import com.syrenix.api.util.ArrayUtil;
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
public final class HashKeyFunction extends ArgumentQuery
{
  public HashKeyFunction()
  {
    super(CompoundHashKey.CLASS);
  }

  public static void register(FunctionRegistry reg)
  {
    // There are two call forms: two separate sub-keys, or one array of sub-keys.
    reg.addFunction("HashKey",new QueryParameter[][] {
      {
        new QueryParameter("subkey1",OBJECT_TYPE),
        new QueryParameter("subkey2",OBJECT_TYPE)
      },
      {
        new QueryParameter("subkeys",OBJECT_ARRAY_TYPE)
      }
    },new int[] { 4,0 },null,new HashKeyFunction());
  }

  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    Object[] subkeys;
    // A single argument is taken as the sub-key array itself. Otherwise each argument becomes one
    // sub-key, in order.
    if (argCount==1)
      subkeys=(Object[])evaluateArgument(ctx,0);
    else subkeys=evaluateArguments(ctx);
    // A null array skips normalizing and is passed to createInstance as null.
    if (subkeys!=null) ArrayUtil.normalize(subkeys);
    return CompoundHashKey.createInstance(subkeys);
  }
}
