/*
 * Writes an HTML list for a flow box. beginPending opens the list with a generated class built
 * from the bullet or number style, list margins and font, and wraps it in a margin DIV when
 * needed. endPending closes the list, may insert a credit and restores the font size. beginItem
 * and endItem enclose each item. A null closeTag marks that no list is open, so endPending does
 * nothing unless beginPending ran first.
 */
package com.syrenix.html;

import com.syrenix.generator.core.FlowBox;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.template.Constants;
import com.syrenix.template.StyleConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

final public class HtmlListItem extends FlowBox {
    private HtmlDocument htmlDoc;
    /**
     * The document's currentFontSize from before this list; endPending writes it back.
     */
    private float savedMargin;
    /**
     * Text written when the list closes; null while no list is open.
     */
    private StringBuffer closeTag;

    public HtmlListItem(HtmlGenerator kit) {
        super(kit);
    }

    /**
     * The style object from the base class is taken to be this document's HtmlDocument. closeTag
     * is cleared so a reattached item starts with no open list.
     */
    protected void attach(GeneratorContextImpl context, LayoutBox parent) {
        super.attach(context, parent);
        htmlDoc = (HtmlDocument)style;
        closeTag = null;
    }

    public void beginPending() {
        StringBuffer text = new StringBuffer();
        closeTag = new StringBuffer();

        StringBuffer classText = new StringBuffer();

        // list kind: 0 - bulleted, 1 - numbered
        switch (getProperty(150994945)) {
            case 0:
                text.append("");
                // The style code's position in bulletStyleCodes picks the CSS bullet name at the
                // same index; an unknown code adds nothing. The numbered case below does the same
                // with numberStyleCodes.
                if (hasProperty(152043521)) {
                    int index = ArrayUtil.indexOf(Constants.bulletStyleCodes, getProperty(152043521));
                    if (index >= 0) {
                        HtmlGenerator.appendSeparator(classText);
                        classText.append("list-style-type: ").append(HtmlConstants.LIST_BULLETS[index]);
                    }
                }
                closeTag.append("");
                break;
            case 1:
                text.append("");
                if (hasProperty(152043521)) {
                    int index = ArrayUtil.indexOf(Constants.numberStyleCodes, getProperty(152043521));
                    if (index >= 0) {
                        HtmlGenerator.appendSeparator(classText);
                        classText.append("list-style-type: ").append(HtmlConstants.LIST_NUMBER_STYLES[index]);
                    }
                }
                closeTag.append("");
                break;
        }

        // Top and bottom list margins go into the list's own class and are then zeroed, so
        // appendMargins below does not repeat them on the DIV.
        buffer.loadFrom(this, StyleConstants.listMarginIds);

        HtmlGenerator.appendMarginTop(classText, buffer.marginTop);
        HtmlGenerator.appendMarginBottom(classText, buffer.marginBottom);
        buffer.marginTop = buffer.marginBottom = 0.0f;

        CssFontBuilder styles = htmlDoc.styles;
        styles.appendFont(classText, this);
        // Equal CSS texts reuse one class through styleClass.
        text.append(StringUtils.format(" CLASS=\"%1%\">", htmlDoc.styleClass(classText.toString())));

        HtmlBlockElement rootBlock = (HtmlBlockElement)parent;
        // The parent block flushes any pending list before this one opens. Margins still left in
        // the buffer become a DIV class, whose closing tag is queued in closeTag.
        rootBlock.flushPendingList(state);
        rootBlock.applyMargins(buffer);

        {
        StringBuffer marginText = new StringBuffer();
        HtmlGenerator.appendMargins(marginText, buffer);
        if (marginText.length() > 0) {
            state.writeFormattedSplit("<DIV CLASS=\"%1%\">", htmlDoc.divClasses.nameFor(marginText.toString()));
            closeTag.append("</DIV>");
        }}

        state.writeRaw(text.toString());
        // This list's own size replaces the document font size for nested content until endPending
        // restores it.
        savedMargin = styles.currentFontSize;
        styles.currentFontSize = getFloat(34668545);
    }

    public void endPending() {
        if (closeTag != null) {
            state.writeRaw(closeTag.toString());
            closeTag = null;
            HtmlBlockElement rootBlock = (HtmlBlockElement)parent;
            // After the list closes, a credit may be inserted into the parent block, and the block
            // count is incremented.
            htmlDoc.insertAd(rootBlock);
            rootBlock.blockCount++;
            htmlDoc.styles.currentFontSize = savedMargin;
        }
    }

    /**
     * Only positive margins are written; zero or negative ones give a plain item. Example: top 6,
     * bottom 0 gives a class holding only margin-top.
     */
    public void beginItem() {
        float marginTop = getFloat(168820737);
        float marginBottom = getFloat(168820738);

        if ((marginTop > 0.0f) || (marginBottom > 0.0f)) {
            StringBuffer classText = new StringBuffer();
            if (marginTop > 0.0f)
                HtmlGenerator.appendMarginTop(classText, marginTop);
            if (marginBottom > 0.0f)
                HtmlGenerator.appendMarginBottom(classText, marginBottom);
            String className = htmlDoc.listStyleClass(classText.toString());

            state.writeFormatted("<LI CLASS=\"%1%\">", className);
        }
        else
            state.writeText("");
    }

    public void endItem() {
        state.writeRaw("");
    }
}
