/*
 * Builds and indexes the element types of one DSM type definition, matches document elements to
 * those types, and compiles FlexQuery expressions against them. The constructor runs in a fixed
 * order. It creates the wildcard null type, then the base item, then one DocElementType per DSM
 * element type with unique global names. It then collects them into the types array, builds each
 * one, links types that share a short name, rebuilds members when any type has bases, and resolves
 * the default root. The findBy methods try candidate types and refine abstract matches through
 * refineMatch. They fall back to findByContext and finally to nullType. One ExecutionContext is
 * created lazily and shared by all compileQuery calls.
 */
package com.syrenix.dsm;

import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DataModel;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.generator.ElementNode;
import com.syrenix.parser.AttributeResolver;
import com.syrenix.parser.ElementTypeListParser;
import com.syrenix.parser.ReferenceResolver;
import com.syrenix.parser.ReferenceSpec;
import com.syrenix.parser.ResolvedAttribute;
import com.syrenix.location.LocationPathException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class ElementTypeRegistry
{
  TypeDefinition  dsmContext;
  DataModel         dsmModel;

  boolean           strictMode;

  /**
   * Holds nullType and every model type but not baseType, in HashMap iteration order rather than
   * serial-number order, so scans over it depend on that order.
   */
  private DocElementType[]  types;

  private int       typeCount;

  /**
   * typesByGlobalName also holds the #STUB alias, which is added after the types array is filled,
   * so typeCount does not count it.
   */
  private HashMap   typesByGlobalName = new HashMap(),
                      typesByName       = new HashMap();

  private DocElementType defaultRootType = null;

  private AnyType    nullType;
  private DsmTypeItem baseType;

  private ElementTypeListParser  elementTypeParser;

  private AttributeResolver    attributeResolver;

  private ReferenceResolver    referenceResolver;

  private Class[]  contextClasses = null;

  private ExecutionContext queryPlan = null;

  public ElementTypeRegistry( TypeDefinition dsmContext )
  throws DSMException
  {
    this.dsmContext       = dsmContext;
    this.dsmModel         = dsmContext.getDsmType();

    elementTypeParser     = new ElementTypeListParser( this );

    attributeResolver     = new AttributeResolver( this );
    referenceResolver     = new ReferenceResolver( this );

    strictMode = dsmModel.isStrict();

    // Serial numbers go 0 to the null type and 1 to the base item, and model types follow from 2.
    int  sno = 0;

    nullType = new AnyType( this, sno++, (AnyType.WildcardElementType) dsmContext.getElementType() );
    typesByGlobalName.put( nullType.getGlobalName(), nullType );

    baseType = new DsmTypeItem( this, sno++ );

    DSMElementType[] stypes = dsmModel.getElementTypes();

    for( int i = 0; i < stypes.length; i++ )
    {
      DocElementType type = new DocElementType( this, sno++, stypes[ i ] );

      // A second type with the same global name replaces the first in the map before the error is
      // thrown, but the exception aborts construction anyway.
      if( typesByGlobalName.put( type.getGlobalName(), type ) != null )
        throw createError( StringUtils.format( TypeConstants.ERR_REPEATING_GLOBAL_NAME, type.getGlobalName() ) );
    }

    types = new DocElementType[ typesByGlobalName.size() ];

    typeCount = 0;
    for( Iterator i = typesByGlobalName.values().iterator(); i.hasNext(); )
      types[ typeCount++ ] = (DocElementType) i.next();

    // When a #CUSTOM type exists, it is also reachable under STUB_TYPE_NAME.
    DocElementType customType = (DocElementType) typesByGlobalName.get( "#CUSTOM" );
    if( customType != null )
      typesByGlobalName.put( TypeConstants.STUB_TYPE_NAME, customType );
  
    boolean         repeat = false;
    for( int i = 0; i < typeCount; i++ )
    {
      DocElementType type = types[ i ];

      // build runs here for each type in turn; rebuildMembers below runs only after this whole
      // pass is done.
      type.build();

      if( type.hasBases() )
        repeat = true;

      DocElementType  previous;

      // When a short name repeats, a non-local earlier type keeps the name entry and a local one
      // is displaced by the newer type. Either way the two are linked through subs and peers.
      if( ( previous = (DocElementType) typesByName.put( type.getName(), type ) ) != null )
      {
        if( ! previous.isLocal() )
          typesByName.put( previous.getName(), previous );

        previous.subs = type;
        type.peers = previous;
      }
    }

    // rebuild the members of all types once any type has bases

    if( repeat )
      for( int i = 0; i < typeCount; i++ )
        types[ i ].rebuildMembers();

    String ids = dsmModel.getDefaultRootTypeName();

    if( ids != null )
    {
      // A named default root must exist as a global name, otherwise construction fails with a
      // DSMException wrapped by createError.
      if( ( defaultRootType = (DocElementType) typesByGlobalName.get( ids ) ) == null )
        throw createError( StringUtils.format( TypeConstants.ERR_UNKNOWN_DEFAULT_ROOT, ids ) );
    }
  }

  public SyreNixEngine getContext( )
  {
    return dsmContext.getConfig();
  }

  public TypeDefinition getDsmContext( )
  {
    return dsmContext;
  }

  public DataModel getDsmModel( )
  {
    return dsmModel;
  }

  public String getSourceName( )
  {
    return dsmContext.getTypeName();
  }

  public String getSourcePath( )
  {
    return dsmContext.getTypeId();
  }

  public boolean isStrictMode( )
  {
    return strictMode;
  }

  public DocElementType getDefaultRootType( )
  {
    return defaultRootType;
  }

  public int getTypeCount( )
  {
    return typeCount;
  }

  public DocElementType getTypeByGlobalName( String typeName )
  {
    return typeName != null ? (DocElementType) typesByGlobalName.get( typeName ) : null;
  }

  public DocElementType getTypeByName( String typeName )
  {
    return typeName != null ? (DocElementType) typesByName.get( typeName ) : null;
  }

  // NOTE: the returned array MUST NOT be modified by the caller !!!
  public DocElementType[] getTypes( )
  {
    return types;
  }

  public Iterator iterateTypes( boolean withNulType )
  {
    // Builds a fresh list each call, so the sort never reorders the internal array.
    Vector list = new Vector( typeCount );

    for( int i = 0; i < typeCount; i++ )
    {
      DocElementType type = types[ i ];
      if( type != nullType || withNulType )
        list.add( type );
    }

    Collections.sort( list, DocElementType.NAME_ORDER );

    return list.iterator();
  }

  public Iterator iterateNonLocalTypes( boolean withNulType )
  {
    Vector list = new Vector( typeCount );

    for( int i = 0; i < typeCount; i++ )
    {
      DocElementType type = types[ i ];
      if( ! type.isLocal() && ( type != nullType || withNulType ) )
        list.add( type );
    }

    Collections.sort( list, DocElementType.NAME_ORDER );

    return list.iterator();
  }

  public DocElementType getNullType( )
  {
    return nullType;
  }

  public DocElementType getBaseType( )
  {
    return baseType;
  }

  /**
   * Wraps the message in ERR_INVALID_TYPE_DEFINITION together with this definition's source path.
   */
  DSMException createError( String message )
  {
    return new DSMException( StringUtils.format( TypeConstants.ERR_INVALID_TYPE_DEFINITION, getSourcePath(), message ) );
  }
 
  /**
   * Returns a sorted array with repeats removed. If any entry is an any type, the result is just
   * that type when keepAnyType is set, or EMPTY when it is not. A single entry is returned as its
   * own one-element array without the any-type check. For example, [B, A, B] sorts to [A, B, B],
   * keeps ndc 2 and is truncated to [A, B].
   */
  public static DocElementType[] resolveTypes( Vector types,
                                               boolean keepAnyType )
  {
    final int  len = types.size();

    switch( len )
    {
    case 0  : return DocElementType.EMPTY;

    case 1  : return ((DocElementType) types.firstElement()).asArray;

    case 2  : DocElementType tp0 = (DocElementType) types.get( 0 );
              DocElementType tp1 = (DocElementType) types.get( 1 );

              if( tp0.isAnyType() )
                return keepAnyType ? tp0.asArray : DocElementType.EMPTY;

              if( tp1.isAnyType() )
                return keepAnyType ? tp1.asArray : DocElementType.EMPTY;

              if( tp0 == tp1 )
                 return tp0.asArray;

              // Two distinct types are ordered by compareTo, just as Arrays.sort orders longer
              // lists.
              return ( tp0.compareTo( tp1 ) <= 0 ) ? new DocElementType[] { tp0, tp1 } :
                                                    new DocElementType[] { tp1, tp0 }  ;
    }

    DocElementType[] list = (DocElementType[]) types.toArray( new DocElementType[ len ] );

    Arrays.sort( list );

    int  ndc = 0;
    DocElementType ltp = null;

    for( int i = 0; i < len; i++ )
    {
      DocElementType tp = list[ i ];

      if( tp.isAnyType() )
        return keepAnyType ? tp.asArray : DocElementType.EMPTY;

      // Repeats are dropped by reference against the last kept entry, so only identical references
      // that sort next to each other collapse.
      if( tp != ltp )
      {
        list[ ndc++ ] = tp;

        ltp = tp;
      }
    }

    return ndc == len ? list : ArrayUtil.truncate( list, ndc );
  }

  /**
   * Null for no types, the type itself for one, and a UnionType for several.
   */
  public static DocElementType combineTypes( DocElementType[] types )
  {
    switch( types.length )
    {
      case 0 : return null;
      case 1 : return types[ 0 ];
      default: return new UnionType( types );
    }
  }

  /**
   * Differs from combineTypes: an empty input gives null, and input that filters down to nothing,
   * for instance because it contains an any type, gives nullType.
   */
  public DocElementType selectTypes( Vector types )
  {
    if( types.size() == 0 )
      return null;
    
    DocElementType[] filteredTypes = resolveTypes( types, false );

    switch( filteredTypes.length )
    {
    case 0  : return nullType;
    case 1  : return filteredTypes[ 0 ];
    default : return new UnionType( filteredTypes );
    }
  }
  
  /**
   * Descends from type through subtypes that accept the element. Each pass scans all types, stops
   * at the first concrete match, and otherwise restarts from an abstract match. If no subtype
   * accepts the element, the last abstract type reached is returned.
   */
  private DocElementType refineMatch( ElementNode element, DocElementType type )
  throws DSMException
  {
    DocElementType   subtype;

    SEARCH:
      for(;;)
      {
        for( int i = 0; i < typeCount; i++ )
        {
          subtype = types[ i ];
      
          if( subtype.hasBase( type ) && subtype.acceptsElement( element ) )
          {    
            if( subtype.isConcrete() )
              return subtype;

            type = subtype;

            continue SEARCH;
          }
        }

        return type;
      }
  }

  /**
   * Null entries are skipped and the first accepting type wins; if none accepts, matching falls
   * back to the element's context.
   */
  public DocElementType findByTypes( ElementNode element, DocElementType[] types )
  throws DSMException
  {
    if( types != null )
      for( int i = 0; i < types.length; i++ )
      {
        DocElementType type = types[ i ];

        if( type == null )
          continue;

        if( type.acceptsElement( element ) )
          return type.isConcrete() ?  type : refineMatch( element, type );
      }

    return findByContext( element );
  }

  public DocElementType findByTypeNames( ElementNode element, Vector typeNameList )
  throws DSMException
  {
    if( typeNameList != null )
    {
      final int  len = typeNameList.size();
    
      for( int i = 0; i < len; i++ )
      {
        String typeName = (String) typeNameList.get( i );

        // Names missing from the map are skipped silently, unlike in parseTypeNames.
        DocElementType type = (DocElementType) typesByGlobalName.get( typeName );

        if( type != null && type.acceptsElement( element ) )
          return type.isConcrete() ?  type : refineMatch( element, type );
      }
    }

    return findByContext( element );
  }

  public DocElementType findByTypeName( ElementNode element, String typeName )
  throws DSMException
  {
    if( typeName != null && typeName.length() > 0 )
    {
      DocElementType type = (DocElementType) typesByGlobalName.get( typeName );

      if( type != null && type.acceptsElement( element ) )
        return type.isConcrete() ?  type : refineMatch( element, type );
    }

    return findByContext( element );
  }

  public DocElementType findByContext( ElementNode element )
  throws DSMException
  {
    // A DSM element type bound to the element is used directly, without an acceptsElement check;
    // otherwise the first type without bases that accepts the element wins, and nullType is the
    // last resort.
    DSMElementType dstp = element.getDSMElementType();

    if( dstp != null )
    {
      DocElementType type = (DocElementType) dstp.getTypeBinding();

      return type.isConcrete() ? type : refineMatch( element, type );
    }

    for( int i = 0; i < typeCount; i++ )
    {
      DocElementType type = types[ i ];

      if( ! type.hasBases() && type.acceptsElement( element ) )
        return type.isConcrete() ? type : refineMatch( element, type );
    }

    return nullType;
  }

  /**
   * Splits on ';' and trims each piece; every piece must be a known global name, otherwise a
   * DSMException names the first unknown one.
   */
  public DocElementType[] parseTypeNames( String names )
  throws DSMException
  {
    Vector typeNamesList = StringUtils.splitOnCharTrimmed( names, ';' );

    DocElementType[] types = new DocElementType[ typeNamesList.size() ];

    for( int i = 0; i < types.length; i++ )
    {
      String typeName = (String) typeNamesList.get( i );

      DocElementType type = (DocElementType) typesByGlobalName.get( typeName );
      if( type == null )
      {
        String message = StringUtils.format( "Unknown Element Type '%1%'", typeName );
        throw new DSMException( message );
      }

      types[ i ] = type;
    }

    return types;
  }

  public DocElementType[] parseElementTypes( String types, String label )
  throws LocationPathException
  {
    // Every parse variant except parseChildTypes resolves against baseType as the parent.
    return elementTypeParser.parse( baseType, types, label, false );
  }

  public DocElementType[] parseElementTypesDefault( String types )
  throws LocationPathException
  {
    return elementTypeParser.parse( baseType, types, TypeConstants.ELEMENT_TYPES_LABEL, false );
  }

  public DocElementType[] parseElementTypes( String types, boolean keepDSMAny )
  throws LocationPathException
  {
    return elementTypeParser.parse( baseType, types, TypeConstants.ELEMENT_TYPES_LABEL, keepDSMAny );
  }

  public DocElementType[] parseChildTypes( DocElementType parentType, String types )
  throws LocationPathException
  {
    return elementTypeParser.parse( parentType, types, TypeConstants.ELEMENT_TYPES_LABEL, false );
  }

  public ResolvedAttribute[] resolveAttributes( DocElementType type, String attributes )
  throws LocationPathException
  {
    return attributeResolver.resolve( type, attributes );
  }

  public ReferenceSpec checkReferences( String references, boolean checkType )
  throws LocationPathException
  {
    return referenceResolver.resolve( references, checkType );
  }

  public AttributeResolver getAttributeResolver( )
  {
    return attributeResolver;
  }

  /**
   * Built once and cached: GOMContext first, TemplateParamContext second, then the model's own
   * classes. A model returning null gives an array of just these two.
   */
  public Class[] getContextClasses( )
  {
    if( contextClasses == null )
    {
      Class[] dsmClasses = dsmModel.getContextClasses();
      if( dsmClasses == null )
        dsmClasses = ArrayUtil.EMPTY_CLASS_ARRAY;

      contextClasses = new Class[ dsmClasses.length + 2 ] ;

      contextClasses[0] = GOMContext.CLASS;
      contextClasses[1] = TemplateParamContext.CLASS;

      System.arraycopy( dsmClasses, 0, contextClasses, 2, dsmClasses.length );
    }

    return contextClasses;
  }

  public ExecutionContext createQuery( )
  {
    // Each call yields a new context whose result is this registry; compileQuery keeps only the
    // first one it creates.
    ExecutionContext ctx =
      getContext().getImageProvider().lookup( getContextClasses(), GOMContext.CLASS );

    ctx.setResult( this );

    return ctx;
  }

  public FlexQuery compileQuery( String expression )
  throws FlexQueryException
  {
    // Created on first use and reused afterwards, so all formulas of this registry compile against
    // the same context.
    if( queryPlan == null )
      queryPlan = createQuery();

    return queryPlan.resolve( expression );
  }

}
