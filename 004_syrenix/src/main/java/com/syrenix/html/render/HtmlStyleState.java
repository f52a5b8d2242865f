package com.syrenix.html.render;

import com.syrenix.option.settings.DataBinding;
import com.syrenix.element.ElementConstants;
import com.syrenix.element.Style;
import com.syrenix.element.StyleConstants;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.Target;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Attribute source for the current text run. The attributes are derived from the
 * open inline HTML tags (bold, italic, code, font, sub/sup ...), the heading level
 * and the preformatted state, and from the writer's style for the current context.
 * @see Style
 */
public final class HtmlStyleState extends DataBinding {

    /**
     * Font used for code, tt and pre text.
     */
    private static final String MONOSPACE_FONT = "Courier New";

    /**
     * Font size percentages for headings H1 to H6.
     */
    private static final int[] HEADING_SCALES = { 200, 160, 120, 100, 90, 80 };

    /**
     * The owning writer.
     */
    private HtmlStyleWriter context;

    /**
     * &lt;b&gt;
     */
    private int boldDepth = 0;

    /**
     * &lt;strong&gt;
     */
    private int strongDepth = 0;

    /**
     * &lt;i&gt;
     */
    private int italicDepth = 0;

    /**
     * &lt;em&gt;
     */
    private int emDepth = 0;

    /**
     * &lt;code&gt;
     */
    private int codeDepth = 0;

    /**
     * &lt;tt&gt;
     */
    private int ttDepth = 0;

    /**
     * &lt;u&gt;
     */
    private int underlineDepth = 0;

    /**
     * &lt;s&gt;
     */
    private int sDepth = 0;

    /**
     * &lt;strike&gt;
     */
    private int strikeDepth = 0;

    /**
     * Nesting depth of &lt;sub&gt; and &lt;sup&gt; tags.
     */
    private int scriptDepth = 0;

    /**
     * One bit per nested script level, bit 0 being the innermost one:
     * set for &lt;sup&gt; (superscript), clear for &lt;sub&gt; (subscript).
     * Only the first 32 levels are tracked.
     */
    private int scriptBits = 0;

    /**
     * &lt;pre&gt;
     */
    boolean preformatted = false;

    /**
     * Trailing line of preformatted text held back until more text follows;
     * it is then written after a break.
     */
    String pendingText = null;

    /**
     * Heading level 1 to 6, or 0 outside headings.
     */
    int headingLevel = 0;

    /**
     * If set, plain text is measured in the same mode as preformatted text.
     */
    boolean noWrap = false;

    /**
     * Attributes of the open &lt;font&gt; tags, innermost last.
     */
    private Vector fontStack = null;

    /**
     * Colour of the innermost open &lt;font&gt; tag that has one.
     */
    private Color fontColor = null;

    /** @see DataBinding#source */
    HtmlStyleState(HtmlStyleWriter context) {
        this.context = context;
        source = context.context;
    }

    /**
     * Makes this state the generator's attribute source, chained to the
     * writer's current source.
     */
    void enter(AbstractElementGenerator generator) {
        // The root node's current source is captured before this state is installed, so leave()
        // can put it back. Every enter() must be paired with one leave(); a second enter() without
        // a leave() would overwrite the captured source.
        source = context.context.getSource();
        generator.setSource(this);
    }

    /**
     * Restores the writer's attribute source.
     */
    void leave() {
        // Puts back the source captured by enter() and re-points this state at the root node, so a
        // later enter() starts from a clean chain.
        context.context.setSource(source);
        source = context.context;
    }

