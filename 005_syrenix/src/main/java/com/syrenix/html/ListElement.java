package com.syrenix.html;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.element.Codes;
import com.syrenix.element.Defaults;
import com.syrenix.generator.AbstractGroupNode;
import com.syrenix.generator.ElementContext;
import com.syrenix.generator.HtmlOutput;

/**
 * HTML list.
 */
public final class ListElement extends AbstractGroupNode {
    /////////////////////////////// instance variables ////////////////////////

    // owner document
    private LayoutContext owner;

    // current style sheet if any
    private StyleSheet listState;

    // text preceding the first item, if any
    private String itemLabel;

    // end tags to write after list is output
    private StringBuffer endTags;

    /////////////////////////////// constructors //////////////////////////////

    /**
     * Construct HTML list.
     * @param root_ document root.
     */
    public ListElement(final HtmlWriter root_) {
        super(root_);
    } // constructor

    ////////////////////////////// protected methods //////////////////////////

    @Override
    protected void init(final HtmlOutput output_,
        final ElementContext parent_) {
        // context is read only after super.init and must be a LayoutContext. endTags starts as
        // null, so writeEnd writes nothing until writeStart has run.
        super.init(output_, parent_);
        this.owner = (LayoutContext)this.context;

        // record style sheet
        this.listState = this.owner.styleSheet;

        this.endTags = null;
    } // init

    ////////////////////////////// public methods /////////////////////////////

    /**
     * Output start and end lists tags and a preceding paragraph if any.
     */
    @Override
    public void writeStart() {
        // The owner's pending text goes at the start of listTags, ahead of the list tag itself.
        final StringBuffer listTags = new StringBuffer();

        // convert list info into HTML format
        this.endTags = new StringBuffer();
        final StringBuffer listStyle = new StringBuffer();

        // output list tags
        this.owner.appendPending(listTags);
        // Unordered and ordered lists read their style code from the same property. Each lookup
        // returns -1 for a code missing from its table, and in that case no list-style-type is
        // written.
        switch (this.getIntProperty(150994945)) {
        case 0:
            // output unordered list start
            listTags.append("<UL");

            // output bullet type if any
            if (this.hasProperty(152043521)) {
                // BULLET_STYLES and LIST_BULLET_TYPES are parallel arrays: the same index must
                // name the same style in both.
                final int index =
                    ArrayUtil.indexOf(Codes.BULLET_STYLES,
                    getIntProperty(152043521));
                // ensure valid index
                if (index >= 0) {
                    listStyle.append("list-style-type: ").
                        append(ListStyleTypes.LIST_BULLET_TYPES[index]);
                    listStyle.append("; ");
                } // if
            } // if

            // set end tag for list
            this.endTags.append("</UL>");
            break;

        case 1:
            // output ordered list start
            listTags.append("<OL");

            // add number type if any
            if (this.hasProperty(152043521)) {
                // The same parallel-array rule applies to NUMBER_STYLES and LIST_NUMBER_TYPES.
                final int index =
                    ArrayUtil.indexOf(Codes.NUMBER_STYLES,
                    getIntProperty(152043521));
                // ensure valid index
                if (index >= 0) {
                    listStyle.append("list-style-type: ").
                        append(ListStyleTypes.LIST_NUMBER_TYPES[index]);
                    listStyle.append("; ");
                } // if
            } // if

            // set end tag for list
            this.endTags.append("</OL>");
            break;
        } // switch

        // insert paragraph before list if necessary
        this.buffer.addBreak(this, Defaults.LIST_BLOCK);
        this.buffer.setMode(1);

        // output indents collected in buffer
        HtmlWriter.appendLeftIndent(listStyle, this.buffer.leftIndent);
        HtmlWriter.appendRightIndent(listStyle, this.buffer.rightIndent);
        // Both indents are zeroed once written on the list, so the margin handling below does not
        // apply them a second time.
        this.buffer.leftIndent = this.buffer.rightIndent = 0;

        // output position mode if supported
        this.owner.getPosition(this).appendTo(listStyle);

        // output formatted tags until first <li> comes
        this.itemLabel = this.owner.takeItemLabel(this);

        // output list style if anything to output
        if (listStyle.length() > 0) {
            // trim trailing space and semicolon
            final int lengthIdx = listStyle.length() - 2;
            // Every fragment ends with "; ", so two characters are cut: "list-style-type: disc; "
            // becomes "list-style-type: disc".
            HtmlWriter.appendAttributes(listTags,
                this.listState.listStyleAttribute(listStyle.substring(0, lengthIdx)));
        } // if

        // close tag
        listTags.append('>');

        // add margin paragraph if necessary
        final HorizontalRule margin = (HorizontalRule)this.marginRule;
        // If the margin leaves the buffer non-empty, the list is wrapped in a DIV. "</DIV>" is
        // appended after the list end tag so the two tags close in reverse order.
        margin.flushNesting(this.output);
        margin.applyTo(this.buffer);

        // short circuit if margin is not required
        if (!this.buffer.isEmpty()) {
            // flush margin buffer
            this.output.println(HtmlWriter.openDiv(this.listState.formatIndent(this.buffer)));
            this.endTags.append("</DIV>");
        } // if

        // output recorded list tags
        this.output.println(listTags.toString());
    } // writeStart

