/*
 * Turns callbacks from a Swing HTML parser back into markup text and passes it to sink, OR-ing
 * each emit result into status. Inline tags are written through unchanged. While flowing is set,
 * block-level and flow-breaking tags become a pending break, so the next text chunk gets one
 * leading space in place of the tag. Unknown simple tags can map to a WriterAction, which is
 * carried out instead of being written: a line break, the list flag passed with text, field lists,
 * or bookmark boundaries.
 */
package com.syrenix.html.table;

import com.syrenix.render.LayoutNode;
import com.syrenix.image.element.BookmarkInfo;
import com.syrenix.image.element.FieldElement;
import com.syrenix.ui.HtmlTextExtractor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class HtmlWriter
	extends HtmlBase
{
	/**
	 * Set by a block-level or flow-breaking tag seen while flowing, and cleared by the next
	 * handleText call or by reset.
	 */
	private boolean pendingBreak;
	private boolean inList= false;

	protected void reset()
	{ pendingBreak= false; }

	public void handleText(char[] data, int pos)
	{
		StringBuffer sbuf= new StringBuffer();

		// The space is added only when the text does not already start with whitespace and
		// something has been emitted (status non-zero), so the output never opens with a space.
		if( pendingBreak )
		{
			char ch= data[0];
			if( !Character.isWhitespace(ch) && status != 0 )
				sbuf.append(' ');

			pendingBreak= false;
		}

		// Escapes &, < and > and turns U+00A0 into &nbsp;. Every other character is copied
		// unchanged.
		for( int i= 0, len= data.length; i < len; ++i )
		{
			char ch= data[i];
			switch( ch )
			{
				case '&':
					sbuf.append("&amp;");
					break;

				case '<':
					sbuf.append("&lt;");
					break;

				case '>':
					sbuf.append("&gt;");
					break;

				case '\240':
					sbuf.append("&nbsp;");
					break;

				default:
					sbuf.append(ch);
					break;
			}
		}

		status|= sink.emit(sbuf.toString(), inList, false);
	}

	public void handleStartTag( HTML.Tag tag, MutableAttributeSet attrs, int pos )
	{
		if( !tag.isBlock() && !tag.breaksFlow() )
			status|= sink.emit( HtmlTextExtractor.toStartTag(tag, attrs), false, false );
		else //Block-level
		{
			// When not flowing, the html, head and body wrappers never reach the sink, and other
			// block tags are written as markup.
			if( flowing )
			{
				pendingBreak= true;
				return;
			}
			else if( tag == HTML.Tag.HTML || tag == HTML.Tag.HEAD ||
					tag == HTML.Tag.BODY )
				return;

			status|= sink.emit( HtmlTextExtractor.toStartTag(tag, attrs), false, false );
		}
	}

	public void handleEndTag(HTML.Tag tag, int pos)
	{
		if( !tag.isBlock() && !tag.breaksFlow() )
			status|= sink.emit( HtmlTextExtractor.toEndTag(tag), false, false );
		else //Block-level
		{
			if( flowing )
			{
				pendingBreak= true;
				return;
			}
			else if( tag == HTML.Tag.HTML || tag == HTML.Tag.HEAD ||
					tag == HTML.Tag.BODY )
				return;

			status|= sink.emit( HtmlTextExtractor.toEndTag(tag), false, false );
		}
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrs, int pos)
	{
		if( flowing && (tag.isBlock() || tag.breaksFlow()) )
			pendingBreak= true;
		else
		{
			if( tag instanceof HTML.UnknownTag )
			{
				String name= tag.toString();
				if( name.equals("f") )
					return;

				// Any other unknown tag that maps to a WriterAction is carried out instead of
				// being written. An unknown tag with no action falls through and is emitted like a
				// known one.
				WriterAction action= findAction(tag);
				if( action != null )
				{
					applyAction(action);
					return;
				}
			}

			status|= sink.emit( HtmlTextExtractor.toStartTag(tag, attrs), false, false );
		}
	}

	private void applyAction( WriterAction action )
	{
		// Kinds outside 0 to 6 are ignored. Kinds 1 and 2 only set inList, which changes how later
		// text is emitted, not what is written now.
		switch( action.kind )
		{
			case 0: // line break
				status|= sink.emitBreak();
				return;

			case 1:
				inList= true;
				return;

			case 2:
				inList= false;
				return;

			case 3: // set fields
				sink.setFields((FieldElement[])action.args[0], (Boolean)action.args[1]);
				return;

			case 4: // add fields
				sink.setFieldList((FieldElement[])action.args[0]);
				return;

			case 5: // start bookmark
				bookmarks.startBookmark((LayoutNode)action.args[0], (BookmarkInfo[])action.args[1]);
				return;

			case 6: // end bookmark
				bookmarks.endBookmark((LayoutNode)action.args[0], (BookmarkInfo[])action.args[1]);
				return;
		}
	}
}
