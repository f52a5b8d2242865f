/*
 * Writes template nodes as indented text made of KEY=value lines and {...} blocks, one tab per
 * nesting level. Every write method also reports what it emitted to the ExportContext owner,
 * keywords through addName and free-form values through addText. Callers bracket nested output
 * with indent and unindent, which only move a counter that the println overrides turn into leading
 * tabs. Strings pass through quote, which asks an encoder for the output charset which characters
 * can stay literal.
 */
package com.syrenix.dump;

import com.syrenix.rules.PathResolver;
import com.syrenix.rules.Rule;
import com.syrenix.types.Target;
import com.syrenix.image.element.SelectorGroup;
import com.syrenix.image.element.SelectorLeaf;
import com.syrenix.image.element.SelectorNode;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.FileUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

final class IndentWriter extends PrintWriter
{

/**
 * Context that collects the names and text as they are written and provides baseDir for writePath.
 */
ExportContext owner;

/**
 * Current nesting depth; unindent does not stop at zero, and any value at or below zero prints no
 * tabs.
 */
private int indentLevel = 0;
/**
 * Tab buffer shared by all lines and grown on demand in writeIndent.
 */
private char[] indentBuffer = null;

/**
 * Encoder for the same charset as the stream; quote asks it whether each character can be written
 * as is.
 */
private CharsetEncoder encoder;

IndentWriter( ExportContext owner, OutputStream out, Charset cs )
{
	super( new OutputStreamWriter( out, cs ) );
	this.owner = owner;
	encoder = cs.newEncoder();
}


/**
 * Tag strings are looked up by the node's type id, so the id must index both tag arrays; the body
 * is written one level deeper between the open and close tags.
 */
final void writeNode( ExportableNode _node )
{
	writeValue( TagNames.openTags[_node.getTypeId()] );
	indent();
	_node.writeBody( this );
	unindent();
	writeValue( TagNames.closeTags[_node.getTypeId()] );
}


final void writeValue( String value )
{
	println( value );
	owner.addName( value );
}


/**
 * Emits value='name'; both the key and the global name are recorded as names.
 */
final void writeGlobalEntry( String name, String value )
{
	println( value + '=' + quote( name ) );
	owner.addName( value );
	owner.addName( name );
}


/**
 * Same layout as writeGlobalEntry, but the source is recorded as text instead of a name.
 */
final void writeLinkedEntry( String source, String value )
{
	println( value + '=' + quote( source ) );
	owner.addName( value );
	owner.addText( source );
}


/**
 * Stores the path relative to the owner's base directory with '/' separators, so the output does
 * not depend on the platform separator.
 */
final void writePath( String path, String value )
{
	String p = FileUtils.relativePath( owner.baseDir, path ).replace( File.separatorChar, '/' );
	println( value + '=' + quote( p ) );
	owner.addName( value );
	owner.addText( p );
}


final void writeFloat( float number, String value )
{
	String s = StringUtils.floatToString( number );
	println( value + '=' + s );
	owner.addName( value );
	owner.addName( s );
}


/**
 * True is written as the bare key and false as KEY=false; the key is recorded in both cases.
 */
final void writeBoolean( boolean b, String value )
{
	owner.addName( value );
	if( b )
		println( value );
	else {
		println( value + '=' + "false" );
		owner.addName( "false" );
	}
}


/**
 * index must lie within values; for example index 1 of {"a","b"} writes SPECIFIER='b'.
 */
final void writeIndexed( int index, String[] values, String specifier )
{
	println( specifier + '=' + quote( values[index] ) );
	owner.addName( specifier );
	owner.addName( values[index] );
}


/**
 * Items are joined with ';' and not quoted, e.g. x and y give KEY={x;y}, and any ';' or '}' inside
 * an item is written as is.
 */
final void writeStringList( Enumeration items, String key )
{
	owner.addName( key );
	StringBuffer buffer = new StringBuffer();
	buffer.append( key ).append( "={" );
	String stringValue;
	for( int count = 0; items.hasMoreElements(); count++ ) {
		if( count > 0 ) buffer.append( ';' );
		stringValue = items.nextElement().toString();
		owner.addName( stringValue );
		buffer.append( stringValue );
	} // for each element
	buffer.append( '}' );
	println( buffer );
}


/**
 * Like writeStringList, but each item is quoted and recorded as text, e.g. KEY={'x';'y'}.
 */
final void writeEscapedList( Enumeration items, String key )
{
	StringBuffer buffer = new StringBuffer();
	buffer.append( key ).append( "={" );
	owner.addName( key );
	String stringValue;
	for( int count = 0; items.hasMoreElements(); count++ ) {
		if( count > 0 ) buffer.append( ';' );
		stringValue = items.nextElement().toString();
		buffer.append( quote( stringValue ) );
		owner.addText( stringValue );
	} // for each element
	buffer.append( '}' );
	println( buffer );
}


/**
 * Each param takes its own line inside the block, as 'name'; or as 'name','expr'; when the
 * expression is not blank.
 */
final void writeParams( Iterator params )
{
	owner.addName( "PASSED_PARAMS" );
	println( "PASSED_PARAMS={" );
	indent();
	StringBuffer buf = new StringBuffer();
	Param param;
	String ident, expr;
	while( params.hasNext() ) {
		param = (Param)params.next();
		ident = param.getName();
		expr = param.getExpr();
		buf.setLength( 0 );
		buf.append( quote( ident ) );
		owner.addName( ident );
		if( StringUtils.isNotBlank( expr )) {
			buf.append( ',' ).append( quote( expr ) );
			owner.addName( "EXPR" );
			owner.addText( expr );
		}
		buf.append( ';' );
		println( buf.toString() );
	} // for each param
	unindent();
	println( "}" );
}


/**
 * One line per entry: the quoted key followed by whichever of the required and global flags are
 * set, e.g. 'k',required;.
 */
final void writeHkeys( HkeyEntry[] entries )
{
	owner.addName( "HKEYS" );
	println( "HKEYS={" );
	indent();
	StringBuffer buffer = new StringBuffer();
	for( HkeyEntry entry : entries ) {
		buffer.setLength( 0 );
		buffer.append( quote( entry.key ) );
		owner.addName( "HKEY" );
		owner.addText( entry.key );
		if( entry.isRequired() ) {
			buffer.append( ',' ).append( "required" );
			owner.addName( "required" );
		}
		if( entry.isGlobal() ) {
			buffer.append( ',' ).append( "global" );
			owner.addName( "global" );
		}
		buffer.append( ';' );
		println( buffer.toString() );
	} // for each entry
	unindent();
	println( "}" );
}


/**
 * Each rule becomes its quoted text plus the disabled and recursive flags that apply, one per line
 * inside RULES={ ... } one level deeper.
 */
final void writeRules( Enumeration items )
{
	owner.addName( "RULES" );
	println( "RULES={" );
	indent();
	Rule rule;
	String ident;
	while( items.hasMoreElements() ) {
		rule = (Rule)items.nextElement();
		StringBuffer buf = new StringBuffer();
		ident = rule.getText( 0x4 );
		buf.append( quote( ident ) );
		owner.addName( "RULE" );
		owner.addText( ident );
		if( rule.isDisabled() ) {
			buf.append( ',' ).append( "disabled" );
			owner.addName( "disabled" );
		}
		if( rule.isRecursive() ) {
			buf.append( ',' ).append( "recursive" );
			owner.addName( "recursive" );
		}
		buf.append(';');
		println( buf );
	} // for each rule
	unindent();
	println( "}" );
}


/**
 * Appends one selector as {expr='...'} or {lpath='...'} followed by the found type and flags;
 * kinds other than 0 and 2 write no value part. unique is left out when the caller passes
 * unique=true, which writeCondition does for members of a group.
 */
private StringBuffer writeSelector( StringBuffer buf, Target container,
	SelectorLeaf selector, boolean unique )
{
	buf.append('{');
	// 0: expression, 2: location path
	switch( selector.getKind() ) {

	case 0:
		String expr = selector.getExpr();
		buf.append( "expr" ).append('=');
		buf.append( quote( expr ) );
		owner.addName( "expr" );
		owner.addText( expr );
		break;

	case 2:
		// The location path is rendered relative to the container target.
		String path = PathResolver.pathString( container, selector.getPath() );
		buf.append( "lpath" ).append('=');
		buf.append( quote( path ) );
		owner.addName( "lpath" );
		owner.addText( path );
		break;

	default:
		break;
	}
	// getFoundType must index Options.foundTypes.
	String found_type = Options.foundTypes[selector.getFoundType()];
	buf.append( ',' ).append( found_type );
	owner.addName( found_type );
	if( !unique && selector.isUnique()) {
		buf.append( ',' ).append( "unique" );
		owner.addName( "unique" );
	}
	if( selector.isCaseSensitive()) {
		buf.append( ',' ).append( "case_sensitive" );
		owner.addName( "case_sensitive" );
	}
	buf.append('}');
	return buf;
}


/**
 * A leaf fits on one line; anything else is cast to SelectorGroup and written as a block with one
 * member per line, ending with a bare unique line when the group itself is unique.
 */
final void writeCondition( Target e, SelectorNode cond_, String attributeName )
{
	owner.addName( attributeName );
	if( cond_ instanceof SelectorLeaf ) {
		StringBuffer buf = new StringBuffer();
		buf.append( attributeName ).append('=');
		writeSelector( buf, e, (SelectorLeaf)cond_, false );
		println( buf );
	}
	else {
		println( attributeName + "={" );
		indent();
		SelectorLeaf[] items = ((SelectorGroup)cond_).getItems();
		for( int i = 0; i < items.length; i++ )
			println( writeSelector( new StringBuffer(),
				e, items[i], true ).append(';') );
		if( cond_.isUnique() ) {
			println( "unique" );
			owner.addName( "unique" );
		}
		unindent();
		println( "}" );
	}
}


/**
 * Only exported children are kept; the list is created with the container's order, and
 * writeNodeList sorts it.
 */
final void writeItems( NodeContainer _owner, String type_name )
{
	// Select only the children to be exported
	ObjectList only_unique = new ObjectList( _owner.getOrder() );
	Collection list = _owner.getChildren();
	for( Iterator i = list.iterator(); i.hasNext(); ) {
		ChildItem n = (ChildItem)i.next();
		if( n.isExported() )
			only_unique.add( n );
	}

	// Write an array of children
	writeNodeList( only_unique, type_name );
}


final void writeNodeList( ObjectList items, String type_name )
{
	// An empty list writes nothing, not even the key.
	if( !items.isEmpty() ) {
		owner.addName( type_name );
		items.sortNatural();
		println( type_name + "={" );
		indent();
		Object[] a = items.getElements();
		for( int i = 0, len = items.size(); i < len; i++ )
			((ChildItem)a[i]).write( this );
		unindent();
		println( "}" );
	}
}


