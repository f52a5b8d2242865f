/*
 * Writes inline HTML for text runs, line breaks, links and images. Text is wrapped in up to three
 * nested levels: an outer bordered SPAN, a font SPAN and a SUB or SUP tag. Each close method
 * closes the inner levels first, so the tags always nest. writeLinkStart and writeLinkEnd come in
 * pairs, and in deferred mode skipText stops the span handling until the link ends. writeImage
 * builds the IMG attributes and CSS, and can wrap the image in an anchor or an image map;
 * writeMapAreas calls back into addMapArea to fill that map. In one link mode, an overlay style
 * answers getFeature and supportsFeature before the superclass does.
 */
package com.syrenix.html;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.ElementConstants;
import com.syrenix.element.DocProperties;
import com.syrenix.element.Style;
import com.syrenix.element.Size;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.ImageInfo;
import com.syrenix.render.Target;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;

public final class ImageTag extends AbstractElementGenerator {

    private HtmlWriter    htmlWriter;
    private HtmlRenderer context;
    private StyleSheet    styles;

    /**
     * Resolved style of the open font SPAN, or null when none is open.
     */
    private TextStyle      currentFont;
    private String          currentStyleText;
    /**
     * 0 when no script tag is open, 1 for an open SUB, 2 for an open SUP.
     */
    private int             scriptLevel;
    /**
     * True between a deferred writeLinkStart and its writeLinkEnd; while it is set, writeText
     * writes the text without touching spans.
     */
    private boolean         skipText;

    private Style           imageMap;
    private TextStyle      linkStyle;
    private boolean         linkSpanOpen;
    /**
     * Non-null only while writeImage collects map areas; addMapArea appends to it.
     */
    private StringBuffer    mapBuffer;

    public ImageTag(HtmlWriter htmlWriter) {
        super(htmlWriter);
        this.htmlWriter = htmlWriter;
    }

    @Override
    protected void initialize(QueryContext out, LayoutNode ctx) {
        super.initialize(out, ctx);
        context = (HtmlRenderer)sharedContext;
        styles  = context.styleSheet;

        currentFont      = null;
        currentStyleText = null;
        scriptLevel      = 0;
        skipText         = false;

        imageMap     = null;
        linkStyle    = null;
        linkSpanOpen = false;
    }

    private void openStyledSpan() {
        // Only a non-zero enum opens a bordered span; BorderSpec.DEFAULT is a shared instance that
        // is reconfigured on each call before its CSS is read.
        if (getEnum(37748737) != 0) {
            BorderSpec.DEFAULT.setAll(
                37748736,
                this
            );
            String styleText = styles.spanClass(
                BorderSpec.DEFAULT.toString()
            );
            // An unchanged class keeps the current span, so consecutive runs with the same border
            // share one SPAN.
            if (styleText != currentStyleText) {
                closeStyledSpan();
                frame.write(
                    HtmlWriter.openSpan(styleText)
                );
                currentStyleText = styleText;
            }
        }
    }

    private void closeStyledSpan() {
        closeFontSpan();

        if (currentStyleText != null) {
            frame.write(HtmlConstants.CLOSE_SPAN);
            currentStyleText = null;
        }
    }

    private void openFontSpan(TextStyle style) {
        TextStyle font = context.resolveStyle(style);
        // The default style needs no span, so it is handled as null.
        if (font == context.defaultStyle) {
            font = null;
        }
        // Also skips opening when no font span is open and the font is the link's style, because
        // the link markup already carries that style.
        if ((font != currentFont) && ((currentFont != null) || (font != linkStyle))) {
            closeFontSpan();
            if (font != null) {
                frame.write(
                    HtmlWriter.openSpan(font.label)
                );
            }
            currentFont = font;
        }
    }

    private void closeFontSpan() {
        closeScript();
        if (currentFont != null) {
            frame.write(HtmlConstants.CLOSE_SPAN);
            currentFont = null;
        }
    }

    private void openScript() {
        int scriptKind = getEnum(35651587);
        if (scriptLevel != scriptKind) {
            closeScript();
            switch (scriptKind) {
                case 1: frame.writeText("<SUB>"); break;
                case 2: frame.writeText("<SUP>"); break;
            }
            scriptLevel = scriptKind;
        }
    }

    private void closeScript() {
        // Writes the closing tag matching the open level; level 0 writes nothing.
        switch (scriptLevel) {
            case 1: frame.writeText("</SUB>"); break;
            case 2: frame.writeText("</SUP>"); break;
        }
        scriptLevel = 0;
    }

    @Override
    public void flushState() {
        // Closes every inline level still open before the superclass finishes.
        closeStyledSpan();
        super.flushState();
    }

