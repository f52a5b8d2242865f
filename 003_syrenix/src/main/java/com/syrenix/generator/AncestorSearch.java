/*
 * Template parameter that can take its value from an enclosing template: bindInherited climbs the
 * parent chain of ownerContext and binds from the first ancestor declaring a parameter of the same
 * name.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.TemplateParameter;

public final class AncestorSearch extends TemplateParameter
{
   private TemplateGenerator ownerContext;

   AncestorSearch( TemplateGenerator context)
   {
      super( context.context);
      this.ownerContext = context;
   }

   // binds to the nearest enclosing template's parameter of the same name
   protected boolean bindInherited() throws SyreNixException
   {
      TemplateParameter param;
      TemplateGenerator p = ownerContext.parent;
      while( p != null)
      {
         if( (param = p.parameters.getByName( name)) == null)
         {
            p = p.parent;
            continue;
         }

         if( param.isDefined())
            return bindFrom( param);
         
         // A nearest declaration without a value ends the search, and farther ancestors are not
         // tried.
         break;
      }

      return false;
   }
}
