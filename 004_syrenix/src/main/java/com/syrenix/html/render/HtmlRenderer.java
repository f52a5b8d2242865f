/*
 * Turns parsed HTML tag, text and empty-tag events into layout calls on an ExpressionAction and an
 * AbstractElementGenerator. Vertical space and line breaks are recorded as pending state and
 * applied lazily. commitBreak starts a new block only when text, a link or an image actually
 * arrives, and finishBlock and closeBlock pair the item start and end calls. Lists and tables are
 * handed to a nested handler that becomes the context delegate until endNestedBlock or exit.
 * Alignment and anchors use stacks so that closing tags restore state. Images are resolved in
 * startImage, and generator.generate(this) then reads them back through the LayoutContext methods
 * at the end.
 */
package com.syrenix.html.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.ElementConstants;
import com.syrenix.element.Size;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.ExpressionAction;
import com.syrenix.render.FileAttachment;
import com.syrenix.render.FileSource;
import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.LayoutContext;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.SectionWrapper;
import com.syrenix.render.SourceFile;
import com.syrenix.render.Target;
import com.syrenix.render.TextNode;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Renders block-level HTML elements (paragraphs, headings, lists, tables,
 * links and images) into layout actions.
 */
public final class HtmlRenderer extends TagHandler implements LayoutContext
{
    /**
     * Spacing requested around paragraphs, headings, PRE, DL, BLOCKQUOTE and top-level lists. It
     * is in the units layout.toPoints converts from, not in points.
     */
    private static final int LINE_SPACING = 12;
    /**
     * Applied by indent() when DD or BLOCKQUOTE opens, and undone with the negated value when they
     * close, so the two must stay paired.
     */
    private static final int INDENT_WIDTH = 36;

    /**
     * The section cast to ExpressionAction. It receives item start and end, the spacing widths and
     * the indent sizes.
     */
    private ExpressionAction action;
    /**
     * Shared with the style writer in the root constructor; the other constructors create a child
     * generator from the action.
     */
    AbstractElementGenerator generator;

    /**
     * The list or table handler currently open, or null. While it is set, the context delegate
     * points at it, and exit forwards to it first.
     */
    private TagHandler nested = null;

    /**
     * Set by markBreakPending and setSpaceBefore, and cleared by finishBlock and enter. A new
     * block is therefore started only when content follows, not at the tag itself.
     */
    private boolean breakPending;
    /**
     * Whether an item is open on the action. It guards closeBlock so endItem is never issued twice
     * for one item.
     */
    private boolean blockOpen = false;
    /**
     * Both spacing fields keep the largest request since their last flush and are reset to zero
     * once flushed.
     */
    private int spaceBefore = 0;
    private int spaceAfter = 0;

    /**
     * Saves the previous alignment for each P, DIV or CENTER. An alignment of -1 means none, and
     * getValueAt then defers to the superclass.
     */
    private Stack alignStack = new Stack();
    private int alignment = -1;

    /**
     * One entry is pushed per opening A, null when nothing was emitted, so each closing A pops its
     * own entry.
     */
    private Stack anchorStack = new Stack();

    /**
     * The image fields are filled by startImage and read back by the LayoutContext callbacks
     * during generator.generate(this).
     */
    private String imageSource;
    private int imageType;
    private URL imageUrl;
    private String altText;
    private int imageAlign;

    /**
     * Root renderer: it reuses the writer's generator and starts with a block marked open, so the
     * first finishBlock closes it before starting a new one.
     */
    HtmlRenderer(final HtmlStyleWriter styleWriter)
    {
        super(styleWriter);
        action = (ExpressionAction) section;
        generator = styleWriter.context;
        blockOpen = true;
    }

    /**
     * Renderer nested under a parent handler. It builds its own child generator sourced from the
     * given style.
     */
    HtmlRenderer(final TagHandler parent, final HtmlStyleState style)
    {
        super(parent, 2, style);
        action = (ExpressionAction) section;
        generator = (AbstractElementGenerator) action.createChild(8);
        generator.setSource(style);
    }

    /**
     * Renderer for an existing action with its own child generator.
     */
    HtmlRenderer(final HtmlStyleWriter styleWriter,
                 final ExpressionAction element,
                 final int systemId)
    {
        super(styleWriter, element);
        action = element;
        generator = (AbstractElementGenerator) action.createChild(8);
        generator.setSource(style);
        // A non-negative value here becomes the initial alignment reported by getValueAt.
        alignment = systemId;
    }

