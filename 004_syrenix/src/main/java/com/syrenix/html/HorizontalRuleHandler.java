/*
 * Turns horizontal-rule paragraphs into HTML while tracking the vertical spacing, DIV nesting and
 * DL indentation around them. attach binds the renderer and its style sheet, onEnd copies spacing
 * and indentation state from a parent HorizontalRuleHandler, and finish hands that state back or,
 * at the root, writes any spacing still pending. The spacing setters raise pending or carried
 * values, which renderImage writes as a spacer DIV and applySpacing folds into the rule's margins.
 * startItem and endItem open and close a classed DIV around each run of output, while startGroup,
 * flushIndent and endGroup defer, write and close DL/DD indentation.
 */
package com.syrenix.html;

import com.syrenix.element.DocProperties;
import com.syrenix.element.Margins;
import com.syrenix.render.ExpressionAction;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

public final class HorizontalRuleHandler extends ExpressionAction {

    /**
     * Renderer taken from metrics in attach; its state supplies the style sheet, and its pending
     * anchors are written by startItem and renderContent.
     */
    private HtmlRenderer element;
    private StyleSheet context;
    boolean inDiv;
    /**
     * Class of the open DIV: null when none is open, StringUtils.EMPTY for the default paragraph
     * style; startItem compares it by identity.
     */
    private String currentClass;
    /**
     * Writer length just after the last DIV was opened; if anything has been written since,
     * startItem opens a new DIV.
     */
    private long lastPosition;
    /**
     * Indents summed by setSize; children copy them in onEnd, but finish does not pass them back,
     * so they reach only this node and its descendants.
     */
    private float marginLeft, marginRight;
    /**
     * Counts closed items, rules and spacers; while it is zero nothing has been output, so no
     * plain DIV is written and carried spacing is ignored.
     */
    int nestingDepth;
    /**
     * Largest spacing already written; carried spacing is emitted only when it exceeds this.
     */
    float lastBottomSpacing;
    float spaceAfter;
    /**
     * Spacing applied at the next output only after earlier output and only when larger than
     * lastBottomSpacing; pendingSpacing is applied unconditionally.
     */
    private float carrySpacing;
    private float pendingSpacing;
    private String paddingClass;
    /**
     * Requested DL levels not yet written; openDlDepth counts those written and still open.
     */
    private int indentLevel;
    private int openDlDepth;

    public HorizontalRuleHandler(HtmlGenerator r) {
        super(r);
    }

    /**
     * paddingClass is cleared so flushIndent looks up its class again in the newly bound style
     * sheet.
     */
    protected void attach(QueryContext ptr, LayoutNode inherit) {
        super.attach(ptr, inherit);

        element = (HtmlRenderer) metrics;
        context = element.state;
        inDiv = false;
        currentClass = null;
        lastPosition = 0;
        paddingClass = null;
        indentLevel = 0;
        openDlDepth = 0;
    }

    /**
     * A parent of any other type gives a fresh start at zero.
     */
    public void onEnd() {
        // Set default values or inherit from parent node

        HorizontalRuleHandler p;
        if (parent instanceof HorizontalRuleHandler) {
            p = (HorizontalRuleHandler) parent;
            marginLeft = p.marginLeft;
            marginRight = p.marginRight;
            nestingDepth = p.nestingDepth;
            lastBottomSpacing = p.lastBottomSpacing;
            carrySpacing = p.carrySpacing;
            pendingSpacing = p.pendingSpacing;
            indentLevel = p.indentLevel;
            openDlDepth = p.openDlDepth;
        } else {
            marginLeft = 0;
            marginRight = 0;
            nestingDepth = 0;
            lastBottomSpacing = 0;
            carrySpacing = 0;
            pendingSpacing = 0;
            indentLevel = 0;
            openDlDepth = 0;
        }
    }

