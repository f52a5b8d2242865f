/*
 * Pairs each argument query with its evaluated value by index, so both arrays are expected to have
 * the same length. size counts the queries, and getAllValues returns the stored array itself
 * rather than a copy.
 */
package com.syrenix.api.flexquery;

public class ArgumentList
{
        private FlexQuery[] queries;
        private Object[] values;

        public ArgumentList( FlexQuery[] queries, Object[] values )
        {
                this.queries = queries;
                this.values  = values;
        }

        public int size()
        {
                return queries.length;
        }

        public Class getArgumentType( int index )
        {
                return queries[ index ].getResultType();
        }

        public Object getValue( int index )
        {
                return values[ index ];
        }

        public Object[] getAllValues()
        {
                return values;
        }
}
