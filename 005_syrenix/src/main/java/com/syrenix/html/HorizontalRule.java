/*
 * Writes horizontal rules, block DIV wrappers, vertical spacers and nested indentation lists into
 * the HTML frame for one level of the layout tree, and collapses the spacing reported between
 * blocks. The spacing callbacks (setSpacing, setOffset, setMargin, setHeight) only record maxima
 * in two pending values. Those values are spent when the next rule takes its top margin in
 * applyTo, or when renderSized emits a spacer. beginBlock and endBlock keep at most one DIV open
 * at a time, and pushState/popState defer indentation levels until flushNesting writes them. A
 * nested HorizontalRule copies its parent's counters in inheritState and hands them back in
 * flushState, so collapsing carries across levels.
 */
package com.syrenix.html;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.Margins;
import com.syrenix.element.DocProperties;
import com.syrenix.generator.AbstractEvaluator;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;

public final class HorizontalRule extends AbstractEvaluator {

    private HtmlRenderer     context;
    private StyleSheet        styles;

    boolean                   blockOpen;
    /**
     * Class of the open block DIV: StringUtils.EMPTY when a block is open without a class, null
     * when no block is open; endBlock does nothing while it is null.
     */
    private String            currentStyle;
    /**
     * Frame position just after the last block opening; if anything has been written since,
     * beginBlock starts a new block even when the style is unchanged.
     */
    private long              lastPosition;

    /**
     * Indentation accumulated by setSize and added to the left and right margins in applyTo; it is
     * never reset within one evaluator's life.
     */
    private float             spaceBefore;
    private float             spaceAfter;
    /**
     * Count of blocks, rules and spacers written at this level; while it is zero, min-type spacing
     * and plain DIV wrappers are suppressed.
     */
    int                       blockCount;
    /**
     * Bottom spacing of the last block or the largest spacer written; min-type spacing no larger
     * than this is dropped as already covered.
     */
    float                     lastWidth;
    float                     pendingHeight;

    /**
     * Pending spacing applied only if it beats the target, lastWidth is smaller, and a block has
     * already been written.
     */
    private float             pendingMinWidth;
    /**
     * Pending spacing applied unconditionally as a floor for the next top spacing or spacer.
     */
    private float             pendingWidth;

    int                       baseLevel;
    /**
     * Class for the margin-free nesting lists, registered on first need after each initialize.
     */
    private String            classAttribute;
    /**
     * pendingNesting counts levels requested by pushState but not yet written; openNesting counts
     * levels whose opening tags are in the frame.
     */
    private int               pendingNesting;
    private int               openNesting;

    public HorizontalRule(HtmlWriter htmlWriter) {
        super(htmlWriter);
    }

    @Override
    protected void initialize(QueryContext out, LayoutNode ctx) {
        // Spacing counters are not reset here; inheritState sets them.
        super.initialize(out, ctx);
        context  = (HtmlRenderer) sharedContext;
        styles   = context.styleSheet;
        blockOpen    = false;
        currentStyle = null;
        lastPosition = 0;

        classAttribute = null;
        pendingNesting = 0;
        openNesting    = 0;
    }

    @Override
    public void inheritState() {
        // A nested rule continues from its parent's counters so spacing collapses across the
        // boundary; any other parent starts from zero. lastWidth and the side indentation are
        // copied down, but flushState hands back neither.
        if (parentEvaluator instanceof HorizontalRule) {
            HorizontalRule parent = (HorizontalRule)parentEvaluator;
            spaceBefore     = parent.spaceBefore;
            spaceAfter      = parent.spaceAfter;
            blockCount      = parent.blockCount;
            lastWidth       = parent.lastWidth;
            pendingMinWidth = parent.pendingMinWidth;
            pendingWidth    = parent.pendingWidth;
            pendingNesting  = parent.pendingNesting;
            openNesting     = parent.openNesting;
        } else {
            spaceBefore     = 0;
            spaceAfter      = 0;
            blockCount      = 0;
            lastWidth       = 0;
            pendingMinWidth = 0;
            pendingWidth    = 0;
            pendingNesting  = 0;
            openNesting     = 0;
        }

        baseLevel = context.getLevel();
    }

