package com.syrenix.html.table;

import com.syrenix.generator.ElementImageWriter;
import com.syrenix.generator.StepNode;
import com.syrenix.option.ActionHandler;
import com.syrenix.option.DelegatingSource;
import com.syrenix.ui.MeasureUnit;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Base class of the views that receive the tags and text parsed by {@link HtmlDocumentReader}.
 * Events that a view does not process are forwarded to its {@link #parent}. A view is also a
 * property source: the properties it does not set itself come from its source, which is its
 * parent view or the node it writes into.
 */
abstract class BaseView extends DelegatingSource implements ActionHandler {

   /**
    * The parent view, to which unprocessed events go, if any.
    */
   protected BaseView parent = null;

   /**
    * The reader that parses the HTML.
    */
   protected HtmlDocumentReader reader;

   /**
    * The runtime that the output is written through.
    */
   protected ElementImageWriter generator;

   /**
    * Style state of the text run (inline tags, headings, preformatted text).
    */
   protected ViewContext context;

   /**
    * The step node this view writes into.
    */
   protected StepNode element;

   /**
    * The length unit of that step node.
    */
   protected MeasureUnit units;

   /**
    * Constructor for the root view, writing into the parent of the reader's output node with a
    * style state of its own.
    */
   BaseView(HtmlDocumentReader reader) {
      this.reader = reader;
      this.generator = reader.state;
      this.context = new ViewContext(reader);
      this.element = reader.builder.getParent();
      this.units = element.getResolver();
      setSource(reader.builder.getActionHandler());
   }

   /**
    * Constructor for a view writing into a new child step of the given type under the parent's
    * step, with the given style state.
    */
   BaseView(BaseView parent, int type, ViewContext context) {
      this.parent = parent;
      this.reader = parent.reader;
      this.generator = parent.generator;
      this.context = context;
      this.element = parent.element.createChild(type);
      this.units = element.getResolver();
      setSource(parent);
   }

   /**
    * Constructor for a view that only collects (tables, rows, cells): it shares the parent's
    * length unit and has no step node or style state of its own.
    */
   BaseView(BaseView parent) {
      this.parent = parent;
      this.reader = parent.reader;
      this.generator = parent.generator;
      this.units = parent.units;
      setSource(parent);
   }

   /**
    * Constructor for a root view writing into the given step node, with a style state of its own.
    */
   BaseView(HtmlDocumentReader reader, StepNode container) {
      this.reader = reader;
      this.generator = reader.state;
      this.context = new ViewContext(reader);
      this.element = container;
      this.units = container.getResolver();
      setSource(container.getActionHandler());
   }

   /**
    * Makes this view the property source of its step node.
    *
    * @param blockMode true when the view starts a block of its own
    */
   protected void activate(boolean blockMode) {
      if (element != null) {
         element.setActionHandler(this);
      }
   }

   /**
    * Gives the step node back the property source it had before {@link #activate(boolean)}.
    *
    * @param blockMode true when the view ends a block of its own
    */
   protected void deactivate(boolean blockMode) {
      if (element != null) {
         element.setActionHandler(getSource());
      }
   }

   /**
    * Processes a segment of character data. This is by default discarded.
    */
   protected void appendText(String text) {
   }

   /**
    * Processes an opening tag. By default the call is forwarded to the parent.
    */
   protected void startTag(HTML.Tag tag, MutableAttributeSet attributes) {
      if (parent != null) {
         parent.startTag(tag, attributes);
      }
   }

   /**
    * Processes a closing tag. By default the call is forwarded to the parent.
    */
   protected void endTag(HTML.Tag tag) {
      if (parent != null) {
         parent.endTag(tag);
      }
   }

   /**
    * Processes a tag without content. By default the call is forwarded to the parent, except for
    * the pseudo tags the reader writes itself ("f"), which stop here.
    */
   protected void simpleTag(HTML.Tag tag, MutableAttributeSet attributes) {
      if (parent != null) {
         if (tag instanceof HTML.UnknownTag && "f".equals(tag.toString())) {
            return;
         }
         parent.simpleTag(tag, attributes);
      }
   }
}
