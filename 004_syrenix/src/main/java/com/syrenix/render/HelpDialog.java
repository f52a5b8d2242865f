/*
 * Shows a split-view property dialog for the generator settings of a BaseOutputFormat. Each
 * constructor ends in init. init stores the format and its engine, builds the content from the
 * engine's property set, titles the window with the format's name, and sizes and centers it from
 * the document's row counts. Once the document is ready, the owner configures it and then listens
 * to it. getDescriptionHtml puts a notice and a colored line ahead of each row's inherited
 * description, and activated links go to the engine's formatter.
 */
package com.syrenix.render;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

/**
 * Generator property description dialog.
 *
 */
class HelpDialog extends com.syrenix.inspector.PropertyDialog {
  //-----------
  private BaseOutputFormat owner;
  private com.syrenix.api.SyreNixEngine  engine;
  private URL resBase;
  /**
   * Hex form of the highlight color for the description background. It is null until
   * createDescriptionPanel runs, and is then placed into each configurable row's description.
   */
  private String linkColorCode;
  //-----------
  HelpDialog(final BaseOutputFormat gen) {
    super();
    init(gen);
  }
  //-----------
  HelpDialog(final BaseOutputFormat gen, final Frame parent) {
    super(parent);
    init(gen);
  }
  //-----------
  HelpDialog(final BaseOutputFormat gen, final Dialog parent) {
    super(parent);
    init(gen);
  }
  //---------------------------------------------------------------------------
  private static final byte[] STRING_TABLE = {
    0,106,12,-119,-27,83,-72,-17,84,2,-109,-37,77,-41,66,
    -8,-83,39,96,-1,90,-72,18,74,-89,58,-124,27,-103,-76,-63,
    -20,68,100,70,28,44,82,-126,-103,-45,-3,-42,-95,-50,-97,-126,
    8,-48,-21,-55,-54,71,104,110,9,30,117,97,-121,-113,-121,-3,
    -71,-62,115,-105,53,-23,-51,-112,49,121,-64,-105,-7,34,-30,72,
    35,119,-69,-124,-19,101,-111,34,22,-93,109,48,-57,-63,-123,122,
    66,0,36,-108,-4,-85,-54,101,-85,-30,-109,-94,-22,-115,-116,123,
    5,-7,-29,-92,83,23,-107,102,48,-86,-42,90,-41,90,84,-120,
    72,-63,-71,108,-74,32,69,113,44,-22,-128,116,52,120,-48,113,
    122,-123,-50,101,-102,29,56,-100,111,23,4,119,-72,-62,1,-113,
    105,-13,87,30,-128,111,-44,109,-60,29,57,40,-77,18,10,112,
    -57,-92,-75,-123,111,-1,-49,-58,-37,0,73,-118,118,93,60,-107,
    54,-15,54,-98,107,89,-98,77,-12,91,-96,-111,-58,111,42,23,
    -10,3,-25,22,13,39,59,-106,-92,-6,48,-20,5,-64,-36,5,
    -36,47,14,52,-44,-106,-12,-49,-111,-48,117,54,-88,86,76,-86,
    -42,-88,-99,101,34,36,-84,-56,-120,-60,34,-10,-28,-57,-94,-59,
    6,4,-60,-86,-19,-79,56,34,12,20,-82,-50,47,-70,81,34,
    -123,-85,122,95,26,84,-98,50,64,-94,-35,109,113,7,-78,-121,
    95,-95,12,56,82,116,-83,-54,-105,106
  };
  //---------------------------------------------------------------------------
  private static final int I_TITLE_IDX   = 0;
  private static final int I_BODY_IDX    = 1;
  private static final int I_LINK_IDX    = 2;
  private static final int I_FOOTER_MSG  = 3;
  private static final int I_FROM_OUTPUT = 4;
  private static final int I_COLOR_MSG   = 5;
  private static final int I_OVERRIDE_MSG= 6;
  private static final int I_OR_MSG      = 7;
  private static final int I_DISABLED_MSG= 8;
  //---------------------------------------------------------------------------
  private final String[] txt = com.syrenix.ui.StringUtils.splitToArray(com.syrenix.ui.ArrayUtil.decodeString(STRING_TABLE,316025972), '$', true);
  //-----------
  private void init(final BaseOutputFormat gen) {
    this.owner = gen;
    this.engine = gen.engine;
    final com.syrenix.ui.ButtonFactory bf = engine.getGeneratorProperties();
    resBase = com.syrenix.ui.FileUtils.getResourceUrl(
         getClass(), "/com/syrenix/resources/generator.properties");
    initContent(gen.writer, bf, new String[] { txt[I_TITLE_IDX], "*." });

    String title = bf.getTextOrDefault(txt[I_BODY_IDX], txt[I_LINK_IDX]);
    title = com.syrenix.ui.StringUtils.format(title, gen.getName());
    setTitle(title);

    // pack() lays the dialog out first; the size computed below is applied afterwards.
    pack();

    final int w = 490;
    // Each visible row beyond three quarters of the property count adds one row height to a
    // 250-pixel base. For 20 visible rows, 16 properties and 20-pixel rows, h = (20 - 48/4) * 20 +
    // 250 = 410. Fewer visible rows give a small or negative h, which the 360 floor lifts.
    int h = document.getVisibleCount() -
                3*document.getPropertyCount()/4;
    h = h * document.getRowHeight() + 250;
    if (h < 360) {
        h = 360;
    }

    com.syrenix.ui.UiUtils.clampWindowSize(this, w,h, w,h);
    com.syrenix.ui.UiUtils.centerWindow((Window) this);
  }
  //-----------
  protected void onDocumentReady() {
    // Column widths are set before expanding. The owner is registered as a listener only after it
    // has configured the document.
    document.setColumnWidths(new int[] { 380, 400, 75 });
    document.expandAll();
    document.setDefaultColumnTitle(txt[I_FROM_OUTPUT]);
    owner.configure(document);
    document.addListener(owner);
  }
  //-----------
  protected JComponent createDescriptionPanel(final Color bgr) {
    // The color is derived from the background passed in, before the base class builds the panel.
    linkColorCode = com.syrenix.ui.UiUtils.toHexString(com.syrenix.ui.UiUtils.getHighlightColor(bgr));
    return super.createDescriptionPanel(bgr);
  }
  //---------------------------------------------------------------------------
//-- called from parent class
  //---------------------------------------------------------------------------
  protected String getDescriptionHtml(final com.syrenix.inspector.ParamRow row) {
    final StringBuffer html = new StringBuffer();
    // Only configurable rows get the extra text. For other rows the result is just the inherited
    // description, or empty if that is empty.
    if (row.isConfigurable()) {

      if (row.isDisabled()) {
        final StringBuffer s = new StringBuffer();
        // The product name is filled into the disabled message before the root message is added
        // and the text is substituted into the HTML.
        com.syrenix.ui.StringUtils.substitutePlaceholder(s, txt[I_DISABLED_MSG], com.syrenix.ui.ArrayUtil.getProductName());
        s.append('\n');
        engine.appendRootMessage(s, true);
        com.syrenix.ui.StringUtils.substitutePlaceholders(html, txt[I_OVERRIDE_MSG], txt[I_OR_MSG], s.toString());
      }

      // Every configurable row, disabled or not, gets the color message filled with the link color
      // and the row's name.
      com.syrenix.ui.StringUtils.substitutePlaceholders(html, txt[I_COLOR_MSG], linkColorCode, row.getName());
    }

    final String s = super.getDescriptionHtml(row);
    if (s.length() > 0) {
      // A <br> is added only when both parts are non-empty, so neither side gets a stray break.
      if (html.length() > 0) html.append("<br>");
      html.append(s);
    }
    return html.toString();
  }
  //-----------
  protected boolean isSplitView() { return true; }
  //-----------
  protected String getDescriptionTitle()  { return txt[I_FOOTER_MSG]; }
  //-----------
  protected URL getBaseUrl() { return resBase; }
  //-----------
  public void hyperlinkUpdate(final javax.swing.event.HyperlinkEvent evt) {
    // Only ACTIVATED events are handled; entering or leaving a link does nothing.
    if (evt.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) try {
        engine.getFormatter().process(evt.getURL(), null);
    }
    catch (final Exception ex) {
        // Any exception from the formatter is shown in a dialog parented on this window instead of
        // propagating out of the listener.
        engine.getMessageDisplay().showExceptionDialog(this, ex, null);
    }
  }
}