    @Override
    public void flushState() {
        // Closing the block first makes its DIV count in blockCount before the count is handed to
        // the parent.
        endBlock();
        if (parentEvaluator instanceof HorizontalRule) {
            HorizontalRule parent = (HorizontalRule)parentEvaluator;
            parent.blockCount       = blockCount;
            parent.pendingMinWidth  = pendingMinWidth;
            parent.pendingWidth     = pendingWidth;
            parent.pendingNesting   = pendingNesting;
            parent.openNesting      = openNesting;

            // Values handed back are cleared so they cannot be spent a second time by this
            // evaluator.
            blockCount      = 0;
            lastWidth       = 0;
            pendingMinWidth = 0;
            pendingWidth    = 0;
            pendingNesting  = 0;
            openNesting     = 0;

        } else if (pendingWidth > lastWidth) {
            frame.write(HtmlWriter.verticalSpace(pendingWidth));
        }
    }

    // Opens the pending indentation levels as nested definition lists.
    void flushNesting(QueryContext out) {
        // Each deferred level becomes one DL/DD pair, e.g. pendingNesting 2 writes two pairs, adds
        // 2 to openNesting and leaves pendingNesting 0; popState later closes them one at a time.
        if (pendingNesting > 0) {
            if (classAttribute == null) {
                classAttribute = styles.classRegistry.classForCss("margin:0pt; ");
            }
            out.writeRaw(
                StringUtils.repeat(StringUtils.format("<DL CLASS=\"%1%\"><DD>", classAttribute), pendingNesting)
            );
            openNesting   += pendingNesting;
            pendingNesting = 0;
        }
    }

    @Override
    public void beginBlock() {

        StyleRule rule = styles.blockRule;
        rule.collect(context, this, elementContext);

        // An empty rule maps to the shared StringUtils.EMPTY instance, which the reference
        // comparisons below and in endBlock rely on.
        String style = !rule.isEmpty() ? styles.classRegistry.classFor(rule) : StringUtils.EMPTY;

        // A new block is needed when the style class changes, when output was written since the
        // last opening, or when indentation levels are waiting; otherwise the open block is
        // reused.
        if (currentStyle != style || (lastPosition != frame.position()) || (pendingNesting > 0)) {

            endBlock();

            flushNesting(frame);

            String pendingText = context.pendingText();
            // Pending text goes before the new DIV unless this is the first block directly under a
            // ListElement, where it is written after the opening tag, inside the block.
            if ((pendingText != null) && (
                (blockCount > 0) || (!(parentEvaluator instanceof ListElement))
            )) {
                frame.writeText(pendingText);
                pendingText = null;
            }

            if (style != StringUtils.EMPTY) {
                frame.write(HtmlWriter.openDiv(style));
            } else if (blockCount > 0) {
                frame.writeText("<DIV>");
            }

            if (pendingText != null) {
                frame.writeText(pendingText);
            }

            blockOpen    = true;
            currentStyle = style;
            // Recorded after the opening tags so that only content written afterwards triggers a
            // new block.
            lastPosition = frame.position();
        }
    }

    @Override
    public void endBlock() {
        if (currentStyle!= null) {
            // Uses the same test beginBlock used for writing a DIV, so a close tag is written only
            // where an opening DIV is expected.
            if ((currentStyle != StringUtils.EMPTY) || (blockCount > 0)) {
                frame.write(HtmlConstants.CLOSE_DIV);
            }

            blockOpen    = false;
            currentStyle = null;
            context.lineCount++;
            context.markBlock(this);
            // Each closed block counts, even one that wrote no DIV.
            blockCount++;
        }
    }

