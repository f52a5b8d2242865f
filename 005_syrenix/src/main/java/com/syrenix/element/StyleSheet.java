/*
 * Keeps a document's named styles in a growable array with an active count, plus a map for lookup
 * by each style's stored key. Keys are Integers from a counter when styles are added;
 * renumberStyles rewrites them as "s"/"cs" strings, and readFrom takes them from parsed data.
 * ensureDefaultStyles fixes one built-in paragraph style (kind 0) and one built-in character style
 * (kind 1) and adds a hyperlink style. reset rebuilds around these defaults, while copyFrom takes
 * its defaults from the built-ins it copies.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class StyleSheet
{

private static final String STYLE_NORMAL = "Normal", 
	STYLE_DEFAULT_FONT = "Default Paragraph Font", STYLE_HYPERLINK = "Hyperlink"; 

/**
 * Slots from count upward are unused. The array stays null until ensureDefaultStyles, copyFrom or
 * readFrom allocates it, and addStyle needs it allocated.
 */
protected NamedStyle[] styles = null;

protected int count = 0;

private HashMap stylesByName; //style key -> NamedStyle

/**
 * Last Integer key handed out. addStyle pre-increments it, so after it is set to 0 the next key is
 * 1.
 */
private int nextId = 0; //for generating next style key

private NamedStyle defaultParagraphStyle = null;

private NamedStyle defaultCharStyle = null;

public StyleSheet()
{
	this.stylesByName = new HashMap();
}

//called by clone
private StyleSheet( StyleSheet src )
{
	// Array and HashMap clones are shallow, so both sheets share the same NamedStyle objects,
	// including the two defaults.
	this.styles = src.styles.clone();
	this.count = src.count;
	this.stylesByName = (HashMap)src.stylesByName.clone();
	this.nextId = src.nextId;
	this.defaultParagraphStyle = src.defaultParagraphStyle;
	this.defaultCharStyle = src.defaultCharStyle;
}

@Override
public Object clone()
{
	return new StyleSheet( this );
}

public void reset( Engine engine )
{
	// The array and nextId are kept, so styles re-added here get keys that continue the earlier
	// sequence.
	this.count = 0;
	this.stylesByName.clear();
	this.defaultParagraphStyle = null;
	this.defaultCharStyle = null;
	
	// engine must also be an ElementFactory, or the cast throws ClassCastException.
	this.ensureDefaultStyles( (ElementFactory)engine ); 
}

public void copyFrom( StyleSheet src )
{
	this.count = 0;
	this.stylesByName.clear();
	this.defaultParagraphStyle = null;
	this.defaultCharStyle = null;
	
	int count = src.count;
	
	// Sized exactly to the source count, so the first later addStyle grows it by 16.
	if ( this.styles == null || this.styles.length < count )
		this.styles = new NamedStyle[ count ];
	
	NamedStyle srcStyle, copy;
	
	for ( int i = 0; i < count; i++ )
	{
		srcStyle = src.styles[ i ];
		
		// Copies get fresh Integer keys from addStyle, not the source keys. If several built-ins
		// share a kind, the last one copied becomes that default.
		copy = new NamedStyle( srcStyle, srcStyle.isBuiltIn() );
		this.addStyle( copy );
		
		if ( copy.isBuiltIn() )
			switch ( srcStyle.getKind() )
			{
			case 0: this.defaultParagraphStyle = copy; break;
			case 1: this.defaultCharStyle = copy;
			}
	}	
}

public Iterator getSortedStyles( boolean renamed )
{
	Vector v = new Vector( this.count );
	
	for ( int i = 0; i < this.count; i++ )
		v.add( this.styles[ i ] );
	
	// Without sorting, styles come out in array order; sorting uses the styles' own natural
	// ordering.
	if ( renamed )
		Collections.sort( v );
	
	return v.iterator();
}

