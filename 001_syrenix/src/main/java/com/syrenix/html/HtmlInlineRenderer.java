package com.syrenix.html;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.FileAttachment;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.generator.core.LinkTarget;
import com.syrenix.template.Constants;
import com.syrenix.template.Size;
import com.syrenix.template.Style;
import com.syrenix.template.StyleConstants;
import com.syrenix.ui.StringUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;

/**
 * The interface between the document driver and the HTML generator for inline
 * elements or parts of inline elements.
 */
public final class HtmlInlineRenderer extends ElementRenderer {

    private HtmlDocument document;

    public HtmlInlineRenderer(HtmlGenerator generator) {
        super(generator);
    }

    // implements ElementRenderer.attach()
    @Override
    protected void attach(GeneratorContextImpl ctx, LayoutBox frame) {
        super.attach(ctx, frame);
        // The cast fails with a ClassCastException unless the style set by the base attach is an
        // HtmlDocument. The fields below are reset because this renderer can be attached again,
        // and span or link state left from the previous element must not carry over.
        document = (HtmlDocument) style;
        // Initialize private attributes:
        charSpanClass = null;
        fontSpanClass = null;
        scriptState = SCR_NONE;
        inLink = false;
        imageMap = null;
    }

    //------------- Supporting HTML styles defined with <SPAN CLASS=...> -------------

    // The style class attribute set for a currently opened <SPAN> tag
    // derived from the text border properties:
    private String charSpanClass;
    // The style class attribute set for a currently opened <SPAN> tag:
    // Corresponds to the style derived from current values of font-style properties (if non-null)
    private String fontSpanClass;

    // The font script style variants:
    private static final int SCR_NONE = 0; // normal font script
    private static final int SCR_SUB = 1;  // subscript
    private static final int SCR_SUP = 2;  // superscript
    // The current font script style (SCR_XXX series)
    private int scriptState;

    /**
     * Opens the outer SPAN holding the text-border class. Class names are compared with != on
     * references, so a change is seen only when the registry returns a different String object.
     */
    private void openCharStyle() {
        String charClass = null;
        if (getInt(37748737) != 0) {
            // text border(s) present
            CssBorderBuilder.instance.setSideAndCopy(37748736, this);
            charClass = document.paragraphClasses.nameFor(
                    CssBorderBuilder.instance.toString());
        }
        // Closing first also closes any open font and script tags, so tags opened later always
        // nest inside this span.
        if (charClass != charSpanClass) {
            closeCharStyle();
            // Appending style tag (only when the class is non-null)
            if (charClass != null) {
                state.writeFormatted("<SPAN CLASS=\"%1%\">", charClass);
            }
            charSpanClass = charClass;
        }
    }

    /**
     * Tags close innermost first (script, then font span, then the border span), the reverse of
     * the order in which renderTextRun opens them.
     */
    private void closeCharStyle() {
        closeFontStyle();
        if (charSpanClass != null) {
            state.writeText("</SPAN>");
            charSpanClass = null;
        }
    }

    // Supporting HTML font-style

    private void openFontStyle() {
        // Determine current font class:
        String fontClass = document.styles.nameOf(this);
        // Omit the '<SPAN CLASS="f1">' tag unless a link is open:
        if (fontClass == "f1" && !inLink) {
            // Outside a link the default "f1" class gets no SPAN. Inside a link (inLink) the "f1"
            // span is still written.
            fontClass = null; // no style needed
        }
        if (fontClass != fontSpanClass) {
            closeFontStyle();
            if (fontClass != null) {
                state.writeFormatted("<SPAN CLASS=\"%1%\">", fontClass);
            }
            // This is stored even when null, so the next call compares against the state where no
            // span is open.
            fontSpanClass = fontClass;  // to close in the future
        }
        // Handle the font script style:
        openScriptStyle();
    }

    private void closeFontStyle() {
        closeScriptStyle();
        if (fontSpanClass != null) {
            state.writeText("</SPAN>");
            fontSpanClass = null; // to open a new style next time
        }
    }

    private void openScriptStyle() {
        // Values other than SCR_SUB and SCR_SUP write no tag but are still stored.
        // closeScriptStyle then writes nothing for them.
        int script = getInt(35651587);
        if (scriptState != script) {
            closeScriptStyle();
            switch (script) {
            case SCR_SUB:  state.writeText("<SUB>");  break;
            case SCR_SUP:  state.writeText("<SUP>");  break;
            }
            scriptState = script;
        }
    }

    private void closeScriptStyle() {
        switch (scriptState) {
        case SCR_SUB:  state.writeText("</SUB>");  break;
        case SCR_SUP:  state.writeText("</SUP>");  break;
        }
        // After a close the state is SCR_NONE, so the next openScriptStyle reopens SUB or SUP if
        // it is still needed.
        scriptState = SCR_NONE;
    }

