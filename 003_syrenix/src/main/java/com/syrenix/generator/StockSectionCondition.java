/*
 * Selects elements by expanding a referenced stock section with a context element and parameters.
 * resolve must be called first: it reads the mode and compiles the stock-name, parameter and
 * passed-context expressions. Each of matches, matchesWith and countMatches resolves the context
 * node, obtains a StockSection, and expands or counts it with the evaluated parameters. Afterwards
 * it keeps the instance in a one-slot cache or recycles it. A missing node or stock section yields
 * false or 0 without the parameters being evaluated.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.Section;
import com.syrenix.element.SectionRef;
import com.syrenix.ui.StringUtils;

public class StockSectionCondition implements ElementSelector
{
   private SectionRef sectionDef;
   private TemplateComponent location;
   private TemplateGenerator host;
   /**
    * 0 selects a fixed stock section and 1 one named by stockExpr; any other value makes
    * resolveStock return null.
    */
   private int mode;

   private FlexQuery stockExpr = null; // compiled expression for stock-section name
   private FlexQuery paramsExpr = null;
   private FlexQuery contextExpr = null;

   /**
    * A one-slot cache of a reset StockSection; resolveStock takes it and empties the slot.
    */
   private StockSection cachedStock = null;


   StockSectionCondition(SectionRef sectionDef, TemplateGenerator host)
   {
      this.sectionDef = sectionDef;
      this.location = sectionDef.getOwner();
      this.host = host;
   }


   public void resolve(AttributeItem section) throws GeneratorException
   {
      mode = sectionDef.getMode();
      if (mode == 1) {
         stockExpr = section.compileStringExpr(sectionDef.getExprName(), "Invalid Expression for Stock-Section");
      }
      paramsExpr = section.compileTyped(sectionDef.getParamsExpr(), TypeCodes.OBJECT_ARRAY_TYPE, "Invalid Expression for Passed Parameters");
      // A blank passed-context expression leaves contextExpr null, so the current element is used.
      if (StringUtils.isNotBlank(sectionDef.getPassedExpr())) {
         contextExpr = section.compileElementExpr(sectionDef.getPassedExpr(), "Invalid Expression for Passed Context Element");
      }
   }


   public boolean isForced()
   {
      Section sp = sectionDef.getSection();
      // Not forced when the reference has no section; otherwise the section flag of its provider
      // decides.
      return sp != null ? ((SectionProvider)sp).getSection().forced : false;
   }


   private StockSection resolveStock(GeneratorContext context) throws GeneratorException
   {
      StockSection section = null;
      switch (mode) {
      case 0: // fixed stock-section
         // Taking the cached instance clears the slot, so any call made while this instance is in
         // use creates its own.
         if (cachedStock != null) {
            section = cachedStock;
            cachedStock = null;
         }
         else {
            section = StockSection.create(sectionDef.getSection());
         }
         break;
      case 1: // stock-section chosen by expression
         Section sectionElement = null;
         if (stockExpr != null) {
            String stockName;
            try {
               stockName = context.evaluateToString(stockExpr).trim();
            }
            catch (FlexQueryException ex) {
               throw ErrorFactory.wrap(ex, location, "at Expression for Stock-Section Name");
            }
            // A blank name trims to empty and leaves the result null, while a non-blank name
            // missing from host.symbolMap is an error. Example: an expression giving " Foo " looks
            // up "Foo".
            if (stockName.length() > 0 && (sectionElement = (Section)host.symbolMap.get(stockName)) == null) {
               String message = StringUtils.format("Unknown stock-section '%1%'", stockName);
               throw new GeneratorException(message, location, "at Expression for Stock-Section Name");
            }
         }
         if (sectionElement != null) {
            if (cachedStock != null) {
               section = cachedStock;
               cachedStock = null;
               // A cached instance may have been built for another stock section, so it is rebound
               // to the one just looked up.
               section.rebind(sectionElement);
            }
            else {
               section = StockSection.create(sectionElement);
            }
         }
         break;
      default:
         break;
      }
      return section;
   }


   private ElementNode resolveContext(GeneratorContext context) throws GeneratorException
   {
      ElementNode node;
      if (contextExpr != null) {
         try {
            // The element is selected with the passed expression and the reference's getPassedEts
            // value; failures are wrapped with this location.
            node = context.selectElement(contextExpr, sectionDef.getPassedEts());
         }
         catch (SyreNixException ex) {
            throw ErrorFactory.wrap(ex, location, "at Expression for Passed Context Element");
         }
      }
      else {
         // Without a passed expression, the current element is handed on as it is.
         node = context.getCurrentElement();
      }
      return node;
   }


   private Object[] resolveParams(GeneratorContext context) throws GeneratorException
   {
      Object[] params = null;
      if (paramsExpr != null) {
         try {
            // resolve compiles this expression as an object-array type, which is what the cast
            // relies on.
            params = (Object[])context.evaluate(paramsExpr);
         }
         catch (FlexQueryException ex) {
            throw ErrorFactory.wrap(ex, location, "at Expression for Passed Parameters");
         }
      }
      return params;
   }


   public boolean matches(GeneratorContext context) throws GeneratorException
   {
      ElementNode node = resolveContext(context);
      if (node == null) {
         return false;
      }
      // The node is resolved first, so with no node the stock-name expression is never evaluated.
      StockSection stockSection = resolveStock(context);
      if (stockSection == null) {
         return false;
      }
      boolean result = stockSection.expandWith(context, location, node, resolveParams(context));
      // If the slot is still empty, the instance is reset and cached for the next call; if it was
      // filled while expanding, this instance is recycled instead.
      if (cachedStock == null) {
         stockSection.reset();
         cachedStock = stockSection;
      }
      else {
         stockSection.recycle();
      }
      return result;
   }


   public boolean matchesWith(GeneratorContext context, boolean depriveAncestor) throws GeneratorException
   {
      ElementNode node = resolveContext(context);
      if (node == null) {
         return false;
      }
      StockSection stockSection = resolveStock(context);
      if (stockSection == null) {
         return false;
      }
      // depriveAncestor is passed through to expandWithFlag; caching afterwards follows matches.
      boolean result = stockSection.expandWithFlag(context, location, node, resolveParams(context), depriveAncestor);
      if (cachedStock == null) {
         stockSection.reset();
         cachedStock = stockSection;
      }
      else {
         stockSection.recycle();
      }
      return result;
   }


   public int countMatches(GeneratorContext context) throws GeneratorException
   {
      ElementNode node = resolveContext(context);
      if (node == null) {
         return 0;
      }
      StockSection stockSection = resolveStock(context);
      if (stockSection == null) {
         return 0;
      }
      // The same steps as matches, except that matching elements are counted.
      int result = stockSection.count(context, location, node, resolveParams(context));
      if (cachedStock == null) {
         stockSection.reset();
         cachedStock = stockSection;
      }
      else {
         stockSection.recycle();
      }
      return result;
   } 
}