    /**
     * endItem runs first so an open DIV is closed before the counters move to the parent.
     */
    public void finish() {
        endItem(); // close </DIV>, if any

        if (parent instanceof HorizontalRuleHandler) {
            HorizontalRuleHandler p = (HorizontalRuleHandler) parent;
            p.nestingDepth = nestingDepth;
            p.carrySpacing = carrySpacing;
            p.pendingSpacing = pendingSpacing;
            p.indentLevel = indentLevel;
            p.openDlDepth = openDlDepth;
            // hand the state over to the parent and reset own state
            nestingDepth = 0;
            lastBottomSpacing = 0;
            carrySpacing = 0;
            pendingSpacing = 0;
            indentLevel = 0;
            openDlDepth = 0;
        } else {
            // Example: pending 12 with lastBottomSpacing 8 writes a 12pt spacer; pending 6 writes
            // nothing.
            if (pendingSpacing > lastBottomSpacing) {
                // write the remaining pending spacing
                frame.writeText(HtmlGenerator.topMarginSpacer(pendingSpacing));
            }
        }
    }

    public void startItem() {
        ParagraphStyle keyBuilder = context.keyBuilder;
        // The key builder is a shared scratch object in the style sheet, reloaded for each item.
        keyBuilder.loadFrom(element, this, layoutSettings);

        String curClass = !keyBuilder.isDefault() ? context.paragraphRules.classNameFor(keyBuilder)
                : StringUtils.EMPTY;

        // A new DIV is needed when the class changed, other output followed the last DIV, or
        // indentation is waiting to be written.
        if (currentClass != curClass
                || lastPosition != frame.getWriterLength()
                || indentLevel > 0) {
            endItem();
            flushIndent(frame);

            String aLink = element.takePendingAnchors();
            // For the first item directly inside a ListElement, anchors go inside the new DIV;
            // otherwise they precede it.
            if (aLink != null && (nestingDepth > 0 || !(parent instanceof ListElement))) {
                frame.writeText(aLink);
                aLink = null;
            }

            // A plain DIV is written only after earlier output, the same condition endItem uses to
            // decide whether to close it.
            if (curClass != StringUtils.EMPTY) {
                frame.writeText(HtmlGenerator.divOpen(curClass));
            } else if (nestingDepth > 0) {
                frame.writeText("<DIV>");
            } // else do nothing

            if (aLink != null) frame.writeText(aLink);

            inDiv = true;
            currentClass = curClass;
            lastPosition = frame.getWriterLength();
        }
    }

    public void endItem() {
        // nestingDepth rises even when no tag is written, recording that an item was output.
        if (currentClass != null) {
            if (currentClass != StringUtils.EMPTY || nestingDepth > 0)
                frame.writeText("</DIV>");

            inDiv = false;
            currentClass = null;
            ++nestingDepth;
        }
    }

