package com.syrenix.api.flexquery;

import java.util.Vector;

/**
 * Evaluation environment holding contexts, user data, a user tag and variables.
 */
public interface QueryCompiler extends ExecutionContext {

    public FlexQueryRunner getEnvironment();

    public void reset();

    public void addContext(FlexQueryContext context);
    public void addContexts(FlexQueryContext[] contexts);

    public void addContextList(Vector args);

    public void setContext(FlexQueryContext context);
    public FlexQueryContext getContext();
    public FlexQueryContext findContext(Class type);
    public FlexQueryContext[] getContexts();
    public Class[] getContextClasses();

    public void setUserData(Object object);
    public Object getUserData();

    public void setUserTag(Object object);
    public Object getUserTag();

    public FlexVar getVariable(String qname, int offset);

    public FlexQuery parseQuery(String expression) throws FlexQueryException;
    public FlexQuery parseAs(String expression, Class returnType) throws FlexQueryException;
    /**
     * These report failures only as FlexQueryException, while FlexQuery.evaluate may throw any
     * SyreNixException.
     */
    public Object evaluate(FlexQuery _query) throws FlexQueryException;
    public boolean evaluateBoolean(FlexQuery _query) throws FlexQueryException;
    public int evaluateCount(String query);

    // The ExecutionContext operations, which are these same operations under the names that the
    // built FlexQuery API uses.

    default boolean test(FlexQuery query) throws FlexQueryException {
        return evaluateBoolean(query);
    }

    default void pushContext(FlexQueryContext context) {
        addContext(context);
    }

    default void pushContexts(FlexQueryContext[] contexts) {
        addContexts(contexts);
    }

    default void setArguments(Vector contexts) {
        addContextList(contexts);
    }

    default Class[] getTypes() {
        return getContextClasses();
    }

    /**
     * The current object is the user data; the result is the user tag, which holds the data model
     * (the type registry) that the functions work on.
     */
    default void setCurrent(Object object) {
        setUserData(object);
    }

    default Object getCurrent() {
        return getUserData();
    }

    default void setResult(Object object) {
        setUserTag(object);
    }

    default Object getResult() {
        return getUserTag();
    }

    default FlexVar getVar(String qname, int offset) {
        return getVariable(qname, offset);
    }

    /**
     * Parses the expression; with a result type, the result is checked against it (the message
     * is that of the type check, so errorMessage is not used).
     */
    default FlexQuery resolveFunction(String expression, Class returnType, String errorMessage) throws FlexQueryException {
        return returnType != null ? parseAs(expression, returnType) : parseQuery(expression);
    }

    default FlexQuery resolveQuery(String expression, Class returnType) throws FlexQueryException {
        return resolveFunction(expression, returnType, null);
    }

    default FlexQuery resolve(String expression) throws FlexQueryException {
        return parseQuery(expression);
    }

    default Object evaluateQuery(FlexQuery query) throws FlexQueryException {
        return evaluate(query);
    }

}