    /**
     * Check if we need to write &lt;/UL&gt; or &lt;/OL&gt; on list end.
     */
    @Override
    public void writeEnd() {
        // Because endTags is null before writeStart and after a first call, writeEnd does nothing
        // in those cases.
        if (this.endTags != null) {
            this.output.println(this.endTags.toString());
            this.endTags = null;

            // add empty paragraph after list if necessary
            final HorizontalRule margin =
                (HorizontalRule)this.marginRule;

            // output margin paragraph tags if necessary
            this.owner.writeMargin(margin);

            // skip margin because it just has been added
            ++margin.blockCount;
        } // if
    } // writeEnd

    /**
     * Write &lt;LI&gt; tag.
     */
    @Override
    public void writeItemStart() {
        final StringBuffer itemTag = new StringBuffer();

        itemTag.append("<LI");

        // add margins as padding if any specified
        final float lMargin = this.getFloatProperty(168820737);
        final float rMargin = this.getFloatProperty(168820738);
        // Only positive margins are written, rounded to one decimal place. Each appended fragment
        // ends with "; ", which is cut before the style attribute is built.
        if (lMargin > 0 || rMargin > 0) {
            final StringBuffer padding = new StringBuffer();

            if (lMargin > 0) {
                HtmlWriter.appendLeftIndent(padding,
                    ArrayUtil.roundTo(lMargin, 1));
            } // if
            if (rMargin > 0) {
                HtmlWriter.appendRightIndent(padding,
                    ArrayUtil.roundTo(rMargin, 1));
            } // if

            // output style, trimming trailing semicolon and space
            HtmlWriter.appendAttributes(itemTag,
                this.listState.itemStyleAttribute(
                    padding.substring(0, padding.length() - 2)));
        } // if

        // wrap up tag
        itemTag.append('>');

        // emit leading item text if any
        if (this.itemLabel != null) {
            // Every item opens a DIV for the same itemLabel taken in writeStart. writeItemEnd
            // closes it under the same null test, so the two checks must stay in step.
            itemTag.append(HtmlWriter.openDiv(this.itemLabel));
        } // if
        this.output.print(itemTag.toString());
    } // writeItemStart

    /**
     * Add &lt;/LI&gt; tag in addition to whatever is output by base class.
     */
    @Override
    public void writeItemEnd() {
        // close paragraph for leading text if necessary
        if (this.itemLabel != null) {
            this.output.print("</DIV>");
        } // if

        // close list item tag
        this.output.println("</LI>");
    } // writeItemEnd

} // ListElement

/*
 * end of file
 */
