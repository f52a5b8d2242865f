package com.syrenix.html.table;

import com.syrenix.element.HtmlTagStyles;
import com.syrenix.element.Style;
import com.syrenix.ui.UiUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ChainLink;
import com.syrenix.generator.ElementImageWriter;
import com.syrenix.generator.ImageNode;
import com.syrenix.generator.StepNode;
import com.syrenix.generator.Target;
import com.syrenix.generator.TemplateGenerator;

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
 * Parses HTML written through a pipe on a separate thread and passes
 * the parsed tags and text to the current view.
 */
public final class HtmlDocumentReader extends HTMLEditorKit.ParserCallback {
   /**
    * Every parse started by begin runs this delegator on the thread created there.
    */
   private ParserDelegator parser;
   private PipedWriter writer = null;
   private PipedReader reader = null;
   private Thread parseThread = null;

   ImageNode builder;
   ElementImageWriter state;
   private BodyView view;
   private BaseView currentView;
   int elementCount;
   private boolean hasPending;
   /**
    * Maps each pseudo id to its queued action. Entries are removed when taken, and anything left
    * over is dropped at finish.
    */
   private HashMap pendingElements = new HashMap();
   /**
    * The markup state of the text written so far is kept across write calls, so a tag split
    * between two writes is still tracked.
    */
   private boolean inTagName;
   private boolean inQuote;
   private char lastChar;
   /**
    * One slot per entry of HTML_TAG_STYLE_IDS. Null means the style has not been looked up yet;
    * this reader means it was looked up and not found.
    */
   private Object[] cache = new Object[HtmlTagStyles.HTML_TAG_STYLE_IDS.length];

   private static final String[] namedColors = {
      "Black", "#000000",
      "Silver", "#C0C0C0",
      "Gray", "#808080",
      "White", "#FFFFFF",
      "Maroon", "#800000",
      "Red", "#FF0000",
      "Purple", "#800080",
      "Fuchsia", "#FF00FF",
      "Green", "#008000",
      "Lime", "#00FF00",
      "Olive", "#808000",
      "Yellow", "#FFFF00",
      "Navy", "#000080",
      "Blue", "#0000FF",
      "Teal", "#008080",
      "Aqua", "#00FFFF"
   };

   /**
    * Constructs the parser.
    */
   public HtmlDocumentReader() {
      parser = new ParserDelegator();
   }

   /**
    * Begins a new HTML parsing.
    * @param builder node that receives the output
    */
   public void begin(ImageNode builder) {
      // Resets all per-document state, so a reader can start again after finish.
      this.builder = builder;
      state = builder.getRuntime();
      elementCount = 0;
      hasPending = false;
      resetState();

      view = new BodyView(this);
      view.activate(false);
      // The builder's pending space moves into the root view for the whole parse and finish hands
      // it back. Zeroing it on the builder keeps it from being applied twice.
      view.pendingSpace = builder.getPendingSpace();

      if (view.pendingSpace > 0) {
         // requestSpace(0) only marks a new paragraph as pending; the carried-over space is
         // already reserved.
         view.requestSpace(0);
         builder.setPendingSpace(0);
      }

      // setup thread stuff
      try {
         writer = new PipedWriter();
         // The parser thread calls read when it needs input. If nothing is ready, it has consumed
         // everything written so far, so it wakes the thread blocked in sync or writeTargets.
         // super.read then blocks until more input comes or the writer is closed.
         reader = new PipedReader(writer) {
            @Override
            public int read(char[] buffer) throws IOException {
               if (!ready()) {
                  synchronized (HtmlDocumentReader.this) {
                     HtmlDocumentReader.this.notify();
                  }
               }

               return super.read(buffer);
            }
         };
      } catch (IOException ex) {}

      // start another thread to parse the document html
      parseThread = new Thread(new Runnable() {
         // All ParserCallback methods below, and so every view change, run on this thread while
         // the caller keeps writing.
         public void run() {
            try {
               parser.parse(reader, HtmlDocumentReader.this, true);
               reader.close();
               reader = null;
            } catch (IOException ex) {}
         }
      });

      parseThread.start();
   }

   /**
    * Synchronizes the two threads.
    */
   public void sync() {
      // Only runs when something was written since the last wait. It also requires the output not
      // to be inside a tag name or right after '<', so the emitted markup cannot land inside a
      // tag.
      if (hasPending && !inTagName && lastChar != '<') {
         // The monitor is held from emit to wait, so the notify in read cannot run before this
         // thread is waiting.
         synchronized (HtmlDocumentReader.this) {
            // we'll wait!
            try {
               // The flush lets the parser thread read everything; wait returns once it finds the
               // pipe empty.
               emit("<f><f>");
               writer.flush();
               wait();
            } catch (IOException ex) {
            } catch (InterruptedException ex) {}
            hasPending = false;
            // Everything written has been parsed by now, so the markup state starts fresh.
            resetState();
         }
      }
   }

