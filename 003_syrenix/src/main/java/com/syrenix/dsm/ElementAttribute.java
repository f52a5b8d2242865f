/*
 * Describes one attribute built from a DSMTypeInfo: its value kind, optional physical type text,
 * flag bits, multi-valued bit and formula text. The registry later calls compileFormula to turn
 * the formula into a FlexQuery, and resolveReference to look up the element type that a kind-11
 * attribute points to. appendDescription then writes HTML rows for the attribute into a buffer. It
 * takes default or fixed values from a TypeReference when one supplies a handler value, and
 * otherwise from the definition.
 */
package com.syrenix.dsm;

import com.syrenix.ui.StringUtils;
import com.syrenix.api.dsm.DSMConstants;
import com.syrenix.api.dsm.DSMTypeInfo;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;

public class   ElementAttribute
{
  /**
   * Kept after construction because appendDescription reads enum values and the default object
   * from it, and resolveReference reads its pattern.
   */
  private DSMTypeInfo definition;

  /**
   * Kind code: 1 stops appendDescription after the type row, 2 makes values quoted, 11 marks a
   * reference; compileFormula may replace it.
   */
  protected int  valueType = 1;

  /**
   * Null when the definition gives no default text, and then appendDescription leaves out the
   * Physical Type row.
   */
  private String physicalType = null;

  /**
   * Bit set: bit 0 (value 1) means multi-valued, and bit 1 (value 2) makes appendDescription label
   * the value Fixed instead of Default.
   */
  private int    flags        = 0;

  protected boolean multiValued = false;

  protected String formula = null;

  protected FlexQuery query = null;

  private DocElementType referenceType = null;
  
  public ElementAttribute( DSMTypeInfo definition )
  {
     this.definition = definition;

     valueType = definition.getKind();

     physicalType = StringUtils.trimToNull( definition.getDefaultText() );

     // The definition's min-count field is read as this attribute's flag bits, not as a count.
     flags = definition.getMinCount();
     multiValued = ( flags & 1 ) != 0;   // bit 0: multi-valued

     formula = definition.getFormat();
  }

  /**
   * Leaves definition null, but with the default valueType 1 appendDescription returns before
   * reading it, and resolveReference only reads it for kind 11.
   */
  ElementAttribute()
  {
  }

  public final int getValueType( )
  {
    return valueType;
  }

  public final String getPhysicalType( )
  {
    return physicalType;
  }

  public final int getFlags( )
  {
    return flags;
  }

  public final boolean isMultiValued( )
  {
    return multiValued;
  }

  public final boolean hasFormula( )
  {
    // True as soon as formula text exists, so an attribute counts as formula-based even before
    // compileFormula has produced a query.
    return ( query != null || formula != null );
  }

  public final DocElementType getReferenceType( )
  {
    return referenceType;
  }

  public final String getFormula( )
  {
    return formula;
  }
 
  /**
   * Requires non-blank formula text, otherwise throws FlexQueryException; compiles it through the
   * registry's shared query context, so getQuery stays null until this runs.
   */
  final void compileFormula( ElementTypeRegistry registry )
  throws FlexQueryException
  {
    if( StringUtils.isBlank( formula ) )
      throw new FlexQueryException( "Expression is empty !" );

    query = registry.compileQuery( formula );

    switch( valueType )
    {
    // For every other kind, valueType becomes the model's type code for the query's result type,
    // so later type rows describe the formula's output.
    case 11:   // reference attributes keep their declared value type
      break;
    default:
      if( query != null )
        valueType = registry.getDsmModel().getTypeCode( query.getResultType() );
    }
  }

  public final FlexQuery getQuery( )
  {
    return query;
  }

  /**
   * Rows come out in this order: formula, value type, then (unless kind 1) physical type,
   * multi-valued, enum values, default or fixed value, reference target.
   */
  final void appendDescription( StringBuffer buf, String rowStyle, String multiRowStyle,
                                String typeRowStyle, TypeReference typeRef )
  {
     if( formula != null )
       StringUtils.substitutePlaceholders( buf, rowStyle, "Formula&nbsp;Expr:",
                               StringUtils.newlineToBr( StringUtils.escapeHtml( formula ) ) );

     // valueType indexes DSMConstants.TYPE_NAMES directly, so it must be a valid index.
     StringUtils.substitutePlaceholders( buf, typeRowStyle, "Value&nbsp;Type:",
                              DSMConstants.TYPE_NAMES[ valueType ] );

     if( valueType == 1 )
       return;     // no further details for this value type

     if( physicalType != null )
       StringUtils.substitutePlaceholders( buf, rowStyle, "Physical&nbsp;Type:", physicalType );

     if( multiValued )
       StringUtils.substitutePlaceholders( buf, multiRowStyle, "Multi-Valued", TypeConstants.SEE_DESCRIPTION_TEXT );

     // For example, values "a b" and "c" with kind 2 give an italic list of the quoted a&nbsp;b, a
     // comma and <br>, then the quoted c.
     Object[] enums = definition.getEnumValues();
     if( enums != null && enums.length > 0 )
     {
       StringBuffer    enumList = new StringBuffer();

       enumList.append( "<i>" );
       for( int i = 0; i < enums.length; i++ )
       {
          if( i > 0 ) enumList.append( ",<br>" );

          String val = StringUtils.escapeHtml( enums[i].toString() );
          if( valueType == 2 )
            val = StringUtils.quote( val );

          // Spaces become &nbsp; so a single enum value cannot wrap across lines.
          enumList.append( StringUtils.replaceChar( val, ' ', "&nbsp;" ) );
       }
       enumList.append( "</i>" );

       StringUtils.substitutePlaceholders( buf, rowStyle, "Enum&nbsp;Values:",
                                enumList.toString() );
     }

     // A handler value from typeRef takes precedence together with its own flags; otherwise the
     // definition's default object and this attribute's flags are used. The local flags shadows
     // the field.
     Object val = typeRef != null ? typeRef.getHandlerValue() : null;
     int      flags;

     if( val != null )
       flags = typeRef.getHandlerFlags();
     else
     {
       val = definition.getDefaultObject();
       flags = this.flags;
     }

     if( val != null )
     {
       String val2 = StringUtils.escapeHtml( val.toString() );
       if( valueType == 2 )
         val2 = StringUtils.quote( val2 );

       StringUtils.substitutePlaceholders( buf, rowStyle, ( flags & 2 ) != 0 ?
                         "Fixed&nbsp;Value:" : "Default&nbsp;Value:", val2 );
     }

     // Only shown once resolveReference has found a target; multi-valued attributes get the plural
     // label.
     if( valueType == 11 && referenceType != null )
       StringUtils.substitutePlaceholders( buf, rowStyle, multiValued ?
                                "References&nbsp;To:" : "Reference&nbsp;To:",
                                referenceType.getName() );

  }

  /**
   * The definition's pattern is looked up as a global type name, and a type that is found is
   * marked hidden.
   */
  void resolveReference( ElementTypeRegistry registry )
  {
    if( valueType == 11 )
    {
      referenceType = registry.getTypeByGlobalName( definition.getPattern() );
      if( referenceType != null )
        referenceType.hidden = true;
    }
  }

}
