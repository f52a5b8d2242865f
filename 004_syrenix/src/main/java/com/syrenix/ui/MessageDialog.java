package com.syrenix.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

// A modal dialog that shows a message next to an icon, with a single
// button to close it. The message is shown in a scrollable, read-only
// text component, either as plain text or as HTML.

public final class MessageDialog extends JDialog
  implements MouseListener, ActionListener, HyperlinkListener {
  // Content modes.

  // Plain text, shown in a text area.
  public static final int MODE_PLAIN = 0;

  // Text passed through a format template and shown as HTML.
  public static final int MODE_WRAPPED = 1;

  // Text merged with the control text color and shown as HTML.
  public static final int MODE_HTML = 2;

  // Icon types. Added to INDEX_ICON_BASE they select the UIManager
  // icon key shown in the dialog.

  public static final int ICON_INFO = 0;
  public static final int ICON_WARNING = 1;
  public static final int ICON_ERROR = 2;

  // Supplies the handlers for activated links and for errors.
  private TemplateEngine kit;

  // Limits for the preferred viewport size. The narrower width is
  // used in MODE_WRAPPED.
  private static final int MAX_WIDE_WIDTH = 750;
  private static final int MAX_NARROW_WIDTH = 650;
  private static final int MAX_PREF_HEIGHT = 500;

  // The text component actually displaying message text.
  private JTextComponent textView;

  // The scroll pane holding the text component.
  private JScrollPane scrollPane;

  // Indexes into the labels array.
  // Index 0: Content type for the editor pane.
  // Index 1: Font face name used for the text area (MODE_PLAIN only).
  // Index 2: Format string used for MODE_WRAPPED.
  // Index 3: Format string used for MODE_HTML.
  // Indexes 4, 5, 6: UIManager keys of the icons shown in the dialog.
  // Index 7: Caption of the close button.
  // Index 8: Caption of the "copy" menu item.
  // Index 9: Caption of the "select all" menu item.
  private static final int INDEX_CONTENT_TYPE = 0;
  private static final int INDEX_FONT = 1;
  private static final int INDEX_FORMAT = 2;
  private static final int INDEX_PREFIX = 3;
  /**
   * Icon types 0 to 2 map to indexes 4 to 6. Any other icon value reads a different entry of
   * labels or fails with an index error.
   */
  private static final int INDEX_ICON_BASE = 4;
  private static final int INDEX_OK_LABEL = 7;
  private static final int INDEX_COPY_LABEL = 8;
  private static final int INDEX_SELECT_ALL_LABEL = 9;

  // Encoded table of the labels and icon keys used in the dialog,
  // separated by '$' once decoded.
  private static final byte[] encodedTable = {
    0, 109, -91, 92, -84, 88, 117, -5, 17, 5, -6, -50, 28, 80, 119, 95, 74, 68,
    -56, 80, 97, 73, -10, -79, -93, 50, 55, -30, 117, 22, -106, 117, 105, 18,
    -53, -89, -1, 92, 46, -99, -101, -116, -32, -50, -1, 105, 60, -41, 96, -16,
    -14, -61, 113, 57, -11, 26, 35, 27, -82, 15, -113, -16, 58, 94, -16, -3,
    101, -30, -16, -67, -22, -21, -60, 33, -106, 16, 74, -13, -63, 25, -89, 65,
    45, -108, -76, 33, 69, 31, 70, 97, -8, 121, -125, 118, 45, 28, -98, 69, 86,
    63, -34, 113, 26, -6, -120, -17, -78, 93, 65, -37, 13, -94, -49, 107, -32,
    -91, 3, 108, -5, -118, 36, -94, -117, -23, 64, -1, 18, -25, -42, 24, -67,
    -27, 85, 60, 30, -61, -74, -6, 73, -72, -90, -2, -72, 1, 81, -52, 30, 37,
    -104, 72, 35, 73, 44, -100, 18, 49, 14, -33, -98, 106, 29
  };

  // The array of labels, decoded for each dialog instance.

  private String[] labels = StringUtils.splitToArray(
    ArrayUtil.decodeString(encodedTable, 360659233), '$', true
  );

  // Construct a new dialog owned by a dialog.

  MessageDialog(
    Dialog parent, int mode, String message, String title, int icon,
    TemplateEngine kit
  ) {
    super(parent, true); // true means modal
    init(mode, message, title, icon, kit);
  }

  // Construct a new dialog owned by a frame.

  MessageDialog(
    Frame parent, int mode, String message, String title, int icon,
    TemplateEngine kit
  ) {
    super(parent, true); // true means modal
    init(mode, message, title, icon, kit);
  }

  // Construct a new dialog that has no parent.

  MessageDialog(int mode, String message, String title, int icon,
    TemplateEngine kit
  ) {
    // The no-argument JDialog constructor creates a non-modal dialog, so modality is set
    // separately.
    super();
    setModal(true);
    init(mode, message, title, icon, kit);
  }

  // Perform the fully common aspects of constructing a new dialog window.

  private void init(int mode, String message, String title, int icon,
    TemplateEngine kit
  ) {
    this.kit = kit;
    // Closing through the window frame disposes the dialog just as the close button does.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    UiUtils.installEscCloseAction(this);
    setTitle(title);

    Container cont = getContentPane();
    cont.setLayout(new BorderLayout());

    // Create the basic panel in which we organize the icon and
    // text display area.

    JPanel body = new JPanel(new BorderLayout(16, 12));
    cont.add(body);

    // Create the area of white space around the dialog.

    body.setBorder(BorderFactory.createEmptyBorder(13, 12, 9, 17));

    // Create the icon for the dialog.

    Icon img = UIManager.getIcon(labels[INDEX_ICON_BASE+icon]);
    JLabel messageLabel = new JLabel(img);
    messageLabel.setVerticalAlignment(JLabel.TOP);
    body.add(messageLabel, BorderLayout.WEST);

    // The panel background is passed on so the text view blends with the dialog body.
    body.add(buildContent(mode, message, body.getBackground()),
      BorderLayout.CENTER);

    // Set up the close button at the bottom of the window.

    JPanel btnBox = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JButton okBtn = new JButton(labels[INDEX_OK_LABEL]);

    // Making the close button the default lets Enter close the dialog.
    getRootPane().setDefaultButton(okBtn);
    btnBox.add(okBtn);
    okBtn.addActionListener(this);
    body.add(btnBox, BorderLayout.SOUTH);

    // Packing must happen before the scroll bar policies change, so the window size is computed
    // with the bars still off.
    pack();
    UiUtils.centerWindow(this);

    // The scroll bars were kept off while packing; from now on they
    // appear when needed.

    scrollPane.setVerticalScrollBarPolicy(
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
    );
    scrollPane.setHorizontalScrollBarPolicy(
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
    );
  }

  // Construct the standard area in the dialog where the text should
  // be displayed. The component returned is a scroll pane whose viewport
  // view is a text component of some sort.

  private JComponent buildContent(int mode, String message, Color contentBg) {
    // MODE_WRAPPED caps the viewport at 650 x 500 pixels; every other mode caps it at 750 x 500.
    final int max_pref_width = (mode == MODE_WRAPPED) ?
      MAX_NARROW_WIDTH : MAX_WIDE_WIDTH;
    // Any mode other than MODE_WRAPPED and MODE_HTML, including an unknown value, is treated as
    // plain text and gets a text area.
    boolean hasHtml = (mode == MODE_WRAPPED) || (mode == MODE_HTML);

    // If we'll be viewing plain text then create a simple text area component.
    // Otherwise create an editor pane that presents the text as HTML.

    if(!hasHtml) {
      // Make the text box slightly bigger than the actual text
      // size.

      textView = new JTextArea() {
        public Dimension getPreferredScrollableViewportSize() {
          Dimension size = super.getPreferredScrollableViewportSize();
          Dimension slop;

          // For example, a 300 x 100 text gives 304 x 104. A 900 x 100 text in a wide dialog gives
          // 750 x 104.
          if(size.width > max_pref_width || size.height > MAX_PREF_HEIGHT)
            slop = new Dimension(
              Math.min(size.width + 4, max_pref_width),
              Math.min(size.height + 4, MAX_PREF_HEIGHT)
            );
          else
            slop = new Dimension(size.width + 4, size.height + 4);

          return slop;
        };
      };
      textView.setFont(new Font(labels[INDEX_FONT], Font.BOLD, 12));
    }
    else {
      // Bound the editor pane's preferred viewport size. Activated links
      // are handled by this dialog as HyperlinkListener.

      JEditorPane editorPane = new JEditorPane() {
        // Unlike the text area, no slop is added here; the size is only clamped to the mode's
        // maximum.
        public Dimension getPreferredScrollableViewportSize() {
          Dimension size = super.getPreferredScrollableViewportSize();

          if(size.width > max_pref_width || size.height > MAX_PREF_HEIGHT)
            size = new Dimension(
              Math.min(size.width, max_pref_width),
              Math.min(size.height, MAX_PREF_HEIGHT)
            );

          return size;
        };
      };

      editorPane.setContentType(labels[INDEX_CONTENT_TYPE]);
      editorPane.addHyperlinkListener(this);
      textView = editorPane;
    }

    // The text shown depends on the mode of the dialog.
    // In wrapped mode the message is passed through a format template.
    // In HTML mode it is merged into a template together with the
    // control text color.
    // In plain mode it is shown as it is.

    if(mode == MODE_HTML) {
      // The control text color is merged into the HTML template so the text matches the current
      // look and feel.
      String color = UiUtils.toHashHexString(UiUtils.getControlTextColor());

      message = StringUtils.format(
        labels[INDEX_PREFIX], message, color
      );
      textView.setMargin(new Insets(1, 3, 1, 3));
    }
    else {
      if(mode == MODE_WRAPPED)
        message = StringUtils.format(labels[INDEX_FORMAT], message);

      // Add 3 pixels of margin around the text so that the borders
      // aren't too tight.

      textView.setMargin(new Insets(3, 3, 3, 3));
    }

    // Set read-only and background color for the text view.

    textView.setEditable(false);
    textView.setBackground(contentBg);
    textView.addMouseListener(this);

    // For self-sizing purposes, the viewport size must be bounded.

    JViewport viewport = new JViewport() {
      public Dimension getSize() {
        Dimension size = super.getSize();

        // Before layout the viewport has no size, so a zero dimension is reported as the preferred
        // maximum. For example, 0 x 0 in MODE_WRAPPED reads as 650 x 500.
        if(size.width == 0 || size.height == 0) {
          size = new Dimension(
            (size.width != 0) ? size.width : max_pref_width,
            (size.height != 0) ? size.height : MAX_PREF_HEIGHT
          );
        }

        return size;
      };
    };

    // Construct the scroll pane. Its scroll bars stay off until the
    // dialog has been packed.

    scrollPane = new JScrollPane();
    // With the bars off, pack() sizes the pane from the viewport alone. init() switches them to
    // as-needed after packing.
    scrollPane.setVerticalScrollBarPolicy(
      ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
    );
    scrollPane.setHorizontalScrollBarPolicy(
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    );
    scrollPane.setViewport(viewport);
    viewport.setView(textView);

    // Border of the scroll pane: a highlighted edge around a dark line.

    ColorUIResource shadow = MetalLookAndFeel.getControlDarkShadow();
    ColorUIResource highlight = MetalLookAndFeel.getControlHighlight();

    scrollPane.setBorder(UiUtils.createScrollBorder(
      UiUtils.createEdgeBorder(null, null, highlight, highlight),
      BorderFactory.createLineBorder(shadow)
    ));

    // The scroll pane has now been built. Prepare the text view and
    // then set the message text.

    UiUtils.installEnterAction(textView);
    // This test must stay in step with hasHtml. The cast below holds only because an editor pane
    // was created for exactly these two modes.
    if((mode != MODE_WRAPPED) && (mode != MODE_HTML)) {
      textView.setText(message);
      textView.setCaretPosition(0);
    }
    else
      UiUtils.setHtmlText((JEditorPane)textView, message);

    return scrollPane;
  }

  // Perform an action in response to a link being clicked in the browser.
  // Currently we display a message if the process fails.

  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Only activated links with a URL are processed; entering and leaving a link are ignored.
    // Failures are reported with this dialog as owner.
    if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      if(e.getURL() != null) {
        try {
          kit.getFormatter().process(e.getURL(), null);
        }
        catch(Exception ex) {
          kit.getMessageDisplay().showExceptionDialog(this, ex, null);
        }
      }
    }
  }

  // If a supplied mouse event is a popup trigger for our text area view,
  // show the associated context menu for edit contents.

  private void showPopupMenu(MouseEvent evt) {
    if(evt.isPopupTrigger()) {
      JPopupMenu popup = new JPopupMenu();
      JMenuItem item;

      item = new JMenuItem(labels[INDEX_COPY_LABEL]);
      popup.add(item);
      item.setActionCommand(labels[INDEX_COPY_LABEL]);
      item.addActionListener(this);

      // Copying is only offered when some text is selected.

      item.setEnabled(textView.getSelectedText() != null);
      item = new JMenuItem(labels[INDEX_SELECT_ALL_LABEL]);
      popup.add(item);
      item.setActionCommand(labels[INDEX_SELECT_ALL_LABEL]);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
      item.addActionListener(this);
      UiUtils.showPopupInScreen(
        popup, evt.getComponent(), evt.getX(), evt.getY()
      );
    }
  }

  /**
   * The popup trigger is checked on both press and release because platforms differ in which of
   * the two reports it.
   */
  public void mousePressed(MouseEvent evt)
    { showPopupMenu(evt); }
  public void mouseReleased(MouseEvent evt)
    { showPopupMenu(evt); }
  public void mouseClicked(MouseEvent evt)
    { }
  public void mouseEntered(MouseEvent evt)
    { }
  public void mouseExited(MouseEvent evt)
    { }

  // Receive ActionEvents from the close button and also from the context menu.

  public void actionPerformed(ActionEvent evt) {
    // Only the close button is a JButton. The menu items are JMenuItems and fall through to the
    // command checks.
    if(evt.getSource() instanceof JButton) {
      dispose();
      return;
    }

    String command = evt.getActionCommand();

    // Comparing references is enough, because the action command was set from this same array
    // element in showPopupMenu().
    if(command == labels[INDEX_COPY_LABEL]) {
      textView.copy();
      return;
    }
    if(command == labels[INDEX_SELECT_ALL_LABEL]) {
      textView.selectAll();
      return;
    }
  }

  // Show a modal message dialog owned by the window that contains
  // the given component.

  public static void display(final Component parent, int mode,
    final String message, final String title, int icon, TemplateEngine kit
  ) {
    Window parentWindow = UiUtils.getParentWindow(parent);
    UiUtils.setWaitCursor(parentWindow);

    MessageDialog dlg;

    if(parentWindow instanceof Frame)
      dlg = new MessageDialog(
        (Frame)parentWindow, mode, message, title, icon, kit
      );
    else if(parentWindow instanceof Dialog) {
      dlg = new MessageDialog(
        (Dialog)parentWindow, mode, message, title, icon, kit
      );
    }
    else
      dlg = new MessageDialog(mode, message, title, icon, kit);
    // The dialog is modal, so this call returns only after the dialog has been closed.
    dlg.show();
  }

  // Same as display(), but run later on the event dispatch thread.

  public static void displayLater(final Component parent, final int mode,
    final String message, final String title, final int icon,
    final TemplateEngine kit
  ) {
    // This call returns at once; the dialog is built and shown later on the event dispatch thread.
    EventQueue.invokeLater(new Runnable() {
      public void run()
        { display(parent, mode, message, title, icon, kit); }
    });
  }
}