    protected void enter(final boolean settingsOnly)
    {
        // After the superclass setup, any leftover break is dropped and this handler takes over as
        // delegate, so subsequent tag events route here.
        super.enter(settingsOnly);
        breakPending = false;
        context.setDelegate(this);
    }

    protected void exit(final boolean settingsOnly)
    {
        // The nested list or table is closed first so that its items end before this renderer's
        // own block.
        if (nested != null)
            nested.exit(settingsOnly);
        if (settingsOnly)
            closeBlock();
        super.exit(settingsOnly);
    }

    int maxSpacing()
    {
        // The larger of the two pending spacings; both are zero right after a flush.
        return Math.max(spaceBefore, spaceAfter);
    }

    /**
     * Emits the pending space before a block as the larger of spaceBefore and extraSpace. For
     * example, with spaceBefore 12 and extraSpace 4, 12 is converted and sent to setMaxWidth. With
     * both at zero, nothing is sent.
     */
    private void flushSpaceBefore(int extraSpace)
    {
        if (spaceBefore > 0)
        {
            if (extraSpace < spaceBefore)
                extraSpace = spaceBefore;
            spaceBefore = 0;
        }

        if (extraSpace > 0)
            action.setMaxWidth(layout.toPoints(extraSpace));
    }

    /**
     * Mirror of flushSpaceBefore for space after a block, sent through setMinWidth. An HR passes
     * 4, so it gets at least that even with no pending space.
     */
    private void flushSpaceAfter(int minSpace)
    {
        if (spaceAfter > 0)
        {
            if (minSpace < spaceAfter)
                minSpace = spaceAfter;
            spaceAfter = 0;
        }

        if (minSpace > 0)
            action.setMinWidth(layout.toPoints(minSpace));
    }

    /**
     * Keeps the maximum rather than summing. A heading end and a PRE end, each requesting 12,
     * leave 12, not 24.
     */
    private void setSpaceAfter(final int newSpace)
    {
        if (spaceAfter < newSpace)
            spaceAfter = newSpace;
    }

    private void markBreakPending()
    {
        breakPending = true;
    }
    
    /**
     * Raising the space also forces a break, because space before only makes sense at the start of
     * a new block.
     */
    void setSpaceBefore(final int newSpace)
    {
        if (spaceBefore < newSpace)
            spaceBefore = newSpace;
        breakPending = true;
    }

    private void commitBreak()
    {
        if (breakPending)
            finishBlock();
    }
    
    /**
     * Order matters: the previous item is closed, which flushes its space after, then space before
     * is emitted, and only then does the new item start and the generator get onEnd.
     */
    void finishBlock()
    {
        closeBlock();
        flushSpaceBefore(0);
        action.startItem();
        generator.onEnd();
        blockOpen = true;
        breakPending = false;
    }

    void closeBlock()
    {
        // Repeated calls are harmless: after the first one, blockOpen is false until finishBlock
        // reopens.
        if (blockOpen)
        {
            flushSpaceAfter(0);
            generator.finish();
            action.endItem();
            blockOpen = false;
        }
    }

    /**
     * The sign is split off so toPoints only ever receives a non-negative value. For example, -36
     * becomes -toPoints(36). The resulting offset goes to setSize.
     */
    private void indent(final int extraIndent)
    {
        float dv = (extraIndent >= 0) ?
            layout.toPoints(extraIndent) :
            - layout.toPoints(- extraIndent);

        action.setSize(dv, 0.0F);
    }

    /**
     * Closes the nested list or table, restores this renderer as delegate and marks a break so the
     * text that follows starts a fresh block.
     */
    void endNestedBlock()
    {
        nested.exit(true);
        nested = null;
        context.setDelegate(this);
        markBreakPending();
    }

    protected void appendText(final char[] text)
    {
        // A pending break is committed before the text is appended, so the text lands in the new
        // block.
        commitBreak();
        style.appendText(generator, text);
    }

