/*
 * Writes block-level HTML for a flow node. Each block becomes a DIV whose CSS class is named after
 * a style string built from the node's alignment, spacing, indent, margins, paddings, background,
 * borders and wrapping. A rule becomes an HR, wrapped in a positioning DIV when it needs one.
 * Vertical space between blocks is carried in pendingSpace and emittedSpace, then folded into the
 * next block's top margin by applyMargins or written as a spacer DIV. List nesting is counted as
 * pending and open depth and written as DL/DD pairs just before content. beforeChildren copies
 * this running state from an HtmlBlockElement parent and finish hands it back, so nested elements
 * share one continuous state.
 */
package com.syrenix.html;

import com.syrenix.generator.core.ElementNode;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.template.PropertyGroups;
import com.syrenix.template.StyleConstants;
import com.syrenix.ui.StringUtils;

import java.awt.Color;

/**
 * Flow object representing a block of text in HTML.
 */

public final class HtmlBlockElement extends ElementNode
{
  private HtmlDocument htmlContext;   // == (HtmlDocument)style;
  private String cssClass;            // current CSS class name
  /**
   * beginBlock reuses the open DIV only while the output length still equals this value, so any
   * text written since the last tag forces a new DIV.
   */
  private long lastPosition;          // output position after the last tag written

  private float extraLeft;            // additional left margin   (inherited)
  private float extraRight;           // additional right margin  (inherited)
  int blockCount;                     // number of blocks rendered before (inherited)
  private float pendingSpace;         // space between the top of this block and the last html block, in pt
  float emittedSpace;                 // part of pendingSpace already written to the output

  int baseLevel;                      // position on the styles stack when this element started

  private String marginStyle;         // class name of the zero-margin list "DL"

  private int pendingDepth;           // list indents requested but not yet written
  private int openDepth;              // list indents written and not yet closed


  public HtmlBlockElement(HtmlGenerator generator)
  {
    super(generator);
  }

  protected void attach(GeneratorContextImpl context, LayoutBox box)
  {
    // Only per-attachment state is reset here; the inherited spacing, counters and list depths are
    // set later in beforeChildren.
    super.attach(context, box);

    htmlContext = (HtmlDocument)style;
    cssClass = null;
    lastPosition = 0;

    marginStyle = null;
    pendingDepth = 0;
    openDepth = 0;
  }

  // ************************************************************************
  // **************************   Content Building   ************************
  // ************************************************************************

  public void beforeChildren()
  {
    // Importing...
    if ( parent instanceof HtmlBlockElement )
    {
      // A nested element continues from its parent's margins, block count, pending space and list
      // depths, so spacing and indentation run on across element boundaries.
      HtmlBlockElement htmlParent = (HtmlBlockElement)parent;

      this.extraLeft = htmlParent.extraLeft;
      this.extraRight = htmlParent.extraRight;

      this.blockCount = htmlParent.blockCount;
      this.pendingSpace = htmlParent.pendingSpace;
      this.emittedSpace = htmlParent.emittedSpace;

      this.pendingDepth = htmlParent.pendingDepth;
      this.openDepth = htmlParent.openDepth;
    }
    else
    {
      this.extraLeft = 0f;
      this.extraRight = 0f;

      this.blockCount = 0;
      this.pendingSpace = 0f;
      this.emittedSpace = 0f;

      this.pendingDepth = 0;
      this.openDepth = 0;
    }

    // Recorded before any children run, so it marks the styles stack as it was when this element
    // started.
    baseLevel = htmlContext.currentPosition();
  }