    /**
     * Emits simple text, applying the preformatted mode if active.
     */
    void appendText(AbstractElementGenerator generator, char[] text) {
        enter(generator);
        if (preformatted) {
            // Stripping carriage returns makes CRLF and LF input split into the same lines. Text
            // that becomes empty is ignored and leaves pendingText as it was.
            String str = StringUtils.removeChar(new String(text), '\r');
            if (str.length() > 0) {
                int changed = 0;
                // Write the line held back by the previous call, after a break.
                if (pendingText != null) {
                    // The held-back line follows a break, and the first new line below follows it
                    // without another break. The two therefore join into one output line.
                    changed = changed | generator.measureAllAbstract() | generator.measureString(pendingText, 2);
                }
                Vector lines = StringUtils.splitOnChar(str, '\n', false);
                int pos = lines.size();
                pendingText = (String)lines.lastElement();
                // A blank last line (empty or spaces only) that follows a newline is not written
                // yet. It is written only when the next call brings more preformatted text, so a
                // blank tail before the end of the block produces no extra line.
                if (pos == 1 || StringUtils.isNotBlank(pendingText)) {
                    // The last line has content: write it now.
                    pendingText = null;
                } else {
                    // Hold back the trailing line.
                    pos--;
                }
                for (int i = 0; i < pos; i++) {
                    // Breaks go only between lines of this call, never before the first one.
                    if (i > 0) {
                        changed |= generator.measureAllAbstract();
                    }
                    changed |= generator.measureString((String)lines.get(i), 2);
                }
                // Flags are collected locally and merged into the writer once per call.
                context.writtenCount |= changed;
            }
        } else {
            String newtext;
            if (context.suppressed) {
                // Needs at least one character in text while suppressed is set. A space is added
                // only if output already exists (changeFlags != 0) and the text does not start
                // with whitespace itself.
                if (!Character.isWhitespace(text[0]) && context.writtenCount != 0) {
                    // Separate from the preceding output with a space.
                    newtext = ' ' + new String(text);
                } else {
                    newtext = new String(text);
                }
                // The suppressed state is consumed by the first text after it.
                context.suppressed = false;
            } else {
                newtext = new String(text);
            }
            // With noWrap, plain text uses mode 2, the same measuring mode as preformatted text.
            context.writtenCount |= generator.measureString(newtext, noWrap ? 2 : 0);
        }
        leave();
    }

    /**
     * Appends a simple &lt;br&gt; inside current abstract.
     */
    void appendBreak(AbstractElementGenerator generator) {
        enter(generator);
        context.writtenCount |= generator.measureAllAbstract();
        leave();
    }

    /**
     * Appends the given runs.
     */
    void appendRuns(AbstractElementGenerator generator, Target runs[]) {
        enter(generator);
        generator.layoutRuns(runs, false);
        leave();
    }

