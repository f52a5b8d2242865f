package com.syrenix.rtf;

import com.syrenix.element.BlockFormat;
import com.syrenix.element.FormatConstants;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.rtf.RtfState;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.OrderedItem;
import com.syrenix.generator.Target;

import java.awt.Color;

/**
 * Assembles one RTF paragraph as header, \pard properties and body, then either writes it at once
 * or hands it to its table cell.
 */
class RtfParagraph extends RtfBaseHandler {

	private StringBuffer header;
	protected RtfHelper textStyle;
	protected StringBuffer extraCodes; // The extra RTF commands of the current state.
	private StringBuffer body;

	protected BlockFormat format = new BlockFormat();

	/* Accumulated spacing before or after the paragraph. */
	private int pendingBefore, pendingAfter;

	/* The borders of the current paragraph. */
	private RtfBorder[] borders = null;

	/* The list template used by the current paragraph. */
	private RtfListTemplate listFormat;

	/* The background color of the current paragraph. */
	Color backgroundColor;

	boolean inTable;

	/* Whether to omit the closing \par mark. */
	boolean omitParMark;

	/* Whether to wrap lines if they extend the line width */
	private boolean wrapLines;

	private float wrapWidth;

	float currentWidth;

	private RtfCell tableCell;

	private boolean pageBreakBefore;

	private int nesting;
	private OrderedItem scope;

	/*
	 * Resets the paragraph state.
	 */
	private void resetState() {
		// Buffers are recreated for every paragraph because release sets them to null.
		this.header = new StringBuffer();
		this.extraCodes = new StringBuffer();
		this.body = new StringBuffer();
		listFormat = null;
		backgroundColor = null;
		inTable = false;
		omitParMark = false;
		wrapLines = false;
		pageBreakBefore = false;

		//--------------------------- links ------------------------
		nesting = 0;
		scope = null;
	}

	/* Starts the paragraph for the specified node. */
	protected void attach( RtfNode item ) {
		resetState();
		super.attach( item );

		if(( this.tableCell = item.cell ) != null ) {
			this.inTable = true;
			// Wrapping is on only inside a table cell whose options ask for it, whose cell allows
			// it and whose wrapRatio is nonzero.
			this.wrapLines = 
				item.options.wrapText && !tableCell.noWrap;
			if(wrapLines) {
				wrapWidth = contentState.settings.wrapRatio;
				if(wrapWidth == 0)
					wrapLines = false;
			}
			// Width used on the current line; wrapWords and writeLineBreak keep it up to date
			// across runs.
			currentWidth = 0;
		} else {
			this.inTable = false;
			this.wrapLines = false;
		}

		header.append( item.getHeader() );

		textStyle = contentState.helper;

		format.copyFrom( parent.format );
		// Takes over the parent's pending space and the previous paragraph's space after, then
		// zeroes them so each is applied only once.
		this.pendingBefore = parent.pendingSpace;
		this.pendingAfter = parent.lastSpaceAfter;
		parent.pendingSpace = 0;
		parent.lastSpaceAfter = 0;

		if( contentState.isSpecialOutput() ) {
			pageBreakBefore = true;
			// Special output forces a page break before this paragraph.
			contentState.onFinish();
		}
	}

	/*
	 * Starts the paragraph with the optional style and the optional list
	 * template.
	 */
	void beginWithStyle( RtfNode item, RtfState style, RtfListTemplate listStyle ) {
		attach( item );
		if(listStyle != null)
			this.listFormat = listStyle;
		if(style != null) {
			borders = contentState.cellBorderArray( borders, style );
			contentState.writeParagraphProperties(
				extraCodes, style, borders
			);
			format.applyStyle( style, FormatConstants.PARAGRAPH_ATTRS );
			if(style.isSet( 68157441 ))
				backgroundColor = 
					style.getColor( 68157442 );
			if(style.isSet( 73400324 ))
				pageBreakBefore = true;
		} else {
			RtfBorder.clearAll( borders );
		}
	}
	
	/*
	 * Starts the paragraph with the style of the specified cell.
	 */
	void beginWithRef( RtfNode item, RtfCell cell ) {
		attach( item );
		// styleIndex must be a valid index into STYLE_CODES.
		extraCodes.append( RtfConstants.STYLE_CODES[ cell.styleIndex ] );
		backgroundColor = cell.backgroundColor;
		RtfBorder.clearAll( borders );
	}
	