    protected void startTag(final HTML.Tag tag, final MutableAttributeSet attrs)
    {
        // In plain mode, block and flow-breaking tags are dropped and only the suppressed flag
        // records that one was seen.
        if (context.plainMode && (tag.isBlock() || tag.breaksFlow()))
        {
            context.suppressed = true;
            return;
        }

        // A true result from the style means it consumed the tag itself, so no block handling
        // happens.
        if (style.openTag(tag, attrs))
            return;

        if (tag == HTML.Tag.P)
        {
            // The current alignment is saved before it is replaced, and the matching end tag pops
            // it back.
            alignStack.push(ArrayUtil.boxInt(alignment));
            alignment = HtmlStyleWriter.parseHorizontalAlign
                ((String) attrs.getAttribute(HTML.Attribute.ALIGN));
            setSpaceBefore(LINE_SPACING);
        }
        else if (tag == HTML.Tag.DIV)
        {
            alignStack.push(ArrayUtil.boxInt(alignment));
            alignment = HtmlStyleWriter.parseHorizontalAlign
                ((String) attrs.getAttribute(HTML.Attribute.ALIGN));
            markBreakPending();
        }
        else if (tag == HTML.Tag.CENTER)
        {
            alignStack.push(ArrayUtil.boxInt(alignment));
            // CENTER forces alignment value 1 regardless of attributes.
            alignment = 1;
            markBreakPending();
        }
        else if (tag == HTML.Tag.A)
        {
            startAnchor(attrs);
        }
        else if (tag == HTML.Tag.PRE)
        {
            setSpaceBefore(LINE_SPACING);
            // Pending text is cleared when switching into preformatted mode so nothing buffered
            // under the old mode carries over.
            style.preformatted = true;
            style.pendingText = null;
        }
        else if ((tag == HTML.Tag.OL) || (tag == HTML.Tag.UL))
        {
            // The current block is closed before the nested handler takes over, so list items
            // never share an item with preceding text.
            closeBlock();
            int listType = (tag == HTML.Tag.OL) ? 1 : 0;
            // Only a list directly under a renderer with no parent gets the default spacing.
            int spacing = (parent == null) ? LINE_SPACING : 0;
            nested = new ListStyleWriter(this, listType, attrs, spacing);
            nested.enter(true);
        }
        else if (tag == HTML.Tag.TABLE)
        {
            closeBlock();
            nested = new TableElement(this, attrs);
            nested.enter(true);
        }
        else if (tag == HTML.Tag.H1)
        {
            setSpaceBefore(LINE_SPACING);
            style.headingLevel = 1;
        }
        else if (tag == HTML.Tag.H2)
        {
            setSpaceBefore(LINE_SPACING);
            style.headingLevel = 2;
        }
        else if (tag == HTML.Tag.H3)
        {
            setSpaceBefore(LINE_SPACING);
            style.headingLevel = 3;
        }
        else if (tag == HTML.Tag.H4)
        {
            setSpaceBefore(LINE_SPACING);
            style.headingLevel = 4;
        }
        else if (tag == HTML.Tag.H5)
        {
            setSpaceBefore(LINE_SPACING);
            style.headingLevel = 5;
        }
        else if (tag == HTML.Tag.H6)
        {
            setSpaceBefore(LINE_SPACING);
            style.headingLevel = 6;
        }
        else if (tag == HTML.Tag.DL)
        {
            setSpaceBefore(LINE_SPACING);
        }
        else if (tag == HTML.Tag.DT)
        {
            markBreakPending();
        }
        else if (tag == HTML.Tag.DD)
        {
            // DD indents and breaks but adds no vertical space, unlike BLOCKQUOTE.
            indent(INDENT_WIDTH);
            markBreakPending();
        }
        else if (tag == HTML.Tag.BLOCKQUOTE)
        {
            indent(INDENT_WIDTH);
            setSpaceBefore(LINE_SPACING);
        }
        else
        {
            // Tags not listed here fall through to the generic handler.
            super.startTag(tag, attrs);
        }
    }

