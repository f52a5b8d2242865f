/*
 * Lays out a group of frames as an HTML FRAMESET, sizing each frame in proportion to its page
 * height. Only frames that report isSplittable take part. If exactly one does, it lays itself out
 * with no FRAMESET around it. Otherwise the opening tag with a COLS or ROWS percentage list is
 * written, each frame is laid out one tab deeper, and the tag is closed at the original indent.
 */
package com.syrenix.html;

import com.syrenix.generator.core.FilteredElement;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.PageBreakRule;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Formatter node containing one or several HTML frames.
 */

public final class HtmlFramesetElement extends FilteredElement
{
  public HtmlFramesetElement(HtmlDocumentWriter writer)
  {
    super(writer);
  }


  // *****************************   Layout   ********************************

  public void layout(GeneratorContextImpl out, int indent)
  {
    // Collects the frames that take part, together with the sum of their page heights used for the
    // percentages.
    Vector target = new Vector();
    int total = 0;

    Enumeration optionsFrames = getFrames();
    while ( optionsFrames.hasMoreElements() )
    {
      PageBreakRule frame = (PageBreakRule)optionsFrames.nextElement();
      if ( frame.isSplittable() )
      {
        target.add(frame);
        total += frame.getPageHeight();
      }
    }

    // With no frames taking part, the else branch still writes a FRAMESET with an empty size list.
    if ( target.size() == 1 )   // Special case - only one frame
    {
      PageBreakRule frame = (PageBreakRule)target.firstElement();
      frame.layout(out, indent);
    }
    else   // Normal layout...
    {
      StringBuffer buffer = new StringBuffer();

      String prefix = StringUtils.repeat("\t", indent);
      buffer.append(prefix).append("<FRAMESET ");

      // A layoutKind of 0 places the frames side by side; any other value stacks them.
      buffer.append((layoutKind == 0) ? "COLS" : "ROWS");
      buffer.append("=\"");

      boolean first = true;
      int percents = 100;
      Enumeration elements = target.elements();
      while ( elements.hasMoreElements() )
      {
        PageBreakRule frame = (PageBreakRule)elements.nextElement();
        if ( !first )
          buffer.append(',');
        first = false;

        int nextSize = 0;

        // A zero total leaves every size at 0%.
        if ( total > 0 )
        {
          if ( elements.hasMoreElements() )
          {
            // Rounded percent of the total. For example, heights 100, 200 and 300 give 17 and 33,
            // and the last frame gets the remaining 50.
            nextSize = (frame.getPageHeight() * 100 + total/2) / total;
            percents -= nextSize;
          }
          else
          {
            // The last frame takes whatever remains so that the sizes sum to 100, never going
            // below 0.
            nextSize = (percents > 0) ? percents : 0;
          }
        }

        buffer.append(String.valueOf(nextSize)).append('%');
      }
      buffer.append("\">");
      out.writeRaw(buffer.toString());

      elements = target.elements();
      while ( elements.hasMoreElements() )
      {
        PageBreakRule frame = (PageBreakRule)elements.nextElement();
        // Frames are laid out after the size list is written, in the same order as their sizes.
        frame.layout(out, indent+1);
      }

      out.writeRaw(prefix + "</FRAMESET>");
    }
  }
}