    // implements ElementRenderer.finish()
    @Override
    public void finish() {
        // All open spans are closed before the base finish, so the element's markup ends balanced.
        closeCharStyle();
        super.finish();
    }

    //-----------------------------------------------------------------------------------
    // implements ElementRenderer.renderTextRun()
    @Override
    public int renderTextRun(String text, boolean wsMode,
            boolean crMode) {
        // Returns 0 when escaping yields nothing, and in that case writes no style tags either.
        // Otherwise it returns 1 for whitespace-only output and 3 for any other output. The test
        // runs on escaped text, so in wsMode a run of spaces becomes "&nbsp;..." and reports 3.
        int result = 0;
        String escaped = escapeHtml(text, wsMode, crMode);
        if (escaped.length() > 0) {
            // Open character- and font-level style tags as needed:
            openCharStyle();
            openFontStyle();
            // Write the text:
            state.writeText(escaped);
            // Return the type of the last rendered line
            // depending on whether we have only whitespace
            // characters in our text or not:
            result = StringUtils.isNotBlank(escaped)
                    ?  3 : 1;
            // Update the page offset:
            document.pageOffset += escaped.length();
        }
        return result;
    }

    // implements ElementRenderer.renderPending()
    @Override
    public int renderPending() {
        // Render a line-break for previous text:
        closeCharStyle();
        // Styles are closed before the break and their fields set to null. The next text run
        // therefore reopens whatever spans it needs on the new line.
        state.writeText("<BR>");
        document.pageBase++; // starting a new base-line
        // Return a standard line-type:
        return 3;
    }

    /**
     * Escapes the specified text for HTML by replacing all characters that should
     * be escaped with corresponding HTML character sequences.
     */
    private String escapeHtml(String text, boolean wsMode, boolean crMode) {
        // noEscape turns off only the & < > " replacements. Characters of 160 and above 127 are
        // still converted in both modes.
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        boolean escape = !document.noEscape;
        if (crMode) {
            // Escape characters and handle non-HTML line-breaks
            // in this 'CR-preservation' mode:
            boolean crPending = false;
            // CR-preservation mode: LF becomes <BR>, and a lone CR outputs nothing itself. Instead
            // it adds one space (or &nbsp; in wsMode) before the next non-white character.
            // "a\r\nb" gives "a<BR>b", and "a\rb" gives "a b". A CR at the end of the text is
            // dropped.
            for (int n = 0; n < length; n++) {
                char c = text.charAt(n);
                switch (c) {
                case 10: //-------- LF ---------
                    crPending = false;
                    buffer.append("<BR>");
                    break;
                case 13: //-------- CR ---------
                    crPending = true;
                    break;
                default:
                    if (Character.isWhitespace(c)) {
                        //---- whitespace --------------
                        if (wsMode) {
                            buffer.append("&nbsp;");
                        }
                        else {
                            buffer.append(' ');
                        }
                        crPending = false;
                        break;
                    }
                    //---- non-white characters
                    if (crPending) {
                        if (wsMode) {
                            buffer.append("&nbsp;");
                        }
                        else {
                            buffer.append(' ');
                        }
                        crPending = false;
                    }
                    if (escape) {
                        switch (c) {
                        case '&': //-- ampersand ------
                            buffer.append("&amp;");
                            // This continue moves on to the next character of the for loop,
                            // skipping the generic append below.
                            continue;

                        case '<': //-- less-than ------
                            buffer.append("&lt;");
                            continue;

                        case '>': //-- greater-than ---
                            buffer.append("&gt;");
                            continue;

                        case '"': //-- quotation mark --
                            buffer.append("&quot;");
                            continue;
                        }
                    }
                    //---- append specific characters
                    if (c < 128) {
                        buffer.append(c);
                    }
                    else {
                        if (c == 160) {
                            buffer.append("&nbsp;");
                        }
                        else {
                            // Characters above 127 become decimal references, e.g. 'é' (233)
                            // becomes "&#233;". Each char is handled on its own.
                            buffer.append("&#").append(Integer.toString(c)).append(';');
                        }
                    }
                }
            }
        }
        else {
            // Default escaping mode (no CR preservation, only escaping):
            for (int n = 0; n < length; n++) {
                char c = text.charAt(n);
                //-- escaping / substitution for specific chars:
                switch (c) {
                // In the default mode CR and LF are written raw, even in wsMode. HTML then reads
                // them as ordinary whitespace.
                case 10: //---- Line Feed (\n) ----
                case 13: //---- Carriage Return (\r) ----
                    // CR & LF characters are written as they are
                    break;
                case '&': //---- ampersand -----------
                    if (escape) {
                        buffer.append("&amp;");
                        continue;
                    }
                    break;
                case '<': //---- less-than -----------
                    if (escape) {
                        buffer.append("&lt;");
                        continue;
                    }
                    break;
                case '>': //---- greater-than --------
                    if (escape) {
                        buffer.append("&gt;");
                        continue;
                    }
                    break;
                case '"': //---- quotation mark ------
                    if (escape) {
                        buffer.append("&quot;");
                        continue;
                    }
                    break;
                // This is written as &nbsp; whatever the escape flag says.
                case 160 : //---- the non-breaking space --------
                    buffer.append("&nbsp;");
                    continue;

                default:
                    // Only in wsMode does other whitespace become &nbsp;. Otherwise tabs and
                    // spaces pass through unchanged.
                    if (wsMode && Character.isWhitespace(c)) {
                        buffer.append("&nbsp;");
                        continue;
                    }
                }
                //---- appending other characters as they are
                if (c < 128) {
                    buffer.append(c);
                }
                else {
                    buffer.append("&#").append(Integer.toString(c)).append(';');
                }
            }
        }
        return buffer.toString();
    }

