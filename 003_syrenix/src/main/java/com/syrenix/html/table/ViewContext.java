package com.syrenix.html.table;

import com.syrenix.element.Style;
import com.syrenix.generator.ImageNode;
import com.syrenix.generator.Target;
import com.syrenix.option.ActionHandler;
import com.syrenix.option.DelegatingSource;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Property source for the current text run of the parsed HTML. The properties are derived from
 * the open inline tags (bold, italic, code, font, sub/sup ...), the heading level and the
 * preformatted state, and from the template's style for the current heading, preformatted or
 * code context. While text is written, this context is the property source of the node that
 * receives it.
 * @see BaseView
 */
final class ViewContext extends DelegatingSource implements ActionHandler {

   /**
    * Font used for code, tt and pre text.
    */
   private static final String MONOSPACE_FONT = "Courier New";

   /**
    * Font size percentages for headings H1 to H6.
    */
   private static final int[] HEADING_SCALES = {200, 160, 120, 100, 90, 80};

   /**
    * The values of the script property for subscript and superscript.
    */
   private static final int SUBSCRIPT = 1;
   private static final int SUPERSCRIPT = 2;

   /**
    * The reader whose parsed text this context styles.
    */
   private HtmlDocumentReader reader;

   private int boldDepth = 0;
   private int strongDepth = 0;
   private int italicDepth = 0;
   private int emDepth = 0;
   private int codeDepth = 0;
   private int ttDepth = 0;
   private int underlineDepth = 0;
   private int sDepth = 0;
   private int strikeDepth = 0;

   /**
    * Nesting depth of SUB and SUP tags.
    */
   private int scriptDepth = 0;

   /**
    * One bit per nested script level, bit 0 being the innermost one: set for SUP, clear for SUB.
    * Only the first 32 levels are tracked.
    */
   private int scriptBits = 0;

   /**
    * Set inside PRE.
    */
   boolean preformatted = false;

   /**
    * Trailing blank line of preformatted text held back until more text follows; it is then
    * written after a break.
    */
   String pendingText = null;

   /**
    * Heading level 1 to 6, or 0 outside headings.
    */
   int headingLevel = 0;

   /**
    * Set while block text (written with HtmlDocumentReader.write(text, true)) is parsed: plain
    * text is then written as is, in the same mode as preformatted text.
    */
   boolean enabled = false;

   /**
    * The flags returned by the writes since the last reset.
    */
   int changeFlags = 0;

   /**
    * The FONT tags open, innermost last.
    */
   private Vector fontStack = null;

   /**
    * Color of the innermost open FONT tag that has one.
    */
   private Color fontColor = null;

   /**
    * The node receiving text between begin and end, and its property source before begin.
    */
   private ImageNode current = null;
   private ActionHandler savedHandler = null;

   ViewContext(HtmlDocumentReader reader) {
      this.reader = reader;
   }

   /**
    * Makes this context the property source of the node that receives the text, chained to the
    * node's own source.
    */
   void begin(ImageNode target) {
      current = target;
      savedHandler = target.getActionHandler();
      setSource(savedHandler);
      target.setActionHandler(this);
   }

   /**
    * Restores the property source of the node passed to begin.
    */
   void end() {
      if (current != null) {
         current.setActionHandler(savedHandler);
         current = null;
      }
   }

   /**
    * Writes text, in the preformatted mode if PRE is open.
    */
   void writeText(ImageNode target, String text) {
      begin(target);
      if (preformatted) {
         // Carriage returns are dropped, so CRLF and LF input split into the same lines.
         String str = StringUtils.removeChar(text, '\r');
         if (str.length() > 0) {
            // The line held back by the previous call is written after a break.
            if (pendingText != null) {
               changeFlags |= target.countItems();
               changeFlags |= target.applyStringRaw(pendingText, false, false);
            }
            Vector lines = StringUtils.splitOnChar(str, '\n', false);
            int count = lines.size();
            pendingText = (String) lines.lastElement();
            // A blank last line is held back; it is written only if more preformatted text
            // follows, so a blank tail before the end of the block adds no line.
            if (StringUtils.isNotBlank(pendingText)) {
               pendingText = null;
            } else {
               count--;
            }
            for (int i = 0; i < count; i++) {
               if (i > 0) {
                  changeFlags |= target.countItems();
               }
               changeFlags |= target.applyStringRaw((String) lines.get(i), false, false);
            }
         }
      } else {
         // Block text keeps its spaces like preformatted text; other text is trimmed.
         changeFlags |= target.applyStringRaw(text, false, !enabled);
      }
      end();
   }

