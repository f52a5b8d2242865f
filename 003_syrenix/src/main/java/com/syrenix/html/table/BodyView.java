/*
 * Turns parsed HTML block structure into calls on a flow container and an image node. Requested
 * vertical space is held in pendingSpace and spaceAfter and is only applied when a paragraph is
 * opened (requestSpace, then applyPendingSpace, then commitSpace) or a block flushes it. Lists and
 * tables are handed to a child view, which becomes the reader's current view until endList or
 * closeChild returns control here. Alignment and anchors are kept on stacks that start tags push
 * and matching end tags pop. The view also serves as its own ImageSource: loadImage stores the
 * URL, kind, alignment and alt text that the ImageSource methods later read.
 */
package com.syrenix.html.table;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.FormatConstants;
import com.syrenix.element.Size;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.AbstractFlowContainer;
import com.syrenix.generator.ByteSource;
import com.syrenix.generator.ChainLink;
import com.syrenix.generator.FileTarget;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.ImageNode;
import com.syrenix.generator.Namespace;
import com.syrenix.generator.ImageSource;
import com.syrenix.generator.StreamSource;
import com.syrenix.generator.Target;
import com.syrenix.generator.TextTarget;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Body node. Lays out paragraphs and creates the lists, tables, anchors
 * and images found in the HTML.
 */
public final class BodyView extends BaseView implements ImageSource {
   /**
    * Both values are in points and go through units.toInches (points to the current unit) before reaching the container.
    */
   private static final int paragraphSpacing = 12;
   /**
    * DD and BLOCKQUOTE add this on their start tag and subtract it on their end tag, so each
    * nesting level shifts content by 36 points.
    */
   private static final int indentStep = 36;

   /**
    * Receives groups, vertical moves and indents; it is the base view's element or the container
    * passed in.
    */
   private AbstractFlowContainer content;
   /**
    * Receives text, line breaks, links and images: the reader's builder for the root body,
    * otherwise a child node created on content.
    */
   ImageNode target;
   private BaseView child = null;
   /**
    * Set by requestSpace so the next text or link opens a new paragraph first; cleared by
    * commitSpace and by activate.
    */
   private boolean spacePending;
   /**
    * Marks a paragraph group as open, so endParagraph ends target and content only once however
    * often it is called.
    */
   private boolean needsOpen = false;
   /**
    * Largest space requested so far, in points; HtmlDocumentReader and ListView read or set it
    * directly.
    */
   int pendingSpace;
   int spaceAfter = 0;
   /**
    * Holds the previous align for each P, DIV and CENTER start, restored by their end tags.
    */
   private Stack alignStack = new Stack();
   /**
    * -1 means no alignment of its own, so getValue defers to the base view; otherwise 0, 1 or 2
    * from parseHorizontalAlign.
    */
   private int align = -1;
   /**
    * One entry per A start tag: Target[], ChainLink[], or null for an unrecognized anchor, so
    * every end tag pops its own entry.
    */
   private Stack linkStack = new Stack();
   /**
    * 1 when SRC parsed as an absolute URL, 0 when it was resolved against the generator's image
    * base.
    */
   private int imageSource;
   private URL imageUrl;
   private String altText;
   private int imageAlign;

   /**
    * Constructs an HTML document root.
    * @param reader reader owner
    */
   BodyView(HtmlDocumentReader reader) {
      super(reader);
      content = (AbstractFlowContainer) element;
      target = reader.builder;
      // The root starts with a paragraph marked open, so the first endParagraph ends it on the
      // builder and the container.
      needsOpen = true;
   }

   /**
    * Constructs a child element.
    * @param parent parent HTML element
    * @param targetView view context
    */
   BodyView(BaseView parent, ViewContext targetView) {
      super(parent, 2, targetView);
      content = (AbstractFlowContainer) element;
      target = (ImageNode) content.createChild(8);
      target.setActionHandler(targetView);
   }

   /**
    * Constructs a body on the given container.
    * @param reader reader owner
    * @param dummyDocument container for this body
    * @param align container's align
    */
   BodyView(HtmlDocumentReader reader, AbstractFlowContainer dummyDocument, int align) {
      super(reader, dummyDocument);
      content = dummyDocument;
      target = (ImageNode) content.createChild(8);
      target.setActionHandler(context);
      // A preset align of 0 or more is what getValue reports until a P, DIV or CENTER replaces it.
      this.align = align;
   }

   /**
    * @see BaseView#activate
    */
   protected void activate(boolean runState) {
      super.activate(runState);
      // Clears any pending paragraph from before activation; ListView activates the same body
      // again for every item.
      spacePending = false;
      reader.setView(this);
   }

