package com.syrenix.api.flexquery;

import com.syrenix.parser.FunctionRegistry;

import java.io.IOException;
import java.net.URL;

/**
 * Registers function nodes and value handlers, then builds evaluation environments from them.
 */
public abstract class FlexQueryRunner {

    public void bind(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames) {
        // Binds with syntax flags 0.
        bind(exprInstance, name, fxTypes, args, optionNames, 0);
    }

    public abstract void bind(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames, int syntaxFlags);

    /**
     * Every name is bound to the same prototype, types and options, always with flags 0.
     */
    public void bindAll(ExpressionNode exprInstance, String[] names, Class[] fxTypes, Class[] args, String[] optionNames) {
        for (int i = 0; i < names.length; i++) {
            bind(exprInstance, names[i], fxTypes, args, optionNames, 0);
        }
    }

    public abstract void bindHandler(ValueAssigner handler, Class contextType, ArgumentDescriptor[] params, Class[] exceptions);

    // The same registrations under the other names that the function classes call.

    public void addFunction(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames) {
        bind(exprInstance, name, fxTypes, args, optionNames, 0);
    }

    public void addFunction(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames, int syntaxFlags) {
        bind(exprInstance, name, fxTypes, args, optionNames, syntaxFlags);
    }

    public void addFunction(ExpressionNode exprInstance, String[] names, Class[] fxTypes, Class[] args, String[] optionNames) {
        bindAll(exprInstance, names, fxTypes, args, optionNames);
    }

    public void registerFunction(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames) {
        bind(exprInstance, name, fxTypes, args, optionNames, 0);
    }

    public void registerFunction(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames, int syntaxFlags) {
        bind(exprInstance, name, fxTypes, args, optionNames, syntaxFlags);
    }

    public void addFunctionWithFlags(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames, int syntaxFlags) {
        bind(exprInstance, name, fxTypes, args, optionNames, syntaxFlags);
    }

    public void registerFunctionWithFlags(ExpressionNode exprInstance, String name, Class[] fxTypes, Class[] args, String[] optionNames, int syntaxFlags) {
        bind(exprInstance, name, fxTypes, args, optionNames, syntaxFlags);
    }

    public void registerFunctionAliases(ExpressionNode exprInstance, String[] names, Class[] fxTypes, Class[] args, String[] optionNames) {
        bindAll(exprInstance, names, fxTypes, args, optionNames);
    }

    public void addFunctionWithNames(ExpressionNode exprInstance, String[] names, Class[] fxTypes, Class[] args, String[] optionNames) {
        bindAll(exprInstance, names, fxTypes, args, optionNames);
    }

    public void addProperties(ValueAssigner handler, Class contextType, ArgumentDescriptor[] params, Class[] exceptions) {
        bindHandler(handler, contextType, params, exceptions);
    }

    public void registerProperties(ValueAssigner handler, Class contextType, ArgumentDescriptor[] params, Class[] exceptions) {
        bindHandler(handler, contextType, params, exceptions);
    }

    public void addFields(ValueAssigner handler, Class contextType, ArgumentDescriptor[] params, Class[] exceptions) {
        bindHandler(handler, contextType, params, exceptions);
    }

    public void addPropertyAccessor(ValueAssigner handler, Class contextType, ArgumentDescriptor[] params, Class[] exceptions) {
        bindHandler(handler, contextType, params, exceptions);
    }

    public abstract QueryCompiler createEnvironment(Class[] argumentTypes, Class contextClass);

    public abstract void loadDefinitions(URL file, Class errorClass) throws IOException;

    /**
     * Each call returns a new, separate FunctionRegistry.
     */
    public static FlexQueryRunner create() {
        return new FunctionRegistry();
    }

    /**
     * A new runner, as create() makes it.
     */
    public static FlexQueryRunner getInstance() {
        return create();
    }
}
