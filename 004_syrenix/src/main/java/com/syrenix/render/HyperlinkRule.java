/*
 * Compiles a hyperlink rule's expressions once, in init, and then resolves the rule for the
 * current query context into a target section. resolve checks the enabling condition, may enter a
 * context element's scope, evaluates each key holder in turn and asks the generation session for a
 * macro matching the keys under matchMode. It then wraps the macro with an optional title and
 * frame name. init must run before resolve, because it binds the key holders and, in match mode 2,
 * reorders them.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.element.DocLinkElement;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.Renderable;
import com.syrenix.ui.StringUtils;

public final class HyperlinkRule extends DocLinkElement implements HyperlinkProvider, TemplateRef
{
   private Renderable owner;
   private FlexQuery contextQuery = null;
   private FlexQuery contextElementQuery = null;
   private FlexQuery titleQuery = null;
   private FlexQuery frameNameQuery = null;
   /**
    * Set in init only when the frame-name query is applicable there; blank text becomes the empty
    * string, and resolve then reuses this value instead of evaluating the query again.
    */
   private String frameName = null;
   /**
    * Number of leading key holders treated as primary: all holders, or in match mode 2 those that
    * report isFirst, but never fewer than one.
    */
   private int keyCount;
   
   HyperlinkRule() {}
   
   public void init(AbstractGenerator context, Renderable hostContent)
      throws GeneratorException
   {
      owner = hostContent;
      DocTemplate template = context.template;
      // A null enabling condition means that resolve always applies the rule.
      contextQuery = template.evaluateEnablingCondition(this);
      
      String expr = getHint();
      if (StringUtils.isNotBlank(expr))
         contextElementQuery = template.query(expr,
            GOMElement.CLASS, this, "at Context Element Expression");

      if (StringUtils.isNotBlank(getTitle()))
         titleQuery = template.query(getTitle(),
            QueryConstants.STRING_CLASS, this, "at Hyperlink Title Expression");

      if (StringUtils.isNotBlank(getTarget()))
      {
         frameNameQuery = template.query(getTarget(),
            QueryConstants.STRING_CLASS, this, "at Hyperlink Targeted Frame Name Expression");
         
         if (frameNameQuery != null)
         {
            try
            {
               ExecutionContext sys = template.getQueryEngine();
               // The frame name is evaluated once here, in the template's query engine, and only
               // if the query is applicable there.
               if (frameNameQuery.isApplicable(sys))
               {
                  Object result = sys.evaluateQuery(frameNameQuery);
                  String text = (result != null) ? result.toString() : null;
                  frameName = StringUtils.isBlank(text) ? StringUtils.EMPTY : text.trim();
               }
            }
            catch (FlexQueryException fex)
            {
               throw FunctionRegistry.wrapException(fex, this, "at Hyperlink Targeted Frame Name Expression");
            }
         }
      }
      
      if (targets != null)
      {
         keyCount = 0;
         
         QueryValueHolder[] gates = (QueryValueHolder[]) targets;
         int count = gates.length;
         if (count > 0)
         {
            for (int i = 0; i < count; i++)
               gates[i].bind(template, this, "at Hyperlink Key Expression");

            // in match mode 2 the primary keys are moved to the front
            if (matchMode == 2)
            {
               for (int i = 0; i < count; i++)
               {
                  QueryValueHolder gate = gates[i];
                  if (gate.isFirst())
                  {
                     if (keyCount < i) {gates[i] = gates[keyCount]; gates[keyCount] = gate;}
                     ++keyCount;
                  }
               }

               // With no primary holder, the first holder still counts as the key prefix.
               if (keyCount == 0) keyCount = 1;
            }
            else
            {
               keyCount = count;
            }
         }
      }
   }
   
   public String getTemplateName()
   {
      return StringUtils.format("at Document HyperLink\n%1%", owner.getTemplateName());
   }
   
   public Template getTemplate() {return owner.getTemplate();}

   public String getFrameName() {return frameName;}
   
   public Target resolve(QueryContext sys, boolean preferBackward)
      throws GeneratorException
   {
      if (targets != null)
      {
         // Nothing is resolved when a backward link is preferred and altHlink is set, or when the
         // enabling condition fails.
         if (((!preferBackward) || (!altHlink)) &&
             ( contextQuery == null
               || sys.matches(contextQuery, this) ) )
         {
            boolean pushed = false;
            // The context element query must yield a node, whose scope is then entered. Without
            // that query, the current context node must match matchingEts when matchingEts is set.
            // Either failure returns null before any scope is pushed.
            if (contextElementQuery != null)
            {
               ElementNode node;

               try
               {
                  node = sys.evaluateElement(contextElementQuery, matchingEts);
               }
               catch (FlexQueryException fex)
               {
                  throw new GeneratorException(fex, this, "at Context Element Expression");
               }
               catch (DSMException dex)
               {
                  throw new GeneratorException(dex, this);
               }

               if (node != null)
                  pushed = sys.switchElement(node);
               else
                  return null;
            }
            else if (matchingEts != null)
            {
               try
               {
                  if (! sys.currentContextNode().matches(matchingEts))
                     return null;
               }
               catch (DSMException e)
               {
                  throw new GeneratorException(e, this);
               }
            }
            
            try
            {
            QueryValueHolder[] gates = (QueryValueHolder[]) targets;
            int size = gates.length;
            Object[] keys = new Object[size];
            Object[][] multiKeys = null;
            // This local keyCount counts the stored keys and shadows the field. keys and multiKeys
            // share it, so a slot used in one array stays null in the other.
            int keyCount = 0;
            int multiCount = 0;

            int keysRemaining = this.keyCount;
            
            for (int i = 0; i < size; i++)
            {
               QueryValueHolder gate = gates[i];
               
               // A null key aborts the whole resolve. Stored keys and non-empty groups go straight
               // on to the next holder. Only noKey or an empty group reaches the check below,
               // which counts down the leading primary holders and stops the loop once all of them
               // gave nothing; with this.keyCount 2 and the first two holders giving noKey, the
               // loop stops after the second.
               Object key = gate.getValue(sys);
               
               if (key != null)
               {
                  if (key != KeyHolder.noKey)
                  {
                     if (gate.isSecond())
                     {
                        Object[] group = (Object[]) key;
                        int groupSize = group.length;
                        if (groupSize > 0)
                        {
                           if (multiCount < groupSize) multiCount = groupSize;
                           if (multiKeys == null) multiKeys = new Object[size][];
                           multiKeys[keyCount++] = group;
                           continue;
                        }
                     }
                     else
                     {
                        keys[keyCount++] = key;
                        continue;
                     }
                  }
               }
               else
               {
                  return null;
               }

               if (i < this.keyCount && --keysRemaining <= 0)
                  break;
            }
            
            SectionWrapper targetMacro = null;

            // When no key was collected, no macro is searched and null is returned.
            if (keyCount > 0)
            {
               GenerationSession gen = sys.getSession();
               // findMacroWithOptionals is used when any holder produced a group of alternatives,
               // and multiCount passes the largest group size.
               GeneratorTarget macro =
                  (multiKeys != null)
                  ? gen.findMacroWithOptionals(sys, keys, keyCount, multiKeys, multiCount, matchMode, keysRemaining)
                  : gen.findMacro(sys, keys, keyCount, matchMode, keysRemaining);

               if (macro != null)
               {
                  targetMacro = new SectionWrapper(macro);

                  if (titleQuery != null)
                  {
                     try
                     {
                        // A blank title leaves the wrapper's default label.
                        String title = sys.evaluateString(titleQuery).trim();
                        if (title.length() > 0)
                           targetMacro.label = title;
                     }
                     catch(FlexQueryException fex)
                     {
                        throw FunctionRegistry.wrapException(fex, this, "at Hyperlink Title Expression");
                     }
                  }
                  
                  if (frameNameQuery != null)
                  {
                     try
                     {
                        // A frame name fixed at init is used instead of evaluating the query
                        // again; an empty name leaves the target unset.
                        String name = (frameName != null)
                                    ? frameName
                                    : sys.evaluateString(frameNameQuery).trim();
                        
                        if (name.length() > 0)
                        {
                           targetMacro.target = name;
                           targetMacro.visited = targetAlways;
                        }
                     }
                     catch(FlexQueryException fex)
                     {
                        throw FunctionRegistry.wrapException(fex,
                           this, "at Hyperlink Targeted Frame Name Expression");
                     }
                  }
               }
            }
            
      
            return targetMacro;
            }
            finally
            {
               // Ends the context-element scope on every exit from the key evaluation, including
               // exceptions.
               if (pushed) sys.endScope();
            }
         }
      }
      
      return null;
   }
}
