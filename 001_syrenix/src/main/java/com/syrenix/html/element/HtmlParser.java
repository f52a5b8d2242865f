/*
 * Converts HTML fragments written by the caller into handler callbacks. Each fragment is written
 * into a pipe that Swing's ParserDelegator reads on a background thread, with this object as its
 * callback. start() builds the top-level HtmlBlockView and starts that thread. writeText,
 * lineBreak and the row and table methods then write text or placeholder img tags into the pipe,
 * and end() closes the pipe, joins the thread and drops all per-run state. flush() and endRow()
 * block on this object's monitor until the reader finds the pipe drained. The static helpers parse
 * color and alignment attribute values for the element handlers.
 */
package com.syrenix.html.element;

import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.ElementWriter;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.generator.core.KitGenerator;
import com.syrenix.generator.core.LinkTarget;
import com.syrenix.generator.core.SelectorRule;
import com.syrenix.template.HtmlTags;
import com.syrenix.template.Style;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Feeds HTML text through a Swing HTML parser running in a separate thread.
 */
public final class HtmlParser extends HTMLEditorKit.ParserCallback {

   private ParserDelegator parser;
   private PipedWriter pipeWriter = null;
   private PipedReader pipeReader = null;
   private Thread parseThread = null;

   ElementRenderer context;
   ElementWriter documentState;
   private HtmlBlockView converter;
   private ElementHandler handler;

   /**
    * Reset to 0 by start() and returned by end().
    */
   int resultCount;
   private boolean hasPendingText;

   /**
    * Maps each placeholder's pseudoKey to its Placeholder object until takePseudo claims it. Every
    * access synchronizes on the map itself.
    */
   private HashMap pseudoMap = new HashMap();

   /**
    * These fields hold the lexical state of the raw text written so far, so flush() injects markup
    * only when no tag is left open.
    */
   private boolean inTag; // Current lexical state
   private boolean inQuote;
   private char lastChar;

   // Cache (one entry per Style type)
   private Object[] cache = new Object[HtmlTags.STYLE_TYPES.length];

   /**
    * The array holds name and hex pairs: names sit at even indexes and each one's value follows
    * it.
    */
   private static final String[] NAMED_COLORS = { "Black", "#000000", "Silver", "#C0C0C0",
         "Gray", "#808080", "White", "#FFFFFF", "Maroon", "#800000", "Red", "#FF0000",
         "Purple", "#800080", "Fuchsia", "#FF00FF", "Green", "#008000", "Lime", "#00FF00",
         "Olive", "#808000", "Yellow", "#FFFF00", "Navy", "#000080", "Blue", "#0000FF",
         "Teal", "#008080", "Aqua", "#00FFFF" };

   /**
    * Default constructor.
    */
   public HtmlParser() {
      parser = new ParserDelegator();
   }

   /**
    * Must be called before any write method, because it creates the pipe that writeRaw uses.
    */
   public void start(ElementRenderer context) {
      this.context = context;
      documentState = context.getStyle();
      resultCount = 0;
      hasPendingText = false;

      resetState();

      // Create top-level converter
      converter = new HtmlBlockView(this);
      converter.enterBlock(false);
      // Buffered space carried in from the context moves into the converter and is zeroed on the
      // context. end() hands the converter's remaining count back.
      converter.pendingSpaceBefore = context.getBufferedCount();
      if (converter.pendingSpaceBefore > 0) {
         converter.reserveSpace(0);
         context.setBufferedCount(0);
      }

      try {
         pipeWriter = new PipedWriter();
         // When the pipe holds no unread data, the parser has consumed everything written so far.
         // The reader then wakes the caller waiting in flush() or endRow(), and it can do so
         // because wait() has released the monitor.
         pipeReader = new PipedReader(pipeWriter) {
            public int read(char[] cbuf) throws IOException {
               if (!ready()) {
                  synchronized (HtmlParser.this) {
                     HtmlParser.this.notify();
                  }
               }
               return super.read(cbuf);
            }
         };
      }
      catch (IOException ignore) { }

      // The parser runs until end() closes the writer and the reader hits end of stream. The third
      // argument tells ParserDelegator to ignore charset declarations.
      parseThread = new Thread(new Runnable() {
         public void run() {
            try {
               parser.parse(pipeReader, HtmlParser.this, true);
               pipeReader.close();
               pipeReader = null;
            }
            catch (IOException ignore) { }
         }
      });
      parseThread.start();
   }

   /**
    * Skips the flush inside an open tag or right after a lone '<', since injected markup there
    * would be read as part of that tag. Otherwise it writes the marker tags, flushes the pipe and
    * blocks until the reader reports the pipe drained.
    */
   public void flush() {
      if (hasPendingText && !inTag && lastChar != '<') {
         synchronized (this) {
            try {
               writeRaw("<f><f>");
               pipeWriter.flush();
               this.wait();
            }
            catch (IOException ignore) { }
            catch (InterruptedException ignore) { }
            hasPendingText = false;
            resetState();
         }
      }
   }

