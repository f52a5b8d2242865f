/*
 * A named cell value that saves itself as a single name=value; line and reads itself back. Every
 * public constructor forwards to one of two init forms: one takes a KIND_ constant, the other a
 * set of item codes with labels and group offsets. The overloads only fill in a sort indent of 0
 * and customizable false, and wrap loose constraints into an array. writeTo and readFrom choose
 * the same branch from kind and category, so a value written as a quoted string is read back as a
 * string, and one recorded as a name is read back as an expression.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.app.core.CellValue;
import com.syrenix.app.core.Constraint;

import java.io.IOException;

public class Property
  extends CellValue
{

//======================================================================================
// Constants
//======================================================================================

    public static final int KIND_PLAIN    = 100; // default
    public static final int KIND_NUMBERED = 101;
    public static final int KIND_TEXT     = 102;
    public static final int KIND_FLAG     = 103;
    public static final int KIND_BLOCK    = 104;
    public static final int KIND_LIST     = 105;
    public static final int KIND_NOTE     = 106;
   
    /**
     * Used by IndexedProperty, so its properties start as KIND_PLAIN.
     */
    public static final int KIND_DEFAULT = KIND_PLAIN;

//======================================================================================
// Constructors
//======================================================================================

    public
    Property( int name_code, String def_name, int kind, int sort_indent )
    {
        init( name_code, def_name, kind, sort_indent, false /* not customizable */, null );
    }

    public
    Property( int name_code, String def_name, int kind, int sort_indent, Constraint constraints[] )
    {
        init( name_code, def_name, kind, sort_indent, false /* not customizable */, constraints );
    }   

    public
    Property( int name_code, String def_name, int kind, int sort_indent, Constraint constraint )
    {
        // Wraps the one constraint in an array, so a null argument gives an array holding null,
        // not the null array that the array overloads pass on.
        init( name_code, def_name, kind, sort_indent, false /* not customizable */, new Constraint [] { constraint } );
    }   
   
    public
    Property( int name_code, String def_name, int kind, int sort_indent, Constraint c1, Constraint c2 )
    {
        init( name_code, def_name, kind, sort_indent, false /* not customizable */, new Constraint [] { c1, c2 } );
    }   

    public
    Property( int name_code, String def_name, int kind, int sort_indent, Constraint c1, Constraint c2, Constraint c3 )
    {
        init( name_code, def_name, kind, sort_indent, false /* not customizable */, new Constraint [] { c1, c2, c3 } );
    }   

    //----------------------------------------------------------------------------------

    public
    Property( int name_code, String def_name, int kind )
    {
        // Same as the sort-indent forms, with sort_indent 0.
        init( name_code, def_name, kind, 0, false /* not customizable */, null );
    }

    public
    Property( int name_code, String def_name, int kind, Constraint constraints[] )
    {
        init( name_code, def_name, kind, 0, false /* not customizable */, constraints );
    }

    public
    Property( int name_code, String def_name, int kind, Constraint constraint )
    {
        init( name_code, def_name, kind, 0, false /* not customizable */, new Constraint [] { constraint } );
    }
   
    public
    Property( int name_code, String def_name, int kind, Constraint c1, Constraint c2 )
    {
        init( name_code, def_name, kind, 0, false /* not customizable */, new Constraint [] { c1, c2 } );
    }

    public
    Property( int name_code, String def_name, int kind, Constraint c1, Constraint c2, Constraint c3 )
    {
        init( name_code, def_name, kind, 0, false /* not customizable */, new Constraint [] { c1, c2, c3 } );
    }
   
    //----------------------------------------------------------------------------------

    public
    Property( int name_code, String def_name, int kind, boolean customizable, Constraint constraints[] )
    {
        init( name_code, def_name, kind, 0, customizable, constraints );
    }
   
    public
    Property( int name_code, String def_name, int kind, int sort_indent, boolean customizable, Constraint constraints[] )
    {
        init( name_code, def_name, kind, sort_indent, customizable, constraints );
    }

    //----------------------------------------------------------------------------------

    public
    Property( int name_code, String def_name, int set_items[], String set_labels[] )
    {
        // Set-based form, passing item codes and labels to init; group_offsets defaults to 0, and
        // there are no constraints.
        init( name_code, def_name, set_items, set_labels, 0, false /* not customizable */, null );
    }

    public
    Property(int name_code, String def_name, int set_items[], String set_labels[], int group_offsets )
    {
        init( name_code, def_name, set_items, set_labels, group_offsets, false /* not customizable */, null );
    }
   
    public
    Property(int name_code, String def_name, int set_items[], String set_labels[], Constraint constraints[] )
    {
        init( name_code, def_name, set_items, set_labels, 0, false /* not customizable */, constraints );
    }
   
    public
    Property( int name_code, String def_name, int set_items[], String set_labels[], Constraint constraint )
    {
        init( name_code, def_name, set_items, set_labels, 0, false  /* not customizable */, new Constraint [] { constraint } );
    }
   
    public
    Property( int name_code, String def_name, int set_items[], String set_labels[], int group_offsets, Constraint constraint )
    {
        init( name_code, def_name, set_items, set_labels, group_offsets, false  /* not customizable */, new Constraint [] { constraint } );
    }

    public
    Property( int name_code, String def_name, int set_items[], String set_labels[], int group_offsets, Constraint constraints[] )
    {
        init( name_code, def_name, set_items, set_labels, group_offsets, false  /* not customizable */, constraints );
    }

    public
    Property( int name_code, String def_name, int set_items[], String set_labels[], Constraint c1, Constraint c2 )
    {
        init( name_code, def_name, set_items, set_labels, 0, false /* not customizable */, new Constraint [] { c1, c2 } );
    }
   
    public
    Property( int name_code, String def_name, int set_items[], String set_labels[], Constraint c1, Constraint c2, Constraint c3 )
    {
        init( name_code, def_name, set_items, set_labels, 0, false /* not customizable */, new Constraint [] { c1, c2, c3 } );
    }


