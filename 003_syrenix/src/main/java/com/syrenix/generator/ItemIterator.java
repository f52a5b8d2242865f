/*
 * Keeps the cursor of an iteration over items, together with the element it runs in and its parent
 * iterator. loadItems fills the items array from a vector; without an array, setCurrentItem alone
 * forms a one-item sequence. nextItem advances an index that starts at -1. The context element is
 * reference-counted: setContext and release decrement the old node and recycle it once its count
 * drops to zero or below.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.SortableVector;

public abstract class ItemIterator implements GOMIterator {

   protected GeneratorContext renderer;
   protected ElementNode       context    = null;
   ItemIterator        parent     = null;
   protected Object[]  items      = null;
   protected Object    currentItem= null;
   /**
    * Zero-based position of currentItem, or -1 before the first nextItem call.
    */
   private int         index;
   /**
    * Number of items; without an items array it is 1 or 0 depending on whether a current item is
    * set.
    */
   protected int       count;

   ItemIterator() {
   }

   /**
    * Leaves context untouched and clears the current item; with no items array this also sets
    * index -1 and count 0.
    */
   protected void start(GeneratorContext state) {
      renderer = state;
      setCurrentItem(null);
   }

   protected void startWith(GeneratorContext state, Object obj) {
      renderer = state;
      setContext(state.getCurrentElement());
      setCurrentItem(obj);
   }

   /**
    * Takes the parent's renderer, adopts the renderer's current element as context and starts from
    * an empty sequence.
    */
   protected void startChild(ItemIterator parent) {
      this.parent = parent;
      renderer = parent.renderer;
      setContext(renderer.getCurrentElement());
      items = null;
      currentItem = null;
      index = -1;
      count = 0;
   }

   protected void startChildWith(ItemIterator parent, Object obj) {
      startChild(parent);
      setCurrentItem(obj);
   }

   /**
    * Counts the new node before storing it and releases the old one; passing the node already held
    * does nothing, so its count is not raised twice.
    */
   final void setContext(ElementNode info) {
      if (context != info) {
         if (context != null && --context.refCount <= 0) {
            context.recycle();
         }
         if (info != null) {
            info.refCount++;
         }
         context = info;
      }
   }

   final void resetItem() {
      currentItem = null;
      index = -1;
   }

   abstract void initItems();

   void release() {
      if (context != null) {
         if (--context.refCount <= 0) {
            context.recycle();
         }
         context = null;
      }
      renderer = null;
      parent = null;
      items = null;
      currentItem = null;
   }

   public final GeneratorContext getRenderer() {
      return renderer;
   }

   public final TemplateGenerator getOutputNode() {
      return renderer.getInfo();
   }

   final void loadItems(SortableVector list) {
      items = list.toArray();
      currentItem = null;
      index = -1;
      count = list.size();
   }

   /**
    * index and count change only when no items array is loaded, so with a loaded list the cursor
    * stays under nextItem's control.
    */
   void setCurrentItem(Object obj) {
      currentItem = obj;
      if (items == null) {
         if (obj != null) {
            index = 0;
            count = 1;
         }
         else {
            index = -1;
            count = 0;
         }
      }
   }

   final Object nextItem() {
      // Stops at the end: with count 3, calls return items 0, 1 and 2, then null with index left
      // at 2.
      if (index + 1 >= count) {
         return null;
      }
      setCurrentItem(items[++index]);
      return currentItem;
   }

   ElementNode getContext() {
      return context;
   }

   FieldAttribute getNodeValue() {
      return null;
   }

   public final GOMElement getContextElement() {
      return context;
   }

   public final GOMIterator getParentIterator() {
      return parent;
   }

   public final int getNumItems() {
      return count;
   }

   public final Object getCurrentItem() {
      return currentItem;
   }

   /**
    * One-based: the first item reports 1, and before any item it reports 0.
    */
   public final int getItemNo() {
      return index + 1;
   }

   public final boolean isFirstItem() {
      return index == 0;
   }

   public final boolean isLastItem() {
      return index == count - 1;
   }

   public final Object getPreviousItem() {
      return index > 0 ? items[index - 1] : null;
   }

   public final Object getNextItem() {
      return index + 1 < count ? items[index + 1] : null;
   }

   public final Object getItemAt(int index) {
      // Out-of-range indexes give null; without an items array, index 0 returns currentItem when
      // count is 1.
      return (index < 0 || index >= count) ? null : items != null ? items[index] : currentItem;
   }

   public GOMElement getElement() {
      return context;
   }

   public GOMAttribute getAttr() {
      return null;
   }

   public Object getValue() throws GeneratorException {
      return null;
   }
}
