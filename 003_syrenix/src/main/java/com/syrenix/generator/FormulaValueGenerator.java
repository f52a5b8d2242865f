/*
 * Produces the text of a template value from the source that getMode selects: a compiled formula
 * (0), a field reference read through a DelegatingQuery (1), location paths (2), the current
 * element's own value (3), or an asterisk for doc fields 0 to 2 (4). execute prepares state once:
 * four output flags, the compiled formula or calculator, and a java.text.Format chosen from the
 * pattern. evaluateString and evaluateStrings rely on that state. They fetch raw values through
 * the GeneratorContext, format them, convert them to text, then trim or reflow and drop blank or
 * empty results.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.data.ValueUtil;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.DsmAttribute;
import com.syrenix.element.DataSourceElement;
import com.syrenix.element.ListMarker;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.location.LocationPath;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Vector;

public class FormulaValueGenerator extends DataSourceElement implements ValueSource
{
   private ConditionalTest context;

   private FlexQuery formulaQuery;

   /**
    * Output flags read in execute: trimAmount trims text or is passed to reflowParagraphs,
    * padEnabled sends text through reflowParagraphs instead, skipBlank drops blank text and
    * skipEmpty drops zero-length text.
    */
   private boolean trimAmount, padEnabled, skipBlank, skipEmpty;

   private CalcValue calculator = null;

   /**
    * Set by applyPattern from the pattern and value type; while null, values become text without
    * formatting.
    */
   private Format formatter = null;

   private ListMarker scopeHelper = null;

   public FormulaValueGenerator( TemplateGenerator owner)
   {
      context = new ConditionalTest( owner, this);
   }

   public AttributeItem getSection()
   {
      return context;
   }

   public void execute() throws SyreNixException
   {
      // Preparation runs once; later calls return at once, so the flags and compiled state stay as
      // first computed.
      if( isInitialized()) return;
      super.execute();

      // output processing options
      trimAmount = preferences.getFlag( 0x12210002);
      padEnabled = preferences.getFlag( 0x12210001);
      skipBlank  = preferences.getFlag( 0x12210003);
      skipEmpty  = preferences.getFlag( 0x12210004);

      context.initialize();
      switch( getMode())
      {
      // The formula is compiled here once and only evaluated per call, with CONTEXT_FORMULA
      // labelling any failure.
      case 0:
         formulaQuery = context.compileQuery( getFormula(), TemplateConstants.CONTEXT_FORMULA);
         break;

      case 1:
         // Without a field reference no calculator is made, and a pattern is still checked with
         // type 0, which applyPattern ignores.
         DsmAttribute ca = getFieldRef();
         if( ca != null)
            calculator = new DelegatingQuery( ca);
         
         String cp;
         if( (cp = getPattern()) != StringUtils.EMPTY)
            applyPattern( cp, ca != null ? ca.getValueType() : 0);

         break;

      case 2:
         try
         {
            LocationPath[] ps = getPaths();
            LocationPath.evaluateAll( ps, getOwnerTemplate().getSchema());

            if( (cp = getPattern()) != StringUtils.EMPTY)
               applyPattern( cp, LocationPath.unionClass( getTarget(), ps));
         }
         catch( SyreNixException ex)
         {
            // Failures in path evaluation or pattern setup are rethrown as a GeneratorException
            // tied to this element.
            throw new GeneratorException( ex, this);
         }

         break;

      case 3:
         if( (cp = getPattern()) != StringUtils.EMPTY)
         {
            DocElementType t = getTarget();
            applyPattern( cp, t != null ? t.getDataType() : 0);
         }

         break;
      }
   }

   private void applyPattern( String pattern, int markupType) throws SyreNixException
   {
      // value types 0 and 1 take no formatting pattern
      if( markupType == 0 || markupType == 1) return;

      try
      {
         pattern = StringUtils.unescapeJava( pattern, false);

         switch( markupType)
         {
         case 3:
         case 4:
            // When containsOutsideQuotes finds '{', the pattern is a message pattern such as "{0}
            // pcs" and gets MessageFormat; a pattern like "#,##0.00" gets DecimalFormat.
            if( com.syrenix.ui.QuotedTokenizer.containsOutsideQuotes( pattern, '{'))
               formatter = new MessageFormat( pattern);
            else
               formatter = new DecimalFormat( pattern);
            break;

         case 5:
            formatter = new com.syrenix.engine.PatternFormat( pattern);
            break;

         case 6:
         case 7:
         case 8:
            formatter = ArrayUtil.createFormat( markupType, pattern);
            break;

         default:
            formatter = new MessageFormat( pattern);
            break;
         }
      }
      catch( IllegalArgumentException ex)
      {
         // MessageFormat and DecimalFormat throw IllegalArgumentException for a malformed pattern;
         // the pattern and that exception's message fill %1% and %2% of the reported text.
         String msg = StringUtils.format( "Invalid pattern/style \"%1%\"\n%2%", pattern, ex.getMessage());
         throw new GeneratorException( msg, this);
      }
   }

   public boolean isScalar()
   {
      return true;
   }

   public final boolean isMultiValued()
   {
      return !skipBlank && !skipEmpty;
   }

   public final ListMarker getOutput()
   {
      if( scopeHelper == null)
         scopeHelper = new ListMarker( this);
      return scopeHelper;
   }

   protected Target[] resolveChildren( GeneratorContext gen) throws GeneratorException
   {
      return context.targetSpec != null ? context.resolveTargets( gen) : null;
   }

   /**
    * Formats the array in place: each non-null entry is replaced by its formatted string, nulls
    * stay, and the same array is returned; null or empty input comes back unchanged.
    */
   private Object[] formatValues( Object[] contents)
   {
      if( contents == null || contents.length <= 0)
         return contents;

      if( formatter instanceof MessageFormat)
      {
         // One argument array is reused so that each value fills placeholder {0}; with "{0} pcs"
         // the value 3 becomes "3 pcs".
         Object[] arg = new Object[1];
         for( int i=0; i < contents.length; i++)
         {
            Object obj = contents[i];
            if( obj != null)
            {
               arg[0] = obj;
               contents[i] = formatter.format( arg);
            }
         }
      }
      else
         for( int i=0; i < contents.length; i++)
         {
            Object obj = contents[i];
            if( obj != null)
               contents[i] = formatter.format( obj);
         }

      return contents;
   }

   /**
    * Per mode, whether the source can give several values: never for formulas (0) or doc fields
    * (4), always for paths (2) and unknown modes, the field's own setting in mode 1 (true with no
    * field), the current element's in mode 3.
    */
   public boolean matches( GeneratorContext gen)
   {
      switch( getMode())
      {
      case 0:
      case 4:
         return false;

      case 1:
         DsmAttribute ca = getFieldRef();
         return ca != null ? ca.isMultiValued() : true;

      case 2:
         return true;

      case 3:
         return gen.getCurrentElement().hasMultipleValues();
         
      default:
         return true;
      }
   }

   public String evaluateString( GeneratorContext gen) throws GeneratorException
   {
      Object current = null;

      // Mode 2 has no case here, so this method returns null for it; path values are read only by
      // evaluateStrings.
      switch( getMode())
      {
      case 0:
         try
         {
            current = gen.evaluate( formulaQuery);
         }
         catch( FlexQueryException ex)
         {
            throw ErrorFactory.wrap( ex, this, TemplateConstants.CONTEXT_FORMULA);
         }
         break;

      case 1:
         if( calculator != null)
            try
            {
               current = calculator.getValue( gen.getCurrentElement(), gen);
            }
            catch( SyreNixException ex)
            {
               throw ErrorFactory.wrap( ex, this, null);
            }

         if( formatter == null || current == null) break;
         
         current = formatter instanceof MessageFormat
            ? formatter.format( new Object[]{ current})
            : formatter.format( current);
         break;

      case 3:
         try
         {
            current = gen.getCurrentElement().getValue( gen);
         }
         catch( SyreNixException ex)
         {
            throw ErrorFactory.wrap( ex, this, null);
         }

         if( formatter == null || current == null) break;
         
         current = formatter instanceof MessageFormat
            ? formatter.format( new Object[]{ current})
            : formatter.format( current);
         break;

      case 4:
         switch( getDocField())
         {
         case 0:
         case 1:
         case 2:
            current = "*";
            break;
         }
         break;
      }

      if( current == null) return null;

      // Order is text conversion, then reflow or trim, then the skip checks: "  " with trimAmount
      // and skipEmpty trims to "" and the method returns null.
      String val = ValueUtil.toText( current);
      if( padEnabled)
         val = StringUtils.reflowParagraphs( val, trimAmount, trimAmount);
      else if( trimAmount)
         val = val.trim();

      if( skipBlank && StringUtils.isBlank( val)
         || skipEmpty && val.length() == 0)
      {
         return null;
      }

      return val;
   }

   /**
    * Same pipeline as evaluateString applied to every value; modes 0, 4 and unknown modes produce
    * no values, and skipped entries are removed rather than kept as null.
    */
   public String[] evaluateStrings( GeneratorContext gen) throws GeneratorException
   {
      Object[] vals = null;

      try
      {
         switch( getMode())
         {
         case 1:
            if( calculator != null)
               vals = calculator.getValues( gen.getCurrentElement(), gen);

            if( formatter != null)
               vals = formatValues( vals);
            break;

         case 2:
            vals = gen.evaluateAll( getPaths());

            if( formatter != null)
               vals = formatValues( vals);
            break;

         case 3:
            vals = gen.getCurrentElement().getValues( gen);

            if( formatter != null)
               vals = formatValues( vals);
            break;
         }
      }
      catch( SyreNixException ex)
      {
         throw ErrorFactory.wrap( ex, this, null);
      }

      if( vals == null || vals.length == 0)
         return StringUtils.EMPTY_ARRAY;

      // Sized for all values; the result is shorter by the number skipped, so [" a ", "  "] with
      // trimAmount and skipBlank gives ["a"].
      Vector v = new Vector( vals.length);
      for( int i=0; i < vals.length; i++)
      {
         String val = ValueUtil.toText( vals[i]);
         if( padEnabled)
            val = StringUtils.reflowParagraphs( val, trimAmount, trimAmount);
         else if( trimAmount)
            val = val.trim();

         if( (skipBlank && StringUtils.isBlank( val))
            || (skipEmpty && val.length() == 0))
         {
            continue;
         }

         v.add( val);
      }

      return (String[])v.toArray( new String[v.size()]);
   }
}