    //-----------------------------------------------------------------------------------
    // Supporting link targets and image maps:

    // A style defined by image map HREF attributes:
    private Style imageMap;
    // True iff we're within a link!
    private boolean inLink;

    // implements ElementRenderer.onStylesPushed()
    @Override
    public void onStylesPushed(LinkTarget[] linkTargets) {
        // Mode 0 opens the spans first, so the <A> sits inside them. Modes 1 and 2 close the font
        // spans (the border span stays open) and set inLink, so the next text opens its font span
        // inside the anchor.
        switch (getInt(38797313)) {
        case 0:
            // a simple text link
            openCharStyle();
            openFontStyle();
            state.writeFormatted("<A %1%>",
                    document.buildLinkAttributes(linkTargets));
            break;
        case 1:
            closeFontStyle();
            state.writeFormatted("<A %1%>",
                    document.buildLinkAttributes(linkTargets));
            inLink = true;
            break;
        case 2:
            closeFontStyle();
            state.writeFormatted("<A %1%>",
                    document.buildLinkAttributes(linkTargets));
            // Once set, imageMap's settings take precedence in isSet and getProperty until
            // onStylesPopped.
            imageMap = (Style) getProperty(38797314);
            inLink = true;
            break;
        }
    }

    // implements ElementRenderer.onStylesPopped()
    @Override
    public void onStylesPopped(LinkTarget[] linkTargets) {
        switch (getInt(38797313)) {
        case 1:
        case 2:
            // The font spans opened inside the anchor in modes 1 and 2 are closed before </A>. In
            // mode 0 they stay open past it.
            closeFontStyle();
            break;
        }
        state.writeText("</A>");
        // Reset imagemap and inLink:
        imageMap = null;
        inLink = false;
    }

    // overrides ElementRenderer.isSet()
    @Override
    public boolean isSet(int settingId) {
        // Any setting present in imageMap hides the element's own value.
        if (imageMap != null && imageMap.isSet(settingId)) {
            return true;
        }
        return super.isSet(settingId);
    }

    // overrides ElementRenderer.getProperty()
    @Override
    public Object getProperty(int settingId) {
        if (imageMap != null && imageMap.isSet(settingId)) {
            return imageMap.getProperty(settingId);
        }
        return super.getProperty(settingId);
    }

    // Collects the <AREA> tags of the image map being rendered
    private StringBuffer mapAreas;

    @Override
    public void renderShapeParts(Shape shape, LinkTarget[] linkTargets) {
        // This appends to mapAreas, which is non-null only while renderContent runs finishElement.
        // COORDS are left, top, right, bottom: bounds x=10, y=20, w=30, h=40 give "10,20,40,60".
        Rectangle box = shape.getBounds();
        mapAreas.append(StringUtils.format(
                "<AREA SHAPE=\"rect\" COORDS=\"%1%,%2%,%3%,%4%\" %5%>",
                new String[] {
                String.valueOf(box.x),
                String.valueOf(box.y),
                String.valueOf(box.x + box.width),
                String.valueOf(box.y + box.height),
                document.buildLinkAttributes(linkTargets)}));
    }

