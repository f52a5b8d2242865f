package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;

/**
 * Base for function nodes: the result type is fixed at construction, and withArguments binds each
 * call's arguments to a clone.
 */
public abstract class ExpressionNode extends ParamQuery implements Cloneable, FlexQuery, QueryOptions {

    private Class resultType;
    protected FlexQuery[] arguments;
    protected int argumentCount;

    public ExpressionNode() {
        this.resultType = objectType;
    }

    public ExpressionNode(Class resultType) {
        this.resultType = resultType;
    }

    // returns a copy of this node bound to the given arguments
    public final FlexQuery withArguments(FlexQuery[] arguments) throws FlexQueryException {
        try {
            // Object.clone is shallow, so the prototype stays unbound and reusable; the arguments
            // array is shared with the caller, not copied.
            ExpressionNode node = (ExpressionNode)clone();
            node.arguments = arguments;
            // A null array throws NullPointerException here, not FlexQueryException.
            node.argumentCount = arguments.length;
            node.args = arguments;
            node.argCount = arguments.length;
            return node;
        } catch (CloneNotSupportedException e) {
            throw new FlexQueryException(e.toString());
        }
    }

    /**
     * A copy bound through ParamQuery.withArgs gets the arguments under this class's names too.
     */
    protected void argsBound() {
        arguments = args;
        argumentCount = argCount;
    }

    public Span getSource() {
        return null;
    }

    /**
     * The source span, as FlexQuery names it: none for a function node, like getSource.
     */
    public Span getDescriptor() {
        return getSource();
    }

    /**
     * A function node is not applicable to a context by itself.
     */
    public boolean isApplicable(ExecutionContext context) throws FlexQueryException {
        return false;
    }

    /**
     * A function node is already bound: it returns itself.
     */
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
        return this;
    }

    public boolean isConstant() {
        return false;
    }

    public Class getResultType() {
        return resultType;
    }

    public FlexQuery resolve(QueryCompiler qc) throws FlexQueryException {
        return this;
    }

    /**
     * Evaluates arguments in order, and the first exception stops the rest. An unbound node has
     * argumentCount 0 and yields an empty array.
     */
    public final Object[] evaluateAll(ExecutionContext qc) throws SyreNixException {
        Object[] objs = new Object[argumentCount];
        for (int i = 0; i < argumentCount; i++) {
            objs[i] = arguments[i].evaluate(qc);
        }
        return objs;
    }

    public final Object evaluateArgument(ExecutionContext qc, int i) throws SyreNixException {
        return arguments[i].evaluate(qc);
    }

    /**
     * These casts throw ClassCastException when an argument yields another type; evaluateInt and
     * evaluateBoolean also throw NullPointerException on null.
     */
    public final String evaluateString(ExecutionContext qc, int i) throws SyreNixException {
        return (String)arguments[i].evaluate(qc);
    }

    public final int evaluateInt(ExecutionContext qc, int i) throws SyreNixException {
        return ((Number)arguments[i].evaluate(qc)).intValue();
    }

    public final boolean evaluateBoolean(ExecutionContext qc, int i) throws SyreNixException {
        return ((Boolean)arguments[i].evaluate(qc)).booleanValue();
    }

}
