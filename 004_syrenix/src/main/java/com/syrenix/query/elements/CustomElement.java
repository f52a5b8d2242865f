/*
 * Creates a new element that is not attached to the document and returns it, optionally with a
 * value and attributes. The value comes from the first argument. Attributes come from the second
 * argument, which may be a single GOMAttribute or an array of them. Each call creates a fresh node
 * from the document context.
 */
package com.syrenix.query.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;

/**
 * Class CustomElement allows users to create new elements within the template,
 * optionally with a value and attributes.
 */

public final class CustomElement extends GOMElementBase
{
  public static void register( QueryFactory qf )
  {
    // The first row is null, and evaluate handles an argCount of 0 by returning the bare node. The
    // second row sets only the value. The last two rows add attributes from a single attribute or
    // from a list.
    qf.defineRows( "CustomElement",
      new ArgSpec [][]
      {
        null,
        { GomQueryNames.VALUE_KEY },
        { GomQueryNames.VALUE_KEY, GomQueryNames.ATTR_KEY },
        { GomQueryNames.VALUE_KEY, GomQueryNames.ATTRIBUTES_KEY }
      }, TemplateConstants.gomContextClasses,
      new CustomElement() );
  }
  
  public Object evaluate( ExecutionContext ec ) throws SyreNixException
  {
    QueryContext qc = (QueryContext)ec.getContext();
    ElementNode custom = qc.getDocumentContext().createDetachedNode();
    
    if( argCount > 0 )
    {
      Object attrValue;
      
      // The value is converted before any attributes are applied. With exactly one argument, the
      // node carries a value and no attributes.
      custom.convertValue( args[0].evaluate( ec ) );
      
      if( argCount > 1 )
      {
        attrValue = args[1].evaluate( ec );
        
        // Any non-null second argument that is not a single GOMAttribute is treated as an Object
        // array.
        if( attrValue instanceof GOMAttribute )
        {
          GOMAttribute a = (GOMAttribute)attrValue;
          // The attribute's full value is resolved against the query context before it is set on
          // the node under the attribute's name.
          custom.getAttributeValueWith( a.getName(), a.getFullValue( qc ) );
        }
        else if( attrValue != null )
        {
          // Array of GOMAttribute
          Object[] attrList = (Object[])attrValue;
          Object attrElm;
          int i = 0, n = attrList.length;
          
          for( ; i < n; i++ )
          {
            attrElm = attrList[i];
            
            // Array entries that are not GOMAttribute instances, including nulls, are skipped
            // without error.
            if( attrElm instanceof GOMAttribute )
            {
              GOMAttribute a = (GOMAttribute)attrElm;
              custom.getAttributeValueWith( a.getName(), a.getFullValue( qc ) );
            }
          }
        }
      }
    }
    
    return custom;
  }
}