    @Override
    public int writeText(String text, boolean trailing, boolean visible) {
        int result = 0;
        String ce = htmlWriter.encodeText(
            text,
            !context.preformatted,
            trailing,
            visible
        );
        int len = ce.length();
        // Text that encodes to nothing writes nothing and returns 0; otherwise the result is 3 for
        // blank text and 1 for visible text.
        if (len > 0) {
            if (!skipText) {
                openStyledSpan();
                TextStyle font = context.textStyle(this);
                // a single whitespace character may stay inside the open span of a matching font
                if ((currentFont == null) || !Character.isWhitespace(ce.charAt(0))
                        || ((len > 1) && StringUtils.isBlank(ce)) || !font.matches(currentFont)) {
                    openFontSpan(font);
                }
                openScript();
            }

            frame.writeText(ce);
            result = StringUtils.isBlank(ce)? 3: 1;
            context.charCount += len;
        }
        return result;
    }

    @Override
    public int writeLineBreak() {
        // All inline levels close before the BR, and the next text reopens them.
        closeStyledSpan();
        frame.write(HtmlConstants.BREAK_TAG);
        context.lineCount++;
        return 3;
    }

    @Override
    public void writeLinkStart(Target[] areas, boolean deferred) {

        // The enum selects how links are styled; each case opens markup that writeLinkEnd closes
        // in the matching branch.
        switch (getEnum(38797313)) {
            case 0: {
                // In deferred mode the anchor opens inside the current text spans, and skipText
                // keeps later text from rearranging them until the link ends.
                if (deferred) {
                    openStyledSpan();
                    openFontSpan(
                        context.textStyle(this)
                    );
                    openScript();
                    frame.write(
                        HtmlWriter.openAnchor(context.linkAttributes(areas))
                    );
                    skipText = true;

                } else {
                    closeStyledSpan();
                    TextStyle font = context.styleForLink(this, false);
                    // The default style gets a bare anchor; any other style is wrapped in a span
                    // outside the anchor.
                    if (font == context.defaultStyle) {
                        frame.write(
                            HtmlWriter.openAnchor(context.linkAttributes(areas))
                        );
                    } else {
                        writeLinkOpen(areas, font, true);
                    }
                }
                break;

            }
            case 1: {
                closeStyledSpan();
                writeLinkOpen(areas, context.styleForLink(this, true), false);
                break;

            }
            case 2: {
                closeStyledSpan();
                // This overlay answers getFeature and supportsFeature until writeLinkEnd clears
                // it.
                imageMap = (Style)getFeature(38797568);
                switch (getEnum(38797569)) {
                    case 0: writeLinkOpen(areas, context.styleForLink(this, true), false); break;
                    case 1: writeLinkOpen(areas, context.styleForLink(this, false), false); break;
                    case 2: frame.write(HtmlWriter.openAnchor(context.linkAttributes(areas))); break;
                }
                break;

            }
        }
    }

    private void writeLinkOpen(Target[] areas, TextStyle style, boolean useSpan) {
        // With no style, a bare anchor is written and nothing is pushed, so writeLinkEnd finds
        // linkStyle null and pops nothing.
        if (style != null) {
            if (useSpan) {
                frame.write(
                    HtmlWriter.openSpan(style.label)
                );
                frame.write(
                    HtmlWriter.openAnchor(context.linkAttributes(areas))
                );
                linkSpanOpen = true;
            } else {
                frame.write(
                    HtmlWriter.openStyledAnchor(context.linkAttributes(areas), style.label)
                );
            }
            // Each push here is matched by the popStyle in writeLinkEnd.
            context.pushStyle(style);
            linkStyle = style;
        } else {
            frame.write(HtmlWriter.openAnchor(context.linkAttributes(areas)));
        }
    }

    @Override
    public void writeLinkEnd(Target[] areas) {
        // A deferred link closes only its anchor; spans opened before it stay open for later text.
        if (skipText) {
            skipText = false;
            frame.write(HtmlConstants.CLOSE_ANCHOR);
        } else {
            closeStyledSpan();
            frame.write(HtmlConstants.CLOSE_ANCHOR);
            if (linkStyle != null) {
                linkStyle = null;
                // The wrapper span sits outside the anchor, so it is closed after CLOSE_ANCHOR.
                if (linkSpanOpen) {
                    frame.write(HtmlConstants.CLOSE_SPAN);
                    linkSpanOpen = false;
                }
                context.popStyle();
            }
            imageMap = null;
        }
    }

    @Override
    public boolean supportsFeature(int featureId) {
        if ((imageMap != null) && imageMap.isBound(featureId)) {
            return true;
        }
        return super.supportsFeature(featureId);
    }

    @Override
    public Object getFeature(int featureId) {
        if ((imageMap != null) && imageMap.isBound(featureId)) {
            return imageMap.getValueAt(featureId);
        }
        return super.getFeature(featureId);
    }

    @Override
    public void addMapArea(Shape shape, Target[] areas) {

        // Every shape is reduced to its bounding box, and the corner coordinates are computed from
        // it, e.g. bounds x 10, y 20, width 30, height 40 give COORDS "10,20,40,60".
        Rectangle r = shape.getBounds();

        StringUtils.substitutePlaceholders(
            mapBuffer,
            "<AREA SHAPE=\"rect\" COORDS=\"%1%,%2%,%3%,%4%\" %5%>",
            new String[] {
                String.valueOf(r.x),
                String.valueOf(r.y),
                String.valueOf(r.x + r.width),
                String.valueOf(r.y + r.height),
                context.linkAttributes(areas)
            }
        );
    }

