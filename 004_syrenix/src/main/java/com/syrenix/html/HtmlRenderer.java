/*
 * Produces HTML and CSS for a template, mapping element attributes to registered style classes and
 * building link attributes and named anchors. renderDocument must run first: it picks the
 * font-size mode, sets the base size and registers the root style. After that, computeStyle and
 * resolveStyle turn each element's attributes into a shared class. applyStyle and restoreStyle
 * bracket one enclosing element. onElement writes anchors or holds them back for flushAnchors or
 * takePendingAnchors to take. When generateCSSFile is set, sub-renderers reuse the root's
 * StyleSheet, so class names stay unique across all output files.
 */
package com.syrenix.html;

import com.syrenix.option.settings.Attributes;
import com.syrenix.option.settings.DataBinding;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.TemplateConstants;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.SectionWrapper;
import com.syrenix.render.TextNode;
import com.syrenix.render.Target;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Renderer for HTML generation.
 * Handles style registration, CSS class management, and HTML-specific rendering.
 */
public final class HtmlRenderer extends ElementImageGenerator {

    HtmlGenerator options;

    /**
     * Script names of extra frames used in onClick handlers; each name is stored as both key and
     * value, so repeated names collapse into one entry.
     */
    HashMap linkTargets = new HashMap();

    private int anchorCounter;

    /**
     * State shared between a root renderer and its sub-renderers.
     */
    StyleSheet state;

    CssClassRegistry styles;

    private boolean percentSizes;

    /**
     * Used only when fixedFontSizes is set. Example: baseFontSize 12 and a template base of 10
     * give 1.2, so a 15 unit font becomes 18pt.
     */
    float sizeScale; // Scale of template font sizes to fixed point sizes.

    float currentBaseSize; // Base font size that relative sizes refer to.

    private float savedBaseSize;

    /**
     * Its hidden flag is cleared while attributes are read in renderDocument or in computeStyle
     * with read set, and it is set again right after.
     */
    private HiddenFilter elementState;

    TextStyle defaultStyle;

    // Style of the enclosing element, if any.
    private TextStyle currentStyle = null;

    // Anchors to be emitted before next HTML element.
    private StringBuffer pendingAnchors = null;

    /**
     * Constructs the HtmlRenderer.
     *
     * @param settings Rendering settings
     */
    public HtmlRenderer(AbstractGenerator settings) {
        super(settings);
        options = (HtmlGenerator) format;
        // Sub-renderers share the owner's StyleSheet only when one CSS file serves all of them;
        // otherwise each renderer numbers its classes on its own.
        if (!options.generateCSSFile || isRootElement())
            state = new StyleSheet(this);
        else
            state = ((HtmlRenderer) getOwnerContext()).state;
    }

    protected void reset() {
        super.reset();
        linkTargets.clear();
        pendingAnchors = null;
        anchorCounter = 0;

        // Reset root state
        if (state.owner == this) // Clear only if root element.
            state.clear();
    }


    String nextAnchorName() {
        // The counter restarts at 0 on reset, so the first name after a reset is M1.
        return 'M' + String.valueOf(++anchorCounter);
    }

    protected void writeBlankContent(PrintWriter writer) {
        writer.println("<HTML>");
        writer.println("<HEAD>");
        writer.println("</HEAD>");
        writer.print("</HTML>");
    }

    void renderDocument(DocTemplate design) {
        styles = state.rootRules;

        // Font sizes: percent or point?
        percentSizes = options.fixedFontSizes;

        // Get base attribute values.
        this.elementState = (HiddenFilter) design.getTemplateState().getHeaderSettings();
        elementState.hidden = false;

        // Get root style.
        TextStyle style = state.colorBuilder;
        Attributes attr = new DataBinding(design);

        style.load(this, attr, false);
        // Falls back to a second attribute for the font name when the style's own attribute is
        // unbound.
        if (style.fontName == null && attr.isBound(219152385))
            style.fontName = attr.getStringAt(219152385);

        // Absolute base size for both case.
        float baseSize = attr.getFloatAt(34668545);
        style.fontSizeFactor = baseSize;
        if (percentSizes) {
            // Fixed font size.
            float biggerSize = options.baseFontSize;
            // The root size is turned into a fixed point size. Example: baseFontSize 12 over a
            // template base of 10 gives a scale of 1.2, and the root gets 12pt.
            sizeScale = biggerSize / baseSize;
            style.fontSize = ArrayUtil.roundToInt(biggerSize);
        } else {
            // Relative to the parent font size.
            currentBaseSize = baseSize;
            // In relative mode the root keeps its size implicit, and load computes child
            // percentages against currentBaseSize.
            style.fontSize = 0;
        }

        // fontSize was overwritten after load, so the hash must be recomputed here; a stale hash
        // would make equals and the registry lookup miss an equal style.
        style.computeHash(); // May need update of font size value.
        // When the root style is empty there is no default class, and resolveStyle then returns
        // null for empty element styles.
        defaultStyle = style.isEmpty()
            ? null : (TextStyle) styles.registerStyle(style);
        elementState.hidden = true;
    }