    /**
     * Builds the rule's CSS in buf, prefixes anchors and an optional margin DIV in pre_buf, and
     * writes both in one call.
     */
    public int renderContent() {
        flushIndent(frame);

        StringBuffer buf = new StringBuffer();
        boolean noShade = false;

        // The first property is used as an index into HtmlConstants.BORDER_STYLES; its presence
        // switches to border-based CSS.
        boolean is3D = hasValue(268435457);
        if (is3D) {
            int newWidth;
            int thickness = getIntAt(268435457);
            if (hasValue(268435458)) {
                float height = getFloatAt(268435458);
                // ... compute effective screen thickness in pixels
                newWidth = layoutSettings.toPixels(height);
                // ... check what rounding is required for the border style
                if (thickness == 2) {
                    // For style index 2 the width becomes a multiple of 3, at least 3: 4 gives 3,
                    // 5 gives 6, 1 gives 3.
                    if (newWidth < 3) newWidth = 3;
                    switch (newWidth % 3) {
                        case 0:
                            // do nothing
                            break;
                        case 1:
                            --newWidth;  // round down
                            break;
                        case 2:
                            ++newWidth; // round up
                            break;
                    }
                } else if (newWidth < 1) newWidth = 1; // no special treatment for other cases
            } else {
                // default thickness for the border style
                if (thickness == 2) newWidth = 6; // 2*3
                else newWidth = 2;
            }

            // ... write CSS line thickness
            StringUtils.substitutePlaceholders(buf, "border-width:0px; border-top: %1%px %2% %3%; height:%1%px; ",
                    String.valueOf(newWidth), HtmlConstants.BORDER_STYLES[thickness], HtmlGenerator.colorToCss(getColorAt(268435459)));
        } else {
            // there is no border => add old 2D thickness and color
            if (hasValue(268435458)) {
                // Without a border, height and color go straight into CSS, and either one adds
                // NOSHADE.
                float w = getFloatAt(268435458);
                StringUtils.substitutePlaceholder(buf, "height:%1%px; ", String.valueOf(layoutSettings.toPixels(w)));
                noShade = true;
            }

            if (hasValue(268435459)) {
                StringUtils.substitutePlaceholder(buf, "color:%1%; background-color:%1%; "
                        , HtmlGenerator.colorToCss(getColorAt(268435459)));
                noShade = true;
            }
        }

        // Margins.top carries the right margin and Margins.right the top margin, as
        // HtmlGenerator.appendMargin writes them.
        Margins margins = Margins.defaults;
        margins.loadFrom(this, DocProperties.paragraphMarginIds);

        // apply queued up spacings
        applySpacing(margins);

        // adjust source width with existing margins
        int cssWidth = 0;
        int w = getIntAt(268435460);
        if (w != 0) {
            float effWidth = getWidth();
            // Example: effective width 400 with left 20 and right 20 leaves 360.
            float newWidth = effWidth - margins.left - margins.top;
            if (newWidth < 0) newWidth = 0;

            switch (w) {
                case 1:
                    // 360 / 400 * 100 gives 90, written as "width:90%"; 100 or more writes no
                    // width.
                    cssWidth = ArrayUtil.round(newWidth / effWidth * 100);
                    if (cssWidth < 100)
                        StringUtils.substitutePlaceholder(buf, "width:%1%%; ", String.valueOf(cssWidth));
                    break;

                case 2:
                    // Width mode 2 writes the absolute width in points.
                    StringUtils.substitutePlaceholders(buf, "width:%1%%2%; ", StringUtils.floatToString(newWidth), "pt");
                    break;
            }

            /* Append alignment */
            switch (getIntAt(67108867)) {

                case 0:
                    // Alignment 0 pushes the rule left with margin-right:auto, dropping the right
                    // margin only for percent widths.
                    if (w == 1) margins.top = 0;

                    buf.append("margin-right:auto; ");
                    break;

                case 1:
                    // Alignment 1 drops both side margins.
                    margins.top = 0;
                    margins.left = 0;
                    break;

                case 2:
                    // Alignment 2 pushes the rule right with margin-left:auto, dropping both side
                    // margins only for percent widths.
                    if (w == 1) {
                        margins.top = 0;
                        margins.left = 0;
                    }

                    buf.append("margin-left:auto; ");
                    break;
            }
        }

        // before writing, make sure that pending anchors are not included into the newly open DIV
        StringBuffer pre_buf = new StringBuffer();
        // Anchors go into pre_buf first so they land outside the margin DIV.
        element.flushAnchors(pre_buf);

        // now write spacer DIV (if any) and write HR
        boolean closeMargin = false;
        if (!margins.isZero()) {
            pre_buf.append(HtmlGenerator.divOpen(context.paragraphRule(margins)));
            closeMargin = true;
        }

        pre_buf.append("<HR");
        w = buf.length();
        if (w > 0) {
            // buf ends in "; " sequence
            HtmlGenerator.appendCssClass(pre_buf, context.hrRule(buf.substring(0, w - 2)));
            if (noShade) pre_buf.append(" NOSHADE");
        }
        pre_buf.append('>');

        if (closeMargin) pre_buf.append("</DIV>");
        frame.writeText(pre_buf.toString());

        // Tells later spacing logic that output now exists.
        ++nestingDepth;
        return 3;
    }

