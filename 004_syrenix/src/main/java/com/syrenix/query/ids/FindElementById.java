package com.syrenix.query.ids;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.DocumentContext;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;

/**
 * Find the element with the given id.
 * Usage is:<br/>
 * <span class="template"> ->findElementById(elmId) for searching all
 * declared elements unconditionally</span><br/>
 * <span class="template"> ->findElementById(elmId,selIds) for searching
 * selected elements unconditionally</span><br/>
 */
public final class FindElementById extends GOMElementBase
{
  /** Search source, may be null */
  private ElementType[] source = null;
  
  public static void register( QueryFactory qf )
  {
    qf.defineRows( "findElementById",
      new ArgSpec [][]
      {
        { GomQueryNames.ELEMENT_ID_KEY },
        { GomQueryNames.ELEMENT_ID_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }
      }, TemplateConstants.gomContextClasses,
      new FindElementById() );
  }
  
  /**
   * Bind this flex query.
   * @param ec The query compilation context
   */
  public FlexQuery bind( ExecutionContext ec )
    throws FlexQueryException
  {
    // The one-argument form leaves source null. Evaluate then uses the single-argument findById
    // and never reads args[1].
    if( argCount == 1 )
    {
      // Declarations used by default
      return this;
    }
    
    FlexQuery sel = args[1];
    
    // When the selector cannot be evaluated now, or no type registry is available, source stays
    // null. The types are then resolved through the output settings on each call.
    if( !sel.isApplicable( ec ) )
    {
      // Value used at runtime
      return this;
    }
    
    // constant evaluation okay
    TypeRegistry src = (TypeRegistry)ec.getResult();
    
    if( src == null )
    {
      // Resolved at runtime
      return this;
    }
    
    try
    {
      source = src.resolveElementTypes( (String)sel.evaluate( ec ) );
    }
    catch( SyreNixException ex )
    {
      // Errors are wrapped with the selector's descriptor so they point at that argument.
      throw new FlexQueryException( ex, sel.getDescriptor() );
    }
    
    return this;
  }

  public Object evaluate( ExecutionContext ec )
    throws SyreNixException
  {
    DocumentContext dc = ( (QueryContext)ec.getContext() ).getDocumentContext();
    Object id = args[0].evaluate( ec );
    
    if( argCount == 1 )
    {
      return dc.findElement( id );
    }
    
    return dc.findNode( id, source != null
      ? source : dc.getOutputSettings().resolveElementTypes( (String)args[1].evaluate( ec ) ) );
  }
}
