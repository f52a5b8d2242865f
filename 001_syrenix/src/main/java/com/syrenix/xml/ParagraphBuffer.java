/*
 * Accumulates non-blank text pieces, inserting <p> before every piece after the first (so 'a' then
 * 'b' gives a<p>b), and returns null while empty.
 */
package com.syrenix.xml;

import com.syrenix.ui.StringUtils;

public class ParagraphBuffer
{
  private StringBuffer buffer = null;

  void appendText(String text)
  {
    if(StringUtils.isNotBlank(text))
    {
      if(buffer == null)
        buffer = new StringBuffer();

      if(buffer.length() > 0)
        buffer.append("<p>");

      buffer.append(text);
    }
  }

  public String getText()
  {
    return buffer == null ? 
      null :
      buffer.toString();
  }
}