  public void finish()
  {
    // The open block is closed first so that its closing tag and blockCount increment are part of
    // what is handed back to the parent.
    endBlock();

    // Exporting...
    if ( parent instanceof HtmlBlockElement )
    {
      HtmlBlockElement htmlParent = (HtmlBlockElement)parent;

      htmlParent.blockCount = this.blockCount;
      htmlParent.pendingSpace = this.pendingSpace;
      htmlParent.emittedSpace = this.emittedSpace;

      htmlParent.pendingDepth = this.pendingDepth;
      htmlParent.openDepth = this.openDepth;
      // Once handed back, the parent owns these values and this element's copies are cleared.
      this.blockCount = 0;
      this.pendingSpace = 0f;
      this.emittedSpace = 0f;

      this.pendingDepth = 0;
      this.openDepth = 0;
    }
    else
    {
      // Turn the remaining pending space into a spacer DIV
      float gap = pendingSpace - emittedSpace;
      // Only the outermost element writes leftover space, for example pendingSpace 12 and
      // emittedSpace 4 give an 8 pt spacer.
      if ( gap > 0f )
      {
        context.writeText(HtmlGenerator.topMarginSpacer(gap));
        pendingSpace = 0f;
        emittedSpace = 0f;
      }
    }
  }

  /**
   * Returns CSS declarations joined by '; ', or an empty string when nothing applies. Alignment
   * code 1 gives center and 2 gives right; any other value adds nothing.
   */
  private String buildStyle()
  {
    StringBuffer buffer = new StringBuffer();

    switch ( getInt(67108867) )   // horizontal alignment
    {
      case 1:
        buffer.append("text-align:center");
        break;

      case 2:
        buffer.append("text-align:right");
        break;
    }

    float space = getFloat(67108868);
    if ( space > 0f )
      htmlContext.styles.appendSpace(buffer, space);

    float indent = getFloat(72351745);
    if ( indent != 0f )
    {
      HtmlGenerator.appendSeparator(buffer);
      buffer.append(StringUtils.format("text-indent:%1%%2%",
        StringUtils.floatToString(indent), HtmlConstants.UNIT_POINTS));
    }

    // applyMargins also rewrites pendingSpace and emittedSpace, so each call to buildStyle changes
    // the spacing state and must happen once per block.
    PropertyGroups.scratch.loadFrom(this, StyleConstants.parMarginIds);
    applyMargins(PropertyGroups.scratch);
    HtmlGenerator.appendMargins(buffer, PropertyGroups.scratch);

    PropertyGroups.scratch.loadFrom(this, StyleConstants.parPaddingIds);
    HtmlGenerator.appendPaddings(buffer, PropertyGroups.scratch);

    Color color = null;
    // The background is used only when its flag property is set, whatever color is stored.
    if ( isSet(68157441) )
      color = getColor(68157442);
    if ( color != null )
    {
      HtmlGenerator.appendSeparator(buffer);
      buffer.append(StringUtils.format("background-color:%1%", HtmlGenerator.colorToCss(color)));
    }

    CssBorderBuilder.instance.setAllSides(StyleConstants.parBorderGroupIds, this);
    CssBorderBuilder.instance.appendCss(buffer);

    if ( isSet(74448897) )
    {
      HtmlGenerator.appendSeparator(buffer);
      buffer.append("white-space:nowrap");
    }

    return buffer.toString();
  }

  public void beginBlock()
  {
    String css = buildStyle();
    // An empty style maps to the StringUtils.EMPTY sentinel rather than to a class name, and the
    // later checks compare against that sentinel.
    String cls = (css.length() > 0) ? htmlContext.divClasses.nameFor(css) : StringUtils.EMPTY;

    // A new DIV is needed when the class differs, when output was written since the last tag, or
    // when list indents are still pending.
    if ( cssClass != cls || lastPosition != context.getOutputLength() || pendingDepth > 0 )
    {
      endBlock();
      flushPendingList(context);

      // An unstyled block gets a bare DIV only if blocks were already written, so a leading
      // unstyled block writes no tag at all.
      if ( cls != StringUtils.EMPTY )
        context.writeText(StringUtils.format(HtmlConstants.DIV_OPEN_TAG, cls));
      else if ( blockCount > 0 )
        context.writeText("<DIV>");

      cssClass = cls;
      lastPosition = context.getOutputLength();
    }
  }

  public void endBlock()
  {
    // A null cssClass means no block is open, so repeated calls do nothing. The close tag follows
    // the same rule as the open tag.
    if ( cssClass != null )
    {
      if ( cssClass != StringUtils.EMPTY || blockCount > 0 )
        context.writeText(HtmlConstants.DIV_CLOSE_TAG);

      cssClass = null;

      // Every closed block advances pageBase, calls insertAd and raises blockCount, which later
      // turns on top margins in applyMargins.
      htmlContext.pageBase++;
      htmlContext.insertAd(this);
      blockCount++;
    }
  }

