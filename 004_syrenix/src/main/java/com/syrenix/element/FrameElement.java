/*
 * Describes one frame of a frameset: a name expression, a size in percent and a source expression,
 * read as tag attributes between <FRAME> and </FRAME>. readAttribute takes each attribute by its
 * code and hands unknown codes to the superclass. writeAttributes writes the base attributes, then
 * leaves out values that are still at their defaults.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class FrameElement extends ElementBase
{
  public  String  name       = StringUtils.EMPTY;
  /**
   * Whole percent. getLevel returns it, and it is written only when above zero.
   */
  private int     percentSize= 0;        // in percent
  public  String  sourceExpr = StringUtils.EMPTY;


  public FrameElement()
  {
  }

  /**
   * Copies every field of its own; the strings are immutable, so sharing them is enough.
   */
  protected FrameElement(FrameElement other)
  {
    super(other);

    this.percentSize = other.percentSize;
    this.name        = other.name;
    this.sourceExpr  = other.sourceExpr;
  }

  public Object clone()
  {
    return new FrameElement(this);
  }

  public String toString()
  {
    // An unnamed frame shows as "???".
    return StringUtils.format("Frame \"%1%\"", (name.length() > 0) ? name : "???");
  }

  public int getLevel() 
  {
    return percentSize;
  }

  public void setPercentSize(int percentSize)
  {
    this.percentSize = percentSize;
  }

  public boolean isLeaf()
  {
    return false;
  }

  protected void validate() throws SyreNixException
  {
  }

  protected String getOpenTag()
  {
    return "<FRAME>";
  }

  protected String getCloseTag()
  {
    return "</FRAME>";
  }

  protected int getEndToken()
  {
    return -1960780348;
  }

  protected boolean readAttribute(int code, TemplateTokenizer tp) throws TemplateException, IOException
  {
    // codes are hash codes of the attribute names
    switch(code)
    {
      case 2388619:
        name = tp.readExpression();
        break;

      case 1227288539:
        // The value is read as a float and truncated toward zero, so 33.9 becomes 33.
        percentSize = (int)tp.readFloat();
        break;

      case 2097440665:
        sourceExpr = tp.readExpression();
        break;

      default:
        return super.readAttribute(code, tp);
    }

    return true;
  }

  protected void writeAttributes(TemplateDumpWriter out)
  {
    super.writeAttributes(out);

    if(percentSize > 0)
      out.writeFloat(percentSize, "PERCENT_SIZE");

    // name is written when non-empty, even if it is only spaces, while sourceExpr must be
    // non-blank.
    if(name.length() > 0)
      out.writeQuoted(name, "NAME");

    if(StringUtils.isNotBlank(sourceExpr))
      out.writeQuoted(sourceExpr, "SOURCE_EXPR");
  }
}
