/*
 * Tracks the HTML output state for one document and writes its stylesheet. It gives out CSS class
 * names from several NameRegistry maps keyed by CSS text, and writeStyles later emits them as one
 * stylesheet. It also builds link attributes (HREF, title, TARGET, onClick frame loads), writes
 * named anchors around selector rules, and adds credit links to blocks at spaced positions. reset
 * clears every registry and counter so one instance can be reused for another document. The style,
 * list and extra registries are created on first lookup, so writeStyles and reset must check them
 * for null. Credit templates are loaded on first need into static fields shared by all instances.
 */
package com.syrenix.html;

import com.syrenix.generator.core.ElementWriter;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.generator.core.LinkTarget;
import com.syrenix.generator.core.SelectorRule;
import com.syrenix.generator.core.TextLink;
import com.syrenix.generator.core.WrapperNode;
import com.syrenix.template.BindingSet;
import com.syrenix.template.Style;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

final public class HtmlDocument extends ElementWriter {
    /**
     * Font CSS builder shared with list items, which save its currentFontSize before a nested list
     * and restore it afterwards.
     */
    CssFontBuilder styles = new CssFontBuilder();
    NameRegistry paragraphClasses = new NameRegistry("");
    NameRegistry divClasses = new NameRegistry("");
    /**
     * Stays null until styleClass first needs it.
     */
    NameRegistry styleClasses = null;
    NameRegistry listClasses = null;
    NameRegistry extraClasses = null;
    /**
     * Sanitized frame names used by onClick loadFrame_ calls; key and value are the same string,
     * so repeats collapse into one entry.
     */
    HashMap frameTargets = new HashMap();
    /**
     * Counter behind nextMarkerName, set back to 0 by reset.
     */
    private int markerCount;

    int pageBase = 0;
    int pageOffset = 0;

    static private String generatorTag = null;
    static private String generatorTagAlt = null;

    /**
     * Minimum gap, in currentPosition units, between two credits, and between a credit and the
     * block's baseLevel once a break has occurred.
     */
    static final private int adSpacing = 70;

    static private String creditTemplate = null;
    static private String[] creditTemplates = null;
    static private String[] creditLinkTemplates = null;

    static private String buildDate = null;
    static private String buildNumber = null;

    /**
     * While zero, insertAd checks only the distance from the last credit, not from the block's
     * baseLevel.
     */
    int breakCount = 0;
    private int adCount = 0;
    private int lastAdPosition = 0;

    public HtmlDocument(HtmlDocumentWriter context) {
        super(context);
    }

    /**
     * Optional registries are cleared only if they have been created; every counter returns to 0
     * so names and positions restart for the next document.
     */
    protected void reset() {
        super.reset();
        styles.clear();
        paragraphClasses.clear();
        divClasses.clear();
        if (styleClasses != null)
            styleClasses.clear();
        if (listClasses != null)
            listClasses.clear();
        if (extraClasses != null)
            extraClasses.clear();
        frameTargets.clear();
        markerCount = 0;
        breakCount = 0;
        adCount = 0;
        pageBase = pageOffset = 0;
        lastAdPosition = 0;
    }

    /**
     * Equal CSS texts share one class; a new text is registered under the next number.
     * listStyleClass and extraClass work the same way on their own registries.
     */
    String styleClass(String key) {
        if (styleClasses == null)
            styleClasses = new NameRegistry("");
        return styleClasses.nameFor(key);
    }

    String listStyleClass(String key) {
        if (listClasses == null)
            listClasses = new NameRegistry("");
        return listClasses.nameFor(key);
    }

    String extraClass(String key) {
        if (extraClasses == null)
            extraClasses = new NameRegistry("");
        return extraClasses.nameFor(key);
    }

    /**
     * Only classes registered before this call are written, so it must run after the content that
     * requests them. The body background rule comes first, then the link-state rules, then the
     * registry entries.
     */
    void writeStyles(GeneratorContextImpl context, BindingSet bindings) {
        // The background rule is written only when the colour is bound. LINK_STATE_STYLES is
        // indexed in step with SHEET_IDS, so it must be at least as long.
        if (bindings.isBound(219152387))
            context.writeFormattedSplit("body { background: %1% }", HtmlGenerator.colorToCss(bindings.getColor(219152387)));
        for (int i=0; i<HtmlConstants.SHEET_IDS.length; i++) {
            Style style = bindings.getBinding(HtmlConstants.SHEET_IDS[i]);
            if (style != null)
                context.writeFormattedSplit(HtmlConstants.LINK_STATE_STYLES[i], styles.buildCss(style));
        }

        divClasses.writeEntries(context);
        styles.writeTo(context);
        paragraphClasses.writeEntries(context);
        if (styleClasses != null)
            styleClasses.writeEntries(context);
        if (listClasses != null)
            listClasses.writeEntries(context);
        if (listClasses != null)
            listClasses.writeEntries(context);
        if (extraClasses != null)
            extraClasses.writeEntries(context);
    }

