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

    /**
     * The bound arguments and their count under the other names that the function classes use;
     * withArguments sets them together with arguments and argumentCount. args and argCount are
     * ParamQuery's own fields.
     */
    protected FlexQuery[] params, argQueries;
    protected int paramCount;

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
            node.args = node.params = node.argQueries = arguments;
            node.argCount = node.paramCount = arguments.length;
            return node;
        } catch (CloneNotSupportedException e) {
            throw new FlexQueryException(e.toString());
        }
    }

    /**
     * A copy bound through ParamQuery.withArgs gets the other argument names set as well.
     */
    protected void argsBound() {
        arguments = params = argQueries = args;
        argumentCount = paramCount = argCount;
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

    // The same helpers under the other names that the function classes use.

    public final Object[] evaluateArgs(ExecutionContext qc) throws SyreNixException {
        return evaluateAll(qc);
    }

    public final Object objectArg(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateArgument(qc, i);
    }

    public final Object evaluateArg(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateArgument(qc, i);
    }

    public final Object getArgValue(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateArgument(qc, i);
    }

    public final String stringArg(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateString(qc, i);
    }

    public final String evalString(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateString(qc, i);
    }

    public final String getStringArg(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateString(qc, i);
    }

    public final int intArg(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateInt(qc, i);
    }

    public final int evalInt(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateInt(qc, i);
    }

    public final boolean booleanArg(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateBoolean(qc, i);
    }

    public final boolean evalBoolean(ExecutionContext qc, int i) throws SyreNixException {
        return evaluateBoolean(qc, i);
    }


}