    void applyStyle(TextStyle overrides) {
        currentStyle = overrides;

        savedBaseSize = currentBaseSize;

        // Only one level is saved: restoreStyle goes back to the value captured by the latest
        // applyStyle.
        if (overrides.fontSizeFactor > 0)
            currentBaseSize = overrides.fontSizeFactor;
    }

    void restoreStyle() {
        currentStyle = null;
        currentBaseSize = savedBaseSize;
    }

    TextStyle newStyleFor(Attributes tags) {
        // Returns the shared builder without registering it, so the next load through any method
        // on this state overwrites the result.
        TextStyle copy = state.colorBuilder;

        copy.load(this, tags, false);
        return copy;
    }

    TextStyle resolveStyle(TextStyle style) {
        if (style.isEmpty())
            return defaultStyle;
        else if (currentStyle == null || !style.matchesFallback(currentStyle))
            return (TextStyle) styles.registerStyle(style);
        else
            return currentStyle;
    }

    TextStyle computeStyle(Attributes tags, boolean read) {
        TextStyle style = state.colorBuilder;

        if (read) {
            elementState.hidden = false;
            style.load(this, tags, true);
            elementState.hidden = true;
        } else
            style.load(this, tags, false);

        return resolveStyle(style);
    }

    String computeHref(Attributes tags) {
        // Fixed point sizes need no relative correction, so no class is returned.
        if (percentSizes)
            return null;


        float font = tags.getFloatAt(34668545); // Absolute value.

        if (font == currentBaseSize)
            return null;

        TextStyle register = state.colorBuilder;

        // Registers a style that holds only a percentage size that scales back to the base.
        // Example: base 10 and font 12 give 10 × 100 / 12 ≈ 83.3, rounded by ArrayUtil.roundToInt.
        // setFontSize clears every other field of the shared builder first.
        register.setFontSize(ArrayUtil.roundToInt
            (currentBaseSize * 100 / font));
        register = (TextStyle) styles.registerStyle(register);
        return register.className;
    }

    String linkAttributes(Target[] target) {
        // The array must hold at least one target; the first one supplies HREF, title and TARGET.
        Target main = target[0];
        StringBuffer out = new StringBuffer();

        // Append main link attributes.
        out.append("HREF=\"");
        StringUtils.appendEscapedXml(out, hrefOf(main), true);
        out.append('"');

        if (main.label != null) {
            out.append(" title=\"");
            StringUtils.appendEscapedXml(out, main.label, true);
            out.append('"');
        }

        boolean isFrameset = currentElement.getRootGenerator()
            .getTemplateType() == TemplateConstants.TEMPLATE_TYPE_FRAMESET;
        // A TARGET attribute is written only in a frameset template, or when the target is marked
        // visited.
        if (main.target != null && (isFrameset || main.visited))
            StringUtils.substitutePlaceholder(out, " TARGET=\"%1%\"",
                StringUtils.appendEscapedXml(new StringBuffer(), main.target, true).toString());

        // Load further frames on click.
        if (target.length > 1) {
            StringBuffer script = new StringBuffer();

            for (int i = 1; i < target.length; i++) {
                Target tg = target[i];
                if (isFrameset || tg.visited) {
                    // Backslashes are escaped before quotes, so the backslash added in front of a
                    // quote is not doubled. The whole script is then XML-escaped for the
                    // attribute.
                    StringUtils.substitutePlaceholders(script, "loadFrame_%1%('%2%');",
                        scriptName(tg.target), hrefOf(tg).replace("\\", "\\\\").replace("'", "\\'"));
                    linkTargets.put(scriptName(tg.target), scriptName(tg.target));
                }
            }
            if (script.length() > 0) {
                out.append(" onClick=\"");
                StringUtils.appendEscapedXml(out, script.toString(), true);
                out.append('"');
            }
        }

        return out.toString();
    }