   /**
    * Writes a line break.
    */
   void writeLineBreak(ImageNode target) {
      begin(target);
      changeFlags |= target.countItems();
      end();
   }

   /**
    * Starts a link to the given targets on the node.
    */
   void startLink(ImageNode target, Target[] targets) {
      begin(target);
      target.setAnchor(targets, Boolean.FALSE);
      end();
   }

   /**
    * Opens an inline tag. Returns whether the tag is one this context styles.
    */
   boolean startInline(HTML.Tag tag, MutableAttributeSet attributes) {
      if (tag == HTML.Tag.B) {
         boldDepth++;
      } else if (tag == HTML.Tag.STRONG) {
         strongDepth++;
      } else if (tag == HTML.Tag.I) {
         italicDepth++;
      } else if (tag == HTML.Tag.EM) {
         emDepth++;
      } else if (tag == HTML.Tag.CODE) {
         codeDepth++;
      } else if (tag == HTML.Tag.TT) {
         ttDepth++;
      } else if (tag == HTML.Tag.U) {
         underlineDepth++;
      } else if (tag == HTML.Tag.S) {
         sDepth++;
      } else if (tag == HTML.Tag.STRIKE) {
         strikeDepth++;
      } else if (tag == HTML.Tag.SUB) {
         scriptDepth++;
         // Past 32 levels only the depth grows.
         if (scriptDepth <= 32) {
            scriptBits <<= 1;
         }
      } else if (tag == HTML.Tag.SUP) {
         scriptDepth++;
         if (scriptDepth <= 32) {
            scriptBits = (scriptBits << 1) | 1;
         }
      } else if (tag == HTML.Tag.FONT) {
         if (fontStack == null) {
            fontStack = new Vector();
         }
         FontSizeAttribute font = new FontSizeAttribute(attributes);
         fontStack.add(font);
         // The innermost font color wins.
         if (font.color != null) {
            fontColor = font.color;
         }
      } else {
         return false;
      }
      return true;
   }

