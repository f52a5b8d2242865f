/*
 * Turns HTML parser callbacks (text plus start, end and empty tags) into block output on an
 * ElementNode through an ElementRenderer, tracking spacing, alignment, indentation, links and
 * images. Block tags mostly only reserve spacing; the reservation is applied lazily when content
 * next arrives, through flushPending and endBlock, which close the current flow with beginBlock
 * and open a new one. Lists and tables are handed to a child handler held in childView until
 * finishList or closeChild clears it. Alignment and link state live on stacks so each end tag
 * restores what its start tag replaced. For images the view passes itself to the renderer as a
 * ColumnSpec.
 */
package com.syrenix.html.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.generator.core.ColumnSpec;
import com.syrenix.generator.core.ElementNode;
import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.FileAttachment;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LinkTarget;
import com.syrenix.generator.core.ResourceSource;
import com.syrenix.generator.core.SelectorRule;
import com.syrenix.generator.core.TextLink;
import com.syrenix.generator.core.WrapperNode;
import com.syrenix.template.Constants;
import com.syrenix.template.Size;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class HtmlBlockView extends ElementHandler implements ColumnSpec {

  /**
   * Spacing in source units, converted by units.toPoints only when flushSpace applies it; used
   * around paragraphs, headings, PRE, DL, BLOCKQUOTE and top-level lists.
   */
  private static final int BLOCK_SPACING = 12;
  /**
   * Indentation step added by DD and BLOCKQUOTE start tags and removed by their end tags, so
   * unbalanced tags leave the indent shifted.
   */
  private static final int INDENT_WIDTH = 36;

  private ElementNode node;
  ElementRenderer renderer;
  private ElementHandler childView = null;
  /**
   * Set by reserveSpace when a block boundary is requested; the next text, link or image must then
   * open a new flow through endBlock before writing.
   */
  private boolean needsFlush;
  /**
   * True while a flow is open on node; beginBlock closes it only when true, so repeated calls
   * close it at most once.
   */
  private boolean streamOpen = false;
  /**
   * reserveSpace records spacing only while this is true; it is set after text, breaks, rendered
   * images and closed lists.
   */
  private boolean atLineStart;

  /**
   * Largest spacing requested so far, kept as a maximum by setPendingSpace and zeroed by
   * flushSpace; ListView reads both pending fields to pass leftover spacing upward.
   */
  int pendingSpaceBefore;
  int pendingSpaceAfter = 0;
  /**
   * Holds the alignment in force before each P, DIV or CENTER; -1 means none, and getProperty then
   * reports no alignment.
   */
  private Stack alignStack = new Stack();
  private int alignment = -1;
  /**
   * One entry per A start tag: SelectorRule[] for named anchors, LinkTarget[] for hrefs, or null,
   * so every end tag pops the entry of its own start.
   */
  private Stack linkStack = new Stack();

  // Image support

  private int imageKind;
  /**
   * imageKind is 1 when SRC parsed as an absolute URL and 0 when resolved against
   * factory.baseUrl(); it becomes getColumnCount and the flag passed to createAttachment and
   * createResource.
   */
  private URL imageUrl;
  private String altText;
  /**
   * Index into Constants.imageAlignKeywords, defaulting to 1 when ALIGN is missing or unknown.
   */
  private int imageAlign;

  // -- Construction

  HtmlBlockView(HtmlParser parser) {
    // Top-level view writing into the parser's own renderer, whose flow counts as already open, so
    // the first boundary closes it; spacing is only reserved if the renderer already has output.
    super(parser);
    node = (ElementNode) section;
    renderer = parser.context;
    streamOpen = true;
    atLineStart = renderer.hasOutput();
  }

  /**
   * Item view built by ListView: a new renderer child styled by the list's styler, with no open
   * flow until ListView.openItem calls endBlock.
   */
  HtmlBlockView(ElementHandler parent, InlineStyler styler) {
    super(parent, 1, styler);
    node = (ElementNode) section;
    renderer = (ElementRenderer) node.createChild(7);
    renderer.setSource(styler);
    atLineStart = true;
  }

  /**
   * Cell view with a given alignment; atLineStart starts false so leading block tags reserve no
   * spacing before any content.
   */
  HtmlBlockView(HtmlParser parser, ElementNode cell, int align) {
    super(parser, cell);
    node = cell;
    renderer = (ElementRenderer) node.createChild(7);
    renderer.setSource(styles);
    alignment = align;
    atLineStart = false;
  }

  // -- ElementHandler overrides

  protected void enterBlock(boolean copyExplicit) {
    super.enterBlock(copyExplicit);
    // A stale boundary is dropped on re-entry, which matters because ListView re-enters the same
    // item view for every item.
    needsFlush = false;
    context.notifyChange(this);
  }

  protected void exitBlock(boolean deferred) {
    // A nested list or table is closed first so its content finishes before this handler's own.
    if (childView != null) {
      childView.exitBlock(deferred);
    }
    super.exitBlock(deferred);
  }

  protected void addText(String str) {
    // Applies any reserved boundary first so spacing from earlier block tags lands above this
    // text.
    flushPending();
    styles.writeText(renderer, str);
    atLineStart = true;
  }

  protected void startTag(HTML.Tag tag, MutableAttributeSet attrs) {
    // styles gets first chance at every tag; a true result means it handled the tag and nothing
    // below runs.
    if (styles.openTag(tag, attrs)) return;

    if (tag == HTML.Tag.P) {
      // Keep maximum space requested
      alignStack.push(new Integer(alignment));
      // The old alignment is pushed before reading ALIGN so the end tag can restore it even when
      // the attribute is absent.
      alignment = HtmlParser.parseAlign((String) attrs.getAttribute(HTML.Attribute.ALIGN));
      reserveSpace(BLOCK_SPACING);
    }
    else if (tag == HTML.Tag.DIV) {
      // Do not reserve space but apply alignment setting
      alignStack.push(new Integer(alignment));
      alignment = HtmlParser.parseAlign((String) attrs.getAttribute(HTML.Attribute.ALIGN));
      reserveSpace(0);
    }
    else if (tag == HTML.Tag.CENTER) {
      // Do not reserve space but apply alignment
      alignStack.push(new Integer(alignment));
      alignment = 1;
      reserveSpace(0);
    }
    else if (tag == HTML.Tag.A) {
      handleLink(attrs);
    }
    else if (tag == HTML.Tag.PRE) {
      reserveSpace(BLOCK_SPACING);
      styles.preformatted = true;
      // Prepare for preformatted lines
      styles.pendingLine = null;
    }
    else if (tag == HTML.Tag.OL || tag == HTML.Tag.UL) {
      // Begin new list, possibly nested
      beginBlock();
      // Top-level lists get at least BLOCK_SPACING before them; nested lists only get what is
      // already pending.
      flushSpace(parent == null ? BLOCK_SPACING : 0);
      // OL gives type 1 and UL type 0; ListView uses it to choose numbering or bullet styles and
      // to recognise its own end tag.
      int listType = (tag == HTML.Tag.OL) ? 1 : 0;
      childView = new ListView(this, listType, attrs);
      childView.enterBlock(true);
    }
    else if (tag == HTML.Tag.TABLE) {
      // Begin new table
      beginBlock();   // always at block start
      // Applies pending spacing without adding any, then the table takes over from a closed flow.
      flushSpace(0);  // keep vertical spacing
      childView = new TableBuilder(this, attrs);
      childView.enterBlock(true);
    }
    else if (tag == HTML.Tag.H1) {
      reserveSpace(BLOCK_SPACING);
      // headingLevel stays set until any heading end tag resets it to 0; levels are not matched
      // against the start tag.
      styles.headingLevel = 1;
    }
    else if (tag == HTML.Tag.H2) {
      reserveSpace(BLOCK_SPACING);
      styles.headingLevel = 2;
    }
    else if (tag == HTML.Tag.H3) {
      reserveSpace(BLOCK_SPACING);
      styles.headingLevel = 3;
    }
    else if (tag == HTML.Tag.H4) {
      reserveSpace(BLOCK_SPACING);
      styles.headingLevel = 4;
    }
    else if (tag == HTML.Tag.H5) {
      reserveSpace(BLOCK_SPACING);
      styles.headingLevel = 5;
    }
    else if (tag == HTML.Tag.H6) {
      reserveSpace(BLOCK_SPACING);
      styles.headingLevel = 6;
    }
    else if (tag == HTML.Tag.DL) {
      // Spacing before list
      reserveSpace(BLOCK_SPACING);
    }
    else if (tag == HTML.Tag.DT) {
      // reserveSpace(0) adds no spacing but still forces a new flow for the next content.
      reserveSpace(0);
    }
    else if (tag == HTML.Tag.DD) {
      // Increase indent
      indent(INDENT_WIDTH);
      reserveSpace(0);
    }
    else if (tag == HTML.Tag.BLOCKQUOTE) {
      // Increase indent
      indent(INDENT_WIDTH);
      reserveSpace(BLOCK_SPACING);
    }
    else {
      super.startTag(tag, attrs);
    }
  }

  protected void endTag(HTML.Tag tag) {
    // As with openTag, a true result from closeTag ends processing here.
    if (styles.closeTag(tag)) return;

    if (tag == HTML.Tag.A) {
      closeLink();
    }
    else if (tag == HTML.Tag.PRE) {
      reserveSpace(BLOCK_SPACING);
      styles.preformatted = false;
      // Reset any pending line
      styles.pendingLine = null;
    }
    else if (tag == HTML.Tag.H1 ||
          tag == HTML.Tag.H2 ||
          tag == HTML.Tag.H3 ||
          tag == HTML.Tag.H4 ||
          tag == HTML.Tag.H5 ||
          tag == HTML.Tag.H6) {
      reserveSpace(BLOCK_SPACING);
      // Any H1 to H6 end tag clears the level, whichever heading was opened.
      styles.headingLevel = 0;
    }
    else if (tag == HTML.Tag.DL) {
      // Spacing after list
      reserveSpace(BLOCK_SPACING);
    }
    else if (tag == HTML.Tag.DT) {
      reserveSpace(0);
    }
    else if (tag == HTML.Tag.DD) {
      // Restore indent
      indent(-INDENT_WIDTH);
      reserveSpace(0);
    }
    else if (tag == HTML.Tag.BLOCKQUOTE) {
      // Restore indent
      indent(-INDENT_WIDTH);
      reserveSpace(BLOCK_SPACING);
    }
    else if (tag == HTML.Tag.P) {
      if (!alignStack.empty()) alignment = ((Integer) alignStack.pop()).intValue();
      // Set directly instead of through reserveSpace, so it is recorded even when atLineStart is
      // false, but no flush is forced; it waits for the next boundary.
      pendingSpaceAfter = BLOCK_SPACING;
    }
    else if (tag == HTML.Tag.DIV || tag == HTML.Tag.CENTER) {
      // Restore previous alignment
      if (!alignStack.empty()) alignment = ((Integer) alignStack.pop()).intValue();
      // Restoring alignment only matters for later flows, so a boundary is requested here.
      reserveSpace(0);
    }
    else {
      super.endTag(tag);
    }
  }

  protected void emptyTag(HTML.Tag tag, MutableAttributeSet attrs) {
    if (tag == HTML.Tag.BR) {
      // writeBreak stays inside the current flow; only atLineStart changes so later block tags can
      // reserve spacing.
      styles.writeBreak(renderer);
      atLineStart = true;
    }
    else if (tag == HTML.Tag.HR) {
      beginBlock();   // always at block start
      // Example: with 12 pending, the first flushSpace applies 12 and zeroes it, and the second
      // applies just 4.
      flushSpace(4);  // spacing before
      node.renderContent();
      atLineStart = true;
      reserveSpace(0);
      flushSpace(4);  // spacing after
    }
    else if (tag == HTML.Tag.IMG) {
      Object id = attrs.getAttribute(HTML.Attribute.ID);
      // A placeholder registered for this ID replaces normal image loading.
      Placeholder ph = context.findPlaceholder(id);
      if (ph != null) {
        ph.apply(this);
      } else {
        loadImage(attrs);
      }
    }
    else {
      super.emptyTag(tag, attrs);
    }
  }

  public Object getProperty(int propertyId) {
    // Ids are grouped by their top bits; within each group only the listed ids are answered here
    // and anything else falls through to super.
    switch (propertyId & 0x7f000000) {
    case 67108864:
      switch (propertyId) {
      case 67108867:
        if (alignment >= 0) return new Integer(alignment);
        break;
      case 70254595:
      case 70254596:
        return ArrayUtil.ZERO_FLOAT;
      }
      break;
    case 268435456:
      switch (propertyId) {
      case 268435457:
        return new Integer(1);
      case 268435459:
        return Color.gray;
      }
      break;
    case 184549376:
      switch (propertyId) {
      case 184549377:
        return new Integer(imageAlign);
      case 185597953:
      case 185729025:
      case 185729026:
        return ArrayUtil.ZERO_FLOAT;
      }
      break;
    }
    return super.getProperty(propertyId);
  }

  public boolean hasProperty(int propertyId) {
    // Must give the same answers as getProperty, including reporting alignment only when it is 0
    // or more.
    switch (propertyId & 0x7f000000) {
    case 67108864:
      switch (propertyId) {
      case 67108867:
        if (alignment >= 0) return true;
        break;
      case 70254595:
      case 70254596:
        return true;
      }
      break;
    case 268435456:
      switch (propertyId) {
      case 268435457:
      case 268435459:
        return true;
      }
      break;
    case 184549376:
      switch (propertyId) {
      case 184549377:
      case 185597953:
      case 185729025:
      case 185729026:
        return true;
      }
      break;
    }
    return super.hasProperty(propertyId);
  }

  // -- Helpers

  void reserveSpace(int amount) {
    // Example: after text, a P start calls reserveSpace(12), so pendingSpaceBefore becomes 12 and
    // needsFlush is set; the next addText then runs endBlock, which closes the flow, applies 12
    // points' worth and opens a new flow.
    if (atLineStart) {
      setPendingSpace(amount);
      needsFlush = true;
    }
  }

  void flushPending() {
    if (needsFlush) endBlock();
  }

  /* package */
  void endBlock() {
    // Order matters: the old flow is closed, spacing goes between the flows, then the new flow
    // opens and the renderer is readied for children.
    beginBlock();
    flushSpace(0);
    node.openFlow();
    renderer.beforeChildren();
    streamOpen = true;
    needsFlush = false;
    atLineStart = true;
  }

  /* package */
  void beginBlock() {
    if (streamOpen) {
      renderer.finish();
      node.closeFlow();
      streamOpen = false;
    }
  }

  void setPendingSpace(int spaceBefore) {
    // Keeps the maximum, so P (12) followed by DIV (0) still leaves 12 pending.
    if (pendingSpaceBefore < spaceBefore) {
      pendingSpaceBefore = spaceBefore;
    }
  }

  void flushSpace(int spaceAfter) {
    // Example: spaceAfter 4, pendingSpaceBefore 12, pendingSpaceAfter 0 gives 12; when every value
    // is 0 nothing is applied.
    int spacing = Math.max(spaceAfter, Math.max(pendingSpaceBefore, pendingSpaceAfter));
    if (spacing > 0) {
      node.applyFloat(units.toPoints(spacing));
      pendingSpaceBefore = pendingSpaceAfter = 0;
    }
  }

  void indent(int value) {
    // The magnitude is converted and the sign restored, so an indent and its negative cancel
    // exactly.
    float index = value >= 0 ? units.toPoints(value) : -units.toPoints(-value);
    node.setRange(index, 0.0F);
  }

  void finishList(int spaceAfter) {
    // Called by ListView on its own end tag; top-level lists defer BLOCK_SPACING, nested ones
    // defer the spacing left over in the item view.
    atLineStart = true;

    // Defer spacing until text
    setPendingSpace(parent == null ? BLOCK_SPACING : spaceAfter);

    childView.exitBlock(true);
    childView = null;

    context.notifyChange(this);
    // With atLineStart true this sets needsFlush, so content after the child opens a fresh flow.
    reserveSpace(0);
  }

  void closeChild() {
    // Same handover as finishList but with no deferred spacing.
    atLineStart = true;

    childView.exitBlock(true);
    childView = null;

    context.notifyChange(this);
    reserveSpace(0);
  }

  // -- Link support

  private void handleLink(MutableAttributeSet attrs) {
    // A NAME attribute takes precedence; HREF is read only when NAME is blank.
    String label = (String) attrs.getAttribute(HTML.Attribute.NAME); // local label by name
    if (StringUtils.isNotBlank(label)) {
      // Activate targets by name
      SelectorRule sr = new SelectorRule(label.trim(), false, factory.currentScope());
      SelectorRule[] targets = {
        sr
      };
      factory.addTargets(renderer, targets);
      linkStack.push(targets);
    }
    else {
      // Link reference
      String uri = (String) attrs.getAttribute(HTML.Attribute.HREF);
      if (uri != null) uri = uri.trim();

      // Hrefs are acted on only while the renderer's style is active; otherwise a null entry is
      // pushed.
      if (uri != null && uri.length() > 0 && context.renderer.isStyleActive()) {
        LinkTarget dest = null;
        // Example: "#top" is resolved against documentUrl and its ref "top" becomes the selector.
        if (uri.startsWith("#")) {
          // Link refers to a local anchor
          try {
            URL url = new URL(factory.documentUrl(), uri);
            dest = new WrapperNode(new SelectorRule(url.getRef(), false, factory.currentScope()));
          }
          catch (MalformedURLException mfe) {
            // Ignore invalid URIs
          }
        }
        else {
          dest = new TextLink(uri);
        }

        if (dest != null) {
          LinkTarget[] targets = {
            dest
          };
          // The pending boundary is flushed first so the link starts in the new flow.
          flushPending();
          styles.writeItems(renderer, targets);
          linkStack.push(targets);
          return;
        }
      }
      // Push null to preserve balancing
      linkStack.push(null);
    }
  }

  private void closeLink() {
    // An A end tag with an empty stack is ignored, and null entries pop without any action.
    if (!linkStack.empty()) {
      Object obj = linkStack.pop();
      if (obj instanceof LinkTarget[]) {
        renderer.onStylesPopped((LinkTarget[]) obj);
      } else if (obj instanceof SelectorRule[]) {
        factory.removeTargets(renderer, (SelectorRule[]) obj);
      }
    }
  }

  // -- Image support

  private void loadImage(MutableAttributeSet attrs) {
    // Read image URL and values
    imageUrl = null;
    // SRC is tried as an absolute URL first, then relative to baseUrl; if both fail imageUrl stays
    // null.
    String uri = (String) attrs.getAttribute(HTML.Attribute.SRC);
    if (StringUtils.isNotBlank(uri)) {
      try {
        // Absolute URL
        imageUrl = new URL(uri);
        imageKind = 1;
      }
      catch (MalformedURLException mue) {
        // Try relative URL
        try {
          imageUrl = new URL(factory.baseUrl(), uri);
          imageKind = 0;
        }
        catch (MalformedURLException mue2) {
          // Ignore invalid URLs
        }
      }
    }

    // Alignment attribute
    String value = (String) attrs.getAttribute(HTML.Attribute.ALIGN);
    if (value != null) {
      // ALIGN is lowercased before lookup, so "LEFT" and "left" match the same keyword.
      imageAlign = ArrayUtil.indexOf(Constants.imageAlignKeywords, value.toLowerCase());
      if (imageAlign < 0) imageAlign = 1; // default
    }
    else {
      imageAlign = 1;  // default
    }

    // Alternate text attribute
    altText = (String) attrs.getAttribute(HTML.Attribute.ALT);

    // Any content ?
    if (imageUrl != null || altText != null) {
      // Rendered only when there is a URL or ALT text; a nonzero result from render means
      // something was written.
      flushPending();
      try {
        if (renderer.render(this) != 0) atLineStart = true;
      }
      catch (SyreNixException dfe) {
      }
    }
  }

  // -- ColumnSpec interface

  public int getColumnCount() {
    return imageKind;
  }

  public String getTitle(GeneratorContextImpl context) {
    // Example: a URL path "/img/logo.png" yields "logo.png"; this needs imageUrl to be non-null.
    return new File(imageUrl.getFile()).getName();
  }

  public FileAttachment createCell(GeneratorContextImpl context, Size size) {
    // The flag is true only for absolute SRC values.
    return factory.createAttachment(imageUrl, imageKind == 1);
  }

  public ResourceSource createTotal(GeneratorContextImpl context, Size size) {
    return factory.createResource(imageUrl, imageKind == 1);
  }

  public String getFormula(GeneratorContextImpl context) {
    return altText;
  }

  public boolean isVisible() {
    return false;
  }

  public LinkTarget[] getCells(GeneratorContextImpl context) {
    return null;
  }

}
