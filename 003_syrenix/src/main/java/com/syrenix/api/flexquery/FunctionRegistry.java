package com.syrenix.api.flexquery;

import com.syrenix.compiler.ContextBase;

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
                int n = 0;
                int flags = syntaxFlags;
                if (args != null)
                {
                        // A null type after the fixed ones marks a variable argument list, flag 4.
                        while (n < args.length && args[ n ] != null)
                                n++;
                        if (n < args.length)
                                flags |= 4;
                }
                ArgSpec[] argSpecs = new ArgSpec[ n ];
                for (int i = 0; i < n; i++)
                        argSpecs[ i ] = new ArgSpec( optionNames != null && i < optionNames.length ? optionNames[ i ] : null, args[ i ] );
                define( name, argSpecs, flags, fxTypes, exprInstance );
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
                // Each call returns a new ContextBase.
                return new ContextBase();
        }
}
