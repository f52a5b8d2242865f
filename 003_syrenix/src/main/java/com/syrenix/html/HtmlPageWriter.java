/*
 * Builds the page-level HTML pieces that paragraph and other writers share: CSS class maps filled
 * while content is written, link attribute strings with frame targets and onClick scripts, and
 * named anchors for link destinations. writeStyles emits the body background, link-state rules and
 * every class map. The counters elementCount, floatCount and pendingCount are updated by other
 * writers such as ParagraphWriter and feed verticalPosition, which writeIntervalText uses to space
 * out decoded texts. reset clears every map and counter so one instance can write another page.
 */
package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.generator.ByteSource;
import com.syrenix.generator.ChainLink;
import com.syrenix.generator.ElementImageWriter;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.StepNode;
import com.syrenix.generator.TextTarget;
import com.syrenix.generator.Target;
import com.syrenix.element.SectionProperties;
import com.syrenix.element.Style;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

/** HTML page writer is a runtime page section with html-specific attribute
	and utility support. */

public final class HtmlPageWriter extends ElementImageWriter {


	/**
	 * Builds CSS from Style objects and line metrics; its collected rules are written first by
	 * writeStyles.
	 */
	FontStyle cssBuilder = new FontStyle();
	CssClassMap borderStyles = new CssClassMap("brdr");
	CssClassMap paragraphStyles = new CssClassMap("p");
	/**
	 * The list, list-item and rule maps stay null until listClass, listItemClass or hrClass first
	 * needs them, so reset and writeStyles skip them while null.
	 */
	CssClassMap listClassStyles = null;
	CssClassMap listItemStyles = null;
	CssClassMap hrStyles = null;
	
	/**
	 * Keyed and valued by the script-safe frame name of each alternate target used in an onClick,
	 * so a frame used by several links is stored once.
	 */
	HashMap frameTargets = new HashMap();
	

/*>>>>>>>>>>>>>>>>  contruction, initialization, and operation >>>>>>>>>>>>>>>*/

public HtmlPageWriter(HtmlPageGenerator gen) {
	super(gen);

	}

/**
 * Clears the class maps and all counters; because nameCounter returns to 0, nextName starts again
 * at M1 for the new page.
 */
protected void reset() {
	super.reset();
	cssBuilder.clear();
	borderStyles.clear();
	paragraphStyles.clear();
	if (listClassStyles != null) listClassStyles.clear();
	if (listItemStyles != null) listItemStyles.clear();
	if (hrStyles != null) hrStyles.clear();	
	frameTargets.clear();
	nameCounter = 0;
	floatCount = 0;
	renderedCount = 0;
	elementCount = 0;
	pendingCount = 0;
	lastRenderedPos = 0;
	
	}

/**
 * Creates the map with prefix "l" on first use, then returns the class name registered for these
 * attributes.
 */
String listClass(String attrs) {

	return (listClassStyles == null) ?
		(listClassStyles = new CssClassMap("l")).classNameFor(attrs) :
		listClassStyles.classNameFor(attrs);

	}

String listItemClass(String attrs) {
	return (listItemStyles == null) ?
		(listItemStyles = new CssClassMap("li")).classNameFor(attrs) :
		listItemStyles.classNameFor(attrs);
	}

String hrClass(String attrs) {														  		return (hrStyles == null) ?
		(hrStyles = new CssClassMap("hr")).classNameFor(attrs) :
		hrStyles.classNameFor(attrs);
	}

/**
 * Writes the body background when the section has that color property, then one rule per entry of
 * SHEET_IDS using the format at the same index of LINK_STATE_STYLES, then each class map in a
 * fixed order.
 */
void writeStyles(GeneratorContext context,
					SectionProperties attrs) {

	if (attrs.hasProperty(219152387)) {
		context.writeRawFormatted("body { background: %1% }",
			HtmlGenerator.toCssColor(attrs.getColorProperty(
													219152387)));
		}

	for (int i = 0; i < HtmlConstants.SHEET_IDS.length; i++) {
		
		Style style =
		    attrs.getPropertyValue(HtmlConstants.SHEET_IDS[i]);
		    
	    if (style != null) {
	    
		    String css = cssBuilder.getCss(style);
		    // A style that yields no CSS writes nothing, so no empty rule appears.
		    if (css.length() > 0) context.writeRawFormatted(
		    	HtmlConstants.LINK_STATE_STYLES[i], css);
		    }
		}

	// Maps still null at this point were never used on this page and are left out.
	cssBuilder.writeStyles(context);
	paragraphStyles.writeStyles(context);
	if (listClassStyles != null) listClassStyles.writeStyles(context);
	if (listItemStyles != null) listItemStyles.writeStyles(context);
	borderStyles.writeStyles(context);
	if (hrStyles != null) hrStyles.writeStyles(context); 
				
    }
/*>>>>>>>>>>>>>>>> end of contruction, init, operations scope  >>>>>>>>>>>>>>>*/
    
    
/*>>>>>>>>>>>>>>>>>>>>>>misc. methods and utilities >>>>>>>>>>>>>>>>>>>>>>>>*/

