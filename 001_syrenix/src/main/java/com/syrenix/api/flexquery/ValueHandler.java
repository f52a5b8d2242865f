/*
 * handle produces a value for a parameter from the compiler and the caller; afterHandle does
 * nothing by default and receives a result.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;

public abstract class ValueHandler implements QueryOptions {
    public abstract Object handle(QueryCompiler qc, Object caller, ParamSpec param) throws SyreNixException;
    public void afterHandle(QueryCompiler qc, Object caller, ParamSpec param, Object result) throws SyreNixException {
    }
}
