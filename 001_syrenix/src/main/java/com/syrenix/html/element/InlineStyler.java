/*
 * Tracks the inline formatting of a run of HTML text and answers attribute queries from that
 * state. openTag and closeTag keep nesting counters for bold, italic, code, underline, strike,
 * sub/sup and a stack of font entries, while the heading, pre and spacing fields are set directly
 * from outside. writeText, writeBreak and writeItems send output to an ElementRenderer between a
 * begin/end pair that installs this styler as the renderer's property source. While installed,
 * getAttribute and hasAttribute combine the open tags, a named style picked by activeStyle, and
 * the inherited BaseElement values.
 */
package com.syrenix.html.element;

import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.LinkTarget;
import com.syrenix.settings.BaseElement;
import com.syrenix.settings.PropertyChooser;
import com.syrenix.template.Constants;
import com.syrenix.template.HtmlTags;
import com.syrenix.template.Style;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class InlineStyler extends BaseElement
{
    private static final String MONOSPACE_FONT = "Courier New";

    /**
     * Percent of the base point size for heading levels 1 to 6, indexed by headingLevel - 1.
     */
    private static final int[] HEADING_PERCENTS =
        { 200, 160, 120, 100, 90, 80 };

    /** context – set in the constructor. */
    private HtmlParser context;

    /**
     * The property source that begin took from the parser's renderer, given back to it by end;
     * the renderer itself outside a begin/end pair.
     */
    private PropertyChooser frame;

    /**
     * Nesting counters: an open tag adds one and its close subtracts one but never goes below
     * zero, so any non-zero value means at least one such tag is still open.
     */
    private int boldDepth       = 0;
    private int strongDepth     = 0;
    private int italicDepth     = 0;
    private int emphasisDepth   = 0;
    private int codeDepth       = 0;
    private int teletypeDepth   = 0;
    private int underlineDepth  = 0;
    private int sTagDepth       = 0;
    private int strikeTagDepth  = 0;
    /**
     * scriptDepth counts open sub/sup tags; scriptBits keeps one bit per level, 1 for sup and 0
     * for sub, with the innermost level in the lowest bit. Only the first 32 levels get a bit,
     * since an int holds 32.
     */
    private int scriptDepth     = 0;
    private int scriptBits      = 0;

    /** Set while inside a {@code <pre>} block. */
    boolean preformatted = false;

    /**
     * A blank trailing line held back from the previous
     * preformatted text; it is written, after a line break,
     * before the next preformatted text.
     */
    String pendingLine = null;

    /**
     * Current heading level.
     * 0        = not inside a heading.
     * 1–6      = heading level.
     */
    int headingLevel = 0;

    /**
     * Passed to the renderer along with text that is not preformatted.
     */
    boolean preserveSpaces = false;

    /**
     * Stack of {@link com.syrenix.html.element.FontSize} entries,
     * one for each currently open {@code <font>} tag.
     * Lazily allocated.
     */
    private Vector fontStack = null;

    /**
     * Color of the innermost open font entry that has one; null when no open entry has a color.
     */
    private java.awt.Color fontColor = null;

    // ==================================================================
    //  Construction
    // ==================================================================

    InlineStyler(HtmlParser htmlContext)
    {
        this.context = htmlContext;
        // Outside a begin/end pair, frame points at the renderer itself, which is also what end
        // restores it to.
        this.frame = htmlContext.context;
    }

    // ==================================================================
    //  Frame management
    // ==================================================================

    void begin(ElementRenderer factory)
    {
        // Saves the renderer's current property source so end can put it back, then makes this
        // styler the source so attribute lookups during rendering go through getAttribute below.
        this.frame = context.context.getSource();
        factory.setSource(this);
    }

    void end()
    {
        // Restores the saved source. Every write method calls begin and end as a pair, so nested
        // writes do not leave this styler installed.
        context.context.setSource(frame);
        this.frame = context.context;
    }

    // ==================================================================
    //  Text and items
    // ==================================================================

    void writeText(ElementRenderer factory, String text)
    {
        begin(factory);

        // Preformatted text is cut at each newline, and each line is written as its own run with
        // renderPending between lines.
        if (preformatted) {
            String clean = StringUtils.removeChar(text, '\r');
            if (clean.length() > 0) {
                int result = 0;

                // A blank last line kept from the previous call is only written now that more
                // preformatted text has arrived, preceded by a pending render.
                if (pendingLine != null) {
                    result |= factory.renderPending();
                    result |= factory.renderTextRun(pendingLine, true, false);
                }

                Vector lines = StringUtils.splitOnChar(clean, '\n', false);
                int lineCount = lines.size();

                // If the last piece is blank it is held back in pendingLine and not counted in
                // lineCount. For example, if the split gives "a", "b" and an empty piece, only "a"
                // and "b" are written now.
                pendingLine = (String) lines.lastElement();
                if (StringUtils.isNotBlank(pendingLine))
                    pendingLine = null;
                else
                    lineCount--;

                // The first line continues the current output, and every later line is preceded by
                // renderPending.
                for (int ln = 0; ln < lineCount; ln++) {
                    if (ln > 0)
                        result |= factory.renderPending();
                    result |= factory.renderTextRun(
                        (String) lines.get(ln), true, false);
                }

                // Render results are bit flags that are ORed into the parser's running total and
                // never overwritten.
                context.resultCount |= result;
            }
        }
        else {
            // Non-preformatted text is written as one run, with preserveSpaces passed where the
            // preformatted path passes true.
            context.resultCount |=
                factory.renderTextRun(text, preserveSpaces, false);
        }

        end();
    }

    void writeBreak(ElementRenderer factory)
    {
        begin(factory);
        // Writes a break through the renderer with this styler installed as the source, so the
        // break uses the current inline attributes.
        context.resultCount |= factory.renderPending();
        end();
    }

    void writeItems(ElementRenderer factory, LinkTarget[] items)
    {
        begin(factory);
        // Hands the items to the renderer while this styler is the source.
        factory.onStylesPushed(items);
        end();
    }

    // ==================================================================
    //  Element open / close handlers
    // ==================================================================

    boolean openTag(HTML.Tag tag, MutableAttributeSet attr)
    {
        // Returns true when the tag is one this styler tracks, and false to let the caller handle
        // any other tag.
        if (tag == HTML.Tag.B) {
            boldDepth++; return true;
        }
        if (tag == HTML.Tag.STRONG) {
            strongDepth++; return true;
        }
        if (tag == HTML.Tag.I) {
            italicDepth++; return true;
        }
        if (tag == HTML.Tag.EM) {
            emphasisDepth++; return true;
        }
        if (tag == HTML.Tag.CODE) {
            codeDepth++; return true;
        }
        if (tag == HTML.Tag.TT) {
            teletypeDepth++; return true;
        }
        if (tag == HTML.Tag.U) {
            underlineDepth++; return true;
        }
        if (tag == HTML.Tag.S)  {
            sTagDepth++; return true;
        }
        if (tag == HTML.Tag.STRIKE) {
            strikeTagDepth++; return true;
        }
        if (tag == HTML.Tag.SUB) {
            // A sub pushes a 0 bit and a sup pushes a 1 bit. For example, sup then sub gives depth
            // 2 and bits binary 10, so the innermost level reads as sub.
            if (++scriptDepth <= 32)
                scriptBits <<= 1;
            return true;
        }
        if (tag == HTML.Tag.SUP) {
            if (++scriptDepth <= 32)
                scriptBits = (scriptBits << 1) | 1;
            return true;
        }
        if (tag == HTML.Tag.FONT) {
            if (fontStack == null)
                fontStack = new Vector();

            // Every font tag pushes an entry, even one without attributes, so each close pops
            // exactly one. A color on the new entry becomes the current color.
            FontSize info = new FontSize(attr);
            fontStack.add(info);

            if (info.color != null)
                fontColor = info.color;

            return true;
        }

        return false;
    }

    boolean closeTag(HTML.Tag tag)
    {
        if (tag == HTML.Tag.B) {
            // A close with no matching open leaves the counter at zero but still reports the tag
            // as handled.
            if (boldDepth > 0) boldDepth--; return true;
        }
        if (tag == HTML.Tag.STRONG) {
            if (strongDepth > 0) strongDepth--; return true;
        }
        if (tag == HTML.Tag.I) {
            if (italicDepth > 0) italicDepth--; return true;
        }
        if (tag == HTML.Tag.EM) {
            if (emphasisDepth > 0) emphasisDepth--; return true;
        }
        if (tag == HTML.Tag.CODE) {
            if (codeDepth > 0) codeDepth--; return true;
        }
        if (tag == HTML.Tag.TT) {
            if (teletypeDepth > 0) teletypeDepth--; return true;
        }
        if (tag == HTML.Tag.U) {
            if (underlineDepth > 0) underlineDepth--; return true;
        }
        if (tag == HTML.Tag.S) {
            if (sTagDepth > 0) sTagDepth--; return true;
        }
        if (tag == HTML.Tag.STRIKE) {
            if (strikeTagDepth > 0) strikeTagDepth--; return true;
        }
        // Either closing tag pops the innermost level whatever kind it was. With bits binary 10 at
        // depth 2, a close leaves bits 1 at depth 1, which reads as sup again.
        if (tag == HTML.Tag.SUB || tag == HTML.Tag.SUP) {
            if (scriptDepth > 0) {
                if (scriptDepth <= 32)
                    scriptBits >>= 1;
                scriptDepth--;
            }
            return true;
        }
        if (tag == HTML.Tag.FONT) {
            // Pops the newest font entry and then recomputes fontColor from the entries that
            // remain, because the popped entry may have been the one that set it.
            if (fontStack != null && !fontStack.isEmpty()) {
                int top = fontStack.size() - 1;
                fontStack.setSize(top);
                fontColor = null;
                // Starts at top - 1, the newest remaining entry, and walks toward the oldest,
                // stopping at the first entry that has a color. If none has one, fontColor stays
                // null.
                for (int i = top; --i >= 0; ) {
                    FontSize info = (FontSize) fontStack.get(i);
                    if (info.color != null) {
                        fontColor = info.color;
                        break;
                    }
                }
            }
            return true;
        }

        // Any other tag is left for the caller.
        return false;
    }

    // ================================================================
    //  Style resolution
    // ================================================================

    /**
     * Returns the {@link Style} for the most specific
     * active context tag.
     * <p>
     * Priority (highest first):
     * </p>
     * <ol>
     *   <li>Heading named style (when inside {@code <h1>}–{@code <h6>})</li>
     *   <li>{@code <pre>} named style</li>
     *   <li>{@code <code>} / {@code <tt>} named style</li>
     *   <li>{@code null} – caller uses attribute defaults</li>
     * </ol>
     */
    private Style activeStyle()
    {
        Style match = null;

        // Heading beats pre, and pre beats code/tt, so code text inside a heading uses the
        // heading's style.
        if (headingLevel > 0) {
            match = context.resolveStyle(HtmlTags.HEADING_TYPES[headingLevel - 1]);
        }
        else if (preformatted) {
            match = context.resolveStyle(1);
        }
        else if (codeDepth > 0 || teletypeDepth > 0) {
            match = context.resolveStyle(0);
        }

        return match;
    }

    // ================================================================
    //  Attribute resolution
    // ================================================================

    /**
     * Returns the value of the given attribute in the current
     * inline context.
     *
     * @param key the attribute key
     *
     * @return
     *      the value for the requested attribute;
     *      may be {@code null}, indicating the {@code key}
     *      is not defined
     */
    public Object getAttribute(int key)
    {
        Style s = activeStyle();

        // The top bits of the key, with the sign bit masked off, choose which group of keys the
        // state below can answer. Keys in any other group go straight to the fallback at the end.
        switch (key & 0x7f000000) {

            case 16777216:
                // For this group the active style itself is the answer when its type is 1.
                // Otherwise the inherited value is used.
                if (s != null && s.getType() == 1)
                    return s;
                return super.getAttribute(key);

            case 33554432:
                switch (key) {

                    //--------------------------------------------------
                    //  Bold: <b>, <strong>, or any heading tag
                    //--------------------------------------------------
                    case 34734081:
                        // Open bold or strong tags force TRUE, even over a heading style. Inside a
                        // heading, the heading style's own value wins if it sets one, and TRUE
                        // otherwise.
                        if (boldDepth > 0 || strongDepth > 0)
                            return Boolean.TRUE;
                        if (headingLevel > 0) {
                            if (s != null && s.hasLocalProperty(key))
                                return s.getProperty(key);
                            return Boolean.TRUE;
                        }
                        break;

                    //--------------------------------------------------
                    //  Italic: <i> or <em>
                    //--------------------------------------------------
                    case 34734082:
                        if (italicDepth > 0 || emphasisDepth > 0)
                            return Boolean.TRUE;
                        break;

                    //--------------------------------------------------
                    //  Monospace: <code>, <tt>, or <pre>
                    //--------------------------------------------------
                    case 34603009:
                        // A named style's own font wins. Otherwise code, tt or pre text gets the
                        // monospace font, and anything else gets the inherited value.
                        if (s != null && s.hasLocalProperty(key))
                            return s.getProperty(key);
                        if (codeDepth > 0 || teletypeDepth > 0
                                || preformatted)
                        {
                            return MONOSPACE_FONT;
                        }
                        return super.getAttribute(key);

                    //--------------------------------------------------
                    //  Point size
                    //--------------------------------------------------
                    case 34668545: {

                        //  Named style always wins.
                        if (s != null && s.hasLocalProperty(key))
                            return s.getProperty(key);

                        // The inherited size is the base. It defaults to 10 when nothing up the
                        // chain defines it.
                        Object objBase =
                            super.getAttribute(34668545);

                        int base = (objBase != null)
                            ? ((Number) objBase).intValue() : 10;

                        int size = base;

                        if (headingLevel > 0) {

                            int pct = HEADING_PERCENTS[headingLevel - 1];
                            // Rounds to the nearest point: with base 10, level 1 gives (1000 + 50)
                            // / 100 = 20, and level 5 gives (900 + 50) / 100 = 9. Code inside the
                            // level 1 heading then drops to 19. A result of zero or less falls
                            // back to the base.
                            int h = (base * pct + 50) / 100;
                            if (h <= 0)
                                h = base;

                            //  Monospace text inside a heading is
                            //  one point smaller.
                            if ((codeDepth > 0 || teletypeDepth > 0) && --h <= 0)
                                h = base;

                            size = h;
                        }
                        else if (codeDepth > 0 || teletypeDepth > 0
                                || preformatted)
                        {
                            // Code, tt or pre text outside a heading is one point smaller, so base
                            // 10 becomes 9. A base of 1 stays at 1 so the size never reaches zero.
                            size = (base > 1) ? base - 1 : base;
                        }

                        //  <font size="+N"> / size="-N" relative sizes.
                        if (fontStack != null && !fontStack.isEmpty()) {

                            // A separate inherited base for relative font sizes, also defaulting
                            // to 10, is passed to every font entry.
                            Object baseObj =
                                super.getAttribute(219152386);

                            int baseSz = (baseObj != null)
                                ? ((Number) baseObj).intValue() : 10;

                            for (int i = 0,
                                    cnt = fontStack.size(); i < cnt; i++)
                            {
                                FontSize fi =
                                    (FontSize) fontStack.get(i);
                                // Each open font entry rescales the running size in turn, oldest
                                // first, so nested relative sizes build on each other.
                                size = fi.scale(size, baseSz);
                            }
                        }

                        Integer result = new Integer(size);
                        return result;
                    }

                    //--------------------------------------------------
                    //  Underline: <u>
                    //--------------------------------------------------
                    case 35651585:
                        if (underlineDepth > 0)
                            return Boolean.TRUE;
                        break;

                    //--------------------------------------------------
                    //  Strikethrough: <s> or <strike>
                    //--------------------------------------------------
                    case 35651586:
                        if (sTagDepth > 0 || strikeTagDepth > 0)
                            return Boolean.TRUE;
                        break;

                    //--------------------------------------------------
                    //  Super/subscript rise: <sub> or <sup>
                    //--------------------------------------------------
                    case 35651587:
                        if (scriptDepth > 0) {
                            // The lowest bit picks entry 1 for an innermost sub and entry 2 for an
                            // innermost sup.
                            int idx = (scriptBits & 1) + 1;
                            return new Integer(Constants.scriptCodes[idx]);
                        }
                        break;

                    //--------------------------------------------------
                    //  Preformatted text: <pre>
                    //--------------------------------------------------
                    case 39845890:
                        if (preformatted)
                            return Boolean.TRUE;
                        break;

                    //--------------------------------------------------
                    //  Foreground color: <font color="…">
                    //--------------------------------------------------
                    case 36700161:
                        // A named style's own color takes priority over the innermost font color.
                        if (s != null && s.hasLocalProperty(key))
                            return s.getProperty(key);
                        if (fontColor != null)
                            return fontColor;
                        break;
                }
                break;
        }

        // Any key not answered above comes from the active style's own properties first and then
        // from the inherited chain.
        if (s != null && s.hasLocalProperty(key))
            return s.getProperty(key);

        return super.getAttribute(key);
    }

    // ================================================================
    //  Attribute presence check
    // ================================================================

    /**
     * Returns {@code true} when the given attribute key is
     * defined in the current styler context.
     *
     * @param key the attribute key
     *
     * @return
     *          {@code true} if either the current context defines an
     *          attribute for {@code key} or its resolution chain does
     */
    public boolean hasAttribute(int key)
    {
        // Mirrors getAttribute: it reports true whenever the inline state alone would supply a
        // value, before checking the style and the inheritance chain.
        Style s = activeStyle();

        switch (key & 0x7f000000) {

            case 16777216:
                return (s != null && s.getType() == 1) || super.hasAttribute(key);

            case 33554432:
                switch (key) {

                    case 34734081:
                        if (boldDepth > 0
                                || strongDepth > 0
                                || headingLevel > 0)
                        {
                            return true;
                        }
                        break;

                    case 34734082:
                        if (italicDepth > 0 || emphasisDepth > 0)
                            return true;
                        break;

                    case 34603009:
                        if (codeDepth > 0) return true;
                        if (teletypeDepth > 0) return true;
                        if (preformatted) return true;
                        break;

                    case 34668545:
                        // Any of these states makes getAttribute compute a size instead of passing
                        // it through, so the key counts as defined.
                        if (headingLevel > 0) return true;
                        if (codeDepth > 0) return true;
                        if (teletypeDepth > 0) return true;
                        if (preformatted) return true;
                        if (fontStack != null && !fontStack.isEmpty())
                            return true;
                        break;

                    case 35651585:
                        if (underlineDepth > 0)
                            return true;
                        break;

                    case 35651586:
                        if (sTagDepth > 0 || strikeTagDepth > 0)
                            return true;
                        break;

                    case 35651587:
                        if (scriptDepth > 0)
                            return true;
                        break;

                    case 39845890:
                        if (preformatted)
                            return true;
                        break;

                    case 36700161:
                        if (fontColor != null)
                            return true;
                        break;
                }
                break;
        }

        // The same fallback order as getAttribute: the style's own properties first, then the
        // inherited chain.
        if (s != null && s.hasLocalProperty(key))
            return true;

        return super.hasAttribute(key);
    }
}