public Iterator getStylesOfType( int kind )
{
	Vector v = new Vector( this.count );
	
	NamedStyle s;
	
	for ( int i = 0; i < this.count; i++ )
	{
		s = this.styles[ i ];
		
		if ( s.getKind() == kind )
			v.add( s );
	}
	
	Collections.sort( v );
	
	return v.iterator();
}

public int size()
{
	return this.count;
}

public void addStyle( NamedStyle item ) 
{
	if ( this.styles.length == this.count )
	{
		// Grows by a fixed 16 slots; for example, a full 16-slot array becomes 32.
		NamedStyle[] x = new NamedStyle[ this.styles.length + 16 ];
		System.arraycopy( this.styles, 0, x, 0, this.count );
		this.styles = x;
	}

	this.styles[ this.count++ ] = item;
	
	Object key = ArrayUtil.boxInt( ++this.nextId );
	item.setNextStyle( key );
	this.stylesByName.put( key, item );
}

public void removeStyle( NamedStyle item )
{
	for ( int p = 0; p < this.count; )
	{
		// p is incremented before the test, so on a match it already points past the removed
		// element. For example, with count 5 and a match at index 1, three entries are copied from
		// index 2 down to 1.
		if ( this.styles[ p++ ] == item )
		{
			System.arraycopy( this.styles, p, this.styles, p - 1, this.count - p );
			
			this.count--;
			
			Object key = item.getNextStyle();
			
			if ( this.stylesByName.remove( key ) == item )
			{
				// Only the most recently issued key is handed back, so the next addStyle reuses
				// it; older keys are not reused.
				if ( key instanceof Integer && ( (Integer)key ).intValue() == this.nextId )
				{
					//move nextId one backward
					this.nextId--;
				}
			}
				
			return;
		}
	}
}

public void replaceAt( int i, NamedStyle replacement )
{
	// Out-of-range indexes are ignored, which makes replaceStyle a no-op when old is not in the
	// sheet.
	if ( i < 0 || i >= this.count )
		return;
		
	NamedStyle old = this.styles[ i ];
		
	Object key = old.getNextStyle(); //its key...
		
	this.styles[ i ] = replacement;
	// The replacement takes over the old key and, if the old style was a default, its built-in
	// role as well.
	replacement.setNextStyle( key );
	
	//put with same style key
	this.stylesByName.put( key, replacement );
		
	//handle built-in styles...
	if ( this.defaultParagraphStyle == old )
	{
		this.defaultParagraphStyle = replacement;
		replacement.setBuiltIn( true );
	}
		
	if ( this.defaultCharStyle == old )
	{
		this.defaultCharStyle = replacement;
		replacement.setBuiltIn( true );
	}
}

public void replaceStyle( NamedStyle old, NamedStyle replacement )
{
	this.replaceAt( this.indexOfStyle( old ), replacement );
}

public boolean containsStyle( NamedStyle item )
{
	// Compares by identity, scanning from the last entry.
	for ( int i = this.count; --i >= 0; )
		if ( this.styles[ i ] == item )
			return true;
	
	return false;
}

public int indexOfStyle( NamedStyle item )
{
	for ( int i = this.count; --i >= 0; )
		if ( this.styles[ i ] == item )
			return i;
	
	return -1;
}

public int indexOfName( String name )
{
	// name must be non-null. Scanning from the end means that, among duplicate names, the most
	// recently added style wins; findByName behaves the same way.
	for ( int i = this.count; --i >= 0; )
		if ( name.equals( this.styles[ i ].getName() ) )
			return i;
	
	return -1;
}

public NamedStyle getByKey( Object key )
{
	return (NamedStyle)this.stylesByName.get( key );
}

public NamedStyle getByKeyAndType( Object key, int kind )
{
	NamedStyle ns = (NamedStyle)this.stylesByName.get( key );
	return ( ns != null && ns.getKind() == kind ) ? ns : null;
}