//--------------------------------------------------------------------------------------

    protected
    Property( Property orig )
    {
        super( orig );
    }

    /**
     * Copies through CellValue's copy constructor, since Property declares no fields of its own.
     */
    @Override
    public Object
    clone()
    {
        return new Property( this );
    }

  //--------------------------------------------------

    boolean
    isPrintable()
    {
        // The checks run in order, and the first match decides: 512 hides the property even when
        // 16384 is also set, 16384 then shows it even when it is invalid, and only after that do
        // the validity check and the 1056 test with a null value apply.
        if( hasFlag( 512 ) )
            return false;
            
       if( hasFlag( 16384 ) )
            return true;

       if( !isValid() )
            return false;

       if( hasFlag( 1056 ) && isNull() )
            return false;

        return true;
    }


  //--------------------------------------------------

    void
    writeTo( IndentWriter  writer )
    {
        // A label, when present, replaces the name; the line takes the form name=<quoted value>;.
        String name = getLabel() != null ? getLabel() : getName();

        String val_text = super.toString();
        
        StringBuffer sb = new StringBuffer();
        sb.append( name ).append( '=' ).append( writer.quote( val_text ) ).append( ';' );
        writer.println( sb.toString() );

        Engine eng = writer.owner;
       
        eng.appendName( name );
       
        // Decides whether the engine records the value text as a value or as a name; this choice
        // must stay in step with the branches in readFrom.
        if( kind == KIND_NOTE )
            eng.appendValue( val_text );
        else        
          switch( category )
          {
            case 1:

              // Inside category 1, kind 4 and KIND_BLOCK count as free text, and every other kind
              // is treated as a name.
              switch( kind )
              {
                case 4:
                case KIND_BLOCK:
                  eng.appendValue( val_text );
                  break;
              
                default:
                  eng.appendName( val_text );
                  break;
              }

              break;
                 
            // These categories are always recorded as values.
            case 2:
            case 9:
            case 10:
            case 11:
               
              eng.appendValue( val_text );
              break;
            
            default:
              eng.appendName( val_text );
              break;
          }
    }

  //--------------------------------------------------

    void
    readFrom( AttributeReader reader )
      throws TemplateException, IOException
    {
        String text;
        
        // Mirrors writeTo: cases recorded there with appendValue are read with readString, and
        // those recorded with appendName are read with readExpr; changing one table without the
        // other would read saved text in the wrong form.
        if( kind == KIND_NOTE )
            text = reader.readString();
        else        
          switch( category )
          {
            case 1:

              switch( kind )
              {
                case 4:
                case KIND_BLOCK:
                  text = reader.readString();
                  break;
            
                default:
                  text = reader.readExpr();
                  break;
              }

              break;
                 
            case 2:
            case 9:
            case 10:
            case 11:
               
              text = reader.readString();
              break;
            
            default:
              text = reader.readExpr();
              break;
          }
            
        // If parsing throws, the raw text is kept in the text field and value keeps whatever it
        // held before, so a bad entry does not stop reading.
        try
        {
            value = parseValue( text );
        }
        catch( Exception e )
        { this.text = text; }
    }
}