    @Override
    public int renderDefault() {

        // Deferred indentation must be opened before the rule so it sits inside the lists.
        flushNesting(frame);

        StringBuffer themeSpecs = new StringBuffer();
        boolean      shaded     = false;

        // With a border style the rule is drawn as a top border; kind indexes
        // HtmlConstants.BORDER_STYLES, whose index 2 is "double".
        if (hasAttr(268435457)) {
            int kind = getEnum(268435457);
            int size;
            if (hasAttr(268435458)) {
                size = elementContext.toPixels(
                    getFloat(268435458)
                );
                if (kind == 2) {
                    // a double border needs a height divisible by 3
                    if (size < 3) {
                        size = 3;
                    }
                    // Rounds to the nearest multiple of 3, e.g. 4 becomes 3, 5 becomes 6, 7
                    // becomes 6, and anything below 3 becomes 3 first.
                    switch (size % 3) {
                        case 0: break;
                        case 1: size--; break;
                        case 2: size++; break;
                    }
                } else if (size < 1) {
                    size = 1;
                }

            } else {
                // Without a size, a double border gets 6 pixels and any other kind 2.
                size = kind == 2? 6: 2;
            }

            StringUtils.substitutePlaceholders(
                themeSpecs,
                "border-width:0px; border-top: %1%px %2% %3%; height:%1%px; ",
                String.valueOf(size),
                HtmlConstants.BORDER_STYLES[kind],
                HtmlWriter.cssColor(
                    getInt(268435459)
                )
            );

        } else {
            // Without a border style, size and color go into height and color CSS; either one also
            // marks the rule NOSHADE.
            if (hasAttr(268435458)) {
                StringUtils.substitutePlaceholder(
                    themeSpecs,
                    "height:%1%px; ",
                    String.valueOf(
                        elementContext.toPixels(
                            getFloat(268435458)
                        )
                    )
                );
                shaded = true;
            }
            if (hasAttr(268435459)) {
                StringUtils.substitutePlaceholder(
                    themeSpecs,
                    "color:%1%; background-color:%1%; ",
                    HtmlWriter.cssColor(
                        getInt(268435459)
                    )
                );
                shaded = true;
            }
        }

        // Margins.defaults is loaded with the paragraph margin values of this element and then
        // merged with the pending spacing and indentation.
        Margins metrics = Margins.defaults;
        metrics.loadFrom(
            this,
            DocProperties.paragraphMarginIds
        );
        applyTo(metrics);

        int alignment = getEnum(268435460);
        if (alignment != 0) {
            // The space left between the side margins, clamped at zero when the margins exceed the
            // available width.
            float pageWidth   = availableWidth();
            float renderWidth = pageWidth - metrics.left - metrics.right;
            if (renderWidth < 0) {
                renderWidth = 0;
            }
            // 1: width relative to the page, 2: absolute width in points
            switch (alignment) {
                case 1: {
                    // Width as a rounded percentage of the available width, e.g. width 500 with
                    // margins 50 and 50 gives 400/500 = 80, written "width:80%; "; 100 is left
                    // out.
                    int width = ArrayUtil.round(
                        renderWidth / pageWidth * 100.0f
                    );
                    if (width < 100) {
                        StringUtils.substitutePlaceholder(themeSpecs, "width:%1%%; ", String.valueOf(width));
                    }
                    break;
                }
                case 2: {
                    StringUtils.substitutePlaceholders(themeSpecs,"width:%1%%2%; ", StringUtils.floatToString(renderWidth), HtmlConstants.UNIT_POINTS);
                    break;
                }
            }

            // For percentage widths, the margins this case zeroes are already part of the
            // percentage; the auto margin pushes the rule to one side.
            switch (getEnum(67108867)) {
                case 0: {
                    if (alignment == 1) {
                        metrics.right = 0;
                    }
                    themeSpecs.append("margin-right:auto; ");
                    break;
                }
                case 1:
                    metrics.right = 0;
                    metrics.left  = 0;
                    break;
                case 2: {
                    if (alignment == 1) {
                        metrics.right = 0;
                        metrics.left  = 0;
                    }
                    themeSpecs.append("margin-left:auto; ");
                    break;
                }
            }

        }

        StringBuffer html = new StringBuffer();
        context.appendPrefix(html);

        boolean wrapped = false;
        // Non-zero margins are carried by a DIV wrapped around the HR, which closes right after
        // it.
        if (!metrics.isZero()) {
            html.append(
                HtmlWriter.openDiv(styles.boxClass(metrics))
            );
            wrapped = true;
        }

        html.append("<HR");

        int length = themeSpecs.length();
        if (length > 0) {
            // Every fragment ends in "; ", so cutting STYLE_SEPARATOR's length removes only the
            // last one, e.g. "height:2px; " becomes "height:2px".
            HtmlWriter.appendStyle(
                html,
                styles.ruleStyle(
                    themeSpecs.substring(0, length - HtmlConstants.STYLE_SEPARATOR.length())
                )
            );
            if (shaded) {
                html.append(" NOSHADE");
            }
        }
        html.append('>');

        if (wrapped) {
            html.append("</DIV>");
        }

        frame.writeRaw(html.toString());

        // A rule counts as a block, so the spacing that follows collapses against it.
        context.lineCount++;
        context.markBlock(this);
        blockCount++;

        return 3;
    }

