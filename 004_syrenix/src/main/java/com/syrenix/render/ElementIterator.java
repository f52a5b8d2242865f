/*
 * Walks the child element nodes of one owner node, rule by rule: for each rule in turn it looks up
 * the DSM elements the owner's type maps to that rule, wraps each as a child node and yields the
 * nodes that match the rule. Instances come from a pool through obtain and go back through reset,
 * which clears every field and releases the owner and any node fetched by hasNext but never taken.
 * hasNext looks one node ahead and keeps it in pending, so next hands out that node instead of
 * searching again.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.DsmContext.ArgsKey;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Iterator providing access to child ElementNodes
 */
final class ElementIterator extends QueryIterator {

     private ElementNode cursor;
     private ElementType definition;
     private DocumentContext context;
     /**
      * Rules to walk in order; obtain falls back to the contained types of the owner's effective
      * type when the passed array is empty.
      */
     private ElementType[] rules;
     /**
      * Position of current within rules; -1 until the first advanceSource call.
      */
     private int index = -1;

     private ElementType current;
     /**
      * Argument keys still unused for current; each key drives one findElements lookup.
      */
     private Enumeration matches;
     private Enumeration elements;

     /**
      * Node found by hasNext and not yet returned by next; reset releases it if it was never
      * taken.
      */
     private ElementNode pending = null;

     private ElementIterator() {
     }

     /**
      * Instances are pooled in GenerationSession.elementIteratorPool. The owner's refCount rises here and reset
      * releases it, so every obtained iterator must be reset exactly once.
      */
     static ElementIterator obtain(ElementNode owner, ElementType[] rules) throws DSMException {
          ElementIterator theIterator;
          if ((theIterator = (ElementIterator) GenerationSession.elementIteratorPool.pop()) == null) theIterator = new ElementIterator();

          owner.refCount++;
          theIterator.cursor = owner;
          theIterator.definition = owner.getEffectiveType();
          theIterator.context = owner.getOwner();
          theIterator.rules = rules.length > 0 ? rules : theIterator.definition.getContained();

          // Both start empty so the first findNextNode call falls straight through to
          // advanceSource and loads the first rule.
          theIterator.matches = ArrayUtil.EMPTY_ENUMERATION;
          theIterator.elements = ArrayUtil.EMPTY_ENUMERATION;
          return theIterator;
     }

     public void reset() {
          cursor.release();
          cursor = null;

          definition = null;
          context = null;
          rules = null;

          index = -1;
          current = null;

          matches = null;
          elements = null;

          if (pending != null) pending.release();
          pending = null;

          GenerationSession.elementIteratorPool.push(this);
     }

     /**
      * Moves to the next rule that yields a lookup: a rule with member sources searches with the
      * first key's args and leaves the other keys in matches, and a rule without sources still
      * searches with null args when the type is extensible. Rules with neither are skipped; false
      * once rules run out.
      */
     private boolean advanceSource() throws DSMException {
          while ((index + 1) < rules.length) {
               current = rules[++index];

               if ((matches = definition.getMemberSources(current)).hasMoreElements()) {
                    ArgsKey key = (ArgsKey) matches.nextElement();
                    elements = cursor.getDSMElement().findElements(key.args, current);
                    return true;
               }
               else if (definition.isExtensible()) {
                    elements = cursor.getDSMElement().findElements(null, current);
                    matches = ArrayUtil.EMPTY_ENUMERATION;
                    return true;
               }
          }
          return false;
     }

     private ElementNode findNextNode() throws DSMException {
          while (true) {
               if (elements.hasMoreElements()) {
                    DSMElement element = (DSMElement) elements.nextElement();
                    ElementNode node = ElementNode.createChild(context, element, cursor);
                    // Nodes that fail the rule are released at once, so only returned nodes keep a
                    // reference for the caller.
                    if (node.matches(current)) {
                         return node;
                    }
                    else {
                         node.release();
                    }
               }
               else if (matches.hasMoreElements()) {
                    ArgsKey key = (ArgsKey) matches.nextElement();
                    elements = cursor.getDSMElement().findElements(key.args, current);
               }
               else {
                    //Attribute array finished, advance to next attribute
                    if (!advanceSource()) return null;
               }
          }
     }

     public boolean hasNext() throws DSMException {
          if (pending == null) pending = findNextNode();
          return pending != null;
     }

     public ElementNode next() throws DSMException {
          ElementNode next = (pending != null) ? pending : findNextNode();

          // Clearing pending before the null check makes each found node handed out once.
          pending = null;

          if (next == null) throw new NoSuchElementException();

          return next;
     }

}
