package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.builtin.BuiltinParams;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Outputs a value to the standard output and then returns
 * the echoed value.
 * <ul>
 *   <li>o - object to be written to the standard output. If it is an
 *           array, a vector or an enumeration then its items are
 *           separated with ', '.</li>
 *   <li>return (object) this function returns o</li>
 * </ul>
 */

public final class EchoFunction extends ParamQuery
{
  public static void register(QueryFactory reg)
  {
    reg.defineDefault("echo",new ArgSpec[] {
      BuiltinParams.o
    },null,new EchoFunction());
  }

  /**
   * Arrays print as "[a, b]", and vectors and enumerations as "{a, b}". Null items or values print
   * as "null". The object passed in is returned unchanged.
   */
  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    Object ret=args[0].evaluate(ctx);
    // Only Object[] matches here. Primitive arrays fall through to plain toString.
    if (ret instanceof Object[]) {
      Object[] a=(Object[])ret;
      int n=a.length;
      StringBuffer sb=new StringBuffer();
      sb.append('[');
      for (int i=0;i<n;i++) {
        if (i>0) sb.append(',').append(' ');
        Object item=a[i];
        sb.append(item!=null?item.toString():"null");
      }
      sb.append(']');
      System.out.println(sb.toString());
    }
    else if (ret instanceof Vector) {
      Vector v=(Vector)ret;
      int n=v.size();
      StringBuffer sb=new StringBuffer();
      sb.append('{');
      for (int i=0;i<n;i++) {
        if (i>0) sb.append(',').append(' ');
        Object item=v.get(i);
        sb.append(item!=null?item.toString():"null");
      }
      sb.append('}');
      System.out.println(sb.toString());
    }
    else if (ret instanceof Enumeration) {
      StringBuffer sb=new StringBuffer();
      sb.append('{');
      int n=0;
      // Printing walks the enumeration, so the same enumeration returned below has no elements
      // left.
      for (Enumeration e=(Enumeration)ret; e.hasMoreElements(); ) {
        if (n>0) sb.append(',').append(' ');
        Object item=e.nextElement();
        sb.append(item!=null?item.toString():"null");
        n++;
      }
      sb.append('}');
      System.out.println(sb.toString());
    }
    else {
      System.out.println(ret!=null ? ret.toString():"null");
    }
    return ret;
  }
}
