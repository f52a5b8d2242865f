/*
 * Defines the HTML output format. It holds a settings table copied into fields by
 * onSettingsChanged and factory methods that create the HTML writer, block, inline, table and list
 * objects. It also loads an optional document pattern file and provides static helpers that turn
 * colors, margins and paddings into CSS text. createGenerator loads the pattern before creating
 * the top-level writer, so headerPart, bodyPart and footerPart reflect the file as it is at that
 * call. The CSS helpers append to a caller's StringBuffer, putting '; ' between declarations and
 * writing lengths in points.
 */
package com.syrenix.html;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.HtmlOutputFormat;
import com.syrenix.generator.core.BaseOutputFormat;
import com.syrenix.generator.core.BlockRenderer;
import com.syrenix.generator.core.ElementNode;
import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.FlowBox;
import com.syrenix.generator.core.GenerationState;
import com.syrenix.generator.core.KitGenerator;
import com.syrenix.template.PropertyGroups;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;
import com.syrenix.settings.DocumentSource;
import com.syrenix.ui.settings.NamedValue;
import com.syrenix.ui.settings.OptionDetail;
import com.syrenix.settings.Setting;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A generator producing HTML documents.
 */

public final class HtmlGenerator extends BaseOutputFormat
  implements HtmlOutputFormat
{
  /**
   * Option names here are the keys that onSettingsChanged reads back. The pattern file option
   * carries a file filter for HTML files.
   */
  private static final Setting[] OPTION_DEFINITIONS = new Setting[]
  {
    new Setting("html.documentPatternFile", 8, Setting.OPT_RELATIVE,
      new OptionDetail(5,
       new NamedValue[] {
        new NamedValue("file_filter_exts", "html;htm"),
        new NamedValue("file_filter_description", "HTML Files (*.htm;*.html)")
     })),
    new Setting("html.addMarkOfTheWeb", 4),
    new Setting("html.renderEmbeddedHTML", 4, Setting.OPT_FLOAT_ONLY),
    new Setting("html.renderLineBreaks", 4),
    new Setting("html.useRelativeFontSizes", 4, Setting.OPT_FLOAT_ONLY),
  };

  boolean addMarkOfTheWeb = false;
  boolean useRelativeFontSizes = false;

  private String documentPatternFile = null;
  String headerPart = null;
  String bodyPart = null;
  String footerPart = null;


  public HtmlGenerator(SyreNixEngine engine)
  {
    super(engine);

    // User settings...
    writer = new DocumentSource(OPTION_DEFINITIONS);
    writer.applyOption(Setting.OPT_READ_ONLY);
    // Called in the constructor so that the fields match the stored settings before any generator
    // is created.
    onSettingsChanged();

    // fixed properties...
    closed = true;
    inline = true;
    multiPage = true;
    wrapped = true;

    pageCount = 0;
    title = "GIF";
  }

  public String getName()
  {
    return "HTML";
  }

  public String getMimeType()
  {
    return "text/html";
  }


  protected void onSettingsChanged()
  {
    addMarkOfTheWeb = writer.getBoolean("html.addMarkOfTheWeb");
    paginated = writer.getBoolean("html.renderEmbeddedHTML");
    interactive = writer.getBoolean("html.renderLineBreaks");
    useRelativeFontSizes = writer.getBoolean("html.useRelativeFontSizes");

    // A blank or missing path becomes null, which means no pattern is used.
    documentPatternFile = StringUtils.trimToNull(
      writer.getString("html.documentPatternFile"));
  }

  public Generator createGenerator() throws GeneratorException, IOException
  {
    loadPatternFile();
    return new HtmlDocumentWriter(null, this, 0);
  }


  protected KitGenerator createElement(GenerationState state, int state_index)
  {
    return new HtmlDocumentWriter(state, this, state_index);
  }

  protected ElementNode createFormatter()
  {
    return new HtmlBlockElement(this);
  }

  protected ElementRenderer createSectionWriter()
  {
    return new HtmlInlineRenderer(this);
  }

  protected BlockRenderer createCharWriter()
  {
    return new HtmlTableWriter(this);
  }

  protected FlowBox createTextStyle()
  {
    return new HtmlListItem(this);
  }


  /**
   * Without a pattern the three parts are cleared. Otherwise the file is read whole, and an
   * IOException from opening or reading propagates. The stream is closed in finally, and errors
   * from closing are ignored.
   */
  private void loadPatternFile() throws GeneratorException, IOException
  {
    if ( documentPatternFile == null )
    {
      headerPart = null;
      bodyPart = null;
      footerPart = null;
    }
    else
    {
      String pattern;

      InputStream stream = null;
      try
      {
        stream = new FileInputStream(documentPatternFile);
        pattern = FileUtil.readString(stream);
      }
      finally
      {
        if ( stream != null )
          try { stream.close(); } catch ( IOException ioEx ) {}
      }

      int[] headMarker = findCommentRange(pattern, HtmlConstants.headMarkerComment);
      int[] bodyMarker = findCommentRange(pattern, HtmlConstants.bodyMarkerComment);

      // The head marker must end before the body marker begins; otherwise GeneratorException is
      // thrown naming the file.
      if ( headMarker[1] > bodyMarker[0] )
        throwInvalidPattern(StringUtils.format("Wrong positions of '%1%' and '%2%' comments !",
          HtmlConstants.headMarkerComment, HtmlConstants.bodyMarkerComment));

      // The marker comments themselves are left out. For example, "A<!--h-->B<!--b-->C" splits
      // into header "A", body "B" and footer "C".
      headerPart = pattern.substring(0, headMarker[0]);
      bodyPart = pattern.substring(headMarker[1], bodyMarker[0]);
      footerPart = pattern.substring(bodyMarker[1]);
    }
  }

  /**
   * Scans comments from left to right and returns the start of the first match and the index just
   * past its closing "-->". A comment that is never closed ends the search.
   */
  private int[] findCommentRange(String pattern, String comment) throws GeneratorException
  {
    int fromIndex = 0;

    while ( true )
    {
      int start = pattern.indexOf("<!--", fromIndex);
      if ( start < 0 )
        break;

      int end = pattern.indexOf("-->", start+4);
      if ( end < 0 )
        break;
      end += 3;

      String commentText = pattern.substring(start, end);

      // Both sides lose their whitespace and are compared ignoring case, so spacing and
      // letter-case changes inside a marker still match.
      if ( StringUtils.removeWhitespace(comment).equalsIgnoreCase(
             StringUtils.removeWhitespace(commentText)) )
        return new int[] { start, end };

      fromIndex = end;
    }

    throwInvalidPattern(StringUtils.format("Comment '%1%' not found !", comment));
    // throwInvalidPattern always throws; this return only satisfies Java's rule that the method
    // return a value.
    return null;
  }

  private void throwInvalidPattern(String detail) throws GeneratorException
  {
    String message = StringUtils.format(
      "Invalid HTML pattern file:\n%1%\n%2%", documentPatternFile, detail);
    throw new GeneratorException(message);
  }


  // **********************   Auxiliary conversion methods   *****************

  static String colorToCss(final Color color)
  {
    // A null color and pure black both give the keyword black; any other color becomes a
    // hash-prefixed hex value.
    return (color == null || color.equals(Color.black)) ? "black" :
       SwingUtils.toHexWithHash(color);
  }

  static String spacerDiv(final float height)
  {
    // An empty DIV whose top margin gives the desired vertical space
    return StringUtils.format("<DIV STYLE=\"margin-top:%1%%2%\"></DIV>",
      StringUtils.floatToString(height), HtmlConstants.pointUnit);
  }

  /**
   * Nothing is added to an empty buffer, so the first declaration has no leading separator.
   */
  static void appendSeparator(StringBuffer buffer)
  {
    if ( buffer.length() > 0 )
      buffer.append("; ");
  }

  static void appendMarginLeft(StringBuffer buffer, float value)
  {
    appendSeparator(buffer);
    // The value passes through ArrayUtil.roundTo before formatting, as in the other margin
    // helpers.
    buffer.append(StringUtils.format("margin-left:%1%%2%",
      StringUtils.floatToString(ArrayUtil.roundTo(value, 1)), HtmlConstants.pointUnit));
  }

  static void appendMarginRight(StringBuffer buffer, float value)
  {
    appendSeparator(buffer);
    buffer.append(StringUtils.format("margin-right:%1%%2%",
      StringUtils.floatToString(ArrayUtil.roundTo(value, 1)), HtmlConstants.pointUnit));
  }

  static void appendMarginTop(StringBuffer buffer, float value)
  {
    appendSeparator(buffer);
    buffer.append(StringUtils.format("margin-top:%1%%2%",
      StringUtils.floatToString(ArrayUtil.roundTo(value, 1)), HtmlConstants.pointUnit));
  }

  static void appendMarginBottom(StringBuffer buffer, float value)
  {
    appendSeparator(buffer);
    buffer.append(StringUtils.format("margin-bottom:%1%%2%",
      StringUtils.floatToString(ArrayUtil.roundTo(value, 1)), HtmlConstants.pointUnit));
  }

  /**
   * Style 0 writes nothing, and style 1 writes only the sides greater than zero. Any other style
   * writes the shorthand, including zero sides: a single value when isUniform holds, else four
   * values in CSS order top, right, bottom, left.
   */
  static StringBuffer appendMargins(StringBuffer buffer, final PropertyGroups margins)
  {
    switch ( margins.getStyle() )
    {
      case 0:
        break;

      case 1:   // each side separately
        if ( margins.left > 0f )
          appendMarginLeft(buffer, margins.left);
        if ( margins.right > 0f )
          appendMarginRight(buffer, margins.right);
        if ( margins.top > 0f )
          appendMarginTop(buffer, margins.top);
        if ( margins.bottom > 0f )
          appendMarginBottom(buffer, margins.bottom);
        break;

      default:
        appendSeparator(buffer);

        if ( margins.isUniform() )
        {
          buffer.append(StringUtils.format("margin:%1%%2%",
            StringUtils.floatToString(ArrayUtil.roundTo(margins.left, 1)), HtmlConstants.pointUnit));
        }
        else
          buffer.append(StringUtils.formatArray("margin: %1%%5% %2%%5% %3%%5% %4%%5%",
            new String[] {
            StringUtils.floatToString(ArrayUtil.roundTo(margins.top, 1)),
            StringUtils.floatToString(ArrayUtil.roundTo(margins.right, 1)),
            StringUtils.floatToString(ArrayUtil.roundTo(margins.bottom, 1)),
            StringUtils.floatToString(ArrayUtil.roundTo(margins.left, 1)),
            HtmlConstants.pointUnit }));
    }

    return buffer;
  }

  private static void appendPadding(StringBuffer buffer, String side, float value)
  {
    // Zero and negative padding are skipped, and unlike the shorthand the value is not passed
    // through roundTo.
    if ( value > 0f )
    {
      appendSeparator(buffer);
      buffer.append(StringUtils.format("padding-%1%:%2%%3%",
        side, StringUtils.floatToString(value), HtmlConstants.pointUnit));
    }
  }

  static StringBuffer appendPaddings(StringBuffer buffer, final PropertyGroups paddings)
  {
    // Uses the same style codes as appendMargins: 0 writes nothing, 1 writes positive sides one by
    // one, and any other style writes the shorthand.
    switch ( paddings.getStyle() )
    {
      case 0:
        break;

      case 1:   // each side separately
        appendPadding(buffer, "left", paddings.left);
        appendPadding(buffer, "right", paddings.right);
        appendPadding(buffer, "top", paddings.top);
        appendPadding(buffer, "bottom", paddings.bottom);
        break;

      default:
        appendSeparator(buffer);
        if ( paddings.isUniform() )
        {
          buffer.append(StringUtils.format("padding:%1%%2%",
            StringUtils.floatToString(ArrayUtil.roundTo(paddings.left, 1)), HtmlConstants.pointUnit));
        }
        else
          buffer.append(StringUtils.formatArray("padding: %1%%5% %2%%5% %3%%5% %4%%5%",
            new String[] {
            StringUtils.floatToString(ArrayUtil.roundTo(paddings.top, 1)),
            StringUtils.floatToString(ArrayUtil.roundTo(paddings.right, 1)),
            StringUtils.floatToString(ArrayUtil.roundTo(paddings.bottom, 1)),
            StringUtils.floatToString(ArrayUtil.roundTo(paddings.left, 1)),
            HtmlConstants.pointUnit }));
    }

    return buffer;
  }

}
