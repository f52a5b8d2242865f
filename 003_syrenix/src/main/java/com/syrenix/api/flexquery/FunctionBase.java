package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;

/**
 *  A skeleton class which facilitates the creation of a custom
 * {@link FlexQuery} function.
 *
 *  The class supplies the function with an array of its argument functions
 * and helpers to evaluate them.
 */
public abstract class FunctionBase extends ParamQuery implements Cloneable, FlexQuery, TypeCodes
{
    /**
     * Object unless a subclass passes a more specific type; getJavaType reports it unchanged.
     */
    private Class javaType;

    /**
     * Function arguments.
     */
    protected FlexQuery[] arguments;
    /**
     * Kept equal to arguments.length by withArguments; evaluateArguments loops to this count, not
     * the array length.
     */
    protected int argumentCount;

    public FunctionBase()
    {
        this.javaType = TypeCodes.OBJECT_TYPE;
    }

    public FunctionBase( Class javaType )
    {
        this.javaType = javaType;
    }

    /**
     * Return a copy of this function with given arguments.
     *
     * @param argFuncs Function arguments.
     *
     * @return Function instance.
     *
     * @exception com.syrenix.api.flexquery.FlexQueryException Thrown when this
     * function cannot be cloned.
     */
    public final FlexQuery withArguments( FlexQuery[] argFuncs )
        throws FlexQueryException
    {
        try
        {
            // Shallow clone: the template keeps its own state, and the clone shares the caller's
            // argument array rather than a copy.
            FunctionBase clone = (FunctionBase) this.clone();

            clone.arguments     = argFuncs;
            // A null argFuncs throws NullPointerException here.
            clone.argumentCount = argFuncs.length;
            clone.args          = argFuncs;
            clone.argCount      = clone.argumentCount;

            return clone;
        }
        catch( CloneNotSupportedException ex )
        {
            // The clone failure is reported as a FlexQueryException carrying only the exception's
            // text.
            throw new FlexQueryException( ex.toString() );
        }
    }

    /**
     * A copy bound through ParamQuery.withArgs gets the arguments under this class's names too.
     */
    protected void argsBound()
    {
        arguments     = args;
        argumentCount = argCount;
    }

    /**
     * @see com.syrenix.api.flexquery.FlexQuery#getTypeInfo
     */
    public Span getTypeInfo()
    {
        return null;
    }

    /**
          * @see com.syrenix.api.flexquery.FlexQuery#isConstant
         */
        public boolean isConstant()
        {
                return false;
        }

        /**
         * @see com.syrenix.api.flexquery.FlexQuery#getJavaType
          */
        public Class getJavaType()
        {
                return javaType;
        }

        /**
         * The FlexQuery name of getJavaType.
         */
        public Class getResultType()
        {
                return getJavaType();
        }

        /**
         * The FlexQuery name of getTypeInfo.
         */
        public Span getDescriptor()
        {
                return getTypeInfo();
        }

        /**
         * The FlexQuery name of isConstant: a constant query can be evaluated at once.
         */
        public boolean isApplicable( ExecutionContext context )
                throws FlexQueryException
        {
                return isConstant();
        }

        /**
         * @param context Current context.
         *
         * @return Function object for evaluation in given context; this object.
          */
        public FlexQuery bind( ExecutionContext context )
                throws FlexQueryException
        {
                // Context independent by default; override when evaluation depends on the context.
                return this;
        }



        /**
          * A convenience method to evaluate all arguments of the given function
         * in strictly the same order (from left to right). Evaluated arguments are
         * retuned in an array for further processing.
         *
         * @param context Current context.
         *
         * @return An filled array of the evaluated arguments.
         *
         * @exception SyreNixException Thrown on evaluation error.
         */
        public final Object[] evaluateArguments( ExecutionContext context )
                throws SyreNixException
        {                             
                // With zero arguments this yields an empty array, not null.
                Object[] values = new Object[ argumentCount ];

                // Strictly left to right, stopping at the first argument that throws; later
                // arguments are then not evaluated.
                for( int i = 0; i < argumentCount; i++ )
                        values[ i ] = arguments[ i ].evaluate( context );

                return values;
        }

        /**
          * A convenience method to evaluate the function argument of given index.
         *
         * @param context Current context.
         * @param idx Argument index (start from 0).
         *
         * @return Value returned.
         *
         * @exception SyreNixException Thrown on evaluation error.
          */
        public final Object evaluateArgument( ExecutionContext context, int idx )
                throws SyreNixException
        {
                // Arguments stay null until withArguments is called; an index outside the array
                // throws ArrayIndexOutOfBoundsException.
                return arguments[ idx ].evaluate( context );
        }

        /**
         * A convenience method to evaluate the function argument of given index
         * and cast to <b>String</b>.
         *
         * @param context Current context.
         * @param idx Argument index (start from 0).
         *
         * @return String value returned.
         *
         * @exception SyreNixException Thrown on evaluation error.
         */
        public final String evaluateString( ExecutionContext context, int idx )
                throws SyreNixException
        {
                // A non-String result throws ClassCastException; a null result is returned as
                // null.
                return (String) arguments[ idx ].evaluate( context );
        }

        /**
          * A convenience method to evaluate the function argument of given index
         * and cast to <i>int</i>.
         *
         * @param context Current context.
         * @param idx Argument index (start from 0).
         *
         * @return Integer value returned.
         *
         * @exception SyreNixException Thrown on evaluation error.
          */
        public final int evaluateInt( ExecutionContext context, int idx )
                throws SyreNixException
        {
                // Any Number is accepted and truncated by intValue, e.g. 2.9 gives 2; a null
                // result throws NullPointerException.
                return ((Number) arguments[ idx ].evaluate( context )).intValue();
        }

        /**
         * A convenience method to evaluate the function argument of given index
         * and cast to <i>boolean</i>.
         *
         * @param context Current context.
         * @param idx Argument index (start from 0).
         *
         * @return Boolean value returned.
         *
         * @exception SyreNixException Thrown on evaluation error.
         */
        public final boolean evaluateBoolean( ExecutionContext context, int idx )
                throws SyreNixException
        {
                // A null result throws NullPointerException and a non-Boolean one
                // ClassCastException.
                return ((Boolean) arguments[ idx ].evaluate( context )).booleanValue();
        }
}
