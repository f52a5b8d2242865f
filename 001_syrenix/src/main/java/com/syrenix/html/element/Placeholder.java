/*
 * Carries a deferred action through the HTML stream. HtmlParser registers the object under
 * pseudoKey and writes its img tag into the pipe. apply() performs the action on an HtmlBlockView
 * according to type: it toggles the wrapped flag, binds styles around row callbacks, or renders a
 * table box directly or deferred.
 */
package com.syrenix.html.element;

import com.syrenix.generator.core.LayoutBox;
import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.LinkTarget;
import com.syrenix.generator.core.SelectorRule;
import com.syrenix.ui.StringUtils;

/**
 * Placeholder object, passed via an &lt;img&gt; HTML tag (with a unique ID), to
 * delegate control to the view object and to perform some actions in the
 * context of the view.
 */
final class Placeholder {

   /**
    * These type codes are matched in apply(), and each one fixes how args is read.
    */
   static final int FLAG_ON = 0;
   static final int FLAG_OFF = 1;
   static final int ROW_BEGIN = 2;
   static final int ROW_END = 3;
   static final int TABLE_BEGIN = 4;
   static final int TABLE_END = 5;

   int type;
   private Object[] args;

   Placeholder(int type, Object[] args) {
      this.type = type;
      this.args = args;
   }

   /**
    * The class does not override hashCode, so the key comes from Object.hashCode.
    */
   String pseudoKey() {
      return "pseudo"+String.valueOf(hashCode());
   }

   /**
    * Embeds the key as the id attribute of an img tag, which the parser reports back with that id.
    */
   public String toString() {
      return StringUtils.format("<img id=\"%1%\">", pseudoKey());
   }

   void apply(HtmlBlockView view) {
      ElementRenderer content = view.content;
      switch (type) {
         case FLAG_ON:
            view.styles.wrapped = true;
            break;

         case FLAG_OFF:
            view.styles.wrapped = false;
            break;

         // The row begin case flushes pending output before binding styles, and the row end case
         // does not. Both read args[0] as the LinkTarget array and unbind after the callback.
         case ROW_BEGIN:
            view.flushPending();
            view.styles.bind(content);
            content.onStylesPushed((LinkTarget[])args[0]);
            view.styles.unbind();
            break;

         case ROW_END:
            view.styles.bind(content);
            content.onStylesPopped((LinkTarget[])args[0]);
            view.styles.unbind();
            break;

         // args[0] is the LayoutBox and args[1] is the SelectorRule array. Only the table begin
         // case flushes pending output first.
         case TABLE_BEGIN:
            view.flushPending();
            view.factory.renderDirect((LayoutBox)args[0], (SelectorRule[])args[1]);
            break;

         case TABLE_END:
            view.factory.renderDeferred((LayoutBox)args[0], (SelectorRule[])args[1]);
            break;
      }
   }
}
