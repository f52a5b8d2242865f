package com.syrenix.generator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.ValueBase;

public final class DeferredValue extends ValueBase
{
  private Object value;
  private FlexQuery query;
  private String name;
  private TemplateRef template;

  DeferredValue()
  {
  }

  /**
   * Array values compile with the ARRAY type, others with SCALAR.
   */
  void bind(SyrenixTemplate owner, TemplateRef template, String name)
       throws GeneratorException
  {
    this.template = template;
    this.name = name;

    Class c = isArray() ? TypeCodes.OBJECT_ARRAY_TYPE : TypeCodes.OBJECT_TYPE;

    this.query = owner.createQuery(this.expression, c, template, name);
    this.value = null;

    // a constant query is evaluated once here instead of on every access
    if ((this.query != null) && (this.query.isConstant()))
    {
      try
      {
        this.value = owner.getFlexQuery().evaluateQuery(this.query);
        // With the query dropped, getValue returns this stored result.
        this.query = null;
      }
      catch (FlexQueryException e)
      {
        throw ErrorFactory.wrap(e, template, name);
      }
    }
  }

  /**
   * Evaluates on every call while a query remains; otherwise returns the value fixed by bind,
   * which is null when createQuery gave null.
   */
  Object getValue(GeneratorContext generatorContext)
       throws GeneratorException
  {
    if (this.query != null)
    {
      try
      {
        return generatorContext.evaluate(this.query);
      }
      catch (FlexQueryException e)
      {
        throw ErrorFactory.wrap(e, this.template, this.name);
      }
    }

    return this.value;
  }
}
