/*
 * Declares the state a query evaluation works against: a stack of FlexQueryContext objects that
 * can be pushed, replaced, peeked or searched by class, a separate value stack, variables looked
 * up by name and slot, and resolution of names into FlexQuery objects. It also evaluates queries,
 * tests them as conditions, and hands out its FunctionRegistry through getCompiler.
 */
package com.syrenix.api.flexquery;

import java.util.Vector;

public interface EvaluationContext
{
        public FunctionRegistry getCompiler();

        public void clear();

        public void pushContext( FlexQueryContext ctx );

        public void setContexts( FlexQueryContext[] contexts );

        public void setStack( Vector st );

        public void setContext( FlexQueryContext ctx );

        public FlexQueryContext peekContext();

        public FlexQueryContext findContext( Class key );

        public FlexQueryContext[] getContexts();

        public Class[] getTypes();

        public void pushValue( Object value );

        public Object getValue();

        public void setValue( Object value );

        public Object popValue();

        public FlexVar getVariable( String name, int slot );

        public FlexQuery resolveName( String name )
                throws FlexQueryException;

        public FlexQuery resolveNameAs( String name, Class type )
                throws FlexQueryException;

        public Object evaluateQuery( FlexQuery query )
                throws FlexQueryException;

        public boolean isTrue( FlexQuery query )
                throws FlexQueryException;

        public int getSlotIndex( String name );
}