    @Override
    protected int renderSized(float sizedHeight) {

        // Same merge as applyTo, e.g. sizedHeight 4, pendingWidth 6, pendingMinWidth 12, lastWidth
        // 8 and blockCount 1 give a spacer of 12, which then becomes lastWidth.
        if (sizedHeight < pendingWidth) {
            sizedHeight = pendingWidth;
        }
        pendingWidth = 0;

        if ((sizedHeight < pendingMinWidth) && (lastWidth < pendingMinWidth) && (blockCount > 0)) {
            sizedHeight = pendingMinWidth;
        }
        pendingMinWidth = 0;

        // Zero or negative heights write nothing and leave the counters unchanged.
        if (sizedHeight > 0) {
            frame.write(HtmlWriter.verticalSpace(sizedHeight));
            blockCount++;
            context.lineCount++;
            if (lastWidth < sizedHeight) {
                lastWidth = sizedHeight;
            }
        }

        return HtmlConstants.KIND_BLOCK;
    }

    @Override
    protected float currentWidth() {
        return pendingMinWidth;
    }

    @Override
    protected void setWidth(float width) {
        pendingMinWidth = width;
    }

    @Override
    public void setHeight(float height) {

        // Keeps the larger value, so repeated calls record a maximum.
        if (pendingMinWidth < height) {
            pendingMinWidth = height;
        }

    }

    @Override
    public void setSpacing(float width, boolean paragraph) {

        // Before the first block only paragraph spacing is kept, in pendingWidth; other spacing is
        // dropped. Afterwards, non-paragraph spacing becomes collapsible min-type spacing.
        if (blockCount == 0) {
            if (paragraph && (pendingWidth < width)) {
                pendingWidth = width;
            }
        } else {
            if (paragraph) {
                if (pendingWidth < width) {
                    pendingWidth = width;
                }
            } else {
                if (pendingMinWidth < width) {
                    pendingMinWidth = width;
                }
            }
        }

    }

    @Override
    public void setOffset(float width) {

        // Offsets and margins both raise the unconditional pending spacing to the largest value
        // seen.
        if (pendingWidth < width) {
            pendingWidth = width;
        }

    }

    @Override
    public void setMargin(float width) {

        if (pendingWidth < width) {
            pendingWidth = width;
        }

    }

    @Override
    public void setSize(float leftWidth, float rightWidth) {

        // Adds rather than replaces, so nested indentations stack.
        spaceBefore += leftWidth;
        spaceAfter  += rightWidth;

    }

    void applyTo(Margins metrics) {

        // Pending spacing can only enlarge the top margin, and both pending values are spent here
        // whether or not they were applied.
        if (metrics.top < pendingWidth) {
            metrics.top = pendingWidth;
        }
        pendingWidth = 0;

        if ((metrics.top < pendingMinWidth) && (lastWidth < pendingMinWidth) && (blockCount > 0)) {
            metrics.top = pendingMinWidth;
        }
        pendingMinWidth = 0;

        // Negative bottom margins count as zero; the result becomes lastWidth, against which the
        // next min-type spacing is compared.
        if (metrics.bottom < 0.0f) {
            metrics.bottom = 0.0f;
        }
        lastWidth = metrics.bottom;

        metrics.left += spaceBefore;
        metrics.right += spaceAfter;
    }

    @Override
    public void pushState() {
        // Only counts the level; nothing is written until content calls flushNesting.
        pendingNesting++;
    }

    @Override
    public void popState() {
        // Closes a written level if there is one; otherwise cancels a level still pending, so a
        // push/pop pair with no content between writes nothing.
        if (openNesting > 0) {
            frame.writeRaw("</DD></DL>");
            openNesting--;
        } else if (pendingNesting > 0) {
            pendingNesting--;
        }
    }

}