  // *****************************   Rendering   *****************************

  public int renderContent()
  {
    // Pending list indents are written before the rule so that it sits inside them.
    flushPendingList(context);

    StringBuffer buffer = new StringBuffer();

    // With a line style, the rule is drawn as a top border whose width also sets the height.
    if ( hasProperty(268435457) )   // line style
    {
      int borderStyle = getInt(268435457);

      int width;

      if ( hasProperty(268435458) )
      {
        float widthValue = getFloat(268435458);
        width = getFrameContext().toPoints(widthValue);

        // Double lines keep a width that is a multiple of 3 and at least 3: 4 becomes 3, 5 becomes
        // 6, 7 becomes 6.
        if ( borderStyle == 2 )   // double line
        {
          if ( width < 3 )
            width = 3;

          switch ( width % 3 )
          {
            case 1:
              width--;    break;
            case 2:
              width++;    break;
          }
        }
        else
        {
          if ( width < 1 )
            width = 1;
        }
      }
      else
        width = ( borderStyle == 2 ) ? 6 : 2;

      buffer.append(StringUtils.format(
        "border-width:0px; border-top: %1%px %2% %3%; height:%1%px",
        String.valueOf(width),
        HtmlConstants.BORDER_STYLES[borderStyle],
        HtmlGenerator.colorToCss(getColor(268435459))));
    }
    else
    {
      if ( hasProperty(268435458) )
      {
        float height = getFloat(268435458);
        buffer.append(StringUtils.format("height:%1%px",
          String.valueOf(getFrameContext().toPoints(height))));
      }

      if ( hasProperty(268435459) )
      {
        HtmlGenerator.appendSeparator(buffer);
        buffer.append(StringUtils.format("color:%1%", HtmlGenerator.colorToCss(
          getColor(268435459))));
      }
    }

    StringBuffer buffer1 = new StringBuffer();  // outer div

    PropertyGroups margins = PropertyGroups.scratch;
    margins.loadFrom(this, StyleConstants.parMarginIds);
    applyMargins(margins);
    // The rule counts as 4 pt of space already written, so its top margin shrinks by 4 and the
    // next block's top margin shrinks by 4 as well.
    margins.top -= 4f;

    emittedSpace += 4f;

    int widthType = getInt(268435460);
    if ( widthType != 0 )
    {
      float position = getPosition();

      // The width left between the margins, clamped at zero.
      float available = position - margins.left - margins.right;
      if ( available < 0f )
        available = 0f;

      switch ( widthType )
      {
        case 1:   // percent of the available width
          // For example, position 400 with margins 50 and 50 gives 300 available and 75%. A result
          // of 100 or more writes no width.
          int percent = (int)(available / position * 100 + 0.5);
          if ( percent < 100 )
          {
            HtmlGenerator.appendSeparator(buffer);
            buffer.append(StringUtils.format("width:%1%%",
              String.valueOf(percent)));
          }
          break;

        case 2:   // fixed width
          HtmlGenerator.appendSeparator(buffer);
          buffer.append(StringUtils.format("width:%1%%2%",
            StringUtils.floatToString(available),
            HtmlConstants.UNIT_POINTS));
          break;
      }

      // Alignment moves to the outer DIV, and the margins that would offset the rule are cleared
      // for the aligned cases.
      switch ( getInt(67108867) )   // horizontal alignment
      {
        case 0:
          if ( widthType == 1 )
          {
            margins.right = 0;
          }
          break;

        case 1:
          margins.right = 0;
          margins.left = 0;
          buffer1.append("text-align:center");
          break;

        case 2:
          if ( widthType == 1 )
          {
            margins.right = 0;
            margins.left = 0;
          }
          buffer1.append("text-align:right");
          break;

      }
    }


    HtmlGenerator.appendMargins(buffer1, margins);

    StringBuffer buffer3 = new StringBuffer();
    // The outer DIV is written only when it has some style, margins included.
    if ( buffer1.length() > 0 )
    {
      String cls = htmlContext.divClasses.nameFor(buffer1.toString());
      buffer3.append(StringUtils.format(HtmlConstants.DIV_OPEN_TAG, cls));
    }

    if ( buffer.length() > 0 )
    {
      String cls = htmlContext.extraClass(buffer.toString());
      buffer3.append(StringUtils.format("<HR CLASS=\"%1%\">", cls));
    }
    else
      buffer3.append("<HR>");

    if ( buffer1.length() > 0 )
      buffer3.append(HtmlConstants.DIV_CLOSE_TAG);

    // The whole rule is written with writeRaw in one call.
    context.writeRaw(buffer3.toString());

    htmlContext.pageBase++;
    htmlContext.insertAd(this);
    blockCount++;

    return 3;
  }

