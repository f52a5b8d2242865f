package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.element.FrameSet;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;

public abstract class QueryNode
  extends FrameSet
  implements TemplateNode
{
  protected TemplateGenerator context;

  private FlexQuery condition = null;
  private boolean enabled = true;

  public QueryNode(TemplateGenerator context)
  {
    this.context = context;
  }

  /**
   * The condition is compiled only for an enabled node; a null result lets render proceed without
   * testing anything.
   */
  protected void checkValid()
       throws SyreNixException
  {
    if (!isDisabled())
    {
      this.condition = this.context.template.compileCondition(this);

      super.checkValid();
    }
  }

  public boolean isLeaf()
  {
    return this.enabled;
  }

  public void render(GeneratorContext generatorContext)
       throws GeneratorException
  {
    // Cleared first so that isLeaf afterwards is true only if some child reported isLeaf after its
    // own render; a disabled node or a false condition leaves it false.
    this.enabled = false;
    if (!isDisabled() &&
      ((this.condition == null) || (generatorContext.evaluateIn(this.condition, this))))
    {
      Enumeration enumeration = getChildElements();
      while (enumeration.hasMoreElements())
      {
        TemplateNode child = (TemplateNode)enumeration.nextElement();

        child.render(generatorContext);

        if (child.isLeaf())
        {
          this.enabled = true;
        }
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