    protected void endTag(final HTML.Tag tag)
    {
        if (context.plainMode && (tag.isBlock() || tag.breaksFlow()))
        {
            context.suppressed = true;
            return;
        }

        // Style-level closing tags are handled by the style, mirroring openTag in startTag.
        if (style.closeTag(tag))
            return;

        if (tag == HTML.Tag.A)
        {
            endAnchor();
        }
        else if (tag == HTML.Tag.PRE)
        {
            setSpaceAfter(LINE_SPACING);
            markBreakPending();
            style.preformatted = false;
            style.pendingText = null;
        }
        else if ((tag == HTML.Tag.H1) ||
            (tag == HTML.Tag.H2) ||
            (tag == HTML.Tag.H3) ||
            (tag == HTML.Tag.H4) ||
            (tag == HTML.Tag.H5) ||
            (tag == HTML.Tag.H6))
        {
            setSpaceAfter(LINE_SPACING);
            markBreakPending();
            // Level 0 ends heading styling; nested headings are not tracked, so any closing Hn
            // resets it.
            style.headingLevel = 0;
        }
        else if (tag == HTML.Tag.DL)
        {
            setSpaceAfter(LINE_SPACING);
            markBreakPending();
        }
        else if (tag == HTML.Tag.DT)
        {
            markBreakPending();
        }
        else if (tag == HTML.Tag.DD)
        {
            indent(- INDENT_WIDTH);
            markBreakPending();
        }
        else if (tag == HTML.Tag.BLOCKQUOTE)
        {
            indent(- INDENT_WIDTH);
            setSpaceAfter(LINE_SPACING);
            markBreakPending();
        }
        else if (tag == HTML.Tag.P)
        {
            // The empty check means an unmatched closing P keeps the current alignment instead of
            // failing.
            if (!alignStack.empty())
                alignment = ((Integer) alignStack.pop()).intValue();
            setSpaceAfter(LINE_SPACING);
            markBreakPending();
        }
        else if ((tag == HTML.Tag.DIV) || (tag == HTML.Tag.CENTER))
        {
            if (!alignStack.empty())
                alignment = ((Integer) alignStack.pop()).intValue();
            markBreakPending();
        }
        else
        {
            super.endTag(tag);
        }
    }

    protected void emptyTag(final HTML.Tag tag, final MutableAttributeSet attrs)
    {
        if (context.plainMode && (tag.isBlock() || tag.breaksFlow()))
        {
            context.suppressed = true;
            return;
        }

        if (tag == HTML.Tag.BR)
        {
            // BR is delegated to the style and does not start a new block.
            style.appendBreak(generator);
        }
        else if (tag == HTML.Tag.HR)
        {
            // HR sits in its own item: the block is closed, at least 4 units are added above and
            // below, content is rendered, and the following text is pushed to a new block.
            closeBlock();
            flushSpaceBefore(4);
            action.renderContent();
            flushSpaceAfter(4);
            markBreakPending();
        }
        else if (tag == HTML.Tag.IMG)
        {
            startImage(attrs);
        }
        else if (tag instanceof HTML.UnknownTag)
        {
            // An unknown tag is looked up in the context's handler table unless its name is "f". A
            // tag with no registered handler is ignored.
            if (! tag.toString().equals("f"))
            {
                PseudoTag pt = context.takeTagHandler(tag);
                if (pt != null)
                    applyAction(pt);
            }
        }
        else
        {
            super.emptyTag(tag, attrs);
        }
    }

    /**
     * Dispatches a pseudo tag by kind. Kinds 3 and 5 commit a pending break because they begin
     * content, while 4 and 6 continue or close it. Any other kind does nothing.
     */
    private void applyAction(final PseudoTag pt)
    {
        switch (pt.kind)
        {
            case 0:
                style.appendBreak(generator);
                break;

            case 1:
                style.noWrap = true;
                break;

            case 2:
                style.noWrap = false;
                break;

            case 3:
                commitBreak();
                style.enter(generator);
                // The runs are laid out with the style entered on the generator and left right
                // afterwards, so style state does not leak past this call.
                generator.layoutRuns((Target[]) pt.args[0],
                    (Boolean) pt.args[1]);
                style.leave();
                break;

            case 4:
                style.enter(generator);
                generator.layoutRunsFlat((Target[]) pt.args[0]);
                style.leave();
                break;

            case 5:
                commitBreak();
                output.onElement((LayoutNode) pt.args[0],
                    (GeneratorTarget[]) pt.args[1]);
                break;

            case 6:
                output.onElementEnd((LayoutNode) pt.args[0],
                    (GeneratorTarget[]) pt.args[1]);
                break;
        }
    }