  protected int renderScaled(final float value)
  {
    float scaled = value;

    // The gap used is the larger of the requested value and the pending space, less the part
    // already written. For example, value 6, pending 10 and emitted 4 give a 6 pt spacer.
    if ( scaled < pendingSpace )
      scaled = pendingSpace;

    float gap = scaled - emittedSpace;
    pendingSpace = 0f;
    emittedSpace = 0f;

    // A gap before any block or break is dropped. Either way, both space fields are cleared.
    if ( gap > 0f && (blockCount > 0 || htmlContext.breakCount > 0) )
    {
      context.writeText(HtmlGenerator.topMarginSpacer(gap));

      blockCount++;
      htmlContext.pageBase++;
    }

    return 1;
  }

  protected float getFloatValue()
  {
    return pendingSpace;
  }

  protected void setFloatValue(final float value)
  {
    this.pendingSpace = value;
  }

  public void applyFloat(final float value)
  {
    // Spaces collapse to the largest request instead of adding up.
    if ( pendingSpace < value )
      pendingSpace = value;
  }

  public void setRange(final float left, final float right)
  {
    // Indents add up and pass down to children through beforeChildren, but finish does not copy
    // them back, so they cover only this element and its descendants.
    extraLeft += left;
    extraRight += right;
  }

  void applyMargins(PropertyGroups margins)
  {
    // After the first block, the top margin becomes the larger of its own value and the pending
    // space, less what was already written. For example, top 6, pending 10 and emitted 4 give 6.
    if ( blockCount > 0 )
    {
      if ( margins.top < pendingSpace )
        margins.top = pendingSpace;
      margins.top -= emittedSpace;
    }

    emittedSpace = 0f;
    // The bottom margin is carried forward as pending space for the next block instead of being
    // written, and a negative value counts as zero.
    pendingSpace = margins.bottom;
    if ( pendingSpace < 0f )
      pendingSpace = 0f;

    // The very first block on the output has no top margin.
    if ( blockCount == 0 && htmlContext.breakCount == 0 )  // first block ?
      margins.top = 0;

    margins.bottom = 0;

    margins.left += extraLeft;
    margins.right += extraRight;
  }

  public void pushState()
  {
    // Indents are only counted here; markup is written when content arrives, so an indent that
    // gets no content writes nothing.
    pendingDepth++;
  }

  void flushPendingList(GeneratorContextImpl out)
  {
    if ( pendingDepth > 0 )
    {
      // The zero-margin class is named once and reused for every level.
      if ( marginStyle == null )
        marginStyle = htmlContext.divClasses.nameFor("margin:0pt");
      out.writeRaw(StringUtils.repeat(StringUtils.format(
        "<DL CLASS=\"%1%\"><DD>", marginStyle), pendingDepth));

      // For example, pendingDepth 2 writes two DL/DD pairs, raises openDepth by 2 and sets
      // pendingDepth to 0.
      openDepth += pendingDepth;
      pendingDepth = 0;
    }
  }

  public void popState()
  {
    // A written level is closed first; otherwise one still-pending level is cancelled.
    if ( openDepth > 0 )
    {
      context.writeRaw("</DD></DL>");
      openDepth--;
    }
    else if ( pendingDepth > 0 )
      pendingDepth--;
  }
}
