package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.expr.FunctionRegistry;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * Registers function nodes and value handlers, then builds evaluation environments from them.
 * It is the QueryFactory of the engine too: define, declare, lookup and load reach the same table
 * as bind, bindHandler, createEnvironment and loadDefinitions.
 */
public abstract class FlexQueryRunner extends QueryFactory {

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

    /**
     * A registration in the runner's form, defined in factory: the argument types up to the first
     * null are the fixed ones, named by optionNames; a null type after them marks a variable
     * argument list, flag 4.
     */
    public static void define(QueryFactory factory, String name, Class[] fxTypes, Class[] args, String[] optionNames,
            int syntaxFlags, ParamQuery fn) {
        int n = 0;
        int flags = syntaxFlags;
        if (args != null) {
            while (n < args.length && args[n] != null) {
                n++;
            }
            if (n < args.length) {
                flags |= 4;
            }
        }
        ArgSpec[] argSpecs = new ArgSpec[n];
        for (int i = 0; i < n; i++) {
            String argName = optionNames != null && i < optionNames.length ? optionNames[i] : null;
            argSpecs[i] = new ArgSpec(argName, args[i]);
        }
        factory.define(name, argSpecs, flags, fxTypes, fn);
    }

    public abstract QueryCompiler createEnvironment(Class[] argumentTypes, Class contextClass);

    public abstract void loadDefinitions(URL file, Class errorClass) throws IOException;

    // QueryFactory's operations over the runner's own ones.

    /**
     * Flag 4 marks a variable argument list, which bind marks with a null type after the fixed
     * argument types. A ParamQuery that is no ExpressionNode is bound through a ParamQueryNode.
     */
    public void define(String name, ArgSpec[] argSpecs, int flags, Class[] types, ParamQuery fn) {
        int n = argSpecs != null ? argSpecs.length : 0;
        boolean varArgs = (flags & 4) != 0;
        Class[] argTypes = new Class[varArgs ? n + 1 : n];
        String[] argNames = new String[n];
        for (int i = 0; i < n; i++) {
            argTypes[i] = argSpecs[i].type;
            argNames[i] = argSpecs[i].name;
        }
        ExpressionNode node = fn instanceof ExpressionNode ? (ExpressionNode)fn : new ParamQueryNode(fn);
        bind(node, name, types, argTypes, argNames, flags);
    }

    /**
     * Each method becomes a handler of resultType, the owner class, with its own descriptor; its
     * position in the array is the descriptor's order.
     */
    public void declare(Class[] types, Class resultType, FunctionDef[] fn) {
        for (int i = 0; i < fn.length; i++) {
            ArgumentDescriptor descriptor = new ArgumentDescriptor(i, fn[i].name, fn[i].type, fn[i].flags);
            bindHandler(new OperationAssigner(fn[i].function), resultType,
                    new ArgumentDescriptor[] { descriptor }, types);
        }
    }

    public ExecutionContext lookup(Class[] types, Class resultType) {
        return createEnvironment(types, resultType);
    }

    public void load(URL url, Class provider) throws IOException {
        loadDefinitions(url, provider);
    }

    /**
     * The runner of a QueryFactory: the factory itself when it is a runner, else the
     * FunctionRegistry over that factory, so both APIs reach one table.
     */
    public static FlexQueryRunner over(QueryFactory factory) {
        return factory instanceof FlexQueryRunner ? (FlexQueryRunner)factory
                : com.syrenix.api.flexquery.FunctionRegistry.forFactory(factory);
    }

    /**
     * A function that is a plain ParamQuery, as an ExpressionNode: each bound copy binds the
     * function to its arguments once, on first evaluation, and evaluates that.
     */
    static final class ParamQueryNode extends ExpressionNode {
        private final ParamQuery function;
        private FlexQuery bound;

        ParamQueryNode(ParamQuery function) {
            super(function.getResultType());
            this.function = function;
        }

        private FlexQuery bound() throws FlexQueryException {
            if (bound == null) {
                bound = function.withArgs(arguments != null ? arguments : new FlexQuery[0]);
            }
            return bound;
        }