public NamedStyle findByName( String name )
{
	NamedStyle s;
	
	for ( int i = this.count; --i >= 0; )
	{
		s = this.styles[ i ];
		
		if ( name.equals( s.getName() ) )
			return s;
	}
	
	return null;
}

public NamedStyle findByNameAndType( String name, int kind )
{
	// Only the last style with that name is checked, so a kind mismatch there returns null even if
	// an earlier style of the right kind has the name.
	NamedStyle o = this.findByName( name );
	return ( o != null && o.getKind() == kind ) ? o : null;
}

public NamedStyle findParagraphStyle( String name )
{
	NamedStyle o = this.findByName( name );
	return o != null && o.getKind() == 0 ? o : null;
}

public NamedStyle findCharStyle( String name )
{
	NamedStyle o = this.findByName( name );
	return o != null && o.getKind() == 1 ? o : null;
}

public NamedStyle getDefaultParagraphStyle()
{
	return this.defaultParagraphStyle;
}

public void setDefaultParagraphStyle( String name )
{
	//if not found, ignore
	NamedStyle style = this.findParagraphStyle( name );
	
	// An unknown name, or a style that is not a paragraph style, leaves the current default
	// unchanged; otherwise the old default loses its built-in flag.
	if ( style == null )
		return;
	
	if ( this.defaultParagraphStyle != null )
		this.defaultParagraphStyle.setBuiltIn( false );
	
	style.setBuiltIn( true );
	
	this.defaultParagraphStyle = style;
}

public NamedStyle getDefaultCharStyle()
{
	return this.defaultCharStyle;
}

public NamedStyle getHyperlinkStyle()
{
	return this.findCharStyle( STYLE_HYPERLINK );
}

void ensureDefaultStyles( ElementFactory factory )
{
	if ( this.styles == null )
		this.styles = new NamedStyle[ 16 ];
	
	this.defaultParagraphStyle = null;
	this.defaultCharStyle = null;
	
	//keep only the first built-in style of each kind
	NamedStyle s;
	
	for ( int i = 0; i < this.count; i++ )
	{
		s = this.styles[ i ];
		
		// Built-ins of any other kind, and extra built-ins of kind 0 or 1, fall through to the
		// unset step below.
		if ( s.isBuiltIn() )
		{
			switch ( s.getKind() )
			{
			case 0:
				if ( this.defaultParagraphStyle == null )
				{
					this.defaultParagraphStyle = s;
					continue;
				}
				break;
			case 1:
				if ( this.defaultCharStyle == null )
				{
					this.defaultCharStyle = s;
					continue;
				}
				break;
			}
		
			//unset
			s.setBuiltIn( false );
		}
	}
	
	// With no built-in paragraph style left, an existing "Normal" paragraph style is promoted, or
	// a new one is created from the factory.
	if ( this.defaultParagraphStyle == null )
	{
		s = this.findParagraphStyle( STYLE_NORMAL );
		
		if ( s == null )
		{
			s = factory.createStyleRecord();
			s.setKind( 0 );
			s.setName( STYLE_NORMAL );
			this.addStyle( s );
		}
		
		s.setBuiltIn( true );
		this.defaultParagraphStyle = s;
	}
	
	if ( this.defaultCharStyle == null )
	{
		s = this.findCharStyle( STYLE_DEFAULT_FONT );
		
		if ( s == null )
		{
			s = factory.createStyleRecord();
			s.setKind( 1 );
			s.setName( STYLE_DEFAULT_FONT );
			this.addStyle( s );
		}
		
		s.setBuiltIn( true );
		this.defaultCharStyle = s;
	}
	
	// Names are checked across all kinds, so any style named "Hyperlink" prevents creation of the
	// built-in one.
	if ( this.findByName( STYLE_HYPERLINK ) == null )
	{
		
		//define built-in hyperlink style
		s = factory.createStyleRecord();
		s.setKind( 1 );
		s.setName( STYLE_HYPERLINK );
		
		ItemSet hyperlinkProps = s.getProps();		
		hyperlinkProps.setColor( 36700161, Color.blue );
		hyperlinkProps.setFlag( 35651585, true );
		
		this.addStyle( s );
	}
}