   /**
    * @see BaseView#deactivate
    */
   protected void deactivate(boolean runState) {
      // An open list or table is deactivated first so its content ends before this view's.
      if (child != null) {
         child.deactivate(runState);
      }

      super.deactivate(runState);
   }

   /**
    * Reserves space and marks a new paragraph as pending.
    * @param pending space to reserve
    */
   void requestSpace(int pending) {
      // Example: a DIV requests 0 after a P requested 12, and pendingSpace stays 12 because
      // reserveSpace keeps the maximum.
      reserveSpace(pending);
      spacePending = true;
   }

   /**
    * Opens the pending paragraph, if any.
    */
   void applyPendingSpace() {
      if (spacePending) {
         commitSpace();
      }
   }

   /**
    * Closes the current paragraph, applies the reserved space and opens a new one.
    */
   void commitSpace() {
      // The old paragraph is closed before moving down and the new one opened after, so the gap
      // falls between the two paragraphs.
      endParagraph();
      flushSpace(0);
      content.beginGroup();
      target.beginParagraph();
      needsOpen = true;
      spacePending = false;
   }

   /**
    * Closes the paragraph.
    */
   void endParagraph() {
      if (needsOpen) {
         target.endParagraph();
         content.endGroup();
         needsOpen = false;
      }
   }

   /**
    * Reserves space without creating it right now.
    * @param pending pending space to reserve
    */
   void reserveSpace(int pending) {
      // Keeps the maximum rather than a sum, so adjacent blocks asking 12 and 0 give a gap of 12,
      // not 12 plus 0 stacked per block.
      if (pendingSpace < pending) {
         pendingSpace = pending;
      }
   }

   /**
    * Makes existing vertical space effectively available.
    * @param flushSpace minimum spacing to apply
    */
   void flushSpace(int flushSpace) {
      // Example: flushSpace(4) with pendingSpace 12 and spaceAfter 0 moves by toInches(12) and
      // clears both; when all three are 0 nothing moves.
      int spacing = Math.max(flushSpace, Math.max(pendingSpace, spaceAfter));
      if (spacing > 0) {
         content.moveBy(units.toInches(spacing));
         pendingSpace = 0;
         spaceAfter = 0;
      }
   }

   /**
    * Indents children.
    * @param delta indent offset to add
    */
   void indent(int delta) {
      float indent;
      if (delta >= 0) {
         // Negative deltas are converted as positive amounts and then negated, so -36 becomes
         // -toInches(36).
         indent = units.toInches(delta);
      } else {
         indent = - units.toInches(-delta);
      }

      // The indent goes in as the first argument with 0 as the second; a matching start and end
      // pass +36 and -36 and cancel out.
      content.setSize(indent, 0.0F);
   }

   /**
    * Closes the current list child.
    * @param spaceAfter space to reserve after a nested list
    */
   void endList(int spaceAfter) {
      // The root body always reserves 12 points after a list; a nested body uses the spacing the
      // list computed from its item body.
      reserveSpace(parent == null ? paragraphSpacing : spaceAfter);
      child.deactivate(true);
      child = null;
      // Parse callbacks return to this view; requestSpace(0) makes the next text open a fresh
      // paragraph carrying the reserved space.
      reader.setView(this);
      requestSpace(0);
   }

   /**
    * Finalizes the last child.
    */
   void closeChild() {
      // Expects a child to be set; this is the same hand-back as endList but reserves no space.
      child.deactivate(true);
      child = null;
      reader.setView(this);
      requestSpace(0);
   }

   /**
    * @see BaseView#appendText
    */
   protected void appendText(String text) {
      // The pending paragraph is opened first so the text lands after the reserved space.
      applyPendingSpace();
      context.writeText(target, text);
   }