 int elementCount = 0, pendingCount = 0;
 /**
  * Read by ParagraphWriter so that spacers and top offsets are kept even before its first block
  * when floats have been written.
  */
 int floatCount = 0;
 private int renderedCount = 0;

 /**
  * With minSpacing, keeps interval texts apart: a new one needs verticalPosition to be at least 70
  * past this value.
  */
 private int lastRenderedPos = 0;
 private static final int minSpacing = 70;
 private int nameCounter;
 /**
  * Pre-increments, so the first name after a reset is "M1", then "M2".
  */
 String nextName() {

 	return new StringBuffer().append('M').append(String.valueOf(
 		++nameCounter)).toString();
 	}

/**
 * A bare document with an empty head; the closing tag is printed without a trailing newline.
 */
protected void writeBlankContent(PrintWriter out) {

	out.println("<HTML>");
	out.println("<HEAD>");
	out.println("</HEAD>");
	out.print("</HTML>");

	}

/**
 * targets must hold at least one entry; the first becomes HREF, title and TARGET, and each further
 * one becomes a loadFrame call in an onClick handler.
 */
String linkAttributes(Target[] targets) {
		
	StringBuffer out = new StringBuffer();
	Target main = targets[0];
	out.append("HREF=\"");
	StringUtils.appendEscapedXml(out, linkHref(main), true);
	out.append('"');
	if (main.label != null) {
		out.append(" title=\"");
		StringUtils.appendEscapedXml(out, main.label, true);
		out.append('"');
		}
		
	// TARGET and onClick scripts are written only in layout mode 1, or for targets marked
	// external.
	boolean asFrames = section.getOptions()
									.getLayoutMode() == 1;
									
	if (main.frameName != null &&
		(asFrames || main.external)) {
		
		StringUtils.substitutePlaceholder(out, " TARGET=\"%1%\"",
				StringUtils.appendEscapedXml(new StringBuffer(), main.frameName, true).toString());
		}
	
	if (targets.length > 1) {
		
		StringBuffer frameMove = new StringBuffer();
		for (int i = 1; i < targets.length; i++) {
			
			Target alt = targets[i];
			if (asFrames || alt.external) {
			
				// Example: an alternate with frame name "nav-left" and href "p2.html" adds
				// "loadFrame_nav_left('p2.html');".
				StringUtils.substitutePlaceholders(frameMove,
							"loadFrame_%1%('%2%');",
							scriptName(alt.frameName),
							escapeJsString(linkHref(alt)));
					
				frameTargets.put(scriptName(alt.frameName), scriptName(alt.frameName));
				}
			}
			
		// The script is JavaScript-escaped first and then XML-escaped, so quotes in an href
		// survive both the string literal and the attribute.
		if (frameMove.length() > 0) {
			out.append(" onClick=\"");
			StringUtils.appendEscapedXml(out, frameMove.toString(), true);
			out.append('"');
			}
		}
	
	return out.toString();
	}

/**
 * Type 0 links to a document: its file name with separators turned into '/', plus a fragment when
 * only part of it is meant or there is no file name. Type 1 uses the target's text as given; any
 * other type yields an empty href.
 */
private String linkHref(Target target) {

	StringBuffer href = new StringBuffer();
	switch (target.getType()) {
		
		case 0:
			ChainLink dest = ((ByteSource)target).operand;
			String fileName = fileNameOf(dest.document);
			href.append(fileName.replace(File.separatorChar, '/'));
			if (!dest.wholeDocument ||
				fileName.length() == 0) {
				
				// Example: file "docs\x.html" on Windows with anchorId 17 and no anchor name gives
				// "docs/x.html#a17", matching the "a" plus id names that onElement writes.
				href.append('#');
				if (dest.anchorName != null) {
					
					href.append(dest.anchorName);
					}
				else {
				
					href.append('a')
						.append(String.valueOf(dest.anchorId));
					}
				}
		
			break;
			
		case 1:
		
			href.append(((TextTarget)target).text);
		}

	return href.toString();
	}

/**
 * The frame name becomes part of script identifiers (loadFrame_NAME, parent.NAME), so each
 * character not valid there is written as '_'.
 */
private static String scriptName(String name) {

	StringBuffer buf = new StringBuffer(name);
	for (int i = 0; i < buf.length(); i++) {
		char c = buf.charAt(i);
		// Digits are kept except in the first position; e.g. "9 top" becomes "__top".
		if (!Character.isLetter(c) && c != '$' && (i == 0 || !Character.isDigit(c))) buf.setCharAt(i, '_');
		}
	return buf.toString();
	}

/**
 * Backslash-escapes backslashes and single quotes because the value is placed inside '...' in a
 * loadFrame call; e.g. O'Neil becomes O\'Neil.
 */
private static String escapeJsString(String s) {

	StringBuffer buf = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		if (c == '\\' || c == '\'') buf.append('\\');
		buf.append(c);
		}
	return buf.toString();
	}

