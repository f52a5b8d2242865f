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

    public abstract QueryCompiler createEnvironment(Class[] argumentTypes, Class contextClass);

    public abstract void loadDefinitions(URL file, Class errorClass) throws IOException;

    /**
     * Each call returns a new, separate FunctionRegistry.
     */
    public static FlexQueryRunner create() {
        return new FunctionRegistry();
    }
}
