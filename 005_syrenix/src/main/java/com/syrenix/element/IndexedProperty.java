/*
 * A Property whose value may be a NamedStyle: getValue returns the style's resolved base, while
 * writeTo saves the style's next-style text. It is built with the default kind and no constraints.
 * It reads its value as raw expression text without parsing, and registers both its name and its
 * value text as names with the writing engine.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

public final class IndexedProperty
  extends Property
{

//======================================================================================
// Constructors
//======================================================================================

    public
    IndexedProperty( int name_code, String def_name, int sort_indent )
    {
        super( name_code, def_name, KIND_DEFAULT, sort_indent );
    }

//--------------------------------------------------------------------------------------

    private
    IndexedProperty( IndexedProperty orig )
    {
        super( orig );
    }

    @Override
    public Object
    clone()
    { return new IndexedProperty( this ); }


//======================================================================================
// Methods
//======================================================================================

    public int
    getSign()
    {
        // Returns 0 while kind is KIND_PLAIN, the kind the constructor passes, and 1 for any other
        // kind.
        return kind == KIND_PLAIN ? 0 : 1;
    }

  //--------------------------------------------------

    @Override
    protected Object
    getDefaultValue()
    { return null; }

  //--------------------------------------------------

    @Override
    public Object
    getValue()
    {
        Object value = super.getValue();

        if( value instanceof NamedStyle )
            value = ((NamedStyle) value).resolveBase();
        
        return value;
    }

  //--------------------------------------------------

    @Override
    void
    writeTo( IndentWriter  writer )
    {
        String name = getName();

        Object raw_style = getRawValue();
       
        // The raw value must be non-null, since toString is called on it or on its next style.
        String val_text = ( raw_style instanceof NamedStyle ?
                            ((NamedStyle) raw_style).getNextStyle() : raw_style ).toString();
       
        StringBuffer sb = new StringBuffer();
        sb.append( name ).append( '=' ).append( writer.quote( val_text ) ).append( ';' );
        writer.println( sb.toString() );

        // Unlike Property.writeTo, the value is always added with appendName and never with
        // appendValue, and the name used is getName rather than a label.
        writer.owner.appendName( name );
        writer.owner.appendName( val_text );
    }

  //--------------------------------------------------

    @Override
    void
    readFrom( AttributeReader reader )
      throws TemplateException, IOException
    {
        // Stored as read, with no parseValue call and no fallback to the text field as in
        // Property.readFrom.
        value = reader.readExpr();
    }
}