   /**
    * Ends the document parse.
    * @return element count
    */
   public int finish() {
      // Closing the writer gives the parser end of input, which lets parse return and the thread
      // end.
      try {
         writer.flush();
         writer.close();
         writer = null;
      } catch (IOException ex) {}

      // Loops because an interrupt ends join before the thread has finished.
      while (parseThread.isAlive()) {
         try {
            parseThread.join();
         } catch (InterruptedException ex) {}
      }

      parseThread = null;
      builder.setPendingSpace(view.pendingSpace);
      view.deactivate(false);
      builder = null;
      state = null;
      view = null;
      currentView = null;
      pendingElements.clear();
      Arrays.fill(cache, null);
      return elementCount;
   }

   /**
    * Writes data.
    * @param text data to write
    * @param isBlock if true, treats data as block text
    * @return output features
    */
   public int write(String text, boolean isBlock) {
      // Empty text writes nothing and returns 0.
      if (text.length() == 0) {
         return 0;
      } else if (!isBlock || inQuote) {
         // Inline text, and any text inside a quoted attribute value, is passed through as is and
         // tracked, so later markup is not injected mid-tag.
         emit(text);
         trackMarkup(text);
      } else {
         // wraps the text between two pseudo elements
         enqueue(0, null);
         emit(text);
         enqueue(1, null);
      }

      hasPending = true;
      // Returns 3 when the text has non-blank characters and 1 for blank text.
      return StringUtils.isNotBlank(text) ? 3 : 1;
   }

   /**
    * Writes a line break.
    * @return output features
    */
   public int lineBreak() {
      // Inside a quoted attribute value, markup would become part of the value. So the break is
      // dropped and 0 returned, and the methods below drop their items the same way.
      if (inQuote) {
         return 0;
      }

      emit("<br>");
      hasPending = true;
      resetState();
      return 3;
   }

   /**
    * Writes an anchor.
    * @param targets anchor target data
    * @param isStart anchor flag passed with the pending action
    */
   public void writeAnchor(Target[] targets, boolean isStart) {
      if (inQuote) {
         return;
      }

      enqueue(2, new Object[]{targets, isStart ? Boolean.TRUE : Boolean.FALSE});
   }

   /**
    * Writes anchor targets.
    * @param targets destination targets
    */
   public void writeTargets(Target[] targets) {
      if (inQuote) {
         return;
      }

      enqueue(3, new Object[]{targets});

      // Waits until the parser has reached the queued targets, so they are applied before this
      // method returns.
      if (hasPending) {
         synchronized (HtmlDocumentReader.this) {
            // we'll wait!
            try {
               emit("<f>");
               writer.flush();
               wait();
            } catch (IOException ex) {
            } catch (InterruptedException ex) {}
            hasPending = false;
         }
      }
   }

   /**
    * Writes a single object.
    * @param step object step to add
    * @param chain object chain
    */
   public void writeObject(StepNode step, ChainLink[] chain) {
      if (inQuote) {
         return;
      }

      enqueue(4, new Object[]{step, chain});
   }

   /**
    * Writes an object group.
    * @param container group to add
    * @param chain group chain
    */
   public void writeGroup(StepNode container, ChainLink[] chain) {
      if (inQuote) {
         return;
      }

      enqueue(5, new Object[]{container, chain});
   }

   private void resetState() {
      inTagName = false;
      inQuote = false;
      lastChar = 0;
   }