    /**
     * Example: newTop 0, pending 6, carried 10, lastBottomSpacing 4, nestingDepth 1 writes a 10pt
     * spacer and sets lastBottomSpacing to 10.
     */
    protected int renderImage(float newTop) {
        // do we have a pending spacing instruction?
        if (newTop < pendingSpacing) newTop = pendingSpacing;
        pendingSpacing = 0;

        // then, do we have a spacing to be carried over?
        if (newTop < carrySpacing && lastBottomSpacing < carrySpacing && nestingDepth > 0)
            newTop = carrySpacing;
        carrySpacing = 0;

        // now emit the resulting spacing
        if (newTop > 0) {
            frame.writeText(HtmlGenerator.topMarginSpacer(newTop));
            ++nestingDepth;
            if (lastBottomSpacing < newTop) lastBottomSpacing = newTop;
        }

        return 1;
    }

    /**
     * Reads and writes carrySpacing.
     */
    protected float getCurrentScale() {
        return carrySpacing;
    }

    protected void applyScale(float n) {
        this.carrySpacing = n;
    }

    /**
     * Keeps the largest carried value.
     */
    public void setHeight(float newTop) {
        if (carrySpacing < newTop)
            carrySpacing = newTop;
    }

    /**
     * At nestingDepth 0 a non-carriable value is dropped, since nothing precedes it.
     */
    public void layoutImage(float newTop, boolean canBeCarried) {
        if (nestingDepth == 0) {
            if (canBeCarried && pendingSpacing < newTop)
                pendingSpacing = newTop;
        } else {
            if (canBeCarried) {
                if (pendingSpacing < newTop)
                    pendingSpacing = newTop;
            } else {
                if (carrySpacing < newTop)
                    carrySpacing = newTop;
            }
        }
    }

    /**
     * Both raise pendingSpacing to the larger value.
     */
    public void setMaxWidth(float newTop) {
        if (pendingSpacing < newTop)
            pendingSpacing = newTop;
    }

    public void setMinWidth(float newTop) {
        if (pendingSpacing < newTop)
            pendingSpacing = newTop;
    }

    /**
     * Amounts add up across calls and reach children through onEnd.
     */
    public void setSize(float incLeft, float incRight) {
        marginLeft += incLeft;
        marginRight += incRight;
    }

    /**
     * margins.right is the top-margin slot; a negative bottom is clamped to 0 and becomes
     * lastBottomSpacing.
     */
    void applySpacing(Margins margins) {
        // same spacing rules as in renderImage, applied to the margins instead of being written

        if (margins.right < pendingSpacing) margins.right = pendingSpacing;
        pendingSpacing = 0;

        if (margins.right < carrySpacing && lastBottomSpacing < carrySpacing && nestingDepth > 0)
            margins.right = carrySpacing;
        carrySpacing = 0;

        if (margins.bottom < 0) margins.bottom = 0;
        lastBottomSpacing = margins.bottom;

        // inherit margins from parent node
        margins.left += marginLeft;
        margins.top += marginRight;
    }

    /**
     * Only counted here; the DL tags are written by flushIndent before the next output.
     */
    public void startGroup() {
        ++indentLevel;
    }

    /**
     * Example: indentLevel 2 writes two "<DL CLASS=...><DD>" pairs and raises openDlDepth by 2;
     * the class name is looked up once and cached in paddingClass.
     */
    void flushIndent(QueryContext doc) {
        if (indentLevel > 0) {
            if (paddingClass == null)
                paddingClass = context.paragraphRules.classNameForKey("margin:0pt; ");

            doc.writeText(StringUtils.repeat(StringUtils.format("<DL CLASS=\"%1%\"><DD>", paddingClass), indentLevel));

            openDlDepth += indentLevel;
            indentLevel = 0;
        }
    }

    /**
     * Closes one written level if any is open, otherwise cancels one level not yet written.
     */
    public void endGroup() {
        if (openDlDepth > 0) {
            frame.writeText("</DD></DL>");
            --openDlDepth;
        } else if (indentLevel > 0) {
            --indentLevel;
        }
    }
}
