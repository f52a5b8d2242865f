package com.syrenix.engine;

import com.syrenix.ui.UiUtils;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;
import com.syrenix.ui.StringUtils;

/**
 * A modal message dialog showing an icon, a read-only message text and a
 * single button that closes it.
 *
 */
public final class MessageDialog extends JDialog
    implements MouseListener, ActionListener, HyperlinkListener {

    /**
     * Used only to open hyperlinks activated in the editor pane.
     */
    private TemplateManager flexKit;

    // -------- Constants
    /**
     * Content type: the message text is shown in a plain text area.
     */
    public static final int TYPE_PLAIN = 0;

    /**
     * Content type: the message text is shown in an editor pane with a
     * narrower maximum width.
     */
    public static final int TYPE_EDITOR = 1;

    /**
     * Content type: the message text is shown in an editor pane after being
     * filled into a page template.
     */
    public static final int TYPE_HTML = 2;

    /**
     * Message type selecting the first of the dialog's icons.
     */
    public static final int ICON_INFO = 0;

    /**
     * Message type selecting the second of the dialog's icons.
     */
    public static final int ICON_WARNING = 1;

    /**
     * Message type selecting the third of the dialog's icons.
     */
    public static final int ICON_ERROR = 2;

    // Maximum preferred size of the text view (scrollbars appear beyond it)
    private static final int MAX_WIDTH = 750;
    // Maximum preferred width of the text view for TYPE_EDITOR
    private static final int EDITOR_MAX_WIDTH = 640;
    /**
     * Height cap for the preferred viewport size, shared by all content types.
     */
    private static final int MAX_HEIGHT = 500;
    /**
     * Set by createTextComponent; the popup menu, copy and select-all all act on it.
     */
    private JTextComponent textComponent;

    // Array indexes for dialog strings
    private static final int CONTENT_TYPE_INDEX = 0;
    /**
     * Indexes into the decoded strings table below; the table must hold at least nine entries.
     */
    private static final int FONT_INDEX = 1;
    private static final int FORMAT_INDEX = 2;

    // Icon keys follow in the order of the message types
    private static final int ICON_INDEX_BASE = 3;
    /**
     * The icon keys take indexes 3 to 5, one per ICON_ constant, so the button label follows at 6.
     */
    private static final int BUTTON_LABEL_INDEX = 6;
    private static final int COPY_LABEL_INDEX = 7;
    private static final int SELECT_ALL_LABEL_INDEX = 8;

    // The encoded strings
    private static final byte[] encodedStrings = {
        0,
        (byte) 0x07, (byte) 0xE3, (byte) 0x44, (byte) 0x58,
        (byte) 0x34, (byte) 0x33, (byte) 0xE3, (byte) 0x25,
        (byte) 0x6F, (byte) 0xE4, (byte) 0xD6, (byte) 0x01,
        (byte) 0x5E, (byte) 0xA1, (byte) 0x8C, (byte) 0x54,
        (byte) 0xA2, (byte) 0x9F, (byte) 0x20, (byte) 0x64,
        (byte) 0x2A, (byte) 0x7D, (byte) 0x35, (byte) 0x29,
        (byte) 0x3E, (byte) 0xE3, (byte) 0x87, (byte) 0x0F,
        (byte) 0x37, (byte) 0x5E, (byte) 0x63, (byte) 0x2F,
        (byte) 0xDF, (byte) 0xCC, (byte) 0xD5, (byte) 0x5B,
        (byte) 0x75, (byte) 0x1B, (byte) 0xC3, (byte) 0x73,
        (byte) 0x61, (byte) 0xD6, (byte) 0x1A, (byte) 0xF1,
        (byte) 0xE0, (byte) 0x9D, (byte) 0xCE, (byte) 0x21,
        (byte) 0xB9, (byte) 0x53, (byte) 0x74, (byte) 0x88,
        (byte) 0x6F, (byte) 0x49, (byte) 0x6B, (byte) 0xBB,
        (byte) 0x8C, (byte) 0x04, (byte) 0x32, (byte) 0x46,
        (byte) 0x3B, (byte) 0x52, (byte) 0x7B, (byte) 0xF9,
        (byte) 0x18, (byte) 0x78, (byte) 0x3D, (byte) 0xBF,
        (byte) 0xDA, (byte) 0xE3, (byte) 0x0B, (byte) 0x7C,
        (byte) 0x32, (byte) 0xF3, (byte) 0xFF, (byte) 0x8F,
        (byte) 0x7E, (byte) 0xB8, (byte) 0xE5, (byte) 0xD5,
        (byte) 0xB6, (byte) 0x63, (byte) 0x5F, (byte) 0x5E,
        (byte) 0x2D, (byte) 0x75, (byte) 0xC0, (byte) 0xD0,
        (byte) 0xB5, (byte) 0xB7, (byte) 0x72, (byte) 0xB8,
        (byte) 0x2A, (byte) 0x22, (byte) 0x44, (byte) 0x61,
        (byte) 0x14, (byte) 0xB4, (byte) 0x0F, (byte) 0x4C,
        (byte) 0xF9, (byte) 0x9C, (byte) 0x86, (byte) 0xDE,
        (byte) 0x63, (byte) 0xFA, (byte) 0x93, (byte) 0xD8,
        (byte) 0x30, (byte) 0xF7, (byte) 0xA8, (byte) 0x17,
        (byte) 0xBD, (byte) 0xFC, (byte) 0xA0, (byte) 0x4A,
        (byte) 0x78, (byte) 0x21, (byte) 0x11, (byte) 0x9A,
        (byte) 0xD1, (byte) 0xC9, (byte) 0x87, (byte) 0x56,
        (byte) 0x87, (byte) 0x0C, (byte) 0x5C, (byte) 0xDB,
        (byte) 0xE7, (byte) 0xC6, (byte) 0xC4, (byte) 0x92,
        (byte) 0xB4, (byte) 0x29, (byte) 0xC1, (byte) 0xE3,
        (byte) 0x4E, (byte) 0xB7, (byte) 0x5D, (byte) 0x1B,
        (byte) 0xE7, (byte) 0x5F, (byte) 0xA7, (byte) 0xBE,
        (byte) 0xF0, (byte) 0x87, (byte) 0x02, (byte) 0xA4,
        (byte) 0xF0, (byte) 0xC8, (byte) 0x2C, (byte) 0x69,
        (byte) 0x6E, (byte) 0x70, (byte) 0x5C
    };

    // Decoded string table, separated by '$'
    private String[] strings = StringUtils.splitToArray(
        ByteTransformer.transformBytes(encodedStrings, 360659233), '$', true);

    /**
     * Modal dialog owned by a dialog window.
     */
    MessageDialog(Dialog parent, int contentType, String message,
                  String title, int messageType, TemplateManager flexKit) {

        // Set up the underlying dialog
        super(parent, true);
        init(contentType, message, title, messageType, flexKit);
    }


    /**
     * Modal dialog owned by a frame.
     */
    MessageDialog(Frame parent, int contentType, String message,
                  String title, int messageType, TemplateManager flexKit) {

        // Set up the underlying dialog
        super(parent, true);
        init(contentType, message, title, messageType, flexKit);
    }


    /**
     * Ownerless variant, used when the parent has no Frame or Dialog ancestor; modality is set
     * explicitly because there is no owner constructor call.
     */
    MessageDialog(int contentType, String message,
                  String title, int messageType, TemplateManager flexKit) {

        // Set up the underlying dialog
        setModal(true);
        init(contentType, message, title, messageType, flexKit);
    }


    /**
     * messageType must be one of the ICON_ constants; it picks the icon key at index 3 +
     * messageType, e.g. ICON_ERROR (2) reads index 5.
     */
    private void init(int contentType, String message,
                      String title, int messageType, TemplateManager flexKit) {

        this.flexKit = flexKit;

        // Finish initializing the dialog
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        UiUtils.installEscCloseAction(this);
        setTitle(title);

        // Set up the layout within the dialog
        Container mainPanel = getContentPane();
        mainPanel.setLayout(new BorderLayout());

        // Gaps of 16 pixels horizontally and 12 vertically separate the icon, the text and the
        // button row.
        JPanel panel = new JPanel(new BorderLayout(16,12));
        mainPanel.add(panel);
        panel.setBorder(
            BorderFactory.createEmptyBorder(13,12,9,17));

        // Main icon
        JLabel icon = new JLabel(UIManager.getIcon(
            strings[ICON_INDEX_BASE + messageType]));

        // Keeps the icon beside the first line when the text is taller than the icon.
        icon.setVerticalAlignment(SwingConstants.TOP);
        panel.add(icon, BorderLayout.WEST);

        // Text component inside a scroll pane
        panel.add(createTextComponent(contentType, message,
                                      panel.getBackground()), BorderLayout.CENTER);

        // Add the button panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton(strings[BUTTON_LABEL_INDEX]);
        // Enter closes the dialog through this button.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.add(okButton);
        // actionPerformed treats any JButton source as a request to close.
        okButton.addActionListener(this);

        // Add the button panel to the main panel
        panel.add(buttonPanel, BorderLayout.SOUTH);

        // Pack the dialog
        pack();
        UiUtils.centerWindow(this);
    }

    /**
     * Builds the text component, stores it in textComponent and returns the scroll pane wrapping
     * it.
     */
    private JComponent createTextComponent(int contentType, String message,
                                           Color bgColor) {

        // Based on the supplied content type, create the appropriate text
        // component.
        final int max_pref_width;

        // Only TYPE_EDITOR uses the narrower 640-pixel cap; TYPE_PLAIN and TYPE_HTML use 750.
        if (contentType == TYPE_EDITOR) {
            max_pref_width = EDITOR_MAX_WIDTH;
        } else {
            max_pref_width = MAX_WIDTH;
        }

        // Editor and HTML content share an editor pane; any other value, TYPE_PLAIN included, gets
        // a plain text area.
        if (contentType == TYPE_EDITOR || contentType == TYPE_HTML) {

            JEditorPane editor = new JEditorPane() {
                public Dimension getPreferredScrollableViewportSize() {

                    Dimension size = super.getPreferredScrollableViewportSize();

                    // Caps the preferred viewport so long messages scroll instead of growing the
                    // dialog, e.g. 900x300 becomes 750x300 (640x300 for TYPE_EDITOR).
                    if (size.width > max_pref_width ||
                        size.height > MAX_HEIGHT) {
                        size = new Dimension(
                                   Math.min(size.width, max_pref_width),
                                   Math.min(size.height, MAX_HEIGHT));
                    }

                    return size;
                }
            };

            // The content type is set before setText, so the message is interpreted as that type.
            editor.setContentType(strings[CONTENT_TYPE_INDEX]);
            // Only the editor pane reports hyperlinks; the plain text area never calls
            // hyperlinkUpdate.
            editor.addHyperlinkListener(this);

            textComponent = editor;
        }
        else {
            // Plain text area with a few pixels of extra room
            textComponent = new JTextArea() {
                public Dimension getPreferredScrollableViewportSize() {
                    Dimension size = super.getPreferredScrollableViewportSize();

                    // Adds 4 pixels to each dimension, capping oversized ones, e.g. 200x40 becomes
                    // 204x44 and 800x40 becomes 750x44.
                    if (size.width > max_pref_width ||
                        size.height > MAX_HEIGHT) {
                        size = new Dimension(
                                   Math.min(size.width + 4, max_pref_width),
                                   Math.min(size.height + 4, MAX_HEIGHT));
                    }
                    else {
                        size = new Dimension(size.width + 4, size.height + 4);
                    }

                    return size;
                }
            };
            // The font name comes from the string table; bold, 12 point.
            textComponent.setFont(new Font(strings[FONT_INDEX],
                                           Font.BOLD, 12));
        }

        if (contentType == TYPE_HTML) {
            // HTML messages are filled into the page template together with the styled stylesheet
            // before being set as text.
            message = StringUtils.format(strings[FORMAT_INDEX], message,
                                              UiUtils.toHashHexString(
                                                  UiUtils.getControlTextColor()));
            // HTML content gets 1-pixel top and bottom margins instead of 3.
            textComponent.setMargin(new Insets(1, 3, 1, 3));
        } else {
            textComponent.setMargin(new Insets(3, 3, 3, 3));
        }
        // Read-only, but selection stays possible for Copy and Select All.
        textComponent.setEditable(false);
        // Uses the panel's background so the text blends into the dialog.
        textComponent.setBackground(bgColor);
        // Mouse presses and releases on the text open the Copy/Select All popup.
        textComponent.addMouseListener(this);

        // Create a viewport that is not simply based on the contents of
        // the text component
        JViewport viewport = new JViewport() {
            // Reports a zero dimension as its cap, so a 0x120 viewport reads as 750x120 (640x120
            // for TYPE_EDITOR).
            public Dimension getSize() {

                Dimension size = super.getSize();
                // Substitute the maximum size for a zero width or height
                if (size.width == 0 || size.height == 0) {
                    size = new Dimension(
                               size.width != 0 ? size.width : max_pref_width,
                               size.height != 0 ? size.height : MAX_HEIGHT);
                }
                return size;
            }
        };

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewport(viewport);
        // The view is set on the custom viewport after it is installed in the scroll pane, so that
        // viewport holds the text.
        viewport.setView(textComponent);

        ColorUIResource darkShadow = MetalLookAndFeel.getControlDarkShadow();
        ColorUIResource highlight = MetalLookAndFeel.getControlHighlight();

        scrollPane.setBorder(UiUtils.createScrollBorder(
                                 UiUtils.createEdgeBorder(null, null,
                                                              highlight, highlight),
                                 BorderFactory.createLineBorder(darkShadow)));

        UiUtils.installEnterAction(textComponent);

        // Set the message text
        textComponent.setText(message);
        // Puts the caret at the start so the view opens at the top of a long message.
        textComponent.setCaretPosition(0);

        return scrollPane;
    }

    /**
     * Only activation clicks with a resolvable URL are opened; any exception from opening is
     * ignored and the dialog stays open.
     */
    public void hyperlinkUpdate(HyperlinkEvent evt) {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // It's a hyperlink that has been clicked
            if (evt.getURL() != null) {
                try {
                    flexKit.getSettings().openUrl(evt.getURL(), null);
                }
                catch (Exception e) {
                }
            }
        }
    }


    private void maybeShowPopupMenu(MouseEvent e) {

        // Called on both press and release because platforms differ in which of the two is the
        // popup trigger.
        if (e.isPopupTrigger()) {

            // Create a popup menu
            JPopupMenu popupMenu = new JPopupMenu();

            // Copy option
            JMenuItem copyItem = new JMenuItem(strings[COPY_LABEL_INDEX]);
            popupMenu.add(copyItem);
            // actionPerformed matches the command against the same table string.
            copyItem.setActionCommand(strings[COPY_LABEL_INDEX]);
            copyItem.addActionListener(this);
            // Copy is disabled while nothing is selected.
            copyItem.setEnabled(textComponent.getSelectedText() != null);

            // Select all option
            JMenuItem selectAllItem =
                new JMenuItem(strings[SELECT_ALL_LABEL_INDEX]);
            popupMenu.add(selectAllItem);
            selectAllItem.setActionCommand(strings[SELECT_ALL_LABEL_INDEX]);
            // Ctrl+A is displayed as the item's accelerator.
            selectAllItem.setAccelerator(KeyStroke.getKeyStroke(
                                             KeyEvent.VK_A, KeyEvent.CTRL_MASK));
            selectAllItem.addActionListener(this);

            // Show the popup menu
            UiUtils.showPopupInScreen(popupMenu, e.getComponent(),
                                 e.getX(), e.getY());
        }
    }

    public void mousePressed(MouseEvent e) {

        maybeShowPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e) {

        maybeShowPopupMenu(e);
    }

    public void mouseClicked(MouseEvent e) {

    }


    public void mouseEntered(MouseEvent e) {

    }


    public void mouseExited(MouseEvent e) {

    }


    public void actionPerformed(ActionEvent evt) {

        // Popup items are JMenuItems, not JButtons, so they fall through to the command checks.
        if (evt.getSource() instanceof JButton) {
            // Just close the dialog if the button is pressed
            dispose();
            return;
        }

        String choice = evt.getActionCommand();

        // Matches the command string set on the Copy menu item.
        if (choice == strings[COPY_LABEL_INDEX]) {

            // Copy the selection into the clipboard
            textComponent.copy();

        }
        else if (choice == strings[SELECT_ALL_LABEL_INDEX]) {

            // Select everything
            textComponent.selectAll();

        }
    }


    /**
     * Displays a modal message dialog with the specified attributes.
     * <P>This method must be called from within the event-dispatching thread.
     * If this is not the case, call <SPAN CLASS="Method">showLater</SPAN>
     * instead.
     *
     * @param   contentType     the nature of the content in the message
     *                          text, and how it should be displayed. See
     *                          <SPAN CLASS="Field">TYPE_XX</SPAN> constants
     *                          for more information
     * @param   message         the message text to display
     * @param   title           the title to display in the dialog's
     *                          title bar
     * @param   messageType     the type of message being displayed,
     *                          used to select the icon to display
     * @see                             #showLater
     */
    public static void show(Component parent, int contentType, String message,
                            String title, int messageType, TemplateManager flexKit) {

        // Prepare for dialog
        Window parentFrame = UiUtils.getParentWindow(parent);

        // The resolved window may be null when the component has no window ancestor.
        UiUtils.setWaitCursor(parentFrame);
        JDialog dialog;

        // The owner is chosen by window type; without a Frame or Dialog ancestor the dialog has no
        // owner.
        if (parentFrame instanceof Frame) {
            dialog = new MessageDialog((Frame) parentFrame,
                                       contentType, message, title, messageType, flexKit);

        } else if (parentFrame instanceof Dialog) {
            dialog = new MessageDialog((Dialog) parentFrame,
                                       contentType, message, title, messageType, flexKit);
        } else
            dialog = new MessageDialog(contentType, message, title, messageType, flexKit);

        // Modal, so this call blocks until the dialog is dismissed.
        dialog.show();
    }


    /**
     * Just like <SPAN CLASS="Method">show</SPAN>, but the message dialog is
     * displayed later from within the event dispatching thread rather than
     * immediately.
     *
     * @param   contentType     the nature of the content in the message
     *                          text, and how it should be displayed. See
     *                          <SPAN CLASS="Field">TYPE_XX</SPAN> constants
     *                          for more information
     * @param   message         the message text to display
     * @param   title           the title to display in the dialog's
     *                          title bar
     * @param   messageType     the type of message being displayed,
     *                          used to select the icon to display
     * @see                             #show
     */
    public static void showLater(final Component parent, final int contentType,
                                 final String message, final String title, final int messageType,
                                 final TemplateManager flexKit) {

        // Put request into the event queue
        EventQueue.invokeLater(new Runnable () {
            public void run() {
                // Runs on the event-dispatching thread, as show requires.
                MessageDialog.show(
                    parent, contentType, message, title, messageType, flexKit);
            }
        } );
    }
}