   /**
    * @see BaseView#startTag
    */
   protected void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
      // The context is asked first; a true result means it consumed an inline tag and nothing else
      // runs.
      if (context.startInline(tag, attributeSet)) {
         // done
      } else if (tag == HTML.Tag.P) {
         alignStack.push(ArrayUtil.boxInt(align));
         // A missing or unknown ALIGN value gives -1, which falls back to the inherited alignment
         // in getValue.
         align = HtmlDocumentReader.parseHorizontalAlign((String) attributeSet.getAttribute(HTML.Attribute.ALIGN));
         requestSpace(paragraphSpacing);
      } else if (tag == HTML.Tag.DIV) {
         alignStack.push(ArrayUtil.boxInt(align));
         align = HtmlDocumentReader.parseHorizontalAlign((String) attributeSet.getAttribute(HTML.Attribute.ALIGN));
         requestSpace(0);
      } else if (tag == HTML.Tag.CENTER) {
         alignStack.push(ArrayUtil.boxInt(align));
         // CENTER forces 1, the same value parseHorizontalAlign returns for "center".
         align = 1;
         requestSpace(0);
      } else if (tag == HTML.Tag.A) {
         startAnchor(attributeSet);
      } else if (tag == HTML.Tag.PRE) {
         requestSpace(paragraphSpacing);
         // Preformatted mode lives in the shared context and is cleared again by the PRE end tag.
         context.preformatted = true;
         context.pendingText = null;
      } else if (tag == HTML.Tag.OL || tag == HTML.Tag.UL) {
         endParagraph();
         // Lists close the paragraph and flush at once; at the root at least 12 points are applied
         // before the list.
         flushSpace(parent == null ? paragraphSpacing : 0);
         // OL gives 1 and UL gives 0; ListView ends the list only on the closing tag that matches
         // this type.
         int type = (tag == HTML.Tag.OL) ? 1 : 0;
         child = new ListView(this, type, attributeSet);
         // Activation makes the child the reader's current view, so following tags go to it until
         // it hands back.
         child.activate(true);
      } else if (tag == HTML.Tag.TABLE) {
         endParagraph();
         flushSpace(0);
         child = new TableElement(this, attributeSet);
         child.activate(true);
      } else if (tag == HTML.Tag.H1) {
         requestSpace(paragraphSpacing);
         // The heading level is shared context state; any heading end tag resets it to 0.
         context.headingLevel = 1;
      } else if (tag == HTML.Tag.H2) {
         requestSpace(paragraphSpacing);
         context.headingLevel = 2;
      } else if (tag == HTML.Tag.H3) {
         requestSpace(paragraphSpacing);
         context.headingLevel = 3;
      } else if (tag == HTML.Tag.H4) {
         requestSpace(paragraphSpacing);
         context.headingLevel = 4;
      } else if (tag == HTML.Tag.H5) {
         requestSpace(paragraphSpacing);
         context.headingLevel = 5;
      } else if (tag == HTML.Tag.H6) {
         requestSpace(paragraphSpacing);
         context.headingLevel = 6;
      } else if (tag == HTML.Tag.DL) {
         requestSpace(paragraphSpacing);
      } else if (tag == HTML.Tag.DT) {
         requestSpace(0);
      } else if (tag == HTML.Tag.DD) {
         indent(indentStep);
         requestSpace(0);
      } else if (tag == HTML.Tag.BLOCKQUOTE) {
         indent(indentStep);
         requestSpace(paragraphSpacing);
      } else {
         super.startTag(tag, attributeSet);
      }
   }

   /**
    * @see BaseView#endTag
    */
   protected void endTag(HTML.Tag tag) {
      if (context.endInline(tag)) {
         // done
      } else if (tag == HTML.Tag.A) {
         endAnchor();
      } else if (tag == HTML.Tag.PRE) {
         requestSpace(paragraphSpacing);
         context.preformatted = false;
         context.pendingText = null;
      } else if (tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3
               || tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6) {
         requestSpace(paragraphSpacing);
         context.headingLevel = 0;
      } else if (tag == HTML.Tag.DL) {
         requestSpace(paragraphSpacing);
      } else if (tag == HTML.Tag.DT) {
         requestSpace(0);
      } else if (tag == HTML.Tag.DD) {
         indent(-indentStep);
         requestSpace(0);
      } else if (tag == HTML.Tag.BLOCKQUOTE) {
         indent(-indentStep);
         requestSpace(paragraphSpacing);
      } else if (tag == HTML.Tag.P) {
         // A stray end tag finds an empty stack and leaves the current align in place.
         if (!alignStack.empty()) {
            align = ((Integer) alignStack.pop()).intValue();
         }

         // A P end requests no new paragraph; spaceAfter is consumed by the next flushSpace, which
         // takes the maximum with pendingSpace.
         spaceAfter = paragraphSpacing;
      } else if ((tag == HTML.Tag.DIV) || (tag == HTML.Tag.CENTER)) {
         if (!alignStack.empty()) {
            align = ((Integer) alignStack.pop()).intValue();
         }

         requestSpace(0);
      } else {
         super.endTag(tag);
      }
   }

   /**
    * @see BaseView#simpleTag
    */
   protected void simpleTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
      if (tag == HTML.Tag.BR) {
         context.writeLineBreak(target);
      } else if (tag == HTML.Tag.HR) {
         endParagraph();
         // Example: with pendingSpace 12, the first flush moves 12 and the second, after the rule,
         // moves the minimum of 4.
         flushSpace(4);
         content.renderItem();
         flushSpace(4);
         requestSpace(0);
      } else if (tag == HTML.Tag.IMG) {
         // An ID queued by the reader's enqueue maps to a pending action; take also removes it, so
         // each one is applied once.
         PendingAction pending = reader.take(attributeSet.getAttribute(HTML.Attribute.ID));
         if (pending != null) {
            pending.apply(this);
         } else {
            loadImage(attributeSet);
         }
      } else {
         super.simpleTag(tag, attributeSet);
      }
   }

   /**
    * @see BaseView#getValue
    */
   public Object getValue(int typeId) {
      final int CATEGORY_MASK = 0x7f000000;

      // The masked high bits choose a category and the full id then chooses the entry; ids not
      // handled here go to the base view.
      switch (typeId & CATEGORY_MASK) {
         case 67108864:
            switch (typeId) {
               case 67108867:
                  // Alignment is reported only when this body has one (0 or more); otherwise the
                  // base view answers.
                  if (align >= 0) {
                     return ArrayUtil.boxInt(align);
                  }

                  return super.getValue(typeId);

               case 70254595:
               case 70254596:
                  return ArrayUtil.ZERO_FLOAT;

               default:
                  return super.getValue(typeId);
            }

         case 184549376:
            switch (typeId) {
               case 184549377:
                  // The value comes from the last loadImage call.
                  return ArrayUtil.boxInt(imageAlign);

               case 185597953:
               case 185729025:
               case 185729026:
                  return ArrayUtil.ZERO_FLOAT;

               default:
                  return super.getValue(typeId);
            }

         case 268435456:
            switch (typeId) {
               case 268435457:
                  return ArrayUtil.boxInt(1);

               case 268435459:
                  return Color.gray;

               default:
                  return super.getValue(typeId);
            }

         default:
            break;
      }

      return super.getValue(typeId);
   }

   /**
    * @see BaseView#isSet
    */
   public boolean isSet(int typeId) {
      // finds property
      final int CATEGORY_MASK = 0x7f000000;

      // Reports true exactly for the ids getValue answers itself, including the align id only
      // while align is 0 or more.
      switch (typeId & CATEGORY_MASK) {
         case 67108864:
            switch (typeId) {
               case 67108867:
                  if (align >= 0) {
                     return true;
                  }

                  return super.isSet(typeId);

               case 70254595:
               case 70254596:
                  return true;

               default:
                  return super.isSet(typeId);
            }

         case 184549376:
            switch (typeId) {
               case 184549377:
               case 185597953:
               case 185729025:
               case 185729026:
                  return true;

               default:
                  return super.isSet(typeId);
            }

         case 268435456:
            switch (typeId) {
               case 268435457:
               case 268435459:
                  return true;

               default:
                  return super.isSet(typeId);
            }

         default:
            break;
      }

      return super.isSet(typeId);
   }

   /**
    * Starts an anchor.
    */
   private void startAnchor(MutableAttributeSet attributeSet) {
      ChainLink link;

      // Named anchors and '#' links share one namespace, so both resolve to the same NamedTarget
      // for a given name.
      Namespace namespace = generator.getPart();
      String linkName = (String) attributeSet.getAttribute(HTML.Attribute.NAME);
      if (StringUtils.isNotBlank(linkName)) {
         linkName = linkName.trim();
         link = namespace.getFunction(linkName);

         if (link == null) {
            link = new NamedTarget(linkName, namespace);
            namespace.addFunction(link);
         }

         // Only the first anchor with a name writes it; a visited name, or a name owned by another
         // ChainLink type, falls through and pushes null. A NamedTarget first created by a '#'
         // link is unvisited, so a later NAME still writes it.
         if (link instanceof NamedTarget && !((NamedTarget) link).visited) {
            // write the anchor from this named link
            ChainLink[] links = new ChainLink[]{link};
            generator.onElement(target, links);
            ((NamedTarget) link).visited = true;
            linkStack.push(links);
            return;
         }
      } else {
         // try to get the href attributes
         String url = (String) attributeSet.getAttribute(HTML.Attribute.HREF);
         if (url != null) {
            url = url.trim();
         }

         // Blank, missing or untrimmed-empty HREF values, and builders without link support, fall
         // through to push null.
         if (url != null && url.length() > 0 && reader.builder.supportsLinks()) {
            // parse the target
            Target target = null;
            // The local target shadows the field; the output node is this.target.
            if (url.startsWith("#")) {
               // id link
               try {
                  // The href is resolved against the output URL and only its fragment is kept, so
                  // "#intro" looks up "intro"; a malformed URL leaves target null.
                  linkName = new URL(generator.getOutputUrl(), url).getRef();
                  link = namespace.getFunction(linkName);

                  if (link == null) {
                     link = new NamedTarget(linkName, namespace);
                     namespace.addFunction(link);
                  }

                  target = new ByteSource(link);
               } catch (MalformedURLException ex) {}
            } else {
               // text link
               target = new TextTarget(url);
            }

            if (target != null) {
               Target[] targets = new Target[]{target};
               // Pending space is applied before the link starts so the link begins inside the new
               // paragraph.
               applyPendingSpace();
               context.startLink(this.target, targets);
               linkStack.push(targets);
               return;
            }
         }
      }

      // could not recognize anchor
      linkStack.push(null);

   }

   /**
    * End an anchor previously started with {@link #startAnchor}.
    */
   private void endAnchor() {
      // A stray end tag on an empty stack is ignored, and null entries end nothing.
      if (!linkStack.empty()) {
         Object val = linkStack.pop();
         if (val instanceof Target[]) {
            target.endLink((Target[]) val);
         } else if (val instanceof ChainLink[]) {
            generator.onElementRead(target, (ChainLink[]) val);
         }
      }
   }

   /**
    * Reads the image attributes and adds the image when it has
    * a source or an alternate text.
    */
   private void loadImage(MutableAttributeSet attributeSet) {
      // Reset on every call so a failed SRC never reuses the previous image's URL.
      imageUrl = null;

      // Get the source url for this image.
      String source = (String) attributeSet.getAttribute(HTML.Attribute.SRC);
      if (StringUtils.isNotBlank(source)) {
         try {
            // An absolute URL gives kind 1; otherwise the source is resolved against the image
            // base as kind 0, and if both fail the URL stays null.
            imageUrl = new URL(source);
            imageSource = 1;
         } catch (MalformedURLException ex) {
            try {
               imageUrl = new URL(generator.resolveImageUrl(), source);
               imageSource = 0;
            } catch (MalformedURLException ex2) {}
         }
      }

      // Get the alignment of the image.
      String alignStr = (String) attributeSet.getAttribute(HTML.Attribute.ALIGN);
      if (alignStr != null) {
         // The alignment is the lowercase name's index in ALIGN_NAMES; a missing or unknown value
         // gives 1.
         imageAlign = ArrayUtil.indexOf(FormatConstants.ALIGN_NAMES, alignStr.toLowerCase());
         if (imageAlign < 0) {
            imageAlign = 1;
         }
      } else {
         imageAlign = 1;
      }

      // Get the alternate text message.
      altText = (String) attributeSet.getAttribute(HTML.Attribute.ALT);

      // Create document content if there's something to use.
      if (imageUrl != null || altText != null) {
         // An image is added only with a URL or alt text; the node receives this view as its
         // source.
         applyPendingSpace();
         
         try {
            // A failed add is ignored and no image is written.
            target.addImage(this);
         } catch (SyreNixException ex) {}
      }
   }

   /**
    * @see ImageSource#getKind
    */
   public int getKind() {
      return imageSource;
   }

   /**
    * @see ImageSource#getText
    */
   public String getText(GeneratorContext runState) {
      // Example: URL path "/img/logo.png?x=1" gives getFile "/img/logo.png?x=1" and name
      // "logo.png?x=1".
      return new File(imageUrl.getFile()).getName();
   }

   /**
    * @see ImageSource#layout
    */
   public FileTarget layout(GeneratorContext runState, Size size) {
      // imageSource == 1 passes true for absolute URLs; measure passes the same flag to
      // loadImageUrl.
      return generator.importImageUrl(imageUrl, imageSource == 1);
   }

   /**
    * @see ImageSource#measure
    */
   public StreamSource measure(GeneratorContext runState, Size size) {
      return generator.loadImageUrl(imageUrl, imageSource == 1);
   }

   /**
    * @see ImageSource#getLabel
    */
   public String getLabel(GeneratorContext runState) {
      return altText;
   }

   /**
    * @see ImageSource#isEmpty
    */
   public boolean isEmpty() {
      return false;
   }

   /**
    * @see ImageSource#getChildren
    */
   public Target[] getChildren(GeneratorContext runState) {
      return null;
   }

   // a "named" target is a special link
   private static class NamedTarget extends ChainLink {
      /**
       * Set once the name has been written through onElement, so repeated NAME anchors write
       * nothing more.
       */
      boolean visited = false;

      public NamedTarget(String name, Namespace namespace) {
         super(name, namespace);
      }
   }
}
