/*
 * Collects static Swing helpers for colours, deferred scrolling, keyboard handling, window
 * placement, borders and component sizing on top of the Metal look and feel. Many helpers defer
 * their work with EventQueue.invokeLater, so it runs after the events already queued. The keyboard
 * helpers share the keys ENTER_KEY_NAME and ESC_KEY_NAME. installEscCloseAction stores an Escape
 * action in a root pane, and the combo and table Escape handlers look it up there when they have
 * nothing of their own to cancel. Enter handlers click the root pane's default button. The border
 * classes build on fixed insets, and the composite borders nest several borders, painting each
 * inside the insets of those before it and summing insets through sumBorderInsets.
 */
package com.syrenix.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.plaf.metal.MetalBorders;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalProgressBarUI;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * All members are static; the nested border classes are public, so they can be built directly as
 * well as through the create methods.
 */
public final class UiUtils {

    /**
     * Used both as an action-map key and as an action command: installEnterAction binds Enter
     * under this key, and installComboKeys passes it as the command for a non-editable combo's
     * Enter binding.
     */
    public static final String ENTER_KEY_NAME = "enter";
    /**
     * Key under which installEscCloseAction stores the root pane's Escape action; installComboKeys
     * and installTableEscKey look that action up by this key and also use it as the command that
     * marks an Escape event in their listeners.
     */
    public static final String ESC_KEY_NAME = "esc";

    /**
     * Changes UIManager defaults, so only labels and titled borders whose UI is installed after
     * this call pick up the colour; call it before building those components.
     */
    public static void applyDarkGrayLabelColors() {
        Color c = new Color(0x666699);
        UIManager.put("Label.foreground", c);
        UIManager.put("TitledBorder.titleColor", c);
    }

