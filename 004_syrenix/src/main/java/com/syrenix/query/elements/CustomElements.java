package com.syrenix.query.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.DocumentContext;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.ArrayEnumeration;
import com.syrenix.ui.ArrayUtil;

/**
 * Class CustomElements allows users to create an array of elements within the
 * template, each holding its index as value.
 */

public final class CustomElements extends ParamQuery
{
  public CustomElements()
  {
    super( ENUMERATION_CLASS );
  }
  
  public static void register( QueryFactory qf )
  {
    qf.defineDefault( "CustomElements",
      new ArgSpec []
      {
        new ArgSpec( "n", INTEGER_CLASS )
      }, TemplateConstants.gomContextClasses,
      new CustomElements() );
  }
  
  public Object evaluate( ExecutionContext ec ) throws SyreNixException
  {
    int n = evalIntArg( ec, 0 );
    
    // Zero or negative counts return the shared empty array, and no nodes are created.
    if( n <= 0 )
    {
      return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    ElementNode[] custom = new ElementNode[n];
    DocumentContext dc =
      ( (QueryContext)ec.getContext() ).getDocumentContext();
    
    for( int i = 0; i < n; i++ )
    {
      ElementNode ce = dc.createDetachedNode();
      // Each value comes from ArrayUtil.boxInt of the node's position, so n = 3 gives nodes
      // for indexes 0, 1 and 2.
      ce.convertValue( ArrayUtil.boxInt( i ) );
      custom[i] = ce;
    }
    
    return new ArrayEnumeration( custom );
  }
}
