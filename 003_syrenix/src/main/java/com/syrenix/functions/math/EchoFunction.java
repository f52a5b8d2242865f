package com.syrenix.functions.math;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

/**
 * <b>echo</b> function used to display the value of the specified Object argument.
 * 
 */
public final class EchoFunction extends FunctionBase
{
   /**
    * register echo Function by the registry.
    * 
    * @param registry is the registry for registering Function.
    */
   public static void register(FunctionRegistry registry) {
      EchoFunction instance = new EchoFunction();
      registry.defineMethodWithDefault(instance, "echo", null, new Class[] { OBJECT_TYPE },
                      new String[] {"o" });
   }

   /**
    * Create an instance of EchoFunction.
    */
   public EchoFunction() {
   }

   /**
    * @see com.syrenix.api.flexquery.FlexQuery#evaluate(ExecutionContext)
    * 
    * @param evalContext is the evaluation context by default
    * 
    * @return the result object
    */
   public Object evaluate(ExecutionContext evalContext)
                                       throws SyreNixException {
      // Prints the value to standard output and returns it unchanged, so echo can wrap any
      // subexpression without altering its result.
      Object result = arguments[0].evaluate(evalContext);
      // Object arrays print in square brackets and Vectors in braces, items separated by ", ". An
      // array of 1 and null prints "[1, null]". Null items and a null value print as "null".
      if (result instanceof Object[]) {
         Object[] array = (Object[]) result;
         int nElems = array.length;
         Object elem;
         StringBuffer buf = new StringBuffer();
         
         buf.append('[');
         
         for (int i = 0; i < nElems; i++) {
            if (i > 0) buf.append(',').append(' ');
            elem = array[i];
            buf.append(elem != null ? elem.toString() : "null");
         }               
         
         buf.append(']');
         
         System.out.println(buf.toString());
      } else if (result instanceof Vector) {
         Vector v = (Vector) result;
         int nElems = v.size();
         Object elem;
         StringBuffer buf = new StringBuffer();
         
         buf.append('{');
         
         for (int i = 0; i < nElems; i++) {
            if (i > 0) buf.append(',').append(' ');
            elem = v.get(i);
            buf.append(elem != null ? elem.toString() : "null");
         }               
         
         buf.append('}');
         
         System.out.println(buf.toString());
      } else {
         // Any other value prints through its own toString.
         System.out.println(result != null ? result.toString() : "null");
      }
      
      return result;
   }

}