   private void trackMarkup(String text) {
      final int length = text.length();
      char ch2;
      
      for (int i = 0; i < length; ++i) {
         char ch = text.charAt(i);

         if (inQuote) {
            if (ch == '"') {
               inQuote = false;
            }
         } else {
            // After '<', a letter or '/' starts a tag. Inside a tag, '"' opens a quoted value in
            // which '>' is ignored until the closing quote. In <a title="x>y"> only the last '>'
            // ends the tag.
            if (lastChar == '<') {
               ch2 = '/';
               inTagName = (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == ch2;
            } else if (inTagName) {
               switch (ch) {
                  case '"':
                     inQuote = true;
                     break;

                  case '>':
                     inTagName = false;
                     break;
               }
            }
         }

         lastChar = ch;
      }
   }

   /**
    * Sets the view that receives the parsed HTML.
    * @param view current view
    */
   void setView(BaseView view) {
      this.currentView = view;
   }

   private void emit(String text) {
      try {
         writer.write(text.toCharArray(), 0, text.length());
      } catch (IOException ex) {}
   }

   private void enqueue(int type, Object[] data) {
      // enqueue the data and then emits a pseudo element
      PendingAction action = new PendingAction(type, data);
      // Stored under its pseudo id, so take can find it when the parser reports the emitted
      // element. The emitted element is complete markup, so the tracking state resets.
      synchronized (pendingElements) {
         pendingElements.put(action.pseudoId(), action);
      }
      emit(action.toString());
      resetState();
   }

   PendingAction take(Object pseudoId) {
      // finds pending action with given id
      if (pseudoId != null) {
         synchronized (pendingElements) {
         PendingAction action = (PendingAction) pendingElements.get(pseudoId);

         if (action != null) {
            // Removed so each action runs at most once; an unknown or null id gives null.
            pendingElements.remove(pseudoId);
         }

         return action;
         }
      }

      return null;
   }

   // resolves the given style id using the cache
   Style resolve(int styleId) {
      Object o = cache[styleId];
      if (o == this) {
         return null;
      }

      // Searches from the builder's scope up through its parents; the first template instance that
      // has the style wins. A miss is cached too.
      if (o == null) {
         int id = HtmlTagStyles.HTML_TAG_STYLE_IDS[styleId];
         TemplateGenerator chain = builder.getScope();
         for (;;) {
            o = chain.getTemplateInstance().findStyle(id);
            if (o != null || (chain = chain.getParent()) == null) {
               break;
            }
         }

         cache[styleId] = (o != null) ? o : (Object) this;
      }

      return (Style) o;
   }

   /**
    * @see HTMLEditorKit.ParserCallback#handleText
    */
   public void handleText(char[] text, int pos) {
      // Forwards to whichever view setView installed last.
      currentView.appendText(new String(text));
   }

   /**
    * @see HTMLEditorKit.ParserCallback#handleStartTag
    */
   public void handleStartTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {
      currentView.startTag(tag, attr);
   }

   /**
    * @see HTMLEditorKit.ParserCallback#handleEndTag
    */
   public void handleEndTag(HTML.Tag tag, int pos) {
      currentView.endTag(tag);
   }

   /**
    * @see HTMLEditorKit.ParserCallback#handleSimpleTag
    */
   public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {
      currentView.simpleTag(tag, attr);
   }

   /**
    * Converts a string to color.
    * @param colorStr color description
    * @return color found
    */
   public static Color parseColor(String colorStr) {
      // Null or blank input gives null. Names compare ignoring case and blanks, so " navy " gives
      // "#000080". Values starting with '#', and any other string, go straight to
      // UiUtils.parseHexColor, and any exception there yields null.
      if (StringUtils.isNotBlank(colorStr)) {
         colorStr = colorStr.trim();
         try {
            if (colorStr.charAt(0) == '#') {
               return UiUtils.parseHexColor(colorStr);
            } else {
               for (int i = 0; i < namedColors.length; i += 2) {
                  if (colorStr.equalsIgnoreCase(namedColors[i])) {
                     return UiUtils.parseHexColor(namedColors[i + 1]);
                  }
               }

               return UiUtils.parseHexColor(colorStr);
            }
         } catch (Exception ex) {}
      }

      return null;
   }

   /**
    * Converts a string to align.
    * @param align description
    * @return align found
    */
   public static int parseHorizontalAlign(String align) {
      // "left", "center" and "right", ignoring case and surrounding blanks, map to 0, 1 and 2.
      // Null or any other value gives -1.
      int h = -1;
      if (align != null) {
         align = align.trim();
         if (align.equalsIgnoreCase("left")) {
            h = 0;
         } else if (align.equalsIgnoreCase("center")) {
            h = 1;
         } else if (align.equalsIgnoreCase("right")) {
            h = 2;
         }
      }

      return h;
   }

   /**
    * Converts a string to an align.
    * @param align description
    * @return align found
    */
   public static int parseVerticalAlign(String align) {
      // "top", "middle" and "bottom" map to 0, 1 and 2 the same way; anything else gives -1.
      int v = -1;
      if (align != null) {
         align = align.trim();
         if (align.equalsIgnoreCase("top")) {
            v = 0;
         } else if (align.equalsIgnoreCase("middle")) {
            v = 1;
         } else if (align.equalsIgnoreCase("bottom")) {
            v = 2;
         }
      }

      return v;
   }
}