    /**
     * The pre-increment makes the first name M1, then M2, and so on until reset.
     */
    String nextMarkerName() {
        return new StringBuffer().append('M').append(String.valueOf(++markerCount)).toString();
    }

    /**
     * Minimal page with an empty head and no body.
     */
    protected void writeBlankContent(PrintWriter writer) {
        writer.println("<HTML>");
        writer.println("<HEAD>");
        writer.println("</HEAD>");
        writer.print("</HTML>");
    }

    /**
     * Only targets[0] supplies HREF, title and TARGET, so the array needs at least one element.
     * Each further target that qualifies becomes a loadFrame_ call in onClick, and its script name
     * is recorded in frameTargets.
     */
    String buildLinkAttributes(LinkTarget[] targets) {
        StringBuffer link = new StringBuffer();
        LinkTarget target = targets[0];
        link.append(StringUtils.format("HREF=\"%1%\"", linkTarget(target)));
        if (target.name != null) {
            link.append(" title=\"");
            StringUtils.appendEscapedXml(link, target.name, true);
            link.append('"');
        }

        // Template type 1 is handled as a frameset. There, every named target gets TARGET and
        // extra loads; otherwise only popup targets do.
        boolean isFrames = context.getMainGenerator().getTemplateType() == 1;
        if ((target.target != null) && (isFrames || target.popup)) {
            link.append(StringUtils.format(" TARGET=\"%1%\"",
                    StringUtils.appendEscapedXml(new StringBuffer(), target.target, true).toString()));
        }

        // Example: with three targets in a non-frame template, where only the second is a popup to
        // frame "side", onClick holds just loadFrame_side('...');.
        if (targets.length > 1) {
            StringBuffer loadActions = new StringBuffer();
            for (int i=1; i<targets.length; i++) {
                target = targets[i];
                if (isFrames || target.popup) {
                    loadActions.append(StringUtils.format("loadFrame_%1%('%2%');", scriptName(target.target), linkTarget(target)));
                    frameTargets.put(scriptName(target.target), scriptName(target.target));
                }
            }
            // No onClick attribute is written when no extra target qualifies.
            if (loadActions.length() > 0)
                link.append(" onClick=\"").append(loadActions.toString()).append('"');
        }
        return link.toString();
    }

