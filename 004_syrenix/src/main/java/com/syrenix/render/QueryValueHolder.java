package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.NamedFlags;

public final class QueryValueHolder extends NamedFlags
{
  private Object value;
  private FlexQuery query;
  private String name;
  private TemplateRef template;

  QueryValueHolder()
  {
  }

  /**
   * Array values compile with the ARRAY type, others with SCALAR.
   */
  void bind(DocTemplate owner, TemplateRef template, String name)
       throws GeneratorException
  {
    this.template = template;
    this.name = name;

    Class c = isSecond() ? QueryTypes.OBJECT_ARRAY_TYPE : QueryTypes.OBJECT_TYPE;

    this.query = owner.query(this.label, c, template, name);
    this.value = null;

    // a constant query is evaluated once here instead of on every access
    if ((this.query != null) && (this.query.isConstant()))
    {
      try
      {
        this.value = owner.getQueryEngine().evaluateQuery(this.query);
        // With the query dropped, getValue returns this stored result.
        this.query = null;
      }
      catch (FlexQueryException e)
      {
        throw FunctionRegistry.wrapException(e, template, name);
      }
    }
  }

  /**
   * Evaluates on every call while a query remains; otherwise returns the value fixed by bind,
   * which is null when createQuery gave null.
   */
  Object getValue(QueryContext generatorContext)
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
        throw FunctionRegistry.wrapException(e, this.template, this.name);
      }
    }

    return this.value;
  }
}