   /**
    * Closes an inline tag. Returns whether the tag is one this context styles.
    */
   boolean endInline(HTML.Tag tag) {
      if (tag == HTML.Tag.B) {
         // An unmatched end tag makes a counter negative; the style then stays off until enough
         // start tags bring it above zero again.
         boldDepth--;
      } else if (tag == HTML.Tag.STRONG) {
         strongDepth--;
      } else if (tag == HTML.Tag.I) {
         italicDepth--;
      } else if (tag == HTML.Tag.EM) {
         emDepth--;
      } else if (tag == HTML.Tag.CODE) {
         codeDepth--;
      } else if (tag == HTML.Tag.TT) {
         ttDepth--;
      } else if (tag == HTML.Tag.U) {
         underlineDepth--;
      } else if (tag == HTML.Tag.S) {
         sDepth--;
      } else if (tag == HTML.Tag.STRIKE) {
         strikeDepth--;
      } else if (tag == HTML.Tag.SUB || tag == HTML.Tag.SUP) {
         // An unmatched end tag is ignored; a bit is popped only for levels that pushed one.
         if (scriptDepth > 0) {
            if (scriptDepth <= 32) {
               scriptBits >>= 1;
            }
            scriptDepth--;
         }
      } else if (tag == HTML.Tag.FONT) {
         if (fontStack != null && !fontStack.isEmpty()) {
            int pos = fontStack.size() - 1;
            fontStack.setSize(pos);
            // The color is that of the innermost remaining font tag that has one.
            fontColor = null;
            while (--pos >= 0) {
               fontColor = ((FontSizeAttribute) fontStack.get(pos)).color;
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
    * Returns the template's style for the current heading, preformatted or code context, if
    * any. The heading wins over preformatted text, which wins over code.
    */
   private Style currentStyle() {
      if (headingLevel > 0) {
         // HTML_TAG_STYLE_IDS holds code, pre, then h1 to h6.
         return reader.resolve(headingLevel + 1);
      } else if (preformatted) {
         return reader.resolve(1);
      } else if (codeDepth > 0 || ttDepth > 0) {
         return reader.resolve(0);
      }
      return null;
   }

   /**
    * Returns the properties derived from the open tags and the current context style.
    */
   public Object getValue(int id) {
      Style style = currentStyle();
      switch (id & 0x7F000000) {
         case 0x01000000:
            if (style != null && style.getKind() == 1) {
               return style;
            }
            return super.getValue(id);

         case 0x02000000:
            switch (id) {
               case 34603009: // font name
                  if (style != null && style.isBound(id)) {
                     return style.getValue2(id);
                  } else if (codeDepth > 0 || ttDepth > 0 || preformatted) {
                     return MONOSPACE_FONT;
                  }
                  break;

               case 34668545: // font size
                  if (style != null && style.isBound(id)) {
                     return style.getValue2(id);
                  } else {
                     Object val = super.getValue(id);
                     // The base size is 10 when nothing is inherited.
                     int base = val instanceof Number ? ((Number) val).intValue() : 10;
                     int result = base;
                     if (headingLevel > 0) {
                        // Rounded to the nearest point: base 10 in H1 gives 20.
                        result = (base * HEADING_SCALES[headingLevel - 1] + 50) / 100;
                        if (result <= 0) {
                           result = base;
                        }
                        // Code in a heading is one point smaller.
                        if ((codeDepth > 0 || ttDepth > 0) && --result <= 0) {
                           result = base;
                        }
                     } else if ((codeDepth > 0 || ttDepth > 0 || preformatted) && base > 1) {
                        // Monospace text is one point smaller.
                        result = base - 1;
                     }
                     if (fontStack != null && !fontStack.isEmpty()) {
                        // FONT sizes are taken relative to the template's base size, outermost
                        // first.
                        val = super.getValue(219152386);
                        int fontBase = val instanceof Number ? ((Number) val).intValue() : 10;
                        for (int i = 0, count = fontStack.size(); i < count; i++) {
                           result = ((FontSizeAttribute) fontStack.get(i)).scaleSize(result, fontBase);
                        }
                     }
                     return ArrayUtil.boxInt(result);
                  }

               case 36700161: // foreground color
                  if (style != null && style.isBound(id)) {
                     return style.getValue2(id);
                  } else if (fontColor != null) {
                     return fontColor;
                  }
                  break;

               case 34734081: // bold
                  if (boldDepth > 0 || strongDepth > 0) {
                     return Boolean.TRUE;
                  } else if (headingLevel > 0) {
                     // Headings are bold unless their style says otherwise.
                     if (style != null && style.isBound(id)) {
                        return style.getValue2(id);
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

               case 35651586: // strike-through
                  if (sDepth > 0 || strikeDepth > 0) {
                     return Boolean.TRUE;
                  }
                  break;

               case 35651587: // subscript / superscript
                  if (scriptDepth > 0) {
                     return ArrayUtil.boxInt((scriptBits & 1) != 0 ? SUPERSCRIPT : SUBSCRIPT);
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
      if (style != null && style.isBound(id)) {
         return style.getValue2(id);
      }
      return super.getValue(id);
   }

   /**
    * Tells which properties this context sets. This must agree with {@link #getValue(int)}.
    */
   public boolean isSet(int id) {
      Style style = currentStyle();
      switch (id & 0x7F000000) {
         case 0x01000000:
            return style != null && style.getKind() == 1;

         case 0x02000000:
            switch (id) {
               case 34603009:
                  if (codeDepth > 0 || ttDepth > 0 || preformatted) {
                     return true;
                  }
                  break;

               case 34668545:
                  if (codeDepth > 0 || ttDepth > 0 || preformatted || headingLevel > 0
                        || fontStack != null && !fontStack.isEmpty()) {
                     return true;
                  }
                  break;

               case 36700161:
                  if (fontColor != null) {
                     return true;
                  }
                  break;

               case 34734081:
                  if (boldDepth > 0 || strongDepth > 0 || headingLevel > 0) {
                     return true;
                  }
                  break;

               case 34734082:
                  if (italicDepth > 0 || emDepth > 0) {
                     return true;
                  }
                  break;

               case 35651585:
                  if (underlineDepth > 0) {
                     return true;
                  }
                  break;

               case 35651586:
                  if (sDepth > 0 || strikeDepth > 0) {
                     return true;
                  }
                  break;

               case 35651587:
                  if (scriptDepth > 0) {
                     return true;
                  }
                  break;

               case 39845890:
                  if (preformatted) {
                     return true;
                  }
                  break;
            }
            break;
      }
      if (style != null && style.isBound(id)) {
         return true;
      }
      return super.isSet(id);
   }
}