	final String quote(String s)
	{
		StringBuffer sb = new StringBuffer();

		sb.append('\'');

		char c;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			c = s.charAt(i);
			switch (c) {
				case '\'':
					sb.append("\\'");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\r':
					sb.append("\\r");
					break;
				default:
					if (encoder != null
							&& encoder.canEncode(c))
						sb.append(c);
					else {
						sb.append("\\u").append(StringUtils.padLeft(Integer.toString(c, 16), '0', 4));
					}
					break;
				} // switch
		} // for each character

		sb.append('\'');

		return sb.toString();
	}


	/**
	 * Writes indentLevel tabs from a buffer of at least 64 tabs; e.g. level 3 writes 3 of the 64,
	 * and level 70 reallocates the buffer to 70.
	 */
	private final void writeIndent()
	{
		int i = indentLevel;
		if (indentBuffer == null || indentBuffer.length < i) {
			indentBuffer = new char[ArrayUtil.max(i, 64)];
			Arrays.fill(indentBuffer, '\t');
		}
		write(indentBuffer, 0, i);
	}


	final void indent()
	{
		indentLevel++;
	}


	final void unindent()
	{
		indentLevel--;
	}


	/**
	 * Only the first line is indented: each '\n' in x ends a line and the text after it starts at
	 * column zero, e.g. at level 2 "a\nb" prints two tabs and "a", then "b" with no tabs.
	 */
	public @Override void println(String x)
	{
		if (indentLevel > 0)
			writeIndent();

		int begin = 0;
		int end;
		for(;;) {
			end = x.indexOf('\n', begin);
			if (end < 0)
				break;
			super.println(x.substring(begin, end));
			begin = end + 1;
		}
		super.println(x.substring(begin));
	}


	/**
	 * Same splitting as println(String), applied to x.toString(); the StringBuffer lines built
	 * above are printed through this overload.
	 */
	public @Override void println(Object x)
	{
		if (indentLevel > 0)
			writeIndent();

		String s = x.toString();
		int begin = 0;
		int end;
		for(;;) {
			end = s.indexOf('\n', begin);
			if (end < 0)
				break;
			super.println(s.substring(begin, end));
			begin = end + 1;
		}
		super.println(s.substring(begin));
	}

}
