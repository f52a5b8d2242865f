package com.syrenix.api.flexquery;

import java.io.IOException;
import java.net.URL;

/**
 * A registry of FlexQuery functions and operators. <p>
 *
 * A new instance is created with {@link FunctionRegistry#create}.
 */
public abstract class FunctionRegistry extends FlexQueryRunner
{
        /**
          * Define a new function or a new overload to an existing one.
         *
         * @param function Function instance to be used for evaluation.
         * @param symbol Symbol name.
         * @param resultTypes Type list.
         * @param declaredArgumentTypes Argument types.
         * @param argNames Argument names.
         * @param flags Function flags.
          */
        public abstract void defineMethod( FunctionBase function,
                                           String symbol,
                                           Class[] resultTypes,
                                           Class[] declaredArgumentTypes,
                                           String[] argNames,
                                           int flags );

        /**
         * Same as defineMethod with flags 0, the value of FLAG_NONE.
         */
        public void defineMethodWithDefault( FunctionBase function,
                                           String symbol,
                                           Class[] resultTypes,
                                           Class[] declaredArgumentTypes,
                                           String[] argNames )
        {
                defineMethod( function, symbol, resultTypes, declaredArgumentTypes, argNames, 0 );
        }

        /**
         * Defines the function under each of the given symbols; flags default to 0
         * when no flag list is given.
         */
        public void defineMethods( FunctionBase function,
                                   String[] symbols,
                                   Class[] resultTypes,
                                   Class[] declaredArgumentTypes,
                                   String[] argNames,
                                   int[] flagsList )
        {
            // An empty symbols array registers nothing; a null one throws NullPointerException.
            for (int i = 0; i < symbols.length; i++)
            {
                // A given flagsList must be at least as long as symbols, since flags are matched
                // to symbols by index.
                int flags = (flagsList != null)? flagsList[ i ] : 0;

                // The same function instance is registered under every symbol, with identical
                // types and argument names.
                defineMethod(function, symbols[i], resultTypes, declaredArgumentTypes, argNames, flags);
            }
        }

        public abstract void defineOperator( ValueAssigner assigner,
                                          Class categoryName,
                                          ArgumentDescriptor[] args,
                                          Class[] resultTypes );

        public abstract ExecutionContext createContext( Class[] args, Class result );

        public abstract void loadFrom( URL url, Class cls )
                throws IOException;

        /**
         * The FlexQueryRunner names of the registrations: an ExpressionNode is no FunctionBase,
         * so it is defined as the ParamQuery it is; handlers are operators.
         */
        public void bind( ExpressionNode exprInstance, String name, Class[] fxTypes,
                          Class[] args, String[] optionNames, int syntaxFlags )
        {
                define( this, name, fxTypes, args, optionNames, syntaxFlags, exprInstance );
        }

        public void bindHandler( ValueAssigner handler, Class contextType,
                                 ArgumentDescriptor[] params, Class[] exceptions )
        {
                defineOperator( handler, contextType, params, exceptions );
        }

        /**
         * The execution context of createContext under the QueryCompiler names.
         */
        public QueryCompiler createEnvironment( Class[] argumentTypes, Class contextClass )
        {
                return new ContextCompiler( this, createContext( argumentTypes, contextClass ) );
        }

        public void loadDefinitions( URL file, Class errorClass )
                throws IOException
        {
                loadFrom( file, errorClass );
        }

        /**
         * The QueryFactory name of createContext.
         */
        public ExecutionContext lookup( Class[] types, Class resultType )
        {
                return createContext( types, resultType );
        }

        /**
         * The QueryFactory name of loadFrom.
         */
        public void load( URL url, Class provider )
                throws IOException
        {
                loadFrom( url, provider );
        }

        public static FunctionRegistry create()
        {
                // Each call returns a new registry over a new QueryFactory.
                return forFactory( QueryFactory.create() );
        }

        /**
         * This API over a QueryFactory: the factory itself when it is a FunctionRegistry, else a
         * registry that defines into that factory and whose contexts are the factory's, so both
         * APIs reach one table.
         */
        public static FunctionRegistry forFactory( QueryFactory factory )
        {
                return factory instanceof FunctionRegistry ? (FunctionRegistry)factory : new FactoryRegistry( factory );
        }

        /**
         * The FunctionRegistry of a QueryFactory: a method is defined as the ParamQuery it is (a
         * null argument type after the fixed ones marks a variable argument list), each argument
         * of an operator is declared as a method of its category that applies the assigner.
         */
        static final class FactoryRegistry extends FunctionRegistry
        {
                private final QueryFactory factory;

                FactoryRegistry( QueryFactory factory )
                {
                        this.factory = factory;
                }

                public void defineMethod( FunctionBase function, String symbol, Class[] resultTypes,
                                          Class[] declaredArgumentTypes, String[] argNames, int flags )
                {
                        define( factory, symbol, resultTypes, declaredArgumentTypes, argNames, flags, function );
                }

                public void defineOperator( ValueAssigner assigner, Class categoryName,
                                            ArgumentDescriptor[] args, Class[] resultTypes )
                {
                        FunctionDef[] defs = new FunctionDef[ args.length ];
                        for (int i = 0; i < args.length; i++)
                                defs[ i ] = new FunctionDef( args[ i ].name, args[ i ].type, args[ i ].flags,
                                                             new AssignerOperation( assigner, args[ i ] ) );
                        factory.declare( resultTypes, categoryName, defs );
                }

                public ExecutionContext createContext( Class[] args, Class result )
                {
                        return factory.lookup( args, result );
                }

                public void loadFrom( URL url, Class cls )
                        throws IOException
                {
                        factory.load( url, cls );
                }

                public void define( String name, ArgSpec[] argSpecs, int flags, Class[] types, ParamQuery fn )
                {
                        factory.define( name, argSpecs, flags, types, fn );
                }

                public void declare( Class[] types, Class resultType, FunctionDef[] fn )
                {
                        factory.declare( types, resultType, fn );
                }
        }
}
