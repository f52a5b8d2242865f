package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.element.FrameSet;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;

public abstract class TemplateElement
  extends FrameSet
  implements Paginated
{
  protected AbstractGenerator context;

  private FlexQuery condition = null;
  private boolean enabled = true;
  private FlexQuery onloadQuery = null;

  /**
   * The evaluated onload expression, trimmed; empty when there is none.
   */
  public String onloadValue = StringUtils.EMPTY;

  public TemplateElement(AbstractGenerator context)
  {
    this.context = context;
  }

  /**
   * The condition is compiled only for an enabled node; a null result lets closeSection proceed without
   * testing anything.
   */
  protected void validate()
       throws SyreNixException
  {
    if (!isVisible())
    {
      this.condition = this.context.template.evaluateEnablingCondition(this);
      if (StringUtils.isNotBlank(onloadExpr))
      {
        this.onloadQuery = this.context.template.query(onloadExpr, QueryConstants.STRING_CLASS, this, TemplateConstants.onloadExpressionLabel);
      }

      super.validate();
    }
  }

  public boolean isOpen()
  {
    return this.enabled;
  }

  public void closeSection(QueryContext generatorContext)
       throws GeneratorException
  {
    // Cleared first so that isOpen afterwards is true only if some child reported isOpen after its
    // own closeSection; a disabled node or a false condition leaves it false.
    this.enabled = false;
    if (!isVisible() &&
      ((this.condition == null) || (generatorContext.matches(this.condition, this))))
    {
      Enumeration enumeration = getFrames();
      while (enumeration.hasMoreElements())
      {
        Paginated child = (Paginated)enumeration.nextElement();

        child.closeSection(generatorContext);

        if (child.isOpen())
        {
          this.enabled = true;
        }
      }

      try
      {
        this.onloadValue = (this.onloadQuery != null) ? generatorContext.evaluateString(this.onloadQuery).trim() : StringUtils.EMPTY;
      }
      catch (FlexQueryException e)
      {
        throw FunctionRegistry.wrapException(e, this, TemplateConstants.onloadExpressionLabel);
      }
    }
  }

  public String getTemplateName()
  {
    return StringUtils.format("at %1%", toString());
  }

  public Template getTemplate()
  {
    return this.context.template;
  }
}
