/*
 * Turns a collection of values into an enumeration of new elements that are not attached to the
 * document, one element per value. register defines the same two query names three times, each
 * with an anonymous subclass for a different argument kind: an Object array, a Vector or an
 * Enumeration. Every variant creates a node per item from the document context, converts the item
 * into that node's value, and keeps the nodes in source order in a local Vector. It then returns
 * that Vector's enumeration. A null argument gives ArrayUtil.EMPTY_ENUMERATION.
 */
package com.syrenix.query.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.DocumentContext;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class CustomElementsConverter converts a collection of values into an
 * enumeration of custom elements.
 */

public abstract class CustomElementsConverter extends ParamQuery
{
  public CustomElementsConverter()
  {
    super( ENUMERATION_CLASS );
  }
  
  /**
   * These names are paired by position with the entries in indexes. All three defineMany calls
   * share both tables, so the two lists must stay the same length.
   */
  private static final String[] names =
  {
    "toCustomElements",
    "CustomElements"
  };
  
  private static final int[] indexes =
  {
    0,
    3
  };
  
  public static void register( QueryFactory qf )
  {
    // Array variant: a non-null empty array returns an empty enumeration over a new Vector, not
    // the shared empty constant.
    qf.defineMany( names,
      new ArgSpec []
      {
        GomQueryNames.ARRAY_A_KEY
      }, indexes, TemplateConstants.gomContextClasses, new CustomElementsConverter()
      {
        public final Object evaluate( ExecutionContext ec )
          throws SyreNixException
        {
          Object[] _list = (Object [])args[0].evaluate( ec );
          
          if( _list == null )
          {
            return ArrayUtil.EMPTY_ENUMERATION;
          }
          
          int i = 0, n = _list.length;
          
          Vector custom = new Vector();
          ElementNode ce = null;
          DocumentContext dc =
            ( (QueryContext)ec.getContext() ).getDocumentContext();
          
          for( ; i < n; i++ )
          {
            ce = dc.createDetachedNode();
            // Null items are not skipped; each one still gets its own node, so a list of 3 values,
            // one of them null, yields 3 nodes.
            ce.convertValue( _list[i] );
            custom.add( ce );
          }
          
          return custom.elements();
        }
      }
    );
    
    // Vector variant: items are read by index from 0 to size minus 1, so the output order matches
    // the Vector's order.
    qf.defineMany( names,
      new ArgSpec []
      {
        GomQueryNames.VALUE_SHORT_KEY
      }, indexes, TemplateConstants.gomContextClasses, new CustomElementsConverter()
      {
        public final Object evaluate( ExecutionContext ec )
          throws SyreNixException
        {
          Vector _list = (Vector)args[0].evaluate( ec );
          
          if( _list == null )
          {
            return ArrayUtil.EMPTY_ENUMERATION;
          }
          
          int i = 0, n = _list.size();
          
          Vector custom = new Vector();
          ElementNode ce = null;
          DocumentContext dc =
            ( (QueryContext)ec.getContext() ).getDocumentContext();
          
          for( ; i < n; i++ )
          {
            ce = dc.createDetachedNode();
            ce.convertValue( _list.get( i ) );
            custom.add( ce );
          }
          
          return custom.elements();
        }
      }
    );
    
    // Enumeration variant: it walks the argument until it is exhausted. The caller's enumeration
    // is consumed and cannot be read again afterwards.
    qf.defineMany( names,
      new ArgSpec []
      {
        GomQueryNames.ELEMENT_SHORT_KEY
      }, indexes, TemplateConstants.gomContextClasses, new CustomElementsConverter()
      {
        public final Object evaluate( ExecutionContext ec )
          throws SyreNixException
        {
          Enumeration _list = (Enumeration)args[0].evaluate( ec );
          
          if( _list == null )
          {
            return ArrayUtil.EMPTY_ENUMERATION;
          }
          
          Vector custom = new Vector();
          ElementNode ce = null;
          DocumentContext dc =
            ( (QueryContext)ec.getContext() ).getDocumentContext();
          
          while( _list.hasMoreElements() )
          {
            ce = dc.createDetachedNode();
            ce.convertValue( _list.nextElement() );
            custom.add( ce );
          }
          
          return custom.elements();
        }
      }
    );
  }
}
