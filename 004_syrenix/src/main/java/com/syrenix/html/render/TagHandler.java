package com.syrenix.html.render;

import com.syrenix.option.settings.DataBinding;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.LayoutNode;
import com.syrenix.ui.LengthUnit;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Base class of the HTML parser event handlers. Events that a handler does not
 * process are forwarded to its {@link #parent}.
 */
public abstract class TagHandler extends DataBinding {

    /**
     * The parent for event delegation, if any.
     */
    protected TagHandler parent = null;

    /**
     * The owning writer.
     */
    protected HtmlStyleWriter context;

    /**
     * The writer's output.
     */
    protected ElementImageGenerator output;

    /**
     * Attribute state of the current text run.
     */
    protected HtmlStyleState style;

    /**
     * The layout section this handler writes into.
     */
    protected LayoutNode section;

    /**
     * Layout settings of the section.
     */
    protected LengthUnit layout;

    /**
     * Constructor for a handler writing into the parent of the writer's root node.
     */
    TagHandler(HtmlStyleWriter parent) {
        this.context = parent;
        this.output = context.settings;
        this.style = new HtmlStyleState(context);
        // A root-level handler writes into the parent of the writer's root node with its own style
        // state.
        this.section = context.context.getParent();
        this.layout = section.getLayoutSettings();
        setSource(section.getSource());
    }

    /**
     * Constructor for a handler writing into a new child section of the parent's section.
     */
    TagHandler(TagHandler parent, int elem, HtmlStyleState style) {
        this.parent = parent;
        this.context = parent.context;
        this.output = context.settings;
        this.style = style;
        // The handler shares the given style state but writes into a fresh child section.
        this.section = parent.section.createChild(elem);
        this.layout = section.getLayoutSettings();
        setSource(parent);
    }

    /**
     * Constructor for a handler sharing the parent's layout settings.
     */
    TagHandler(TagHandler parent) {
        // This constructor leaves section and style null, so enter() and exit() on such a handler
        // need a section set first.
        this.parent = parent;
        this.context = parent.context;
        this.output = context.settings;
        this.layout = parent.layout;
        setSource(parent);
    }

    /**
     * Constructor for a handler writing into the given section.
     */
    TagHandler(HtmlStyleWriter parent, LayoutNode section) {
        this.context = parent;
        this.output = context.settings;
        this.style = new HtmlStyleState(context);
        this.section = section;
        this.layout = section.getLayoutSettings();
        setSource(section.getSource());
    }

    /**
     * Makes this handler the section's attribute source and, in block mode,
     * notifies the section. Generator errors are ignored.
     */
    protected void enter(boolean blockMode) {
        section.setSource(this);
        if (blockMode) {
            try {
                section.onEnd();
            } catch (GeneratorException e) {}
        }
    }

    /**
     * In block mode finishes the section, then restores the section's attribute source.
     * Generator errors are ignored.
     */
    protected void exit(boolean blockMode) {
        if (blockMode) {
            try {
                section.finish();
            } catch (GeneratorException e) {}
        }
        // Propagate the source upwards.
        section.setSource(getSource());
    }

    /**
     * Processes a segment of character data. This is by default discarded.
     *
     * @param data The text: it can be used read-only.
     * @see #endTag(HTML.Tag)
     */
    protected void appendText(char[] data) {}

    /**
     * Processes an opening tag. By default the call is forwarded to the <code>parent</code>.
     *
     * @param elem The HTML tag.
     * @param attr A set with the tag attributes, or null if none.
     * @see #endTag(HTML.Tag)
     */
    protected void startTag(HTML.Tag elem, MutableAttributeSet attr) {
        if (parent != null) {
            parent.startTag(elem, attr);
        }
    }

    /**
     * Processes a closing tag. By default the call is forwarded to the <code>parent</code>.
     *
     * @param elem The HTML tag.
     */
    protected void endTag(HTML.Tag elem) {
        if (parent != null) {
            parent.endTag(elem);
        }
    }

    /**
     * Processes a tag without content. By default the call is forwarded to the
     * <code>parent</code>, except for unknown tags the writer ignores.
     *
     * @param elem The HTML tag.
     * @param attr A set with the tag attributes, or null if none.
     */
    protected void emptyTag(HTML.Tag elem, MutableAttributeSet attr) {
        if (parent != null) {

            // Unknown tags the writer ignores stop here instead of travelling up the chain. A
            // handler without a parent drops every event.
            if (elem instanceof HTML.UnknownTag && context.isPendingTag(elem)) {
                return;
            }

            parent.emptyTag(elem, attr);
        }
    }
}