public String uniqueName( String proposedName )
{
	String name = proposedName.trim();
	
	// Blank or whitespace-only input starts from "Style".
	if ( name.length() == 0 )
		name = "Style";
	
	if ( this.findByName( name ) != null )
	{
		// Example: with "Heading2" taken, the prefix is "Heading" and the suffix 2, so "Heading3"
		// is tried next; "Body" has no digits, so the suffix starts at 0 and "Body1" is tried.
		int i = name.length();
		
		while ( --i >= 0 && Character.isDigit( name.charAt( i ) ) );
		{}
		
		// The empty-bodied loop stops on the last non-digit, or at -1; this step moves to the
		// first trailing digit, so an all-digit name gets an empty prefix.
		i++;
		
		String prefix = name.substring( 0, i );
		
		int suffix = 0;
		
		try
		{
			// An empty digit string, or one too long for an int, throws and leaves the suffix at
			// 0.
			suffix = Integer.parseInt( name.substring( i ) );
		}
		catch ( NumberFormatException nfe )
		{}
		
		do
		{
			name = prefix + ( ++suffix );
		}
		while ( this.findByName( name ) != null );
	}
	
	return name;
}

void renumberStyles()
{
	// Sorting comes first so keys follow sorted order: the first paragraph style gets "s1" and the
	// first character style gets "cs1".
	Arrays.sort( this.styles, 0, this.count );
	
	this.stylesByName.clear();
	
	String key;
	NamedStyle style;
	
	int psCount = 0, csCount = 0;
	
	for ( int i = 0; i < this.count; i++ )
	{
		style = this.styles[ i ];
		key = null;
		
		switch ( style.getKind() )
		{
		case 0:
			key = "s" + (++psCount);
			style.setNextStyle( key );
			break;
		case 1:
			key = "cs" + (++csCount);
			style.setNextStyle( key );
		}
		
		this.stylesByName.put( key, style );
	}
	
	// Later Integer keys from addStyle restart at 1 and never equal these String keys.
	this.nextId = 0;
}

void applyToAll( int attr, Object[] value )
{
	for ( int i = 0; i < this.count; i++ )
		this.styles[ i ].applyAttr( attr, value );
}

public void handleEvent( Engine context )
{
}

void readFrom( AttributeReader in ) throws TemplateException, IOException
{
	Vector v = new Vector();
	
	this.stylesByName.clear();
	
	ElementFactory factory = in.getFactory();
	
	int attrId;
	
	// Each attribute id before the end marker starts a new style, which reads its own attributes
	// and is then indexed under whatever key it read.
	while ( ( attrId = in.nextAttr() ) != -1922608951 )
	{
		NamedStyle style = factory.createStyleRecord();
		
		style.readAttrs( attrId, in );
		
		v.add( style );
		
		this.stylesByName.put( style.getNextStyle(), style );
	}
	
	this.count = v.size();
	// The array is sized exactly to the parsed count, and the defaults stay null until
	// ensureDefaultStyles runs.
	this.styles = (NamedStyle[])v.toArray( new NamedStyle[ this.count ] );
	
	this.nextId = 0;
	this.defaultParagraphStyle = null;
	this.defaultCharStyle = null;
}

void writeTo( IndentWriter out )
{
	out.printLogged( "<STYLES>" );
	
	out.increaseIndent();
	
	// Styles are written in their sorted order.
	Iterator allStyles = getSortedStyles( true );
	
	while ( allStyles.hasNext() )
		( (NamedStyle)allStyles.next() ).writeStyle( out );
	
	out.decreaseIndent();
	
	out.printLogged( "</STYLES>" );
}

}