    public Object getValueAt(final int index)
    {
        // Keys are grouped by their high bits (masked with 0x7f000000) and then matched exactly.
        // Keys not answered here, including the alignment key when alignment is -1, go to the
        // superclass.
        switch (index & 0x7f000000)
        {
            case 67108864:
                switch (index)
                {
                    case 67108867:
                        return (alignment >= 0) ? 
                            ArrayUtil.boxInt(alignment) :
                            super.getValueAt(index);
                    case 70254595:
                    case 70254596:
                        return ArrayUtil.ZERO_FLOAT;
                }
                break;

            case 184549376:
                switch (index)
                {
                    case 184549377:
                        // imageAlign comes from the most recent startImage and is read by the
                        // generator during generate.
                        return ArrayUtil.boxInt(imageAlign);
                    case 185597953:
                    case 185729025:
                    case 185729026:
                        return ArrayUtil.ZERO_FLOAT;
                }
                break;

            case 268435456:
                switch (index)
                {
                    case 268435457:
                        return ArrayUtil.boxInt(1);
                    case 268435459:
                        return Color.gray;
                }
                break;
        }
        return super.getValueAt(index);
    }

    /**
     * This must stay in step with getValueAt. Every index answered there reports true here under
     * the same condition.
     */
    public boolean isBound(final int index)
    {
        switch (index & 0x7f000000)
        {
            case 67108864:
                switch (index)
                {
                    // The condition matches getValueAt: the key is bound here only when a
                    // non-negative alignment would be returned.
                    case 67108867:
                        if (alignment >= 0)
                            return true;
                        return super.isBound(index);
                    case 70254595:
                    case 70254596:
                        return true;
                }
                break;

            case 184549376:
                switch (index)
                {
                    case 184549377:
                    case 185597953:
                    case 185729025:
                    case 185729026:
                        return true;
                }
                break;

            case 268435456:
                switch (index)
                {
                    case 268435457:
                    case 268435459:
                        return true;
                }
                break;
        }
        return super.isBound(index);
    }

    /**
     * Marks a named target whose element start has already been emitted. A second A with the same
     * name then emits nothing and pushes null.
     */
    private static class AnchorTarget extends GeneratorTarget
    {
        boolean visited = false;
        public AnchorTarget(final String path, final SourceFile file)
        {
            super(path, file);
        }
    }

    private void startAnchor(final MutableAttributeSet attrs)
    {
        // Named anchors are stored as macros on the current source file, so the same name in the
        // same file resolves to one target.
        SourceFile file = output.getCurrentImage();

        String id = (String) attrs.getAttribute(HTML.Attribute.NAME);
        if (StringUtils.isNotBlank(id))
        {
            id = id.trim();

            GeneratorTarget tt = file.getMacro(id);
            if (tt == null)
            {
                tt = new AnchorTarget(id, file);
                file.addMacro(tt);
            }

            // A macro that already exists but is not an AnchorTarget is left alone and ends up
            // pushing null.
            if ((tt instanceof AnchorTarget) && !((AnchorTarget) tt).visited)
            {
                GeneratorTarget[] array = new GeneratorTarget[] {tt};
                output.onElement(generator, array);
                ((AnchorTarget) tt).visited = true;
                // The same array is pushed so endAnchor can pass it to onElementEnd.
                anchorStack.push(array);
                return;
            }
        }
        else
        {
            String sinkPath = (String) attrs.getAttribute(HTML.Attribute.HREF);
            if (sinkPath != null) sinkPath = sinkPath.trim();

            // Links are only produced when the nested context reports isPlain. A blank href pushes
            // null.
            if ((sinkPath != null) && (sinkPath.length() > 0) && context.context.isPlain())
            {
                Target sink = null;

                if (sinkPath.startsWith("#"))
                {
                    try
                    {
                        // The fragment is resolved against the element URL and reduced to its
                        // reference, so "#top" looks up or creates the target named "top".
                        URL url = new URL(output.getElementUrl(), sinkPath);
                        sinkPath = url.getRef();

                        GeneratorTarget tt = file.getMacro(sinkPath);
                        if (tt == null)
                        {
                            tt = new AnchorTarget(sinkPath, file);
                            file.addMacro(tt);
                        }

                        // A MalformedURLException skips this, leaving sink null, so null is
                        // pushed.
                        sink = new SectionWrapper(tt);
                    }
                    catch (MalformedURLException ex)
                    {
                    }
                }
                else
                {
                    // Any href not starting with "#" is passed through as text.
                    sink = new TextNode(sinkPath);
                }

                if (sink != null)
                {
                    Target[] array = new Target[] {sink};
                    // The break is committed before the link runs are appended so the link starts
                    // inside the new block.
                    commitBreak();
                    style.appendRuns(generator, array);
                    anchorStack.push(array);
                    return;
                }
            }
        }

        anchorStack.push(null);
    }

