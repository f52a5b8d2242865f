/*
 * Builds a CompoundHashKey from sub-keys. The sub-keys come either from one array argument or from
 * the individual arguments of the call. Disposable.disposeAll is applied to the sub-keys before
 * the key is built. A null array gives a key over ArrayUtil.EMPTY_ARRAY.
 */
package com.syrenix.functions.math;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.api.util.Disposable;
import com.syrenix.ui.ArrayUtil;

public final class HashKeyFunction extends FunctionBase
{
   private static final String HASH_KEY_NAME  = "HashKey";

   public static void register(FunctionRegistry registry) {
      HashKeyFunction instance = new HashKeyFunction();
      registry.defineMethodWithDefault(instance, HASH_KEY_NAME, null, new Class[] { OBJECT_TYPE, OBJECT_TYPE, null },
                      new String[] {"subkey1", "subkey2" });
      registry.defineMethodWithDefault(instance, HASH_KEY_NAME, null, new Class[] { OBJECT_ARRAY_TYPE },
                      new String[] {"subkeys" });
   }

   public HashKeyFunction() {
      super(CompoundHashKey.CLASS);
   }

   public Object evaluate(ExecutionContext evalContext)
                                       throws SyreNixException {
      // With exactly one argument, its value is taken as the sub-key array itself; otherwise each
      // argument becomes one sub-key, so HashKey(a, b) gives a two-element key.
      Object[] subKeys = argumentCount == 1
                         ? (Object[]) evaluateArgument(evalContext, 0)
                         : evaluateArguments(evalContext);

      if (subKeys != null)
         Disposable.disposeAll(subKeys);
      else subKeys = ArrayUtil.EMPTY_ARRAY;

      return new CompoundHashKey(subKeys);
   }

}
