package com.syrenix.html.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.core.ElementWriter;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.settings.BaseElement;
import com.syrenix.ui.MeasureUnit;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Base of the handlers that receive parse events. Each owns a LayoutBox section, and tags it does
 * not handle are passed up to its parent; the root drops them.
 */
public abstract class ElementHandler extends BaseElement
{
    /** The parser state for the current parsing session. */
    protected HtmlParser context;

    /** The writer taken from the parser context. */
    protected ElementWriter factory;

    /** The element handler that manages the parent context of this block. */
    protected ElementHandler parent = null;

    /** Holds inline style attributes (bold, italic, color, etc.) for the current block. */
    protected InlineStyler styles;

    /** The layout section this handler writes into. */
    protected LayoutBox section;

    /** The frame context of the section. */
    protected MeasureUnit cursor;

    /**
     * Constructs the entry ElementHandler for the root level of the document.
     *
     * @param htmlContext
     *          the HTML parser context
     */
    ElementHandler(HtmlParser htmlContext)
    {
        context = htmlContext;
        factory = context.documentState;
        styles = new InlineStyler(htmlContext);

        //  The top-level ElementHandler is associated with the entry context.
        section = htmlContext.context.getParent();
        cursor = section.getFrameContext();

        //  Inherits the attributes of the section.
        inherit(section.getState());
    }

    /**
     * Constructs a ElementHandler that relates to other
     * tag components.
     *
     * @param parentElement
     *          the parent ElementHandler
     * @param blockType
     *          the type of the child section to create
     * @param inlineStyler
     *          the inline styler
     *
     */
    ElementHandler(ElementHandler parentElement, int blockType, InlineStyler inlineStyler)
    {
        parent = parentElement;
        context = parentElement.context;
        factory = context.documentState;
        // The styler is shared with the caller rather than created anew, so inline tag depths
        // carry across blocks.
        styles = inlineStyler;

        //  Creates a child of the parent's section for this
        //  ElementHandler.
        section = parentElement.section.createChild(blockType);
        cursor = section.getFrameContext();

        //  Inherits the attributes of the parent ElementHandler.
        inherit(parentElement);
    }

    /**
     * Constructs a minimal ElementHandler sharing the parent's
     * context and cursor.
     *
     */
    ElementHandler(ElementHandler parentElement)
    {
        // Only cursor is shared here; section and styles stay null. enterBlock and exitBlock need
        // a section, so a handler built this way must get one from its subclass before calling
        // them.
        parent = parentElement;
        context = parentElement.context;
        factory = context.documentState;
        cursor = parentElement.cursor;

        inherit(parentElement);
    }

    /**
     * Constructs an ElementHandler that writes into the given section.
     *
     * @param htmlContext
     *          the HTML parser context
     * @param region
     *          the section to write into
     */
    ElementHandler(HtmlParser htmlContext, LayoutBox region)
    {
        context = htmlContext;
        factory = context.documentState;
        styles = new InlineStyler(htmlContext);

        section = region;
        cursor = section.getFrameContext();
        inherit(section.getState());
    }

    // ================================================================
    //  Frame management
    // ================================================================

    protected void enterBlock(boolean startBlock)
    {
        // This handler's attributes are pushed into the section before beforeChildren runs.
        // Generator exceptions from it are ignored.
        section.inherit(this);
        if (startBlock) {
            try {
                section.beforeChildren();
            }
            catch (GeneratorException exc) {}
        }
    }

    protected void exitBlock(boolean startBlock)
    {
        if (startBlock) {
            try {
                section.finish();
            }
            catch (GeneratorException exc) {

                // no-op
            }
        }
        // After finishing, the section is reset to this handler's own state.
        section.inherit(this.getState());
    }

    // ================================================================
    //  Content
    // ================================================================

    protected void addText(String text) {}

    // ================================================================
    //  Tag structure
    // ================================================================

    protected void startTag(HTML.Tag stag, MutableAttributeSet attr)
    {
        // By default tag events bubble to the parent, and the root discards them.
        if (parent != null)
            parent.startTag(stag, attr);
    }

    protected void endTag(HTML.Tag etag)
    {
        if (parent != null)
            parent.endTag(etag);
    }

    protected void emptyTag(HTML.Tag ttag, MutableAttributeSet attr)
    {
        if (parent != null)
            parent.emptyTag(ttag, attr);
    }
}