    @Override
    public int writeImage() throws GeneratorException, DSMException {
        // Suppressed frames and images without a file write nothing and return KIND_NONE.
        if (frame.isSuppressed()) {
            return HtmlConstants.KIND_NONE;
        }

        ImageInfo info = imageElement.loadImage(frame, null);
        if (info.filePath == null) {
            return HtmlConstants.KIND_NONE;
        }

        // The path is made relative and its separators are turned into '/' for use in the SRC
        // attribute.
        String fileName = context.relativePath(info.filePath).replace(
            File.separatorChar, '/'
        );

        StringBuffer html = new StringBuffer();
        StringBuffer css  = new StringBuffer();

        StringUtils.substitutePlaceholder(html, "SRC=\"%1%\"", fileName);

        int width  = 0;
        int height = 0;
        // Only formats 3, 4 and 5 provide intrinsic pixel dimensions; for the others width and
        // height stay 0 unless scaling sets them.
        switch (info.format) {
            case 3:
            case 4:
            case 5:
            {
                width  = info.width;
                height = info.height;
                break;
            }
        }

        // When scaling is enabled and changes the size, the scaled size converted to pixels
        // replaces the intrinsic one.
        if (getBoolean(187695106)) {
            Size rawSize = info.size();
            Size newSize = scaleSize(rawSize, hasSizeLimit()? sizeLimit(): null);
            if (!newSize.equals(rawSize)) {
                Dimension r = elementContext.toPixelSize(null, newSize.width, newSize.height);
                width  = r.width;
                height = r.height;
            }
        }

        // Dimensions of zero are omitted, and the browser then uses the image's own size.
        if (width > 0) {
            StringUtils.substitutePlaceholder(html, " WIDTH=\"%1%\"",  String.valueOf(width));
        }
        if (height > 0) {
            StringUtils.substitutePlaceholder(html, " HEIGHT=\"%1%\"", String.valueOf(height));
        }

        String title = imageElement.getTitle(frame);
        if (title != null) {
            // Title and alt text are XML-escaped so quotes cannot end the attribute value.
            StringUtils.substitutePlaceholder(html, " TITLE=\"%1%\"", StringUtils.appendEscapedXml(new StringBuffer(), title, true).toString());
        }

        String altText = imageElement.getAltText(frame);
        if (altText != null) {
            StringUtils.substitutePlaceholder(html, " ALT=\"%1%\"", StringUtils.appendEscapedXml(new StringBuffer(), altText, true).toString());
        }

        int alignment = getEnum(184549377);
        if (alignment != 0) {
            switch (alignment) {
                // Alignments 4 and 5 become float; every other non-zero alignment becomes
                // vertical-align, and the keyword comes from ElementConstants.ALIGN_KEYS.
                case 4:
                case 5: {
                    css.append("float: ");
                    break;
                }
                default: {
                    css.append("vertical-align: ");
                    break;
                }
            }
            css.append(ElementConstants.ALIGN_KEYS[alignment]).append("; ");
        }

        BorderSpec.DEFAULT.setFromArray(
            DocProperties.imageBorderGroupIds,
            this
        );
        if (!BorderSpec.DEFAULT.hasNoBorder()) {
            BorderSpec.DEFAULT.appendCss(css);
        }
        int len = css.length();
        if (len > 0) {
            // The trailing separator is cut the same way as in HorizontalRule before the CSS is
            // turned into a style.
            HtmlWriter.appendStyle(
                html,
                styles.imageStyle(
                    css.substring(0, len - HtmlConstants.STYLE_SEPARATOR.length())
                )
            );
        }

        String linkHtml = null;

        if (imageElement.hasLinks() && isLinkable()) {
            // A linked image gets BORDER="0" unless the boolean attribute asks for the link
            // border.
            if (!getBoolean(187695107)) {
                html.append(" BORDER=\"0\"");
            }
            // link mode 4: the links are written as an image map
            if (imageElement.getLinkMode() == 4) {
                // The map buffer exists only during writeMapAreas, which reaches addMapArea; one
                // map name fills both USEMAP and NAME, and an empty map falls back to the plain
                // IMG.
                mapBuffer = new StringBuffer();
                writeMapAreas();
                if (mapBuffer.length() > 0) {
                    linkHtml = StringUtils.format(
                        "<IMG %1% USEMAP=\"#%2%\"><MAP NAME=\"%2%\">%3%</MAP>",
                        html.toString(),
                        context.nextMapName(),
                        mapBuffer.toString()
                    );
                }
                mapBuffer = null;
            } else {
                Target[] areas = imageElement.getLinkAreas(frame);
                if (areas != null) {
                    linkHtml = StringUtils.format(
                        "<A %1%><IMG %2%></A>",
                        context.linkAttributes(areas),
                        html.toString()
                    );
                }
            }
        }

        // Also covers images whose link areas were null or whose map came out empty.
        if (linkHtml == null) {
            linkHtml = StringUtils.format(
                "<IMG %1%>",
                html.toString()
            );
        }
        frame.writeText(linkHtml);

        return HtmlConstants.KIND_IMAGE;
    }

}
