/*
 * Implements HashKey, which builds a CompoundHashKey from several values. One binding takes
 * separate subkey arguments and the other takes an object array of subkeys. In both cases the
 * values pass through ArgumentNormalizer.disposeObjects before the key is made.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.ArgumentNormalizer;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

public final class HashKey extends ExpressionNode {

	private static final String functionName = "HashKey";

	/**
	 * The node's result type is CompoundHashKey.CLASS.
	 */
	public HashKey() {
		super (CompoundHashKey.CLASS);
	}

	public static void register (FlexQueryRunner runner) {
		HashKey handler = new HashKey ();
		runner.bind (handler, 
				functionName, null, 
				new Class [] {OBJECT_TYPE, OBJECT_TYPE, null}, 
				new String [] {"subkey1", "subkey2"});
		runner.bind (handler, functionName, null, 
				new Class [] {OBJECT_ARRAY_TYPE}, 
				new String [] {"subkeys"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		// Exactly one argument means the array form. Otherwise every argument is evaluated into a
		// fresh array.
		Object values [] = (argCount == 1) ? 
				(Object[]) evaluateArgument (compiler, 0) : 
					evaluateAll (compiler);
		if (values != null)
			ArgumentNormalizer.disposeObjects (values);
		else values = ArrayUtil.EMPTY_ARRAY;

		return new CompoundHashKey (values);
	}
}