    // The frame name becomes part of script identifiers (loadFrame_NAME, parent.NAME), so each
    // character not valid there is written as '_'.
    private static String scriptName(String name) {
        StringBuffer b = new StringBuffer(name);
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            // Digits are kept except in the first position. For example, "2col-a" becomes
            // "_col_a".
            if (!Character.isLetter(c) && c != '$' && (i == 0 || !Character.isDigit(c)))
                b.setCharAt(i, '_');
        }
        return b.toString();
    }

    /**
     * Kind 0 resolves the rule's file path with '/' separators and appends '#tag' unless the rule
     * is a wildcard. Kind 1 uses the link text as is, and any other kind gives an empty string.
     */
    private String linkTarget(LinkTarget target) {
        StringBuffer uri = new StringBuffer();
        switch (target.kind()) {
            case 0:
                SelectorRule rule = ((WrapperNode)target).value;
                uri.append(resolvePath(rule.target).replace(File.separatorChar, '/'));
                if ((rule.tag != null) && !rule.isWildcard)
                    uri.append('#').append(rule.tag);
                // An empty path with no tag falls back to '#', a link to the same page.
                if (uri.length() == 0)
                    uri.append('#');
                break;
            case 1:
                uri.append(((TextLink)target).text);
                break;
            default:
        }
        return uri.toString();
    }

    /**
     * For a table box (kind 3) with no open row, the anchors are written already closed into
     * pendingAttributes, replacing any earlier value. In every other case one <A NAME> is opened
     * per tagged rule and left for renderDeferred to close.
     */
    public void renderDirect(LayoutBox box, SelectorRule[] rules) {
        if ((box.getKind() == 3) && !((HtmlTableWriter)box).rowOpen) {
            StringBuffer tags = new StringBuffer();
            for (int i=0; i<rules.length; i++) {
                SelectorRule rule = rules[i];
                if (rule.tag != null)
                    tags.append(StringUtils.format("<A NAME=\"%1%\"></A>", rule.tag));
            }
            ((HtmlTableWriter)box).pendingAttributes = tags.toString();
        }
        else {
            for (int i=0; i<rules.length; i++) {
                SelectorRule rule = rules[i];
                if (rule.tag != null)
                    box.getState().writeFormatted("<A NAME=\"%1%\">", rule.tag);
            }
        }
    }

    /**
     * Writes one </A> for each anchor that renderDirect left open. This relies on the box's kind
     * and rowOpen being unchanged between the two calls.
     */
    public void renderDeferred(LayoutBox box, SelectorRule[] rules) {
        if ((box.getKind() != 3) || ((HtmlTableWriter)box).rowOpen) {
            for (int i=0; i<rules.length; i++) {
                if (rules[i].tag != null)
                    box.getState().writeText("</A>");
            }
        }
    }

    /**
     * pageOffset counts hundredths. For example, pageBase 10 and pageOffset 250 give position 12.
     */
    int currentPosition() {
        return pageBase + pageOffset / 100;
    }

    /**
     * Newlines are removed from the decoded strings and the rest is split on '$'. From the first
     * string, in order: two generator-tag formats, one credit template, then four alternate credit
     * templates, so it needs at least seven fields. The second string supplies every credit-link
     * template.
     */
    private void loadAdData() {
        Vector data = StringUtils.splitOnChar(StringUtils.removeChar(ArrayUtil.decodeString(new byte[] {}, 1973654830), '\n'), '$', true);

        generatorTag = (String)data.remove(0);
        generatorTagAlt = (String)data.remove(0);

        creditTemplate = (String)data.remove(0);

        creditTemplates = new String[4];
        for (int i=0; i<creditTemplates.length; i++)
            creditTemplates[i] = (String)data.remove(0);

        buildDate = HtmlDocumentWriter.getBuildDate();
        buildNumber = HtmlDocumentWriter.getBuildNumber();

        data = StringUtils.splitOnChar(StringUtils.removeChar(ArrayUtil.decodeString(new byte[] {}, 1834258871), '\n'), '$', true);
        creditLinkTemplates = (String[])data.toArray(new String[data.size()]);
    }

    /**
     * The alternate format is used when useTempFiles is set; either format is filled with product
     * name, version and build.
     */
    String buildGeneratorTag() {
        if (generatorTag == null)
            loadAdData();
        return StringUtils.format(useTempFiles ? generatorTagAlt : generatorTag,
            "SyreNix/XML (Kit)",
            "1.6.7",
            ArrayUtil.getBuild()
        );
    }

    /**
     * The first credit passes the spacing test against the last credit; later ones need at least
     * 70 units since the last. After a break, the block's baseLevel must also lie more than 70
     * back. Example: last credit at 100, position 175, breakCount 1, baseLevel 100 gives 75 ≥ 70
     * and 75 > 70, so a credit is written.
     */
    void insertAd(HtmlBlockElement block) {
        if (currentElement.adsEnabled) {
            int currentPosition = currentPosition();
            boolean canInsert = (adCount == 0) || ((currentPosition - lastAdPosition) >= adSpacing);
            canInsert = canInsert && ((breakCount == 0) || ((currentPosition - block.baseLevel) > adSpacing));
            if (canInsert) {
                if (creditLinkTemplates == null) loadAdData();

                GeneratorContextImpl state = block.getState();
                // With temp files, the first credit uses creditTemplates[0] and later ones pick at
                // random; without them, the single creditTemplate is used.
                String template = useTempFiles ? creditTemplates[(adCount > 0) ? HtmlDocumentWriter.randomIndex(creditTemplates.length) : 0] : creditTemplate;
                state.writeFormatted(creditLinkTemplates[HtmlDocumentWriter.randomIndex(creditLinkTemplates.length)],
                    StringUtils.format(template, new String[] { "SyreNix/XML (Kit)", "1.6.7", buildDate, buildNumber })
                );
                // Both the block's baseLevel and lastAdPosition move to the current position, so
                // the next credit is measured from here.
                block.emittedSpace += 8.0f;
                adCount++;
                block.baseLevel = lastAdPosition = currentPosition;
            }
        }
    }
}
