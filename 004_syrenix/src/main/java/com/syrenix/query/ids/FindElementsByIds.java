package com.syrenix.query.ids;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

/**
 * Find all elements with the given ids.
 * Usage is:<br/>
 * <span class="template"> ->findElementsByIds(elmIds) for searching all
 * declared elements unconditionally</span><br/>
 * <span class="template"> ->findElementsByIds(elmIds,selIds) for searching
 * selected elements unconditionally</span><br/>
 * <span class="template"> ->findElementsByIds(elmIds,selIds,query) for
 * searching selected elements conditionally</span><br/>
 * The search returns an enumeration of matched element nodes.
 */
public final class FindElementsByIds extends ParamQuery
{
  /** Search source, may be null */
  private ElementType[] sources = null;
  
  public FindElementsByIds()
  {
    super( ENUMERATION_CLASS );
  }
  
  public static void register( QueryFactory qf )
  {
    qf.defineRows( "findElementsByIds",
      new ArgSpec [][]
      {
        { GomQueryNames.ELEMENT_IDS_KEY },
        { GomQueryNames.ELEMENT_IDS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
        { GomQueryNames.ELEMENT_IDS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY }
      }, TemplateConstants.gomContextClasses, new FindElementsByIds() );
  }
  
  /**
   * Bind this flex query.
   * @param ec The query compilation context
   */
  public FlexQuery bind( ExecutionContext ec )
    throws FlexQueryException
  {
    // With only the ids argument, sources is set to ElementType.EMPTY. Evaluate then never reads
    // args[1], which that row does not have.
    if( argCount == 1 )
    {
      // Declarations used by default
      sources = ElementType.EMPTY;
      return this;
    }
    
    FlexQuery source = args[1];
    
    // If the type spec cannot be evaluated while binding, sources stays null and the spec is
    // resolved on every evaluate call.
    if( !source.isApplicable( ec ) )
    {
      // Value used at runtime
      return this;
    }
    
    // constant evaluation okay
    TypeRegistry tr = (TypeRegistry)ec.getResult();
    
    // Without a type registry in the binding context, resolution is also left to runtime.
    if( tr == null )
    {
      // Resolved at runtime
      return this;
    }
    
    try
    {
      sources = tr.resolveElementTypes( (String)source.evaluate( ec ) );
    }
    catch( SyreNixException ex )
    {
      // Resolution errors are reported against the type-spec argument's descriptor.
      throw new FlexQueryException( ex, source.getDescriptor() );
    }
    
    return this;
  }

  public Object evaluate( ExecutionContext ec )
    throws SyreNixException
  {
    Object[] ids = (Object[])args[0].evaluate( ec );
    
    // A null or empty id list returns the shared empty array before the context is used.
    if( ids == null || ids.length == 0 )
    {
      return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    QueryContext qc = (QueryContext)ec.getContext();
    
    // Types resolved at bind time take precedence over resolving per call.
    ElementType[] sList = sources != null
      ? sources : qc.getTypeRegistry().resolveElementTypes( (String)args[1].evaluate( ec ) );
    
    FlexQuery filter = argCount == 3
      ? (FlexQuery)args[2].evaluate( ec ) : null;
    
    // Do search and return the results
    return qc.enumerateElements( ids, sList, filter );
  }
}