   /**
    * Closing the writer gives the parser end of stream, so the thread can finish. The join is
    * retried after an interruption until the thread is dead.
    */
   public int end() {
      try {
         pipeWriter.flush();
         pipeWriter.close();
         pipeWriter = null;
      }
      catch (IOException ignore) { }

      while (parseThread.isAlive()) {
         try {
            parseThread.join();
         } catch (InterruptedException ignore) { }
      }
      parseThread = null;

      // The leftover pending space goes back to the context before the converter closes its block.
      context.setBufferedCount(converter.pendingSpaceBefore);
      converter.exitBlock(false);
      context = null;
      documentState = null;
      converter = null;
      handler = null;

      // Clearing unclaimed placeholders and cached styles lets the next start() begin empty.
      pseudoMap.clear();
      Arrays.fill(cache, null);

      return resultCount;
   }

   /**
    * Processes HTML text for display.
    */
   public int writeText(String text, boolean alreadyWrapped) {

      // Empty line?
      if (text.length() == 0) {
         return 0;
      }

      // Inside a quoted attribute, an injected img tag would become part of the attribute value.
      // Only outside quotes is wrapped text bracketed by the FLAG_ON and FLAG_OFF placeholders.
      if (alreadyWrapped && !inQuote) {
         emitAction(Placeholder.FLAG_ON, null);
         writeRaw(text);
         emitAction(Placeholder.FLAG_OFF, null);
      }
      else {
         writeRaw(text);
         // Only this branch needs tracking, because emitAction already resets the lexical state
         // after each placeholder.
         trackTags(text); // lexical state is checked by flush()
      }

      hasPendingText = true;

      // Returns 3 for text with visible characters, 1 for whitespace only and 0 for empty text.
      return StringUtils.isNotBlank(text) ? 3 : 1;
   }

   /**
    * Processes HTML line-break for display.
    */
   public int lineBreak() {

      // Inside a quoted attribute the break is dropped and 0 is returned.
      if (inQuote) {
         return 0;
      }

      writeRaw("<br>");
      hasPendingText = true;
      // After a complete br tag, no tag or quote can be open.
      resetState();

      return 3;
   }

   /**
    * Processes HTML line beginning for display.
    */
   public void beginRow(LinkTarget[] linkTargets) {
      // Row and table markers are also dropped inside a quote, for the same reason as in
      // writeText.
      if (inQuote) {
         return;
      }
      emitAction(Placeholder.ROW_BEGIN, new Object[] {linkTargets});
   }

   /**
    * Processes HTML line end for display.
    */
   public void endRow(LinkTarget[] linkTargets) {
      if (inQuote) {
         return;
      }
      emitAction(Placeholder.ROW_END, new Object[] {linkTargets});

      // Like flush(), but it writes a single marker tag and neither checks nor resets the lexical
      // state.
      if (hasPendingText) {
         synchronized (this) {
            try {
               writeRaw("<f>");
               pipeWriter.flush();
               this.wait();
            }
            catch (IOException ignore) { }
            catch (InterruptedException ignore) { }
            hasPendingText = false;
         }
      }
   }

   /**
    * Processes HTML table beginning.
    */
   public void beginTable(LayoutBox tableGrid, SelectorRule[] rules) {
      if (inQuote) {
         return;
      }
      emitAction(Placeholder.TABLE_BEGIN, new Object[] {tableGrid, rules});
   }

   /**
    * Processes HTML table end.
    */
   public void endTable(LayoutBox tableGrid, SelectorRule[] rules) {
      if (inQuote) {
         return;
      }
      emitAction(Placeholder.TABLE_END, new Object[] {tableGrid, rules});
   }

   // =============================================================================================

   private void resetState() {
      inTag = false;
      inQuote = false;
      lastChar = (char)0;
   }

   /**
    * Scans each character and carries the state across calls. For example, given <a href="x>y">
    * the 'a' after '<' opens a tag, the first '"' enters a quote, the '>' inside the quote is
    * ignored, the closing '"' leaves it, and the final '>' ends the tag. A '<' followed by a space
    * does not open a tag.
    */
   private void trackTags(String text) {
      int length = text.length();
      for (int i = 0; i < length; i++) {
         char c = text.charAt(i);
         if (inQuote) { // Inside a quoted string attribute?
            if (c == '"') {
               inQuote = false;
            }
         } else if (lastChar == '<') { // Start of a tag?
            inTag = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '/';
         } else if (inTag) {
            switch (c) {
               case '"': inQuote = true; break;
               case '>': inTag = false; break;
            }
         }
         lastChar = c;
      }
   }