    private void endAnchor()
    {
        if (!anchorStack.empty())
        {
            Object value = anchorStack.pop();

            // The runtime type of the popped array decides the action: link runs are laid out, and
            // named targets get their element end. A null entry does nothing.
            if (value instanceof Target[])
            {
                Target[] array = (Target[]) value;
                generator.layoutRunsFlat(array);
            }
            else if (value instanceof GeneratorTarget[])
            {
                GeneratorTarget[] array = (GeneratorTarget[]) value;
                output.onElementEnd(generator, array);
            }
        }
    }

    private void startImage(final MutableAttributeSet attrs)
    {
        // The URL is reset so a failed resolution never reuses the previous image's URL.
        imageUrl = null;

        imageSource = (String) attrs.getAttribute(HTML.Attribute.SRC);
        if (StringUtils.isNotBlank(imageSource))
        {
            imageSource = imageSource.trim();

            try
            {
                // Resolution tries three forms in order: an absolute URL (type 1), a URL relative
                // to the element (type 0, with the source rewritten to the full URL), then a
                // normalized local file path (type 0). If all three fail, imageUrl stays null.
                imageUrl = new URL(imageSource); // absolute
                imageType = 1;
            }
            catch (MalformedURLException ex)
            {
                try
                {
                    imageUrl = new URL(output.getElementUrl(), imageSource); // relative
                    imageType = 0;
                    imageSource = imageUrl.toString();
                }
                catch (MalformedURLException ex2)
                {
                    try
                    {
                        imageSource = FileUtils.normalizePathString(imageSource);
                        imageUrl = new File(imageSource).toURL(); // local
                        imageType = 0;
                    }
                    catch (MalformedURLException ex3)
                    {
                    }
                }
            }
        }
        else
            imageSource = null;

        String sAlign = (String) attrs.getAttribute(HTML.Attribute.ALIGN);
        if (sAlign != null)
        {
            // The lowercased value is matched against ElementConstants.ALIGN_KEYS. An unknown or
            // missing value falls back to 1.
            imageAlign = ArrayUtil.indexOf(ElementConstants.ALIGN_KEYS, sAlign.toLowerCase());
            if (imageAlign < 0)
                imageAlign = 1;
        }
        else
        {
            imageAlign = 1;
        }

        altText = (String) attrs.getAttribute(HTML.Attribute.ALT);

        // An image with neither source nor alt text produces nothing. Otherwise generate calls
        // back into the methods below while these fields are current.
        if ((imageSource != null) || (altText != null))
        {
            commitBreak();
            try
            {
                generator.generate(this);
            }
            catch (SyreNixException ex)
            {
            }
        }
    }

    /**
     * 1 for an absolute URL, 0 for relative or local, as set in startImage.
     */
    public int getImageType()
    {
        return imageType;
    }

    public String getLabel(final QueryContext context)
    {
        // Falls back to "???" when no URL could be resolved.
        return (imageUrl != null) ? FileUtils.getFileName(imageUrl) : "???";
    }

    public FileAttachment resolveElement(final QueryContext context, final Size size)
    {
        // The absolute flag is derived from imageType, and the attachment's name is set to the
        // resolved source string.
        FileAttachment attachment = output.generateUrlImage(imageUrl,
            imageType == 1, null, null);
        attachment.name = imageSource;
        return attachment;
    }

    public FileSource resolveReference(final QueryContext context, final Size size)
    {
        // Like resolveElement, but it returns the file source instead of an attachment.
        FileSource fs = output.getUrlImageFile(imageUrl, 
            imageType == 1);
        fs.name = imageSource;
        return fs;
    }

    public String getName(final QueryContext context)
    {
        return null;
    }

    public String getPath(final QueryContext context)
    {
        // The image's alt text is returned as its path, null when the tag had no ALT.
        return altText;
    }

    public boolean isRoot()
    {
        return false;
    }

    /**
     * Images have no child targets, so this is always null.
     */
    public Target[] getChildren(final QueryContext context)
    {
        return null;
    }
}
