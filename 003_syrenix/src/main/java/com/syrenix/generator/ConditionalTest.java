/*
 * Tests whether a value source yields any value for an element, and writes those values into the
 * current image state. evaluate and evaluateWith decide the test inside the element's scope, and
 * exit that scope only when switchElement actually entered it. emit then writes the values, as raw
 * text when the state is already matched, or otherwise through applyString with list markers
 * between items. The constant flag, cached from isMultiValued in initialize, makes evaluate return
 * true and turns an empty emit result into 1.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BorderedControl;

final class ConditionalTest extends ElementSelectorBase {

   /**
    * Same object as the element handed to the superclass, kept under its ValueSource type.
    */
   private ValueSource condition;
   private boolean     constant;

   ConditionalTest(TemplateGenerator owner, ValueSource element) {
      super(owner, (BorderedControl)element);
      condition = element;
   }

   /**
    * Runs the superclass setup first, then caches isMultiValued into constant, which evaluate,
    * evaluateWith and emit all read.
    */
   protected void initialize() throws GeneratorException {
      super.initialize();
      constant = condition.isMultiValued();
   }

   /**
    * The incoming state must be an AbstractFlowContainer or the cast fails; the new void state
    * inherits this selector's parentScope.
    */
   public StepNode wrap(GeneratorContext renderer, StepNode state) {
      StepNode exprstate = renderer.createVoidState((AbstractFlowContainer)state);
      exprstate.setParentScope(parentScope);
      return exprstate;
   }

   public boolean evaluate(GeneratorContext renderer, ElementNode ctx) throws GeneratorException {
      if (constant)
         return true;
      boolean result;

      // exitScope is paired with a successful switchElement, so this branch leaves the scope
      // before every return and the else branch never does.
      if (renderer.switchElement(ctx)) {
         if (countCondition != null) {
            int count = countMatches(renderer);
            // A nonzero count decides the test by its sign, so 2 gives true and -1 gives false;
            // zero falls through to the value test below.
            if (count != 0) {
               renderer.exitScope();
               return count > 0;
            }
         }
         // Multi-value conditions pass when at least one string comes back, single-value ones when
         // the string is not null.
         result = condition.matches(renderer)
               ? condition.evaluateStrings(renderer).length > 0
               : condition.evaluateString(renderer) != null;
         renderer.exitScope();
      }
      else {
         if (countCondition != null) {
            int count = countMatches(renderer);
            if (count != 0) {
               return count > 0;
            }
         }

         result = condition.matches(renderer)
               ? condition.evaluateStrings(renderer).length > 0
               : condition.evaluateString(renderer) != null;
      }
      return result;
   }

   /**
    * When bound, the test runs in the element's scope and a true result deactivates this selector
    * through setActive(false). When unbound, evaluate runs only if preCheck is set, with mode 0
    * during the call and mode 1 afterwards rather than the earlier value; otherwise the result is
    * false.
    */
   public boolean evaluateWith(GeneratorContext renderer, ElementNode ctx, boolean preCheck) throws GeneratorException {
      boolean result = false;

      if (isBound()) {
         boolean switched = renderer.switchElement(ctx);

         result = constant
               || (condition.matches(renderer) ? (condition.evaluateStrings(renderer).length > 0) : (condition.evaluateString(renderer) != null));
         if (result)
            setActive(renderer, false);

         if (switched)
            renderer.exitScope();
      }
      else if (preCheck) {
         renderer.mode = 0;
         result = evaluate(renderer, ctx);
         renderer.mode = 1;
      }
      return result;
   }

   /**
    * Builds its result by OR-ing the applyString and applyListMarker results, so 0 means nothing
    * was applied. A matched state takes the values as raw text and returns 1 at once, skipping the
    * deferred flush at the end.
    */
   public int emit(GeneratorContext renderer) throws GeneratorException {
      int result = 0;
      ImageNode exprstate;

      if (condition.matches(renderer)) {
         String values[] = condition.evaluateStrings(renderer);
         if (values.length > 0) {
            // currentState is cast to ImageNode, so emit expects the renderer to be inside an
            // image state.
            exprstate = (ImageNode)renderer.currentState;
            if (exprstate.matched) {
               for (int i = 0; i < values.length; i++) {
                  // A marker goes between values and never before the first: three values give two
                  // markers.
                  if (i > 0)
                     exprstate.applyListMarker(condition.getOutput());
                  renderer.writeText(values[i]);
               }
               return 1;
            }

            // With a current item, a scalar condition and a finished state, the resolved targets
            // stay applied only for this write and are reset afterwards; a null target section
            // falls back to the plain loop below.
            if (currentItem != null && condition.isScalar() && exprstate.finished) {
               Target[] targetSection = resolveTargets(renderer);
               if (targetSection != null) {
                  exprstate.applyTargets(targetSection, true);
                  for (int i = 0; i < values.length; i++) {
                     if (i > 0)
                        result |= exprstate.applyListMarker(condition.getOutput());
                     result |= exprstate.applyString(values[i]);
                  }
                  exprstate.resetTargets(targetSection);

                  // This path returns before the deferred flush, and constant forces bit 1 on.
                  if (constant)
                     result |= 1;
                  return result;
               }
            }
            for (int i = 0; i < values.length; i++) {
               if (i > 0)
                  result |= exprstate.applyListMarker(condition.getOutput());
               result |= exprstate.applyString(values[i]);
            }
         }
      }
      else {
         String value = condition.evaluateString(renderer);
         if (value != null) {
            exprstate = (ImageNode)renderer.currentState;
            if (exprstate.matched) {
               renderer.writeText(value);
               return 1;
            }

            if (currentItem != null && condition.isScalar() && exprstate.finished) {
               Target[] targetSection = resolveTargets(renderer);
               if (targetSection != null) {
                  exprstate.applyTargets(targetSection, true);
                  result |= exprstate.applyString(value);
                  exprstate.resetTargets(targetSection);

                  if (constant)
                     result |= 1;
                  return result;
               }
            }
            result |= exprstate.applyString(value);
         }
      }

      // Any applied output flushes the owner's deferred queue when it has pending entries;
      // otherwise a constant test still reports 1.
      if (result != 0) {
         ElementImageWriter elementisolator = owner.output;
         if (elementisolator.hasDeferred) {
            elementisolator.deferredQueue.flush();
         }
      }
      else if (constant) {
         result = 1;
      }
      return result;
   }
}