/**
 * Writes one empty named anchor per place the element is displayed, using the anchor name or "a"
 * plus the anchor id, the same names linkHref produces.
 */
public void onElement(StepNode element, ChainLink[] displayedAt) {
		
	StringBuffer anchors = new StringBuffer();	
	for (int i = 0; i < displayedAt.length; i++) {
		
		ChainLink destination = displayedAt[i];
		String refName = destination.anchorName != null ?
			destination.anchorName : new StringBuffer().append('a')
								.append(String.valueOf(destination.anchorId))
								.toString();
		StringUtils.substitutePlaceholder(anchors, "<A NAME=\"%1%\"></A>", refName);

		}

	// For a type 4 element not currently inside a row the anchors are stored on the table as
	// pendingRowAttrs instead of being written now.
	if (element.getType() == 4 &&
		!((TableGenerator)element).inRow) {
		
		((TableGenerator)element).pendingRowAttrs = anchors.toString();
		}
	else {
		
		element.getContext().writeText(
									anchors.toString());
		}
	}

/**
 * Integer division: elementCount 5 with pendingCount 250 gives 7.
 */
int verticalPosition() {

	return elementCount + pendingCount / 100;
	}

/**
 * Decoded once, by initStrings, into the strings array.
 */
private static final byte[] encodedStrings = {0, 13, 9, 2, -122, 58, -68, 125,
90, 101, 22, 112, 110, -1, 89, -24, -62, 41, 81, 12, 94, -109, 99, -44, 26,
103, -41, 13, 87, 23, -78, -37, -66, 40, 30, 46, 35, 24, 15, 61, -49, 24, 106,
68, 99, -55, 76, -31, 77, 66, -84, 73, -126, 57, 71, 27, -111, 16, 73, 117, -72,
34, 108, -56, 87, -102, 127, 76, -77, 114, 125, -25, -45, 89, -116, 78, -96,
-45, 37, -54, -119, -81, 12, 69, -74, 96, 102, 48, -55, -95, 58, 107, 73, 42,
-119, -50, 56, 121, 126, -21, 78, 19, -113, -58, 116, 112, -83, -45, -117, -44,
-10, 120, -104, -93, 84, 68, -73, 47, 34, 29, 104, -41, 92, -125, -81, 126, 2,
-112, 73, 6, -58, -20, -72, 0, 90, 119, 53, 59, -111, -122, -39, -47, -105, -69,
-79, -47, 71, 13, -74, -3, 106, -83, -114, 103, -114, 15, 103, 80, 95, -47, 126,
-80, -39, -31, 92, -45, 95, -52, -40, -51, -30, -13, -33, 120, -122, -99, -61,
63, -120, -3, 107, -69, -118, -18, -28, 52, -102, -87, 103, 64, 119, 75, -121,
37, -72, 45, -105, 21, 84, 69, -76, -114, -3, 94, 95, -52, 53, -52, 104, 118,
-44, -23, -56, 29, -53, 15, 17, -23, 44, -37, -93, -7, 6, -53, -16, -83, 109,
115, 27, -12, -97, 74, -122, -58, 17, 13, 92, 61, 51, 54, 118, -104, -64, 111,
53, 83, 24, -62, 70, 55, -16, -126, -51, 62, 45, -29, -126, 97, 101, -7, -120,
65, -23, -80, -126, 111, 113, -105, -69, -20, -112, 31, 124, 95, -78, -52, 79,
15, -90, 26, -36, -12, 16, 109, 111, 6, -99, -75, 60, 19, 31, -59, -50, 57,
-90, -38, 84, 17, 106, 107, 66, 127, -111, 103, 64, -121, 31, -108, 36, 105,
-4, -45, -65, 9, -61, -8, 84, 53, -59, 123, -41, 57, 18, -101, -38, -27, -100,
36, 88, 5, -24, -120, 14, 41, 114, 77, 101, -3, 1, -26, 123, -70, -120, 23,
-68, 21, 74, 124, 118, 38, -75, -62, -128, -17, 127, 57, 74, 18, -49, 60, 10,
-89, -105, -50, -48, 23, -88, 113, -32, 47, 126, -88, 70, 118, 117, -66, -20,
-7, -112, 118, 81, 70, 101, 70, 115, -66, 102, -82, 16, -105, -113, -100, 49,
-117, 23, 58, -36, 104, -106, -56, 102, 40, -93, -5, -51, -10, -110, -27, 113,
120, 118, -70, -118, -123, -41, -65, -65, 76, 112, 32, 42, 38, -122, -75, -74,
6, -63, 74, -89, -105, -83, 5, 66, 84, -108, 52, -14, -109, -76, -9, 27, 46,
-98, -121, -108, 93, 34, 119, -70, 53, -111, 126, 119, -39, 101, -102, 47, -5,
95, -118, 9, 27, -82, -123, 26, -74, 111, -2, -69, 73, -17, -62, -69, -27, 79,
66, 108, 79, -27, -107, -54, 105, -23, -2, -83, 79, 0, -50, -61, -88, 125, -125,
26, -63, 88, -111, 89, -31, 126, 40, 120, -62, -98, -42, 124, 40, -19, 16,
-125, -50, -94, 110, -111, -103, 56, 30, -104, 110, -108, 3, 106, 71, 35, -74,
7, 62, 82, -110, 98, 66, 14, 123, -97, 122, 16, 77, -25, -98, 110, -3, -89, 84,
26, -116, 9, 27, -76, 47, -30, -2, -52, 102, -98, 41, 126, 19, -51, -118, -68,
-14, -27, -98, 99, 51, 93, 98, -59, -123, -71, -33, -39, -116, 51, -80, 105,
-113, 52, -15, -80, -120, 52, 112, 83, 44, 79, -119, 34, 33, -82, 108, 13, -124,
95, -117, 117, 88, -6, -110, -89, -29, 9, -43, 68, 42, 66, -88, 12, -20, 105,
-58, -82, 114, 62, -64, 102, -91, 97, 82, -110, 32, -57, -50, -56, 80, -80,
-124, -47, -80, -61, 21, -21, -126, -63, -88, -85, -91, 111, -119, -30, 39,
-119, -71, -51, -15, -111, -66, 19, -32, -19, 68, -53, 18, -28, -86, 84, 108,
-41, 29, 111, -17, -67, -101, 25, 61, -51, -2, -107, -85, 110, -51, 72, -48,
-11, 77, 47, -78, 91, -117, 19, -72, 42, 17, 40, -8, 32, -1, 45, 35, 31, -37,
-3, -80, -55, -72, 120, 88, 71, -37, -100, 53, 78, 66, -127, -112, -76, -26, 84,
70, 127, -11, 117, 46, 41, -76, -126, -70, -27, 4, 66, 18, 76, 102, 126, -13,
53, 20, -54, 105, -76, 78, 35, 67, -107, -25, 22, 4, 9, 10, -67, 91, -83, -55,
-88, 106, 47, 10, 109, 22, -89, -95, -106, 104, 50, -93, 44, -52, 51, 126, -95,
-62, 86, -42, -19, -127, 25, -126, -93, -110, -18, -105, -69, 88, 126, 2, 56,
84, 12, -105, -30, 109, 20, -110, -18, -26, -71, -122, -18, 105, -19, 28, -28,
118, -116, -89, -84, 18, -28, 110, -101, 17, -13, -22, -111, -15, -30, 74, 33,
122, -47, -123, 98, 74, -124, 10, -39, 34, -87, 1, -20, 0, 87, -63, 4, -29, 109,
-86, 35, 95, -17, -105, 35, -31, -44, -2, -124, 56, 108, 122, 47, 122, -10,
-86, -117, 97, 126, 78, -33, 84, -79, -49, 104, 97, 28, -87, -99, 121, -26, 120,
-84, -93, -72, 34, -49, -97, -82, 42, -74, -12, 8, -121, -19, -120, 76, -71, 47,
22, 61, -102, 32, -2, 37, -122, -120, 65, 61, 41, 42, 103, 24, -51, 51, 96, 18,
85, 20, 92, 76};