	/*
	 * Completes the paragraph and writes it or adds it to its cell.
	 */
	protected void handleElement( GeneratorContext context ) {
		textStyle.finishRun(body);
		if ( format.spaceBefore < pendingBefore ) {
			// Example: spaceBefore 6, pendingBefore 12 and pendingAfter 8 give 12 - 8 = 4, since
			// the previous paragraph already leaves 8 after itself.
			format.spaceBefore = pendingBefore;
		}
		format.spaceBefore -= pendingAfter;
		// && binds tighter than ||, so the space is dropped on a page break or for the parent's
		// first item outside a table.
		if ( pageBreakBefore || parent.itemCount == 0 && !inTable ) {
			format.spaceBefore = 0;
		}
		if ( format.spaceAfter < parent.pendingSpace ) {
			format.spaceAfter = parent.pendingSpace;
		}
		if ( format.spaceAfter < 0 ) {
			format.spaceAfter = 0;
		}
		parent.pendingSpace = 0;
		// Recorded for the next paragraph, which subtracts it from its own space before.
		parent.lastSpaceAfter = ( int )format.spaceAfter;

		if(tableCell != null) {
			// A cell keeps the paragraph and its buffers. Only a directly written paragraph is
			// released here, after which toString can no longer run.
			tableCell.addBlock( this );
		} else {
			context.writeText(toString());
			release();
		}
	}
	
	protected void release() {
		header = null;
		extraCodes = null;
		body = null;
		contentState.paragraphBorders.recycle(this);
	}
	
	private String wrapWords( String text, boolean breaking, boolean newLines ) {
		StringBuffer buffer = new StringBuffer();

		float fontSize = textStyle.fontSize;
		float width;
		// Character width is estimated as 0.6 of the font size; for example, size 10 gives 6.
		width = MeasureUnit.roundSize( 0.6f * fontSize );
		
		// Resumes from the width left by earlier runs: 30 / 6 + 0.5 = 5.5, truncated to 5
		// characters.
		int lineWidth = ( int )(currentWidth / width + 0.5f);
		int wrapLength = 0;
		int length = text.length();
		int pos = 0;
		for ( ; pos < length; pos++ ) {
			char c = text.charAt( pos );
			// Non-white characters always count. When breaking, white space counts too, except a
			// '\n' rendered as a line break. Anything else resets the count, so only runs with no
			// wrap point get forced breaks.
			if ( (!Character.isWhitespace( c )) || breaking && ((c != '\n' || !newLines)) ) {
				// Below 20 characters, no break is considered.
				if ( lineWidth >= 20 ) { // need to break?
					if ( wrapLength == 0 ) { // calc wrap length once
						float cellWidth;
						if ( wrapWidth > 0 ) { // a fraction of the page width
							cellWidth = wrapWidth * parent.page.contentWidth;
						}
						else {
							cellWidth = tableCell.cellWidth - format.leftIndent - format.rightIndent;
							float t = 0.5f * parent.page.contentWidth; // can't be less than half-page
							if(cellWidth < t) cellWidth = t;
						}
						// Computed at most once per call. With wrapWidth 0.5 and contentWidth 600:
						// 300 / 6 = 50 characters. A cell is never treated as narrower than half
						// the content width.
						wrapLength = ( int )(cellWidth / width);
					}
					if ( lineWidth >= wrapLength ) {
						// The ESC makes writeStyledText copy the following backslash unescaped, so
						// "\line" reaches the output as a control word.
						buffer.append( "\u001b\\line " );
						lineWidth = 0;
						currentWidth = 0;
					}
				}
				lineWidth++;
			}
			else {
				lineWidth = 0;
				currentWidth = 0;
			}
			buffer.append( c );
		}
		// Carries the width of the unfinished line into the next call.
		currentWidth = lineWidth * width; 
		return buffer.toString();
	}
	
	/*
	 * Writes text with the current run style. Processes '\r' and '\n'
	 * according to the specified flags. A character preceded by ESC is
	 * appended without escaping.
	 */
	void writeStyledText( RtfState style, String itemObject, boolean breaking, boolean newLines ) {
		writeRun( style, true );
		if ( wrapLines ) {
			itemObject = wrapWords( itemObject, breaking, newLines );
		}
		int length = itemObject.length();
		boolean lineBeginning = false;
		boolean escaped = false;
		for ( int pos = 0; pos < length; pos++ ) {
			char ch = itemObject.charAt( pos );
			switch ( ch ) {

				// '\r' is written as a space before the next non-white character.
				case '\r':
					lineBeginning = true;
					break;

					// Render '\n' as a line break or space.
				case '\n':
					lineBeginning = false;
					if ( newLines ) {
						body.append( "\\line " );
						break;
					}
					// Without newLines, a '\n' falls through and is handled as a space.
					ch = ' ';

					// Or fall through to white space processing.

				default:
					if ( Character.isWhitespace( ch ) ) {
						if ( breaking ) {
							body.append( "\\~" ); // non-breaking space
						}
						else {
							body.append( ' ' );
						}
						lineBeginning = false;
					}
					else {
						// Write the space deferred by '\r'.
						if ( lineBeginning ) {
							lineBeginning = false;
							if ( breaking ) {
								body.append( "\\~" ); // non-breaking space
							}
							else {
								body.append( ' ' );
							}
						}

						// Only the single non-white character after an ESC bypasses escaping.
						if ( escaped == true ) { // escaped character? don't quote it
							escaped = false;
							body.append( ch );
						}
						else {
							RtfGenerator.appendEscaped(body, ch );
						}
					}
					break;

				case '\u001b':
					escaped = true;
					break;
			}
		}
	}
	