    // implements ElementRenderer.renderContent()
    @Override
    public int renderContent() throws GeneratorException, DSMException {
        // Skip the image if its frame is flagged:
        if (state.isFrameFlagged()) {
            // A flagged frame writes nothing and reports line type 0.
            return 0; // image disabled in the frame
        }
        // Resolve the image:
        FileAttachment resolved = currentSource.createCell(state, null);
        if (resolved.path == null) {
            return 0; // nothing to draw
        }
        // Set image source:
        String imageSrc = document.resolvePath(resolved.path);
        // Use '/' as the path separator:
        imageSrc = imageSrc.replace(File.separatorChar, '/');
        // Start building the <IMG> tag parameters:
        StringBuffer params = new StringBuffer();
        // File separators were already changed to '/', so "img\a.png" becomes "img/a.png".
        params.append(StringUtils.format("SRC=\"%1%\"", imageSrc));
        int sizeW = 0;
        int sizeH = 0;
        // Only size types 2 to 4 supply a width and height. For other types both stay 0 and the
        // attributes are left out.
        switch (resolved.sizeType) {
        case 2:
        case 3:
        case 4:
            sizeW = resolved.width;
            sizeH = resolved.height;
            break;
        }
        if (getBoolean(187695106)) {
            // Set the explicitly determined size:
            Size originalSize = resolved.getSize();
            // The scaled size replaces the resolved one only when it differs. Sizes of 0 or below
            // produce no WIDTH or HEIGHT.
            Size scaledSize = scaleFont(originalSize, (isPositioned() ? getLocation() : null));
            // Note that scaledSize might be equal to resolved size:
            if (!scaledSize.equals(originalSize)) {
                Dimension imgSize = getFrameContext().computeDimension(
                        null, scaledSize.width, scaledSize.height);
                sizeW = imgSize.width;
                sizeH = imgSize.height;
            }
        }
        if (sizeW > 0)  params.append(StringUtils.format(" WIDTH=\"%1%\"", String.valueOf(sizeW)));
        if (sizeH > 0)  params.append(StringUtils.format(" HEIGHT=\"%1%\"", String.valueOf(sizeH)));
        // Add the ALT parameter set for the image:
        String alt = currentSource.getTitle(state);
        if (alt != null) {
            params.append(StringUtils.format(" ALT=\"%1%\"", StringUtils.appendEscapedXml(new StringBuffer(), alt, true).toString()));
        }
        // Add the ALIGN parameter if and only if it is specified:
        int align = getInt(184549377);
        // Align 0 adds no attribute. Any other value indexes Constants.imageAlignKeywords.
        if (align != 0) {
            params.append(StringUtils.format(" ALIGN=\"%1%\"",
                    Constants.imageAlignKeywords[align]));
        }
        // Generating the 'class' attribute for this image as needed:
        CssBorderBuilder.instance.setAllSides(StyleConstants.imageBorderGroupIds, this);
        if (!CssBorderBuilder.instance.isEmpty()) {
            params.append(StringUtils.format(" CLASS=\"%1%\"",
                    document.paragraphClasses.nameFor(
                            CssBorderBuilder.instance.toString())));
        }
        // Add the 'border' parameter value if needed:
        String linkedTag = null;
        // Linked images get BORDER="0" unless the setting asks for a border.
        if (currentSource.isVisible() && isStyleActive()) {
            if (!getBoolean(187695107)) {
                params.append(" BORDER=\"0\"");
            }
            // Supporting link and image maps:
            if (currentSource.getColumnCount() == 4) {
                // Render the image map areas:
                mapAreas = new StringBuffer(); // to collect areas of the image map
                // Any renderShapeParts calls made during finishElement collect their AREA tags in
                // mapAreas. When none are collected the image falls back to a plain <IMG>.
                finishElement();
                if (mapAreas.length() > 0) {
                    // Write out the <MAP> entry tree for the image:
                    document.nextMarkerName();
                    // %2% is used twice, so USEMAP and the MAP NAME always carry the same name.
                    linkedTag = StringUtils.format("<IMG %1% USEMAP=\"#%2%\"><MAP NAME=\"%2%\">%3%</MAP>",
                            params.toString(),
                            document.nextMarkerName(),
                            mapAreas.toString());
                }
                mapAreas = null;
            }
            // supporting link targets attached to an image
            else {
                LinkTarget[] targets = currentSource.getCells(state);
                // When there are no link targets the image is written without an anchor.
                if (targets != null) {
                    linkedTag = StringUtils.format("<A %1%><IMG %2%></A>",
                            document.buildLinkAttributes(targets),
                            params.toString());
                }
            }
        }
        // Writing out the generated <IMG> tag:
        if (linkedTag == null) {
            linkedTag = StringUtils.format("<IMG %1%>", params.toString());
        }
        state.writeText(linkedTag);
        // An image always reports line type 3, the same as non-blank text.
        return 3;
    }

} // class HtmlInlineRenderer