        public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
            return bound().bind(context);
        }

        public Object evaluate(ExecutionContext context) throws SyreNixException {
            return bound().evaluate(context);
        }
    }

    /**
     * An Operation of a FunctionDef as the ValueAssigner that bindHandler takes.
     */
    static final class OperationAssigner extends ValueAssigner {
        private final Operation operation;

        OperationAssigner(Operation operation) {
            this.operation = operation;
        }

        public Object apply(ExecutionContext ctx, Object value, ArgumentDescriptor argument) throws SyreNixException {
            return operation.apply(ctx, value);
        }

        public void applyWithValue(ExecutionContext ctx, Object value, ArgumentDescriptor argument, Object argumentValue)
                throws SyreNixException {
            operation.applyUpdate(ctx, value, argumentValue);
        }
    }

    /**
     * A ValueAssigner with its descriptor as the Operation that a FunctionDef holds.
     */
    public static final class AssignerOperation extends Operation {
        private final ValueAssigner assigner;
        private final ArgumentDescriptor descriptor;

        public AssignerOperation(ValueAssigner assigner, ArgumentDescriptor descriptor) {
            this.assigner = assigner;
            this.descriptor = descriptor;
        }

        public Object apply(ExecutionContext context, Object target) throws SyreNixException {
            return assigner.apply(context, target, descriptor);
        }

        public void applyUpdate(ExecutionContext context, Object target, Object value) throws SyreNixException {
            assigner.applyWithValue(context, target, descriptor, value);
        }
    }

    /**
     * An ExecutionContext of a QueryFactory under the QueryCompiler names.
     */
    public static final class ContextCompiler implements QueryCompiler {
        private final FlexQueryRunner runner;
        private final ExecutionContext context;

        public ContextCompiler(FlexQueryRunner runner, ExecutionContext context) {
            this.runner = runner;
            this.context = context;
        }

        public FlexQueryRunner getEnvironment() { return runner; }
        public QueryFactory getFactory() { return runner; }
        public void reset() { context.reset(); }
        public void addContext(FlexQueryContext c) { context.pushContext(c); }
        public void addContexts(FlexQueryContext[] contexts) { context.pushContexts(contexts); }
        public void addContextList(Vector args) { context.setArguments(args); }
        public void setContext(FlexQueryContext c) { context.setContext(c); }
        public FlexQueryContext getContext() { return context.getContext(); }
        public FlexQueryContext findContext(Class type) { return context.findContext(type); }
        public FlexQueryContext[] getContexts() { return context.getContexts(); }
        public Class[] getContextClasses() { return context.getTypes(); }
        public void setUserData(Object object) { context.setCurrent(object); }
        public Object getUserData() { return context.getCurrent(); }
        public void setUserTag(Object object) { context.setResult(object); }
        public Object getUserTag() { return context.getResult(); }
        public FlexVar getVariable(String qname, int offset) { return context.getVar(qname, offset); }

        public FlexQuery parseQuery(String expression) throws FlexQueryException {
            return context.resolve(expression);
        }

        public FlexQuery parseAs(String expression, Class returnType) throws FlexQueryException {
            return context.resolveQuery(expression, returnType);
        }

        public Object evaluate(FlexQuery query) throws FlexQueryException {
            return context.evaluateQuery(query);
        }

        public boolean evaluateBoolean(FlexQuery query) throws FlexQueryException {
            return context.test(query);
        }

        /**
         * A blank or unparsable query counts 0, any other 1: the parts of a sequence that the
         * factory's own parser builds are not visible through ExecutionContext.
         */
        public int evaluateCount(String query) {
            if (query == null || query.trim().length() == 0) {
                return 0;
            }
            try {
                return context.resolve(query) == null ? 0 : 1;
            }
            catch (FlexQueryException ex) {
                return 0;
            }
        }
    }

    /**
     * Each call returns a new, separate FunctionRegistry.
     */
    public static FlexQueryRunner create() {
        return new FunctionRegistry();
    }
}
