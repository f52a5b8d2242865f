/*
 * Writes one HTML list as a UL or OL element whose list style, top and bottom margins and font
 * styling go into a shared CSS class from the page writer. beginGroup and endGroup bracket the
 * whole list, and beginBlock and endBlock bracket each item between them. beginGroup builds the
 * closing tags and saves the font base size; endGroup writes those tags, restores the size and
 * updates the parent paragraph. bind clears closeTag, so endGroup does nothing unless a beginGroup
 * ran first.
 */
package com.syrenix.html;

import com.syrenix.element.FormatConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.AbstractSelectionNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.StepNode;

public final class HtmlList extends AbstractSelectionNode
{
    private HtmlPageWriter
        listStyle;
    private float
        savedIndent;
    private StringBuffer
        closeTag;

    public HtmlList(HtmlGenerator fmt)
    {
        super(fmt);
    }

    protected void bind(GeneratorContext context, StepNode step)
    {
        super.bind(context, step);
        listStyle = (HtmlPageWriter)runtime;
        closeTag = null;
    }

    public void beginGroup()
    {
        StringBuffer sb = new StringBuffer();
        closeTag = new StringBuffer();
        StringBuffer style = new StringBuffer();
        int nIndex;

    // process format characteristics

        // list type: 0 = bulleted, 1 = numbered
        switch(getIntValue(150994945))
        {
        case 0:
            sb.append("<UL");
            // A bullet style that is not found in BULLET_STYLE_VALUES adds no list-style-type, so
            // the browser default applies.
            if(isSet(152043521))
            {
                nIndex = ArrayUtil.indexOf(FormatConstants.BULLET_STYLE_VALUES, getIntValue(152043521));
                if(nIndex >= 0)
                {
                    HtmlGenerator.appendSeparator(style);
                    style.append("list-style-type: ").append(HtmlConstants.LIST_BULLETS[nIndex]);
                }
            }

            closeTag.append("</UL>");
            break;

        case 1:
            sb.append("<OL");
            if(isSet(152043521))
            {
                nIndex = ArrayUtil.indexOf(FormatConstants.NUMBERING_STYLE_VALUES, getIntValue(152043521));
                if(nIndex >= 0)
                {
                    HtmlGenerator.appendSeparator(style);
                    style.append("list-style-type: ").append(HtmlConstants.LIST_NUMBER_STYLES[nIndex]);
                }
            }

            closeTag.append("</OL>");
            break;
        }

        // Top and bottom margins go into the list's own class and are then zeroed, so appendMargin
        // below emits only the remaining margins and none is applied twice.
        scratch.applyTo(this, FormatConstants.LIST_MARGIN_IDS);
        HtmlGenerator.appendMarginTop(style, scratch.marginTop);
        HtmlGenerator.appendMarginBottom(style, scratch.marginBottom);
        scratch.marginTop = 0.0f;
        scratch.marginBottom = 0.0f;

        FontStyle fontStyle = listStyle.cssBuilder;
        fontStyle.appendStyle(style, this, 0);
        StringUtils.substitutePlaceholder(sb, " CLASS=\"%1%\">", listStyle.listClass(style.toString()));

        ParagraphWriter paragraphStyle = (ParagraphWriter)parent;
        paragraphStyle.writeIndentOpen(context);

        paragraphStyle.applyPendingSpace(scratch);

        // Left-over margins go on a wrapping DIV written before the list tag; its closing tag is
        // appended after the list's, so the two close in the right nesting order.
        style.setLength(0); // reuse, we're done with old style
        HtmlGenerator.appendMargin(style, scratch);
        if(style.length() > 0)
        {
            context.writeRawFormatted("<DIV CLASS=\"%1%\">", listStyle.paragraphStyles.classNameFor(style.toString()));
            closeTag.append("</DIV>");
        }

        context.writeRaw(sb.toString());
        // The previous base size is kept so endGroup can restore it once the list's items have
        // been written with the list's size.
        savedIndent = fontStyle.baseSize;
        fontStyle.baseSize = getFloatValue(34668545);
    }

    public void endGroup()
    {
        // Clearing closeTag makes a second endGroup call a no-op, so the closing tags and the
        // blockCount increment happen once per list.
        if(closeTag != null)
        {
            context.writeRaw(closeTag.toString());
            closeTag = null;

            ParagraphWriter paragraphStyle = (ParagraphWriter)parent;
            listStyle.writeListMarker(paragraphStyle);
            paragraphStyle.blockCount++;
            listStyle.cssBuilder.baseSize = savedIndent; // unwind
        }
    }

    public void beginBlock()
    {
        float before = getFloatValue(168820737);
        float after = getFloatValue(168820738);

        // An item gets its own class only when it has positive spacing before or after; zero or
        // negative values give a plain LI.
        if(before > 0  || after > 0)
        {
            StringBuffer sb = new StringBuffer();

            if(before > 0)
                HtmlGenerator.appendMarginTop(sb, before);
            if(after > 0)
                HtmlGenerator.appendMarginBottom(sb, after);

            String topStyle = listStyle.listItemClass(sb.toString());
            context.writeFormatted("<LI CLASS=\"%1%\">", topStyle);
        }
        else
            context.writeText("<LI>");
    }

    public void endBlock()
    {
        context.writeRaw("</LI>");
    }
}
