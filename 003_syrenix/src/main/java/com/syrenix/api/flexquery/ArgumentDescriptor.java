/*
 * Describes one declared argument by position, name, Java type and flag bits; FunctionRegistry's
 * factory registry turns each descriptor given to defineOperator into a named, typed definition
 * that applies the ValueAssigner.
 */
package com.syrenix.api.flexquery;

public class ArgumentDescriptor
{
        public int index;
        public String name;
        public Class type;
        public int flags;

        public ArgumentDescriptor( int index, String name, Class type )
        {
            this.index     = index;
            this.name      = name;
            this.type      = type;
            this.flags     = 0;
        }

        public ArgumentDescriptor( int index, String name, Class type, int flags )
        {
            this.index     = index;
            this.name      = name;
            this.type      = type;
            this.flags     = flags;
        }
}