    /**
     * Returns whether the element has been recognised for styling.
     */
    boolean openTag(HTML.Tag elem, MutableAttributeSet attr) {
        if (elem == HTML.Tag.B) {
            boldDepth++;
        } else if (elem == HTML.Tag.STRONG) {
            strongDepth++;
        } else if (elem == HTML.Tag.I) {
            italicDepth++;
        } else if (elem == HTML.Tag.EM) {
            emDepth++;
        } else if (elem == HTML.Tag.CODE) {
            codeDepth++;
        } else if (elem == HTML.Tag.TT) {
            ttDepth++;
        } else if (elem == HTML.Tag.U) {
            underlineDepth++;
        } else if (elem == HTML.Tag.S) {
            sDepth++;
        } else if (elem == HTML.Tag.STRIKE) {
            strikeDepth++;
        } else if (elem == HTML.Tag.SUB) {
            scriptDepth++;
            // Past 32 levels only the depth grows; the bit word cannot hold more. Example: sup
            // then sub gives scriptBits 0b10, and bit 0 (clear) marks the innermost as sub.
            if (scriptDepth <= 32) {
                // Push a clear bit: sub.
                scriptBits <<= 1;
            }
        } else if (elem == HTML.Tag.SUP) {
            scriptDepth++;
            if (scriptDepth <= 32) {
                // Push a set bit: sup.
                scriptBits = (scriptBits << 1) | 1;
            }
        } else if (elem == HTML.Tag.FONT) {
            if (fontStack == null) {
                fontStack = new Vector();
            }
            FontState font = new FontState(attr);
            fontStack.add(font);
            // The innermost font colour wins.
            if (font.color != null) {
                fontColor = font.color;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns whether the element has been recognised for styling.
     */
    boolean closeTag(HTML.Tag elem) {
        if (elem == HTML.Tag.B) {
            // An unmatched closing tag is ignored; counters never go negative.
            if (boldDepth > 0) boldDepth--;
        } else if (elem == HTML.Tag.STRONG) {
            if (strongDepth > 0) strongDepth--;
        } else if (elem == HTML.Tag.I) {
            if (italicDepth > 0) italicDepth--;
        } else if (elem == HTML.Tag.EM) {
            if (emDepth > 0) emDepth--;
        } else if (elem == HTML.Tag.CODE) {
            if (codeDepth > 0) codeDepth--;
        } else if (elem == HTML.Tag.TT) {
            if (ttDepth > 0) ttDepth--;
        } else if (elem == HTML.Tag.U) {
            if (underlineDepth > 0) underlineDepth--;
        } else if (elem == HTML.Tag.S) {
            if (sDepth > 0) sDepth--;
        } else if (elem == HTML.Tag.STRIKE) {
            if (strikeDepth > 0) strikeDepth--;
        } else if (elem == HTML.Tag.SUB || elem == HTML.Tag.SUP) {
            // An unmatched closing sub/sup is ignored. A bit is popped only for levels that pushed
            // one (depth up to 32), which keeps bit 0 aligned with the innermost level.
            if (scriptDepth > 0) {
                if (scriptDepth <= 32) {
                    scriptBits >>= 1;
                }
                scriptDepth--;
            }
        } else if (elem == HTML.Tag.FONT) {
            if (fontStack != null && !fontStack.isEmpty()) {
                int pos = fontStack.size() - 1;
                fontStack.setSize(pos);
                // Backward scan: find the first valid color (if any).
                fontColor = null;
                // Scans from the new innermost font outwards. The colour ends as null if no
                // remaining font tag has one.
                while (--pos >= 0) {
                    fontColor = ((FontState)fontStack.get(pos)).color;
                    if (fontColor != null) {
                        break;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the writer's style for the current heading, preformatted or code context.
     *
     * @return the matching style, if any
     * @see #getValueAt(int)
     */
    private Style currentSource() {
        Style result = null;
        // Heading wins over preformatted, which wins over code/tt. headingLevel must be 1 to 6;
        // HEADING_SCALES has six entries.
        if (headingLevel > 0) {
            result = context.resolveValue(StyleConstants.EXTRA_STYLES[headingLevel - 1]);
        } else if (preformatted) {
            result = context.resolveValue(1);
        } else if (codeDepth > 0 || ttDepth > 0) {
            result = context.resolveValue(0);
        }
        return result;
    }

    /**
     * Returns the styling options derived from the open tags and the current context style.
     */
    public Object getValueAt(int index) {

        Style source = currentSource();

        // The high byte, without the sign bit, selects the option group.
        switch (index & 0x7F000000) {

        case 0x01000000:
            if (source != null && source.getKind() == 1) {
                return source;
            }
            return super.getValueAt(index);

        case 0x02000000:
            switch (index) {

            case 34603009: // font name
                if (source != null && source.isBound(index)) {
                    return source.getValueAt(index);
                } else if (codeDepth > 0 || ttDepth > 0 || preformatted) {
                    return MONOSPACE_FONT;
                }
                break;

            case 34668545: // font size
                // A size bound in the context style replaces all scaling below, including font
                // tags.
                if (source != null && source.isBound(index)) {
                    return source.getValueAt(index);
                } else {
                    int result;
                    Object val = super.getValueAt(index);
                    // Base size is 10 when nothing is inherited.
                    int temp = val != null ? ((Number)val).intValue() : 10;
                    if (headingLevel > 0) {
                        // Rounds to the nearest point. Example: base 10 in H1 gives (2000 + 50) /
                        // 100 = 20, and base 11 in H5 gives (990 + 50) / 100 = 10.
                        result = (temp * HEADING_SCALES[headingLevel - 1] + 50) / 100;
                        if (result <= 0) {
                            result = temp;
                        }
                        if (codeDepth > 0 || ttDepth > 0) {
                            // Code inside a heading is one point smaller, falling back to the base
                            // size if this would reach zero.
                            if (--result <= 0) {
                                result = temp;
                            }
                        }
                    } else if (codeDepth > 0 || ttDepth > 0 || preformatted) {
                        // Monospace text is one point smaller; sizes of 1 or less are kept.
                        if (temp > 1) {
                            result = temp - 1;
                        } else {
                            result = temp;
                        }
                    } else {
                        result = temp;
                    }
                    if (fontStack != null && !fontStack.isEmpty()) {
                        // Font tags resolve against a second inherited value, again 10 by default.
                        // They are applied outermost first, so each tag works on the size produced
                        // by the tags around it.
                        val = super.getValueAt(219152386);
                        temp = val != null ? ((Number)val).intValue() : 10;
                        for (int i = 0, count = fontStack.size(); i < count; i++) {
                            result = ((FontState)fontStack.get(i)).resolveSize(result, temp);
                        }
                    }
                    return ArrayUtil.boxInt(result);
                }

            case 36700161: // foreground colour
                // A colour bound in the context style wins over font tag colours.
                if (source != null && source.isBound(index)) {
                    return source.getValueAt(index);
                } else if (fontColor != null) {
                    return fontColor;
                }
                break;

            case 34734081: // bold
                // Bold and strong tags always win. Headings are bold unless their context style
                // binds this option.
                if (boldDepth > 0 || strongDepth > 0) {
                    return Boolean.TRUE;
                } else if (headingLevel > 0) {
                    if (source != null && source.isBound(index)) {
                        return source.getValueAt(index);
                    }
                    return Boolean.TRUE;
                }
                break;

            case 34734082: // italic
                if (italicDepth > 0 || emDepth > 0) {
                    return Boolean.TRUE;
                }
                break;

            case 35651585: // underline
                if (underlineDepth > 0) {
                    return Boolean.TRUE;
                }
                break;

            case 35651586: // strike
                if (sDepth > 0 || strikeDepth > 0) {
                    return Boolean.TRUE;
                }
                break;

            case 35651587: // sub/superscript
                if (scriptDepth > 0) {
                    // The innermost script bit picks entry 1 (sub) or 2 (sup); entry 0 is never
                    // used here.
                    return ArrayUtil.boxInt(ElementConstants.SCRIPTS[(scriptBits & 1) + 1]);
                }
                break;

            case 39845890: // preformatted
                if (preformatted) {
                    return Boolean.TRUE;
                }
                break;
            }
            break;
        }

        // The source style is consulted if present.
        if (source != null && source.isBound(index)) {
            return source.getValueAt(index);
        }

        return super.getValueAt(index);
    }

    /**
     * Declares the styling options derived from the open tags and the current context style.
     * This must be compliant with {@link #getValueAt(int)}.
     */
    public boolean isBound(int index) {

        Style source = currentSource();

        switch (index & 0x7F000000) {

        case 0x01000000:
            return (source != null && source.getKind() == 1) || super.isBound(index);

        case 0x02000000:

            switch (index) {

            case 34603009: // font name
                // A font name bound by the context style is covered by the final check below.
                if (codeDepth > 0 || ttDepth > 0 || preformatted) {
                    return true;
                }
                break;

            case 34668545: // font size
                // Must be true in every case where getValueAt computes a size itself; otherwise the
                // computed size would be declared unbound.
                if (codeDepth > 0 || ttDepth > 0 || preformatted || headingLevel > 0 || fontStack != null && !fontStack.isEmpty()) {
                    return true;
                }
                break;

            case 36700161: // foreground colour
                if (fontColor != null) {
                    return true;
                }
                break;

            case 34734081: // bold
                if (boldDepth > 0 || strongDepth > 0 || headingLevel > 0) {
                    return true;
                }
                break;

            case 34734082: // italic
                if (italicDepth > 0 || emDepth > 0) {
                    return true;
                }
                break;

            case 35651585: // underline
                if (underlineDepth > 0) {
                    return true;
                }
                break;

            case 35651586: // strike
                if (sDepth > 0 || strikeDepth > 0) {
                    return true;
                }
                break;

            case 35651587: // sub/superscript
                if (scriptDepth > 0) {
                    return true;
                }
                break;

            case 39845890: // preformatted
                if (preformatted) {
                    return true;
                }
                break;
            }
            break;
        }

        if (source != null && source.isBound(index)) {
            return true;
        }

        return super.isBound(index);
    }
}
