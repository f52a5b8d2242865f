package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;

/**
 *  A template class which can be extended to define a simple FlexQuery function
 * implementation. Its <b>bind</b> method returns the object itself.
 *
 * @see FlexQuery
 */
public abstract class QueryBase implements FlexQuery
{                                  
    /**
          * @see com.syrenix.api.flexquery.FlexQuery#getTypeInfo
         */
        public Span getTypeInfo()
        {
                // No type information by default; subclasses override this to supply a range.
                return null;
        }

        /**
          * @see com.syrenix.api.flexquery.FlexQuery#isConstant
         */
        public boolean isConstant()
        {
                // Not constant by default; ConstantQuery overrides this to return true.
                return false;
        }

        /**
         * @see com.syrenix.api.flexquery.FlexQuery#getJavaType
          */
        public Class getJavaType()
        {
                // Reports Object unless overridden; BooleanQuery fixes it to Boolean.
                return TypeCodes.OBJECT_TYPE;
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
          * Return this object as its self evaluatable copy.<p>
         *
         * @param context Current context.
         *
         * @return Function object; this object by default.
          */
        public FlexQuery bind( ExecutionContext context )
                throws FlexQueryException
        {
                // The same instance serves every context, so a subclass whose evaluation depends
                // on the context must override this.
                return this;
        }

        /**
         * @see com.syrenix.api.flexquery.FlexQuery#evaluate
          */
        abstract public Object evaluate( ExecutionContext ctx )
                throws SyreNixException;
}