    // The frame name becomes part of script identifiers (loadFrame_NAME, parent.NAME), so each
    // character not valid there is written as '_'.
    private static String scriptName(String name) {
        StringBuffer b = new StringBuffer(name);
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            // Example: "my-frame" becomes "my_frame", and "2nd" becomes "_nd", because a digit is
            // kept only after the first position.
            if (!Character.isLetter(c) && c != '$' && (i == 0 || !Character.isDigit(c)))
                b.setCharAt(i, '_');
        }
        return b.toString();
    }

    private String hrefOf(Target target) {
        StringBuffer href = new StringBuffer();

        switch (target.getKind()) {
            // Kind 0 points at a generated section. It links to that section's file, with path
            // separators turned into '/' for URLs, and adds a fragment unless the section is
            // unnamed. The fragment matches the anchor names onElement writes.
            case 0 :
                GeneratorTarget ref = ((SectionWrapper) target).generator;
                String relativePath = getImageFilePath(ref.file);

                // Build name.
                href.append(relativePath.replace(File.separatorChar, '/'));
                if (ref.unnamed) {
                    // An empty relative path means the same directory, so the file name is added
                    // to keep the link from being empty.
                    if (relativePath.length() == 0)
                        href.append(ref.file.file.getName());
                    break;
                }
                href.append('#');
                if (ref.name != null)
                    href.append(ref.name);
                else
                    href.append('a').append(String.valueOf(ref.order));

                break;
            // Kind 1 uses the node's text as the link as it stands; any other kind yields an empty
            // string.
            case 1 :
                href.append(((TextNode) target).text);

                break;
        }

        return href.toString();
    }

    public void onElement(LayoutNode elt, GeneratorTarget[] ref) {
        StringBuffer html;

        // Anchors held back for an earlier element go first, so no pending anchor is lost when new
        // ones are added.
        if (pendingAnchors != null) {
            html = pendingAnchors;
            pendingAnchors = null;
        } else
            html = new StringBuffer();

        // Emit anchors.
        for (int pos = 0; pos < ref.length; pos++) {
            GeneratorTarget tg = ref[pos];
            String name = tg.name;

            // Unnamed targets without a name get no anchor. Other nameless targets use 'a' plus
            // their order, the same fragment hrefOf builds.
            if (name == null) {
                if (tg.unnamed)
                    continue;
                name = new StringBuffer().append('a').append
                    (String.valueOf(tg.order)).toString();
            }
            html.append("<A NAME=\"").append(name).append("\"></A>");
        }

        switch (elt.getType()) {
            case 2 :
                // A type 2 element inside a div writes its anchors at once; otherwise it falls
                // through to the deferred case.
                if (((HorizontalRuleHandler) elt).inDiv) {
                    elt.getFrame().writeText(html.toString());
                    break;
                }

                // No break;
            case 4 :
            case 5 :
                // The anchors are held until flushAnchors or takePendingAnchors places them into
                // the element's own HTML.
                pendingAnchors = html;
                break;
            default :
                elt.getFrame().writeText
                    (html.toString());
        }
    }

    // Append any pending anchors.
    void flushAnchors(StringBuffer html) {
        // Both this and takePendingAnchors consume the buffer, so each anchor is written only
        // once.
        if (pendingAnchors != null) {
            html.append(pendingAnchors.toString());
            pendingAnchors = null;
        }
    }

    /**
     * Path of the root document's directory relative to this document's directory; "." when both
     * are the same.
     */
    String getDocRootPath() {
        return toRelativePath(getOwnerContext().getBaseDirectory());
    }

    String takePendingAnchors() {
        if (pendingAnchors != null) {
            String html = pendingAnchors.toString();
            pendingAnchors = null;
            return html;
        } else
            return null;
    }

    private String labelFor(int flags) {
        // The label table is filled on first use and kept in a static field for all renderers.
        if (labels == null)
            initLabels();
        StringBuffer out = new StringBuffer();

        // Entries 0 and 1 take the product name and the version. When lastFlag is false, entry 2
        // with the build is appended after a space.
        StringUtils.substitutePlaceholders(out, labels[flags],
            ArrayUtil.getProductName(),
            ArrayUtil.getVersion());
        if (!lastFlag) {
            out.append(' ');
            StringUtils.substitutePlaceholder(out, labels[2],
                ArrayUtil.getBuild());
        }
        return out.toString();
    }

    String primaryFontName() {
        return HtmlGenerator.htmlComment(labelFor(0));
    }

    String secondaryFontName() {
        return HtmlGenerator.cssComment(labelFor(1));
    }

    private void initLabels() {
        // Splits the decoded table at '$' into trimmed entries; labelFor reads entries 0, 1 and 2.
        labels = StringUtils.splitTrimmedToArray(ArrayUtil.decodeString(
            encodedLabels, 1976803090), '$');
    }

    private static String[] labels;
    /**
     * Input to ArrayUtil.decodeString in initLabels.
     */
    private static final byte[] encodedLabels = new byte[] {
        0,
        -25,
        -56,
        6,
        -100,
        82,
        89,
        88,
        -103,
        -77,
        91,
        56,
        -126,
        -41,
        -72,
        33,
        -125,
        -86,
        70,
        32,
        -125,
        -86,
        64,
        -112,
        -127,
        126,
        96,
        -68,
        -100,
        -23,
        -39,
        60,
        126,
        -49,
        58,
        91,
        122,
        83,
        91,
        88,
        101,
        -55,
        90,
        -78,
        125,
        -77,
        45,
        122,
        23,
        -98,
        18,
        -77,
        -49,
        -116,
        93,
    };
}