    /**
     * AWT reads this property when it first sets up its graphics environment, so it only takes
     * effect if called before any AWT or Swing code starts the toolkit.
     */
    public static void setHeadless() {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Builds a new Font from only name, style and point size, so extra attributes or transforms of
     * the source font are not carried over.
     */
    public static Font copyFont(Font font) {
        return new Font(font.getName(), font.getStyle(), font.getSize());
    }

    /**
     * Color(int) ignores the alpha byte that getRGB returns, so the copy is always fully opaque
     * even if the source was translucent.
     */
    public static Color copyColor(Color c) {
        return new Color(c.getRGB());
    }

    /**
     * Integer.toString with radix 16 yields lowercase digits without leading zeros (8 gives "8"),
     * which is why each channel goes through padLeft with '0' to width 2 and the result is
     * upper-cased; alpha is not included.
     */
    public static String toHexString(Color c) {
        StringBuffer sb = new StringBuffer(6);
        sb.append(StringUtils.padLeft(Integer.toString(c.getRed(), 16), '0', 2));
        sb.append(StringUtils.padLeft(Integer.toString(c.getGreen(), 16), '0', 2));
        sb.append(StringUtils.padLeft(Integer.toString(c.getBlue(), 16), '0', 2));
        String s = sb.toString().toUpperCase();
        return s;
    }

    /**
     * Same six digits as toHexString with a leading '#', the form parseHexColor accepts back.
     */
    public static String toHashHexString(Color c) {
        StringBuffer sb = new StringBuffer(7);
        sb.append('#').append(toHexString(c));
        String hs = sb.toString();
        return hs;
    }

    /**
     * Reads the channels from the packed ARGB int and weights them 0.3, 0.59 and 0.11; for
     * Color(100, 150, 200) that is 30 + 88.5 + 22 = 140.5, truncated to 140. The weights add up to
     * 1.0, and the clamps keep the result within 0..255 whatever the floating-point rounding.
     */
    public static int getLuma(Color color) {
        // Weighted luma: 0.3 * red + 0.59 * green + 0.11 * blue
        int rgb = color.getRGB();
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue  = rgb & 0xFF;
        double luma = 0.3 * red + 0.59 * green + 0.11 * blue;
        int n = (int)luma;
        if (n < 0)
            n = 0;
        if (n > 255)
            n = 255;
        return n;
    }

    /**
     * Accepts an optional '#', keeps only the first six characters of longer input and left-pads
     * shorter input with zeros, then parses two hex digits per channel. For "#F0A" the text
     * becomes "000F0A", giving red 0, green 15, blue 10. Non-hex characters make Integer.parseInt
     * throw NumberFormatException; parseColor screens null input and catches such failures.
     */
    public static Color parseHexColor(String hs) throws Exception {
        if (hs.startsWith("#"))
            hs = hs.substring(1);
        StringBuffer sb = new StringBuffer(hs);
        int len = sb.length();
        if (len > 6) {
            sb.setLength(6);
        } else if (len < 6) {
            sb.insert(0, StringUtils.repeat('0', 6 - len));
        }
        StringBuffer tb = new StringBuffer(sb.substring(0, 2));
        int red = Integer.parseInt(tb.toString(), 16);
        tb = new StringBuffer(sb.substring(2, 4));
        int green = Integer.parseInt(tb.toString(), 16);
        tb = new StringBuffer(sb.substring(4, 6));
        int blue = Integer.parseInt(tb.toString(), 16);
        Color c = new Color(red, green, blue);
        return c;
    }

    /**
     * Falls back to defColor for null input and for any exception from parseHexColor, so the
     * caller never sees a parse failure; defColor may itself be null.
     */
    public static Color parseColor(String s, Color defColor) {
        Color c = defColor;
        if (s != null) {
            try {
                c = parseHexColor(s);
            } catch (Exception ex) {
                // Keep the default color...
            }
        }
        return c;
    }

    /**
     * Picks between two Metal theme colours by brightness: a base with luma below 221 gets the
     * control highlight, and a brighter one gets the accelerator foreground. Color(100, 150, 200),
     * with luma 140, gets the control highlight, while white gets the accelerator foreground.
     */
    public static Color getHighlightColor(Color baseColor) {
        int luma = getLuma(baseColor);
        return luma < 221
                ? MetalLookAndFeel.getControlHighlight()
                : MetalLookAndFeel.getAcceleratorForeground();
    }

    /**
     * Prefers the look and feel's TabbedPane.focus default and uses the Metal focus colour only
     * when that key is unset.
     */
    public static Color getTabFocusColor() {
        Color c = UIManager.getColor("TabbedPane.focus");
        if (c == null)
            c = MetalLookAndFeel.getFocusColor();
        return c;
    }

    public static Color getControlTextColor() {
        return MetalLookAndFeel.getControlTextColor();
    }

    public static Font getControlTextFont() {
        return MetalLookAndFeel.getControlTextFont();
    }

    /**
     * Returns null when the installed look and feel defines no TextField.background entry.
     */
    public static Color getTextFieldBackground() {
        return UIManager.getColor("TextField.background");
    }

    public static Color getInactiveTextColor() {
        return MetalLookAndFeel.getInactiveControlTextColor();
    }

    public static Color createGrayColor(int lumaColor) {
        int luma = getLuma(MetalLookAndFeel.getControlTextColor());
        Color c = new Color(lumaColor, luma, luma);
        return c;
    }

    public static Color getBlackColor() {
        return Color.black;
    }

    /**
     * invokeLater queues the scroll behind events already pending, so a layout or size change made
     * just before the call is in effect when scrollRectToVisible runs; the method can also be
     * called from a thread other than the event thread.
     */
    public static void scrollRectLater(final JComponent comp, final Rectangle rect) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                comp.scrollRectToVisible(rect);
            }
        });
    }

    /**
     * Targets the bounds of the row's first cell with intercell spacing included, so the view also
     * scrolls horizontally back toward the first column.
     */
    public static void scrollRowToVisible(JTable table, int row) {
        Rectangle rect = table.getCellRect(row, 0, true);
        scrollRectLater(table, rect);
    }

    /**
     * Deferred for the same reason as scrollRectLater; scrollPathToVisible also expands the path's
     * ancestors before scrolling.
     */
    public static void scrollTreePathLater(final JTree tree, final TreePath path) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                tree.scrollPathToVisible(path);
            }
        });
    }

    /**
     * Deferred like scrollRectLater, so changes to the list's contents are laid out before the
     * index is scrolled to.
     */
    public static void ensureListIndexVisible(final JList list, final int index) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                list.ensureIndexIsVisible(index);
            }
        });
    }

    /**
     * getSelectedIndex returns -1 when nothing is selected, and then no scroll is scheduled.
     */
    public static void ensureSelectedVisible(JList list) {
        int index = list.getSelectedIndex();
        if (index >= 0)
            ensureListIndexVisible(list, index);
    }

    /**
     * Commits the editor's current text as the selected item. It runs later because it is
     * triggered from a document listener, and Swing documents reject changes made during their own
     * change notification, which setSelectedItem can cause by pushing the item back into the
     * editor. Caret and scroll offset are read first and restored afterwards, since resetting the
     * editor text would otherwise move the caret and shift the view. The cast assumes a JTextField
     * editor.
     */
    public static void refreshComboEditor(final JComboBox combo) {
        // Later, select the edited item while keeping the caret and scroll position...
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JTextField et = (JTextField)combo.getEditor().getEditorComponent();
                int scrollOffset = et.getScrollOffset();
                int pos = et.getCaretPosition();
                combo.setSelectedItem(combo.getEditor().getItem());
                et.setCaretPosition(pos);
                et.setScrollOffset(scrollOffset);
            }
        });
    }

    /**
     * Every insert or removal in the editor document produces an undoable edit, so each keystroke
     * schedules one refreshComboEditor call and the selected item tracks the typed text. The
     * listener is added after setSelectedItem, so the initial value does not trigger a refresh.
     */
    public static void makeEditableCombo(final JComboBox combo, Object initValue) {
        combo.setFont(combo.getFont().deriveFont(Font.PLAIN));
        combo.setEditable(true);
        combo.setSelectedItem(initValue);

        // Select the typed text as the combo item after every edit...
        JTextField tf = (JTextField)combo.getEditor().getEditorComponent();
        tf.getDocument().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                refreshComboEditor(combo);
            }
        });
    }

    /**
     * Popup menu that exposes key event processing publicly.
     */
    public static class KeyEventPopupMenu extends JPopupMenu {

        public KeyEventPopupMenu() {
            super();
        }

        /**
         * Widens JComponent's protected processKeyEvent to public, so code outside the menu can
         * forward key events into it.
         */
        public void processKeyEvent(KeyEvent event) {
            super.processKeyEvent(event);
        }

    }

    /**
     * Puts comp in a viewport whose setViewPosition ignores every request, so the header keeps its
     * initial position when the scroll pane tries to sync it with the main view during horizontal
     * scrolling.
     */
    public static void setColumnHeaderComponent(JScrollPane scrollPane, Component comp) {
        final JViewport viewport = new JViewport() {
            public void setViewPosition(Point p) {
                // The header view never scrolls...
            }
        };
        viewport.setView(comp);
        scrollPane.setColumnHeader(viewport);
    }

    /**
     * Holds the first item before overwriting it; equal indices leave the model unchanged, and an
     * index outside the model makes get or set throw.
     */
    public static void swapListItems(DefaultListModel model, int index1, int index2) {
        Object obj1 = model.get(index1);
        model.set(index1, model.get(index2));
        model.set(index2, obj1);
    }

    /**
     * Walks the direct children from last to first. Text fields get the Enter listener, which they
     * fire when Enter is pressed in them; combo boxes get their own Enter and Escape handling from
     * installComboKeys; any other container goes through installEnterKeyHandler, which recurses
     * with a fresh listener. JTextField and JComboBox are containers too, so their checks must
     * come first, or they would be recursed into instead of wired.
     */
    private static void addActionListenerRecursive(Container container, ActionListener listener) {
        Component comps[] = container.getComponents();
        int index = comps.length;
        while (--index >= 0) {
            Component comp = comps[index];
            if (comp instanceof JTextField) {
                JTextField textField = (JTextField)comp;
                textField.addActionListener(listener);
            } else if (comp instanceof JComboBox) {
                installComboKeys((JComboBox)comp);
            } else if (comp instanceof Container) {
                installEnterKeyHandler((Container)comp);
            }
        }
    }

    /**
     * Only the components present at call time are visited, so components added later get no Enter
     * handling.
     */
    public static void installEnterKeyHandler(Container container) {
        // Recursively add an action listener that will implement the enter key...
        //   Direct to the default button on the page!
        ActionListener listener = new ActionListener() {
            // The source must be a JComponent inside a root pane, since getRootPane is
            // dereferenced without a check; with no default button set, Enter does nothing.
            public void actionPerformed(ActionEvent event) {
                Object source = event.getSource();

                // Don't fire default key if cell is still editing...
                if (source instanceof JTable && ((JTable)source).isEditing()) {
                    ((JTable)source).getCellEditor().stopCellEditing();
                    return;
                }

                JComponent comp = (JComponent)event.getSource();
                JButton button = comp.getRootPane().getDefaultButton();
                if (button != null) {
                    button.doClick();
                }
            }
        };
        addActionListenerRecursive(container, listener);
    }

    public static void installComboKeys(final JComboBox combo) {
        // Need to catch both the ENTER and the ESC on the combo...
        ActionListener listener = new ActionListener() {
            // Any command other than ESC_KEY_NAME is handled as Enter: an editable combo's text
            // field fires with its own command, and the non-editable binding uses ENTER_KEY_NAME.
            // For both keys a visible popup is closed first, so the key only reaches the dialog on
            // a second press.
            public void actionPerformed(ActionEvent event) {
                if (event.getActionCommand() == ESC_KEY_NAME) {
                    if (combo.isPopupVisible()) {
                        combo.hidePopup();
                    } else {
                        // Delegates to the action stored under ESC_KEY_NAME in the root pane, such
                        // as the close action from installEscCloseAction; when none is stored,
                        // Escape does nothing here.
                        Action escAction = combo.getRootPane().getActionMap().get(ESC_KEY_NAME);
                        if (escAction != null)
                            escAction.actionPerformed(event);
                    }
                } else {
                    if (combo.isPopupVisible()) {
                        combo.hidePopup();
                    } else {
                        JButton button = combo.getRootPane().getDefaultButton();
                        if (button != null) {
                            button.doClick();
                        }
                    }
                }
            }
        };
        // An editable combo's text field consumes Enter and fires its own action events, so the
        // listener goes on that field; a non-editable combo instead gets a keystroke binding that
        // fires while it or a child has focus.
        if (combo.isEditable()) {
            JTextField et = (JTextField)combo.getEditor().getEditorComponent();
            et.addActionListener(listener);
        } else {
            combo.registerKeyboardAction(listener, ENTER_KEY_NAME, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
        // Escape is bound for both kinds of combo under the ESC_KEY_NAME command that the listener
        // tests for.
        combo.registerKeyboardAction(listener, ESC_KEY_NAME, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Binds Enter only while comp itself has focus and maps it to a click on the root pane's
     * default button, if one is set.
     */
    public static void installEnterAction(final JComponent comp) {
        AbstractAction enterAction = new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                JButton button = comp.getRootPane().getDefaultButton();
                if (button != null) {
                    button.doClick();
                }
            }
            // Reports enabled unconditionally, so calling setEnabled(false) on this action does
            // not stop the binding from firing.
            public boolean isEnabled() {
                return true;
            }
        };
        comp.getActionMap().put(ENTER_KEY_NAME, enterAction);
        comp.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_KEY_NAME);
    }

    /**
     * dialog must also be a Window, since the action casts it in order to dispose it. With
     * WHEN_IN_FOCUSED_WINDOW, Escape closes the window whichever component has focus, unless a
     * focused component or one of its ancestors binds Escape itself; installComboKeys and
     * installTableEscKey do so, and call this action when they have nothing to cancel.
     */
    public static void installEscCloseAction(final RootPaneContainer dialog) {
        AbstractAction escAction = new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                ((Window)dialog).dispose();
            }
            public boolean isEnabled() {
                return true;
            }
        };
        dialog.getRootPane().getActionMap().put(ESC_KEY_NAME, escAction);
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESC_KEY_NAME);
    }

    /**
     * Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it also fires while the cell editor inside
     * the table has focus, and it takes precedence over the window-wide Escape binding from
     * installEscCloseAction.
     */
    public static void installTableEscKey(final JTable table) {
        // Cancel a cell edit, or else complete the ESC operation...
        ActionListener aListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (event.getActionCommand() == ESC_KEY_NAME) {
                    // cancelCellEditing discards the edited value rather than committing it; only
                    // when no edit is active does Escape go on to the root pane action, so closing
                    // the dialog during an edit takes a second press.
                    if (table.isEditing()) {
                        table.getCellEditor().cancelCellEditing();
                    } else {
                        Action escAction = table.getRootPane().getActionMap().get(ESC_KEY_NAME);
                        if (escAction != null)
                            escAction.actionPerformed(event);
                    }
                }
            }
        };
        table.registerKeyboardAction(aListener, ESC_KEY_NAME, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * A null selection yields StringUtils.EMPTY instead of null; any other item is turned into
     * text with toString.
     */
    public static String getComboText(JComboBox combo) {
        String s;
        Object obj = combo.getSelectedItem();
        s = obj != null ? obj.toString() : StringUtils.EMPTY;
        return s;
    }

    @SuppressWarnings("unchecked")
	public static void sortListModel(JList list) {
        // The list model must be a DefaultListModel whose items are mutually Comparable, or the
        // cast or Collections.sort throws. The selected value is captured before clear() drops the
        // selection, then reselected by equality and scrolled into view; with duplicates,
        // setSelectedValue picks the first equal item.
        Object selValue = list.getSelectedValue();
        DefaultListModel model = (DefaultListModel)list.getModel();
        Vector vec = ArrayUtil.toVector(model.elements());
        Collections.sort(vec);
        model.clear();
        for (Enumeration enu = vec.elements(); enu.hasMoreElements();) {
            model.addElement(enu.nextElement());
        }
        list.setSelectedValue(selValue, true);
    }

    /**
     * Expands each node's path before recursing into its children, depth first; leaves are skipped
     * because a path ending in a leaf has nothing to expand. Every child must be a
     * DefaultMutableTreeNode, given the cast, and node must belong to the tree's model for the
     * paths to match.
     */
    public static void expandAllNodes(JTree tree, DefaultMutableTreeNode node) {
        if (node.getChildCount() > 0) {
            tree.expandPath(new TreePath(node.getPath()));
            for (Enumeration enu = node.children(); enu.hasMoreElements();) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)enu.nextElement();
                expandAllNodes(tree, n);
            }
        }
    }

    public static void makePlainFont(JComponent comp) {
        comp.setFont(comp.getFont().deriveFont(Font.PLAIN));
    }

    /**
     * Wraps htmlBody in html and body tags, adding a head with a base element when baseURL is
     * given, so relative links and images resolve against it. With keepView, the document offset
     * under the centre of the visible area is read before the text is replaced. The caret is then
     * moved back to that offset if the new caret lies beyond it, which scrolls that region into
     * view. The offset comes from the old document, so it matches the same content only when the
     * new text is laid out alike.
     */
    public static void setHtmlTextKeepView(JEditorPane editPane, String htmlBody, URL baseURL, boolean keepView) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");
        if (baseURL != null) {
            // Add a <base> so that relative links are resolved against the URL...
            String baseTxt = StringUtils.format("<head><base href=\"%1%\"></head>", baseURL.toString());
            buffer.append(baseTxt);
        }
        buffer.append("<body>");
        buffer.append(htmlBody);
        buffer.append("</body>");
        buffer.append("</html>");

        // Try to get the view center, since we want to keep the same position when changing info...
        int viewCtr = 0;
        // If the centre of the view lies over offset 500 and the caret ends at 2000 after setText,
        // the caret moves to 500. Without keepView, viewCtr stays 0, so any caret past the start
        // is moved to offset 0 and the view returns to the top.
        if (keepView) {
            Rectangle viewRect = editPane.getVisibleRect();
            if (viewRect != null) {
                viewCtr = editPane.viewToModel(new Point(viewRect.x + viewRect.width / 2, viewRect.y + viewRect.height / 2));
            }
        }

        // Update the source doc text...
        editPane.setText(buffer.toString());

        // If the old view center lies before the new caret, move the caret there...
        if (viewCtr < editPane.getCaretPosition()) {
            editPane.setCaretPosition(viewCtr);
        }
    }

    /**
     * Uses no base URL and does not keep the view, so the caret ends at the start of the new text.
     */
    public static void setHtmlText(JEditorPane editPane, String htmlBody) {
        setHtmlTextKeepView(editPane, htmlBody, null, false);
    }

    /**
     * Lays out the label's text and icon in bounds the way a label is laid out, then compares the
     * result; layoutCompoundLabel returns a shortened string ending in an ellipsis when the text
     * does not fit, so any difference means truncation. The two new rectangles only receive the
     * computed icon and text areas and are discarded.
     */
    public static boolean isTextTruncated(JLabel label, Rectangle bounds) {
        String text = label.getText();
        FontMetrics fm = label.getFontMetrics(label.getFont());
        String layoutText = SwingUtilities.layoutCompoundLabel(
            fm,
            text,
            label.getIcon(),
            label.getVerticalAlignment(),
            label.getHorizontalAlignment(),
            label.getVerticalTextPosition(),
            label.getHorizontalTextPosition(),
            bounds,
            new Rectangle(),
            new Rectangle(),
            label.getIconTextGap());
        return !layoutText.equals(text);
    }

    /**
     * Runs setCursor on the event thread after pending events; a null cursor makes the component
     * use its parent's cursor again.
     */
    public static void setCursorLater(final Component comp, final Cursor cursor) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                comp.setCursor(cursor);
            }
        });
    }

    /**
     * The wait cursor is set at once, while the reset to the inherited cursor is queued, so the
     * reset only runs once the event thread returns to its queue, after the caller's current
     * long-running handler finishes. A null component is ignored.
     */
    public static void setWaitCursor(Component comp) {
        if (comp != null) {
            // Show the WAIT cursor now and reset it once queued events are done...
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setCursorLater(comp, null);
        }
    }

    /**
     * Clamps the window size between the given minimum and maximum,
     * constrained to the screen size.
     * @param window The window to adjust
     * @param minimumWidth The minimum width
     * @param minimumHeight The minimum height
     * @param maximumWidth The maximum width
     * @param maximumHeight The maximum height
     */
    public static void clampWindowSize(Window window, int minimumWidth, int minimumHeight, int maximumWidth, int maximumHeight) {
        // Use the screen size to constrain the width and height...
        Toolkit toolkit = window.getToolkit();
        // A maximum of zero or less, or one larger than the screen size minus 30 pixels, is
        // replaced by that screen limit. On a 1920x1080 screen with an 800x1200 window, minimum
        // 400x300 and maxima 0, the limits become 1890x1050. The height clamps from 1200 to 1050,
        // and the width gains 20 to become 820, which stays within 400..1890, so the window is
        // resized to 820x1050.
        Dimension screenSize = toolkit.getScreenSize();
        if (maximumWidth <= 0 || maximumWidth > screenSize.width - 30)
            maximumWidth = screenSize.width - 30;
        if (maximumHeight <= 0 || maximumHeight > screenSize.height - 30)
            maximumHeight = screenSize.height - 30;

        Dimension size = window.getSize();
        int neww = size.width;

        // Constrain to a screen maximum of screen size, or what is passed in...
        int newh = Math.min(Math.max(size.height, minimumHeight), maximumHeight);

        // If the height clamps, then we need to increase the width a bit for a scroll bar...
        if (size.height != newh) {
            // The extra 20 pixels are also added when the height grows to reach the minimum, since
            // any height change counts.
            neww += 20;
        }

        // Constrain  just like the height...
        neww = Math.min(Math.max(neww, minimumWidth), maximumWidth);

        // Where a minimum exceeds its maximum, Math.min is applied last in both clamps, so the
        // maximum wins. The window is resized only when a dimension actually changed.
        if (size.width != neww || size.height != newh) {
            window.setSize(neww, newh);
        }
    }

    /**
     * Centres the window on the toolkit's screen size, then keeps its bottom edge at least 30
     * pixels above the screen bottom and never places it above or left of the origin. On a
     * 1920x1080 screen, an 800x1060 window gets cx 560 and cy 10; its bottom at 1070 passes 1050,
     * so cy becomes -10 and is then clamped to 0.
     */
    public static void centerWindow(Window window) {
        Toolkit toolkit = window.getToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        Dimension dlgSize = window.getSize();

        int cx = (screenSize.width - dlgSize.width) / 2;
        int cy = (screenSize.height - dlgSize.height) / 2;
        if (cy + dlgSize.height > screenSize.height - 30) {
            cy = screenSize.height - dlgSize.height - 30;
        }
        if (cx < 0)
            cx = 0;
        if (cy < 0)
            cy = 0;
        window.setLocation(cx, cy);
    }

    /**
     * Works in screen coordinates: the requested point is converted to the screen and clamped so
     * the menu's preferred size fits, with 32 pixels reserved at the bottom. It is then converted
     * back, so menu.show receives coordinates relative to component. Right and bottom edges are
     * checked before left and top, so a menu larger than the screen is pinned to the left and top
     * edges. A null menu is ignored.
     */
    public static void showPopupInScreen(JPopupMenu menu, Component component, int x, int y) {
        if (menu != null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            Insets screenInsets = new Insets(0, 0, 32, 0);

            // Keep the whole menu on the screen...
            Dimension menuSize = menu.getPreferredSize();
            Point menuLoc = new Point(x, y);
            SwingUtilities.convertPointToScreen(menuLoc, component);
            // On a 1920x1080 screen, a 200x300 menu requested at screen point (1800, 900) has x
            // moved to 1720 and y to 1080 - 32 - 300 = 748.
            if (menuLoc.x + menuSize.width > screenSize.width - screenInsets.right) {
                menuLoc.x = screenSize.width - screenInsets.right - menuSize.width;
            }
            if (menuLoc.x < screenInsets.left) {
                menuLoc.x = screenInsets.left;
            }
            if (menuLoc.y + menuSize.height > screenSize.height - screenInsets.bottom) {
                menuLoc.y = screenSize.height - screenInsets.bottom - menuSize.height;
            }
            if (menuLoc.y < screenInsets.top) {
                menuLoc.y = screenInsets.top;
            }
            SwingUtilities.convertPointFromScreen(menuLoc, component);
            menu.show(component, menuLoc.x, menuLoc.y);
        }
    }

    /**
     * Checks comp itself first, then each parent in turn; returns null when no JDialog is found up
     * to the top of the hierarchy, and also when comp is null.
     */
    public static JDialog getParentDialog(Component comp) {
        while (comp != null) {
            if (comp instanceof JDialog)
                return (JDialog)comp;
            comp = comp.getParent();
        }
        return null;
    }

    /**
     * Same walk as getParentDialog but stops at any Window, so frames and dialogs both match.
     */
    public static Window getParentWindow(Component comp) {
        while (comp != null) {
            if (comp instanceof Window)
                return (Window)comp;
            comp = comp.getParent();
        }
        return null;
    }

    /**
     * Creates a top/bottom split with no outer border, a 10-pixel divider and continuous layout,
     * so the components are redrawn while the divider is dragged. The cast assumes the installed
     * split pane UI derives from BasicSplitPaneUI. A negative resizeWeight keeps the JSplitPane
     * default; otherwise it is the share of extra height given to the top component, and a value
     * above 1 makes setResizeWeight throw IllegalArgumentException.
     */
    public static JSplitPane createSplitPane(Component topComp, Component bottomComp, double resizeWeight, Border dividerBorder) {
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        BasicSplitPaneUI splitPaneUI = (BasicSplitPaneUI)splitPane.getUI();
        BasicSplitPaneDivider divider = splitPaneUI.getDivider();
        divider.setBorder(dividerBorder);
        splitPane.setContinuousLayout(true);
        splitPane.setDividerSize(10);
        if (resizeWeight >= 0.0)
            splitPane.setResizeWeight(resizeWeight);
        splitPane.setTopComponent(topComp);
        splitPane.setBottomComponent(bottomComp);
        return splitPane;
    }

    /**
     * Passes null for dividerBorder, which clears the divider's border.
     */
    public static JSplitPane createSplitPane(Component topComp, Component bottomComp, double resizeWeight) {
        return createSplitPane(topComp, bottomComp, resizeWeight, null);
    }

    /**
     * A weight of 0.5 splits extra height evenly between top and bottom.
     */
    public static JSplitPane createSplitPane(Component topComp, Component bottomComp) {
        return createSplitPane(topComp, bottomComp, 0.5, null);
    }

    public static void setSplitResizeWeights(final JSplitPane splitPane, final double initResizeWeight, final double resizeWeight) {
        ((JComponent)splitPane.getTopComponent()).setPreferredSize(new Dimension(0, 0));
        ((JComponent)splitPane.getBottomComponent()).setPreferredSize(new Dimension(0, 0));
        // Both components must already be JComponents set in the pane. Zeroing their preferred
        // sizes keeps the divider from being placed by preferred size. The first resize event,
        // once the pane has a real height, puts the divider at the initResizeWeight fraction and
        // switches to resizeWeight for later growth. Proportional setDividerLocation needs a sized
        // pane, hence the wait for componentResized. With init 0.3 and weight 1.0, the divider
        // lands at 30% of the height, and all later extra height goes to the top.
        splitPane.setResizeWeight(initResizeWeight);
        splitPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                // The check makes the switch happen once: afterwards the weights match and later
                // resizes leave the divider alone; if both weights are equal from the start, the
                // divider is never moved here.
                if (splitPane.getResizeWeight() != resizeWeight) {
                    splitPane.setResizeWeight(resizeWeight);
                    splitPane.setDividerLocation(initResizeWeight);
                }
            }
        });
    }

    /**
     * comp sits in the given BorderLayout edge and glue fills the centre, so comp keeps its
     * preferred size across that edge instead of stretching over the panel. area should be an edge
     * constant, since with CENTER the glue takes over that region in the layout.
     */
    public static JPanel createGluedPanel(Component comp, String area) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(comp, area);
        panel.add(Box.createGlue(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Same as createGluedPanel, with an empty border of the given widths around the whole panel.
     */
    public static JPanel createPaddedPanel(Component comp, String area, int top, int left, int bottom, int right) {
        JPanel panel = createGluedPanel(comp, area);
        Border border = BorderFactory.createEmptyBorder(top, left, bottom, right);
        panel.setBorder(border);
        return panel;
    }

    public static JProgressBar createProgressBar() {
        JProgressBar bar = new JProgressBar();
        // Keep the progress string off the left edge...
        bar.setUI(new MetalProgressBarUI() {
            // Minimum x in pixels for the progress string; any placement further left, such as a
            // centred string wider than the bar, is moved to x = 4.
            private static final int MIN_STRING_X = 4;

            protected Point getStringPlacement(Graphics g, String s, int x, int y, int w, int h) {
                Point p = super.getStringPlacement(g, s, x, y, w, h);
                if (p.x < MIN_STRING_X)
                    p.x = MIN_STRING_X;
                return p;
            }
        });
        return bar;
    }

    /**
     * Fixed 4-pixel border drawn in Metal theme colours and the TabbedPane.selected colour.
     */
    public static class RaisedBevelBorder extends UiUtils.ShadedBorder {

        private Color primaryDarkShadow;
        private Color darkShadow;
        private Color primaryHighlight;
        private Color selectedTabColor;

        /**
         * Colours are captured once here, so a theme or UIManager change after construction is not
         * reflected when the border paints.
         */
        public RaisedBevelBorder() {
            super(new Insets(4, 4, 4, 4));

            primaryDarkShadow = MetalLookAndFeel.getPrimaryControlDarkShadow();
            darkShadow = MetalLookAndFeel.getControlDarkShadow();
            primaryHighlight = MetalLookAndFeel.getPrimaryControlHighlight();

            selectedTabColor = UIManager.getColor("TabbedPane.selected");
        }

        /**
         * Draws, relative to (x, y), dark primary lines on the top and left, shadow lines on the
         * bottom and right, and a highlight line under the top edge. Two nested rectangles in the
         * selected-tab colour then fill the inner ring. The translation is undone at the end, so
         * the Graphics is handed back at its original origin.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            g.translate(x, y);

            g.setColor(this.primaryDarkShadow);
            g.drawLine(0, 0, w - 2, 0);
            g.drawLine(0, 0, 0, h - 2);
            g.setColor(this.darkShadow);
            g.drawLine(0, h - 1, w - 1, h - 1);
            g.drawLine(w - 1, 0, w - 1, h - 1);
            g.setColor(this.primaryHighlight);
            g.drawLine(1, 1, w - 2, 1);

            g.setColor(this.selectedTabColor);
            g.drawRect(1, 2, w - 3, h - 4);
            g.drawRect(2, 3, w - 5, h - 6);

            g.translate(-x, -y);
        }
    }

    /**
     * Composite border that can be used as a scroll pane border.
     */
    public static class CompositeScrollBorder extends MetalBorders.ScrollPaneBorder {

        /**
         * Borders are ordered from outermost to innermost, and null entries are skipped
         * everywhere; the array is kept as passed, not copied.
         */
        private Border[] borders;

        public CompositeScrollBorder(Border[] borders) {
            this.borders = borders;
        }

        /**
         * Scans from the last border to the first and stops at the first non-opaque one, so the
         * result is true only if at least one border is present and every non-null border is
         * opaque; an empty or all-null array reports false.
         */
        @Override
        public boolean isBorderOpaque() {
            boolean rc = false;
            for (int index = borders.length; --index >= 0;) {
                Border border = borders[index];
                if (border == null)
                    continue;
                rc = border.isBorderOpaque();
                if (!rc)
                    break;
            }
            return rc;
        }

        /**
         * Paints each border inside the area left by the ones before it: after a border with
         * insets of 1 on every side, the next is painted at (x+1, y+1, w-2, h-2). Insets come from
         * the one-argument getBorderInsets, so each border must return non-null insets.
         */
        public void paintBorder(Component comp, Graphics gr, int x, int y, int w, int h) {
            int px = x;
            int py = y;
            int pw = w;
            int ph = h;
            for (int index = 0; index < borders.length; index++) {
                Border border = borders[index];
                if (border == null)
                    continue;
                border.paintBorder(comp, gr, px, py, pw, ph);
                Insets insets = border.getBorderInsets(comp);
                px += insets.left;
                py += insets.top;
                pw -= insets.right + insets.left;
                ph -= insets.bottom + insets.top;
            }
        }

        /**
         * Fills the caller's insets object with the summed insets of all borders.
         */
        @Override
        public Insets getBorderInsets(Component comp, Insets insets) {
            insets = UiUtils.sumBorderInsets(comp, borders, insets);
            return insets;
        }

        /**
         * Returns a new insets object holding the sum, so callers may change it freely.
         */
        @Override
        public Insets getBorderInsets(Component comp) {
            Insets insets = UiUtils.sumBorderInsets(comp, borders);
            return insets;
        }

    }

    /**
     * Same nesting, opacity and inset rules as CompositeScrollBorder, but derived from
     * AbstractBorder.
     */
    public static class CompositeBorder extends AbstractBorder {

        private Border[] borders;

        public CompositeBorder(Border[] borders) {
            this.borders = borders;
        }

        @Override
        public boolean isBorderOpaque() {
            boolean rc = false;
            for (int index = borders.length; --index >= 0;) {
                Border border = borders[index];
                if (border == null)
                    continue;
                rc = border.isBorderOpaque();
                if (!rc)
                    break;
            }
            return rc;
        }

        /**
         * Outermost border first, each painted inside the accumulated insets of the earlier ones.
         */
        public void paintBorder(Component comp, Graphics gr, int x, int y, int w, int h) {
            int px = x;
            int py = y;
            int pw = w;
            int ph = h;
            for (int index = 0; index < borders.length; index++) {
                Border border = borders[index];
                if (border == null)
                    continue;
                border.paintBorder(comp, gr, px, py, pw, ph);
                Insets insets = border.getBorderInsets(comp);
                px += insets.left;
                py += insets.top;
                pw -= insets.right + insets.left;
                ph -= insets.bottom + insets.top;
            }
        }

        @Override
        public Insets getBorderInsets(Component comp, Insets insets) {
            insets = UiUtils.sumBorderInsets(comp, borders, insets);
            return insets;
        }

        @Override
        public Insets getBorderInsets(Component comp) {
            Insets insets = UiUtils.sumBorderInsets(comp, borders);
            return insets;
        }

    }

    /**
     * Takes up the given space around a component without drawing anything; derived from the Metal
     * scroll pane border type.
     */
    public static class SpacerBorder extends MetalBorders.ScrollPaneBorder {

        /**
         * Returned directly by getBorderInsets(Component), so a caller that changes that object
         * also changes this border's spacing.
         */
        protected Insets insets;

        /**
         * Zero insets, so the border occupies no space.
         */
        public SpacerBorder() {
            this.insets = new Insets(0, 0, 0, 0);
        }

        public SpacerBorder(Insets insets) {
            super();
            this.insets = insets;
        }

        @Override
        public Insets getBorderInsets(Component comp) {
            return insets;
        }

        /**
         * Copies the values into the caller's object instead of returning the shared field.
         */
        @Override
        public Insets getBorderInsets(Component comp, Insets insets) {
            Insets borderInsets = getBorderInsets(comp);
            insets.top = borderInsets.top;
            insets.left = borderInsets.left;
            insets.right = borderInsets.right;
            insets.bottom = borderInsets.bottom;
            return insets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Only takes up space; nothing is drawn...
        }

    }

    /**
     * Draws optional one-pixel lines on each side; a null colour leaves that side undrawn with a
     * zero inset, so colours for only top and bottom give insets (1, 0, 1, 0).
     */
    public static class EdgeBorder extends UiUtils.ShadedBorder {

        private Color topColor;
        private Color leftColor;
        private Color bottomColor;
        private Color rightColor;

        public EdgeBorder(Color topColor, Color leftColor, Color bottomColor, Color rightColor) {
            super(new Insets(
                (topColor != null ? 1 : 0),
                (leftColor != null ? 1 : 0),
                (bottomColor != null ? 1 : 0),
                (rightColor != null ? 1 : 0)));
            this.topColor = topColor;
            this.leftColor = leftColor;
            this.bottomColor = bottomColor;
            this.rightColor = rightColor;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            // Corner pixels are drawn by both adjoining sides, so where colours differ the side
            // painted later shows: left over top, bottom over left, and right over both top and
            // bottom.
            g.translate(x, y);

            if (topColor != null) {
                g.setColor(topColor);
                g.drawLine(0, 0, w - 1, 0);
            }
            if (leftColor != null) {
                g.setColor(leftColor);
                g.drawLine(0, 0, 0, h - 1);
            }
            if (bottomColor != null) {
                g.setColor(bottomColor);
                g.drawLine(0, h - 1, w - 1, h - 1);
            }
            if (rightColor != null) {
                g.setColor(rightColor);
                g.drawLine(w - 1, 0, w - 1, h - 1);
            }

            g.translate(-x, -y);
        }
    }

    /**
     * One-pixel frame: RAISED draws light top and left edges with dark bottom and right edges, and
     * any other type value draws the sunken version.
     */
    public static class BevelFrameBorder extends UiUtils.ShadedBorder {

        /**
         * Optional fixed colours; when null, the colours are derived from the component's
         * background by ShadedBorder.
         */
        private Color highlightColor = null;
        private Color shadowColor = null;

        public static final int RAISED = 0;
        public static final int LOWERED = 1;

        private int type;

        /**
         * Delegates to the one-argument constructor for insets and type, then sets the colours.
         */
        public BevelFrameBorder(int type, Color highlightColor, Color shadowColor) {
            this(type);
            this.highlightColor = highlightColor;
            this.shadowColor = shadowColor;
        }

        public BevelFrameBorder(int type) {
            super(new Insets(1, 1, 1, 1));
            this.type = type;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            if (type == RAISED) {
                UiUtils.drawRaisedFrame(g, x, y, w, h, getLightColor(c), getDarkColor(c));
            } else {
                UiUtils.drawSunkenFrame(g, x, y, w, h, getLightColor(c), getDarkColor(c));
            }
        }

        public Color getLightColor(Component c) {
            return (highlightColor != null ? highlightColor : super.getLightColor(c));
        }

        public Color getDarkColor(Component c) {
            return (shadowColor != null ? shadowColor : super.getDarkColor(c));
        }

    }

    /**
     * Base border with settable insets, plus light and dark colours derived from the component
     * background. The no-argument constructor leaves insets null, so setInsets must be called
     * before the border is laid out; otherwise getBorderInsets returns null and the two-argument
     * form throws NullPointerException.
     */
    public static class ShadedBorder extends AbstractBorder {

        protected Insets insets;

        public ShadedBorder() {
        }

        public ShadedBorder(Insets insets) {
            this.insets = insets;
        }

        public void setInsets(Insets insets) {
            this.insets = insets;
        }

        @Override
        public Insets getBorderInsets(Component comp) {
            return insets;
        }

        @Override
        public Insets getBorderInsets(Component comp, Insets insets) {
            // Copies into the caller's object rather than exposing the shared insets field.
            Insets borderInsets = getBorderInsets(comp);
            insets.top = borderInsets.top;
            insets.left = borderInsets.left;
            insets.right = borderInsets.right;
            insets.bottom = borderInsets.bottom;
            return insets;
        }

        /**
         * brighter() and darker() each scale the channels by a factor of 0.7 in opposite
         * directions, so two steps give a marked contrast with the component's background.
         */
        public Color getLightColor(Component c) {
            return c.getBackground().brighter().brighter();
        }

        public Color getDarkColor(Component c) {
            return c.getBackground().darker().darker();
        }

    }

    /**
     * Draws s at baseline y and can decorate it across its measured width. The underline is at
     * least one pixel thick and lies maxDescent minus twice its thickness below the baseline, but
     * no less than one pixel: with descent 4 and thickness 1, it is drawn at y + 2. The
     * strikethrough uses the font's own offset, which is negative and so lies above the baseline.
     * gr must be a Graphics2D, since the render context is read from it.
     */
    public static void drawDecoratedString(Graphics gr, String s, int x, int y, boolean underlineSeq, boolean strikeout) {
        gr.drawString(s, x, y);
        if (underlineSeq || strikeout) {
            FontMetrics fm = gr.getFontMetrics();
            int sw = fm.stringWidth(s);
            Font font = fm.getFont();
            FontRenderContext frc = ((Graphics2D)gr).getFontRenderContext();
            LineMetrics lm = font.getLineMetrics(s, frc);
            if (underlineSeq) {
                int lw = ArrayUtil.roundToInt(lm.getUnderlineThickness());
                if (lw == 0)
                    lw = 1;
                int ld = fm.getMaxDescent() - lw * 2;
                if (ld <= 0)
                    ld = 1;
                gr.fillRect(x, y + ld, sw, lw);
            }
            if (strikeout) {
                int lw = ArrayUtil.roundToInt(lm.getStrikethroughThickness());
                if (lw == 0)
                    lw = 1;
                float ld = lm.getStrikethroughOffset();
                gr.fillRect(x, (int)(y + ld), sw, lw);
            }
        }
    }

    /**
     * Adds one left-aligned JLabel per line of text, each with a trailing space; the container's
     * layout decides how the labels are arranged.
     */
    public static void addMultiLineLabels(Container container, String text, Color fg) {
        Vector list = StringUtils.splitOnChar(text, '\n', false);
        for (Enumeration enu = list.elements(); enu.hasMoreElements();) {
            String label = (String)enu.nextElement();
            JLabel component = new JLabel(label + " ", SwingConstants.LEFT);
            component.setForeground(fg);
            container.add(component);
        }
    }

    /**
     * A single-space label that takes up one line's height in the container's layout.
     */
    public static void addSpacerLabel(Container container, Color fg) {
        JLabel component = new JLabel(" ", SwingConstants.LEFT);
        component.setForeground(fg);
        container.add(component);
    }

    /**
     * Draws a one-pixel frame inside (x, y, w, h) with light top and left edges and dark bottom
     * and right edges, so the area looks raised. The top-right and bottom-left corners end in the
     * dark colour because those lines are drawn last, and the translation is undone afterwards.
     */
    public static void drawRaisedFrame(Graphics g, int x, int y, int w, int h, Color lightColor, Color darkColor) {
        g.translate(x, y);
        g.setColor(lightColor);
        g.drawLine(0, 0, w - 1, 0);
        g.drawLine(0, 0, 0, h - 1);
        g.setColor(darkColor);
        g.drawLine(0, h - 1, w - 1, h - 1);
        g.drawLine(w - 1, 0, w - 1, h - 1);
        g.translate(-x, -y);
    }

    /**
     * Mirror of drawRaisedFrame with the colours swapped, so the area looks pressed in.
     */
    public static void drawSunkenFrame(Graphics g, int x, int y, int w, int h, Color lightColor, Color darkColor) {
        g.translate(x, y);
        g.setColor(darkColor);
        g.drawLine(0, 0, w - 1, 0);
        g.drawLine(0, 0, 0, h - 1);
        g.setColor(lightColor);
        g.drawLine(0, h - 1, w - 1, h - 1);
        g.drawLine(w - 1, 0, w - 1, h - 1);
        g.translate(-x, -y);
    }

    /**
     * Uses colours derived from the component background at paint time.
     */
    public static Border createRaisedBorder() {
        return new BevelFrameBorder(BevelFrameBorder.RAISED);
    }

    public static Border createRaisedBorder(Color lightColor, Color darkColor) {
        return new BevelFrameBorder(BevelFrameBorder.RAISED, lightColor, darkColor);
    }

    public static Border createLoweredBorder() {
        return new BevelFrameBorder(BevelFrameBorder.LOWERED);
    }

    public static Border createLoweredBorder(Color lightColor, Color darkColor) {
        return new BevelFrameBorder(BevelFrameBorder.LOWERED, lightColor, darkColor);
    }

    public static Border createEdgeBorder(Color topColor, Color leftColor, Color bottomColor, Color rightColor) {
        return new EdgeBorder(topColor, leftColor, bottomColor, rightColor);
    }

    /**
     * Borders are listed outermost first; null arguments are allowed and skipped.
     */
    public static Border createCompositeBorder(Border o1, Border o2) {
        return new CompositeBorder(new Border[] { o1, o2 });
    }

    public static Border createCompositeBorder(Border o1, Border o2, Border o3) {
        return new CompositeBorder(new Border[] { o1, o2, o3 });
    }

    public static Border createCompositeBorder(Border o1, Border o2, Border o3, Border o4) {
        return new CompositeBorder(new Border[] { o1, o2, o3, o4 });
    }

    public static Border createCompositeBorder(Border[] borders) {
        return new CompositeBorder(borders);
    }

    public static Border createSpacerBorder() {
        return new SpacerBorder();
    }

    /**
     * Wraps a single border in the scroll pane border type; the next overload nests a second
     * border inside the first.
     */
    public static Border createScrollBorder(Border border) {
        return new CompositeScrollBorder(new Border[] { border });
    }

    public static Border createScrollBorder(Border border, Border border2) {
        return new CompositeScrollBorder(new Border[] { border, border2 });
    }

    /**
     * Etched titled border outside and empty padding inside, so the padding lies between the title
     * frame and the content.
     */
    public static Border createTitledPaddedBorder(String title, int top, int left, int bottom, int right) {
        return BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title),
            BorderFactory.createEmptyBorder(top, left, bottom, right));
    }

    public static Border createTitledBorder(String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
    }

    /**
     * Turns the component into a plain, black-on-inactive-background display. A text field has its
     * border replaced by the lowered field border with 1/3-pixel padding inside it, while other
     * text components keep their border and get the same padding as a margin.
     */
    public static void makeReadOnly(JTextComponent comp) {
        comp.setEditable(false);
        comp.setFont(comp.getFont().deriveFont(Font.PLAIN));
        comp.setForeground(Color.black);
        comp.setBackground(UIManager.getColor("TextField.inactiveBackground"));
        if (comp instanceof JTextField) {
            comp.setBorder(
                BorderFactory.createCompoundBorder(
                    createFieldBorder(),
                    BorderFactory.createEmptyBorder(1, 3, 1, 3)));
        } else {
            comp.setMargin(new Insets(1, 3, 1, 3));
        }
    }

    /**
     * Lowered one-pixel frame: gray top and left edges, white bottom and right edges.
     */
    public static Border createFieldBorder() {
        return UiUtils.createLoweredBorder(Color.white, Color.gray);
    }

    /**
     * Sum the insets of the given borders and fill in the result.
     */
    public static Insets sumBorderInsets(Component component, Border[] borders, Insets insets) {
        // Resets the target before summing, so a reused insets object holds only this call's
        // total, and null borders add nothing. Insets (1, 1, 1, 1) and (0, 4, 0, 4) give top 1,
        // left 5, bottom 1, right 5.
        insets.bottom = 0;
        insets.right = 0;
        insets.left = 0;
        insets.top = 0;
        for (int index = 0; index < borders.length; index++) {
            Border border = borders[index];
            if (border != null) {
                Insets tempInsets = border.getBorderInsets(component);
                insets.top += tempInsets.top;
                insets.left += tempInsets.left;
                insets.right += tempInsets.right;
                insets.bottom += tempInsets.bottom;
            }
        }
        return insets;
    }

    /**
     * Sum the insets of the given borders.
     */
    public static Insets sumBorderInsets(Component component, Border[] borders) {
        return sumBorderInsets(component, borders, new Insets(0, 0, 0, 0));
    }

    /**
     * Adds side by side and skips null entries; the result is always a new object, so the inputs
     * are never changed.
     */
    public static Insets sumInsets(Insets[] insetsarr) {
        Insets insets = new Insets(0, 0, 0, 0);
        for (int index = insetsarr.length; --index >= 0;) {
            Insets aInsets = insetsarr[index];
            if (aInsets != null) {
                insets.top += aInsets.top;
                insets.left += aInsets.left;
                insets.bottom += aInsets.bottom;
                insets.right += aInsets.right;
            }
        }
        return insets;
    }

    public static Insets sumInsets(Insets insets1, Insets insets2) {
        return sumInsets(new Insets[] { insets1, insets2 });
    }

    public static Insets sumInsets(Insets insets1, Insets insets2, Insets insets3) {
        return sumInsets(new Insets[] { insets1, insets2, insets3 });
    }

    public static Insets createUniformInsets(int uniformSize) {
        return new Insets(uniformSize, uniformSize, uniformSize, uniformSize);
    }

    /**
     * Two passes: the first finds the largest preferred width among the non-null components, and
     * the second fixes each one's preferred, minimum and maximum size to that width with its own
     * preferred height. Widths 80 and 120 both become 120. Setting all three sizes stops layouts
     * such as BoxLayout from stretching or shrinking them later; an empty or all-null array
     * changes nothing.
     */
    public static void equalizeWidths(JComponent[] components) {
        int width = 0;

        for (int index = components.length; --index >= 0;) {
            JComponent comp = components[index];
            if (comp == null)
                continue;
            Dimension prefSize = comp.getPreferredSize();
            if (width < prefSize.width) {
                width = prefSize.width;
            }
        }
        for (int index = components.length; --index >= 0;) {
            JComponent comp = components[index];
            if (comp == null)
                continue;
            Dimension prefSize = comp.getPreferredSize();
            Dimension newSize = new Dimension(width, prefSize.height);
            comp.setPreferredSize(newSize);
            comp.setMinimumSize(newSize);
            comp.setMaximumSize(newSize);
        }
    }

    public static void equalizeWidths(JComponent comp1, JComponent comp2) {
        equalizeWidths(new JComponent[] { comp1, comp2 });
    }

    public static void equalizeWidths(JComponent comp1, JComponent comp2, JComponent comp3) {
        equalizeWidths(new JComponent[] { comp1, comp2, comp3 });
    }

    /**
     * Pins preferred, minimum and maximum height to the given value while keeping the current
     * preferred width.
     */
    public static void setComponentHeight(JComponent comp, int height) {
        Dimension prefSize = comp.getPreferredSize();
        Dimension newSize = new Dimension(prefSize.width, height);
        comp.setPreferredSize(newSize);
        comp.setMinimumSize(newSize);
        comp.setMaximumSize(newSize);
    }

    /**
     * Unlike equalizeWidths, uses the smallest preferred height among the non-null components,
     * then adds yOffset: heights 22 and 26 with offset 2 both become 24.
     */
    public static void equalizeHeightsWithOffset(JComponent[] components, int yOffset) {
        int height = Integer.MAX_VALUE;

        for (int index = components.length; --index >= 0;) {
            JComponent comp = components[index];
            if (comp == null)
                continue;
            Dimension prefSize = comp.getPreferredSize();
            if (height > prefSize.height)
                height = prefSize.height;
        }
        height += yOffset;
        for (int index = components.length; --index >= 0;) {
            JComponent comp = components[index];
            if (comp == null)
                continue;
            Dimension prefSize = comp.getPreferredSize();
            Dimension newSize = new Dimension(prefSize.width, height);
            comp.setPreferredSize(newSize);
            comp.setMinimumSize(newSize);
            comp.setMaximumSize(newSize);
        }
    }

    public static void equalizeHeights(JComponent comp1, JComponent comp2) {
        equalizeHeightsWithOffset(new JComponent[] { comp1, comp2 }, 0);
    }

    /**
     * Takes the smallest preferred height and raises it to at least minHeight: heights 22 and 26
     * both become 24 with minimum 24, and both become 22 with minimum 20.
     */
    public static void equalizeHeightsWithMin(JComponent[] components, int minHeight) {
        int i_height = Integer.MAX_VALUE;

        for (int index = components.length; --index >= 0;) {
            JComponent comp = components[index];
            if (comp == null)
                continue;
            Dimension prefSize = comp.getPreferredSize();
            if (i_height > prefSize.height) {
                i_height = prefSize.height;
            }
        }
        i_height = Math.max(i_height, minHeight);
        for (int index = components.length; --index >= 0;) {
            JComponent comp = components[index];
            if (comp == null)
                continue;
            Dimension prefSize = comp.getPreferredSize();
            Dimension newSize = new Dimension(prefSize.width, i_height);
            comp.setPreferredSize(newSize);
            comp.setMinimumSize(newSize);
            comp.setMaximumSize(newSize);
        }
    }

    /**
     * Null or empty text leaves the clipboard unchanged; the selection is set with no owner, so
     * nothing is notified when another program replaces it.
     */
    public static void copyToClipboard(String stext) {
        if (stext != null && stext.length() > 0) {
            StringSelection selection = new StringSelection(stext);
            Toolkit tk = Toolkit.getDefaultToolkit();
            Clipboard clipboard = tk.getSystemClipboard();
            clipboard.setContents(selection, null);
        }
    }

    /**
     * Parameters come as title then text, the reverse of showInfoDialog; a null parent falls back
     * to JOptionPane's shared root frame.
     */
    public static void showWarningDialog(Component comp, String title, String text) {
        if (comp == null)
            comp = JOptionPane.getRootFrame();
        JOptionPane.showMessageDialog(comp, text, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Takes text before title, unlike showWarningDialog.
     */
    public static void showInfoDialog(Component comp, String text, String title) {
        if (comp == null)
            comp = JOptionPane.getRootFrame();
        JOptionPane.showMessageDialog(comp, text, title, JOptionPane.INFORMATION_MESSAGE);
    }

}
