/*
 * Collects the ids of the elements in an enumeration into an Object array, in enumeration order.
 * Entries that are not GOMElement are skipped. A null enumeration, or one holding no GOMElement,
 * yields an empty array.
 */
package com.syrenix.query.ids;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.TemplateConstants;

import java.util.Enumeration;
import java.util.Vector;

public final class GetElementIds extends ParamQuery
{
  public GetElementIds()
  {
    super( OBJECT_ARRAY_CLASS );
  }
  
  /**
   * Register this query.
   */
  public static void register( QueryFactory qf )
  {
    qf.defineDefault( "getElementIds",
      new ArgSpec []
      {
        GomQueryNames.ELEMENT_ENUM_KEY
      }, TemplateConstants.gomContextClasses,
      new GetElementIds() );
  }
  
  public Object evaluate( ExecutionContext ec ) throws SyreNixException
  {
    Enumeration elms = (Enumeration)args[0].evaluate( ec );
    Vector ids = new Vector();
    
    if( elms != null )
    {
      Object entry;
      
      while( elms.hasMoreElements() )
      {
        entry = elms.nextElement();
        
        if( entry instanceof GOMElement )
        {
          // Whatever getId returns is added, so duplicates are kept. For example, two entries
          // sharing an id give an array of 2 equal ids.
          ids.add( ( (GOMElement)entry ).getId() );
        }
      }
    }
    
    // Converts the collected ids to a new Object array, which matches the OBJECT_ARRAY_CLASS
    // result type declared in the constructor.
    return ids.toArray();
  }
}
