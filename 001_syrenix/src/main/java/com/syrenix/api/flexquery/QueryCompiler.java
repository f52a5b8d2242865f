package com.syrenix.api.flexquery;

import java.util.Vector;

/**
 * Evaluation environment holding contexts, arguments, a value stack, a result and variables.
 */
public interface QueryCompiler {

    public FlexQueryRunner getBinder();

    public void reset();

    public void pushContext(FlexQueryContext context);
    public void setContexts(FlexQueryContext[] contexts);

    public void setArguments(Vector args);

    public void setContext(FlexQueryContext context);
    public FlexQueryContext getContext();
    public FlexQueryContext findContext(Class type);
    public FlexQueryContext[] getContexts();
    public Class[] getArgumentTypes();

    public void setResult(Object object);
    public Object getResult();

    public void pushValue(Object object);
    public Object popValue();

    public FlexVar findVar(String qname, int offset);

    public FlexQuery createQuery(String expression) throws FlexQueryException;
    public FlexQuery createTypedQuery(String expression, Class returnType) throws FlexQueryException;
    /**
     * These report failures only as FlexQueryException, while FlexQuery.evaluate may throw any
     * SyreNixException.
     */
    public Object evaluateQuery(FlexQuery _query) throws FlexQueryException;
    public boolean testQuery(FlexQuery _query) throws FlexQueryException;
    public int getVarIndex(String varName);

}
