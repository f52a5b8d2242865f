package com.syrenix.parser;

import java.util.Vector;

/**
 * Base of elements identified by a name and a list of parameter types.
 */
abstract class SignatureBase extends DocumentedElement {

	 private Class[] paramTypes;


    SignatureBase(String name, Class[] paramTypes) {
        super(name);
        // Null and empty lists are both stored as FunctionRegistry.contextClasses, so such
        // signatures compare equal.
        this.paramTypes = paramTypes == null || paramTypes.length == 0 ? FunctionRegistry.contextClasses : paramTypes;
    }


    // --

    public boolean equals(Object o) {

        SignatureBase s = (SignatureBase)o;

        if (!name.equals(s.name))
            return false;

        // The same parameter types
		if(paramTypes.length != s.paramTypes.length)
			return false;

        // Types compare by identity and position, so {A, B} differs from {B, A}.
        for (int i = paramTypes.length; -- i >= 0;)
            if (paramTypes[i] != s.paramTypes[i])
                return false;

        return true;
    }



    // --

    public Class[] getParamTypes() { return paramTypes; }


    // ------------

    /// Checks whether each parameter type accepts at least one of the specified types
    ///

	boolean matchesParamTypes(Class[] types) {

		// True when each declared parameter accepts at least one given type; order is ignored.
		// Example: params {Number}, types {String, Integer} match, since Number is assignable from
		// Integer.
		int count = 0;
        for (int i = paramTypes.length; -- i >= 0;) {

            Class argType = paramTypes[i];

			for (int j = types.length; -- j >= 0;){
                if (argType.isAssignableFrom(types[j])) {

                    count++;
					break;
                }
			}
        }

        return paramTypes.length == count;
    }



	protected abstract void collectInto(Vector funcList);

}