   void setHandler(ElementHandler handler) {
      this.handler = handler;
   }

   private void writeRaw(String text) {
      try {
         pipeWriter.write(text.toCharArray(), 0, text.length());
      }
      catch (IOException ignore) { }
   }

   /**
    * The placeholder is registered before its tag is written, so it is already in the map when the
    * parser thread reports the img tag.
    */
   private void emitAction(int type, Object[] args) {
      Placeholder placeholder = new Placeholder(type, args);
      synchronized (pseudoMap) {
         pseudoMap.put(placeholder.pseudoKey(), placeholder);
      }
      writeRaw(placeholder.toString());
      // The placeholder tag is complete, so no tag or quote is left open.
      resetState();
   }

   /**
    * A hit is removed, so each placeholder is returned at most once. A null or unknown key yields
    * null.
    */
   Placeholder takePseudo(Object key) {
      if (key != null) {
         synchronized (pseudoMap) {
         Placeholder placeholder = (Placeholder)pseudoMap.get(key);
         if (placeholder != null) {
            pseudoMap.remove(key);
         }
         return placeholder;
         }
      }
      return null;
   }

   /**
    * Searches the frame's kit and then each parent kit for the style type at STYLE_TYPES[i],
    * stopping at the first match or when the parent chain runs out. The result is cached per
    * index, and this object is stored as a marker for "not found" so the search is not repeated.
    */
   Style resolveStyle(int i) {
      Object style = cache[i];
      if (style == this) {
         return null;
      }
      if (style == null) {
         int type = HtmlTags.STYLE_TYPES[i];
         KitGenerator kit = context.getFrame();
         while ((style = kit.getTemplateImpl().findStyle(type)) == null) {
            kit = kit.getParent();
            if (kit == null) {
               break;
            }
         }
         cache[i] = style != null ? style : this;
      }
      return (Style)style;
   }

   // =============================================================================================

   public void handleText(char[] data, int pos) {
      // The text is forwarded to whichever handler setHandler installed last, and pos is unused.
      handler.addText(new String(data));
   }

   public void handleStartTag(HTML.Tag tag, MutableAttributeSet attset, int pos) {
      handler.startTag(tag, attset);
   }

   public void handleEndTag(HTML.Tag tag, int pos) {
      handler.endTag(tag);
   }

   public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attset, int pos) {
      handler.emptyTag(tag, attset);
   }

   // =============================================================================================

   /**
    * Parses an HTML color specification.
    * @param value a "#xxxxxx" value or one of the 16 named HTML colors.
    * @return <code>null</code> if <code>value</code> is blank or invalid.
    */
   public static Color parseColor(String value) {
      // Trims the value and accepts it case-insensitively. For example, "red" matches "Red" and is
      // parsed as "#FF0000". Unmatched values are passed to SwingUtils.parseColor as they are, and
      // any exception yields null.
      if (StringUtils.isNotBlank(value)) {
         value = value.trim();
         try {
            if (value.charAt(0) == '#') {
               return SwingUtils.parseColor(value);
            }
            for (int i = 0; i < NAMED_COLORS.length; i += 2) {
               if (value.equalsIgnoreCase(NAMED_COLORS[i])) {
                  return SwingUtils.parseColor(NAMED_COLORS[i+1]);
               }
            }
            return SwingUtils.parseColor(value);
         }
         catch (Exception e) { }
      }
      return null;
   }

   /**
    * Parses an HTML alignment specification.
    * @return 0 (left), 1 (center), 2 (right), or -1 if not recognized.
    */
   public static int parseAlign(String value) {
      // The match is case-insensitive on the trimmed value, and null gives -1.
      int align = -1; // Default
      if (value != null) {
         value = value.trim();
         if (value.equalsIgnoreCase("left")) {
            align = 0;
         } else
         if (value.equalsIgnoreCase("center")) {
            align = 1;
         } else
         if (value.equalsIgnoreCase("right")) {
            align = 2;
         }
      }
      return align;
   }

   /**
    * Parses an HTML vertical alignment specification.
    * @return 0 (top), 1 (middle), 2 (bottom), or -1 if not recognized.
    */
   public static int parseVAlign(String value) {
      // Follows the same rules as parseAlign for top, middle and bottom.
      int align = -1; // Default
      if (value != null) {
         value = value.trim();
         if (value.equalsIgnoreCase("top")) {
            align = 0;
         } else
         if (value.equalsIgnoreCase("middle")) {
            align = 1;
         } else
         if (value.equalsIgnoreCase("bottom")) {
            align = 2;
         }
      }
      return align;
   }
}