/**
 * Static and filled on first need, so every instance shares one decoded copy.
 */
private static String[] strings;
/**
 * Entry 0 is formatted with the product name, version and build from ArrayUtil.
 */
String formatFirstString() {
	
	if (strings == null) initStrings();
	return StringUtils.format(strings[0],
					ArrayUtil.getProductName(),
					ArrayUtil.getVersion(),
					ArrayUtil.getBuild());
	}
	
// writes one of the decoded texts, at most once per minSpacing positions
void writeIntervalText(ParagraphWriter host) {
		
	// Nothing is written while idList has no entries.
	if (idList.size > 0) {
		
		int currentPos = verticalPosition();
		// The first text is always allowed; later ones need at least minSpacing positions since
		// the previous one.
		if (renderedCount == 0 ||
			currentPos - lastRenderedPos >= minSpacing) {
			
			// Once floats exist, the host paragraph's last recorded position must also be more
			// than minSpacing behind.
			if (floatCount == 0 ||
				currentPos - host.lastX > minSpacing) {
				
				if (strings == null) initStrings();
				int pageIndex = ((HtmlGenerator)format).pageIndex;
				// TEXT_ORDER picks which entry to use for the current page index, and the cases
				// below build it from the ids.
				int type = HtmlConstants.TEXT_ORDER[pageIndex];
				String text = strings[type];
				int count = idList.size;
				switch (type) {
					
					case 1:
						// With several ids entry 2 replaces entry 1; each id is formatted with
						// entry 3 and two table lookups, joined by ", ".
						if (count > 1) text =
							strings[2];

						StringBuffer joined = new StringBuffer();
						for (int i = 0; i < count; i++) {
							
							int id = idList.ids[i];
							if (i > 0) joined.append(',').append(' ');
							StringUtils.substitutePlaceholders(joined,
									strings[3],
									TableGenerator.lookup(
										id, 1567343815),
									TableGenerator.lookup(
										id, 969122858));
							
							}

						text = StringUtils.format(text,
											   		joined.toString());
						break;
					
					// Types 9 and 10 repeat the entry once per id, each followed by a space, then
					// append entry 12 for several ids or entry 11 for one.
					case 9:
						StringBuffer items = new StringBuffer();
						for (int i = 0; i < count; i++) {
							
							int id = idList.ids[i];
							StringUtils.substitutePlaceholders(items,
								text,
								TableGenerator.lookup(id, 969122858),
								TableGenerator.lookup(id, 562639851));
							items.append(' ');
							}

						items.append(
							strings[count > 1 ? 12 : 11]);
						text = items.toString();
						break;
						
					case 10:
						StringBuffer entries = new StringBuffer();
						for (int i = 0; i < count; i++) {
							
							int id = idList.ids[i];
							StringUtils.substitutePlaceholders(entries,
								text,
								TableGenerator.lookup(id, 969122858),
								TableGenerator.lookup(id, -1702149941));
							entries.append(' ');
							}

						entries.append(
							strings[count > 1 ? 12 : 11]);
						text = entries.toString();
						break;
						
					}
					
				// Newlines become spaces, and the page index advances, wrapping to 0 after the
				// last TEXT_ORDER slot.
				text = text.replace('\n', ' ');
				((HtmlGenerator)format).pageIndex =
					++pageIndex < HtmlConstants.TEXT_ORDER.length ?
						pageIndex : 0;
				
				// The surrounding template is chosen at random from the entries listed in
				// FORMAT_INDEXES, with its newlines removed.
				String template = StringUtils.removeChar(
					strings[HtmlConstants.FORMAT_INDEXES[TableGenerator.randomIndex(HtmlConstants.FORMAT_INDEXES.length)]],
					'\n');
				host.getContext().writeFormatted(
					template, text);
				// Counts this output as 8 units of space already produced, which ParagraphWriter
				// subtracts from the next spacer or margin.
				host.spaceAdded += 8f;
				renderedCount++;
				// Both positions are updated, so the page-wide and the paragraph-local spacing
				// checks start from here.
				host.lastX = currentPos;
				lastRenderedPos = currentPos;
				}
			}
		}
	}

/**
 * Decodes the byte array with a fixed key and splits the result on '$' into trimmed entries.
 */
private void initStrings() {
	
	strings = StringUtils.splitTrimmedToArray(
		ArrayUtil.decodeString(encodedStrings,
			1976803090),
		'$');
	}

/*>>>>>>>>>>>>>>>end of misc>>>>>>>>>>>>>>>>>>>>>>>>>*/


	}