	/* Appends the specified raw string. */
	void appendRaw( String rtfText ) {
		body.append( rtfText );
	}
	
	/* Writes a line break. */
	void writeLineBreak(RtfState style) {
		writeRun( style, false );
		body.append( "\\line " );
		// The next text starts a new line for wrapping.
		currentWidth = 0;
	}
	
	/*
	 * Returns the assembled paragraph RTF representation.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		boolean formatting = false;

		ret.append( header.toString() );
		ret.append( "\\pard" );
		if(inTable)
			ret.append("\\intbl");
		// \itap gives the table nesting depth of the paragraph.
		ret.append("\\itap").append(String.valueOf(parent.nestingLevel));
		ret.append("\\plain");

		if(listFormat != null) {
			listFormat.appendPrefix(ret);
			formatting = true;
		}
		
		// Write spacing, indentation and borders.
		contentState.writeSpacing(ret, format, borders, inTable);

		String commons = extraCodes.toString();
		// The page-break and keep words are added only if the extra codes do not already contain
		// them, so they are not written twice.
		if ( pageBreakBefore && commons.indexOf( "\\pagebb" ) < 0 ) {
			ret.append( "\\pagebb" );
		}
		if ( initialFlag && commons.replace( "\\keepn", "" ).indexOf( "\\keep" ) < 0 ) {
			ret.append( "\\keep" );
		}
		if ( pendingFlag && commons.indexOf( "\\keepn" ) < 0 ) {
			ret.append( "\\keepn" );
		}

		// Write the extra text style codes.
		ret.append( commons );

		// Write the paragraph body.
		if ( body.length() > 0 ) {
			// With a list prefix, the body goes in its own group so its run formatting stays
			// inside it.
			if(formatting) ret.append('{'); // start run group
			
			// If body starts with '{' or '\' then don't insert 'space' delimiter
			switch(body.charAt( 0 )) {
				// A control word or a group start needs no delimiter; otherwise a space ends the
				// last control word before the text.
				case '\\': case '{':
					break;
				default:
					ret.append(' ');
			} 
			ret.append( body.toString() );
			
			if(formatting) ret.append('}'); // end run group
		}

		if ( !omitParMark ) {
			ret.append( "\\par" );
		}

		return ret.toString();
	}
	
	//----------------------------- Link implementatin -----------------------------
	
    void enterGroup (RtfState st, Target[] target) {
		// Only the outermost group writes the style and opens the hyperlink; nested calls only
		// count. enterGroup and leaveGroup must be balanced.
		if ( nesting++ == 0 ) {
			// Write the text style before the hyperlink start.
			textStyle.writeStyle( body, st, false );
			contentState.beginHyperlink( body, target );

			// Other values leave scope null.
			switch ( st.getNumber( 38797313 ) ) {
				case 0:
					scope = contentState.listStyle;
					break;
				case 2:
					scope = ( OrderedItem )st.getValue( 38797314 );
					break;
			}
		}
	}

	void leaveGroup (Target[] target) {
		if ( --nesting == 0 ) {
			contentState.endHyperlink( body );
			scope = null;
		}
	}

	public boolean hasProperty ( int id ) {
		// The mask keeps bits 24 to 30 of the id; 16777216 is 0x01000000 and 33554432 is
		// 0x02000000.
		switch(id & 0x7f000000) {
			case 16777216:
				return true;
			case 33554432:
				// scope is used without a check. writeRun installs this paragraph as a source only
				// while scope is non-null.
				if(scope.hasProperty(id))
					return true;
		}
		return previousSource.hasProperty( id );
	}

	public Object getProperty( int id ) {
		switch(id & 0x7f000000) {
			case 16777216:
				return scope;
			case 33554432:
				if(scope.hasProperty(id))
					return scope.getProperty(id);
		}
		return previousSource.getProperty(id);
	}

	/*
	 * Appends the run style to the body. Inside a group the style resolves its
	 * properties through this paragraph.
	 */
	void writeRun(RtfState st, boolean textFound) {
		if(scope != null) {
			// The style resolves through this paragraph only during writeStyle; its own source is
			// restored right after.
			previousSource = st.getSource();
			st.setSource(this);
			textStyle.writeStyle( body, st, textFound );
			st.setSource(previousSource);
		} else {
			textStyle.writeStyle( body, st, textFound );
		}
	}
}
