/*
 * Collects static Swing helpers for colors, scrolling, keyboard bindings, window sizing, split
 * panes, component sizing, insets and borders, along with nested border classes that the border
 * factory methods build. Several key helpers cooperate through the root pane's action map:
 * bindEscToDispose stores an Escape action under KEY_ESCAPE, and the combo and table Escape
 * handlers forward to whatever action is stored there when they have nothing of their own to
 * close. The scrolling, caret and cursor helpers defer their work with EventQueue.invokeLater so
 * it runs after events already queued. BorderChain and ScrollBorderChain paint a list of borders
 * nested one inside another and report their summed insets through sumInsets.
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
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.plaf.metal.MetalBorders;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class SwingUtils {

	/**
	 * KEY_ENTER and KEY_ESCAPE serve as action-map keys and as the action commands of the
	 * registered keyboard actions, which the handlers below test by identity against these
	 * constants.
	 */
	public static final String KEY_ENTER = "enter";
	public static final String KEY_ESCAPE = "esc";

	//sets the java.awt.headless system property to true
	public static void disableHeadless() {
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Builds a new Font from name, style and size only, so the copy carries no transform or other
	 * attributes of the source.
	 */
	public static Font copyFont(Font font) {
		return new Font(font.getName(), font.getStyle(), font.getSize());
	}

	public static Color copyColor(Color color) {
		// The Color(int) constructor ignores the alpha bits of getRGB, so the copy is always
		// opaque.
		return new Color(color.getRGB());
	}

  public static String toHex(Color color) {
    // Red, green and blue are each written in base 16, padded with '0' to two digits by
    // StringUtils.padLeft, and the result is upper-cased. For example Color(10, 255, 0) gives
    // "0a", "ff" and "00", so the result is "0AFF00". Alpha is not written.
    StringBuffer sb = new StringBuffer(6);
  	int val = color.getRed();
    sb.append(StringUtils.padLeft(Integer.toString(val,16),'0',2));
  	val = color.getGreen();
    sb.append(StringUtils.padLeft(Integer.toString(val,16),'0',2));
  	val = color.getBlue();
    sb.append(StringUtils.padLeft(Integer.toString(val,16),'0',2));
    return sb.toString().toUpperCase();
	}

  public static String toHexWithHash(Color color) {
    StringBuffer sb = new StringBuffer(7);
    // Prefixes '#' to the six digits from toHex, so Color(10, 255, 0) becomes "#0AFF00".
    sb.append('#').append(toHex(color));
    return sb.toString();
  }

	//Return value 0 to 255
	public static int brightness(Color color) {
		// Weighted sum of red, green and blue with weights 0.3, 0.59 and 0.11, which add up to 1.
		// Pure red (255,0,0) gives 76.5, truncated to 76, and pure green gives 150.
		int rgb = color.getRGB();
		//also see Color.getRed(),getGreen(),getBlue()
		int val = (int)(
			    0.3 * ((rgb >> 16) & 0xff)
				+ 0.59 * ((rgb >> 8) & 0xff)
				+ 0.11 * (rgb & 0xff)
		);
		// Clamps the truncated value into 0..255.
		return val > 255 ? 255 : val > 0 ? val : 0;
	}

  public static Color parseColor(String str) throws Exception {
  	// Drops a leading '#'. A null str throws NullPointerException here, which parseColorOrDefault
  	// avoids by checking for null first.
  	StringBuffer sb = new StringBuffer(str.startsWith("#") ? str.substring(1) : str);
  	int len = sb.length();
  	// Normalizes the input to exactly six hex digits: longer text is cut after six characters and
  	// shorter text is left-padded with zeros. For example "#F0A" becomes "000F0A" and parses as
  	// red 0, green 15, blue 10.
  	if(len > 6) sb.setLength(6);
  	else if(len < 6) sb.insert(0, StringUtils.repeat('0', 6 - len));

  	// Any non-hex character among the six digits makes Integer.parseInt throw
  	// NumberFormatException, which propagates to the caller.
  	int r = Integer.parseInt(sb.substring(0, 2), 16);
  	int g = Integer.parseInt(sb.substring(2, 4), 16);
  	int b = Integer.parseInt(sb.substring(4, 6), 16);
  	return new Color(r, g, b);
  }

  /**
   * Returns defaultClr for null input and for any exception from parseColor, such as a non-hex
   * digit.
   */
  public static Color parseColorOrDefault(String str, Color defaultClr) {
    if(str == null) return defaultClr;
    try {
      return parseColor(str);
    } catch(Exception e) { return defaultClr; }
  }

  public static Color pickBorderColor(Color bkColor) {
  	// Backgrounds with brightness below 221 get the Metal control highlight color and brighter
  	// ones get the accelerator foreground. A gray of 200,200,200 has brightness 200 and so takes
  	// the highlight.
  	return SwingUtils.brightness(bkColor) < 221 ?
  		MetalLookAndFeel.getControlHighlight() : MetalLookAndFeel.getAcceleratorForeground();
  }

	//NOTE: uses anonymous inner class, tree must be final
	public static void scrollTreePathVisible(final JTree tree, final TreePath path) {
		// Deferred with invokeLater so the scroll happens only after the events already in the
		// queue have been processed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				tree.scrollPathToVisible(path);
			}
		});
	}

	//NOTE: uses anonymous inner class, table must be final
	public static void scrollRowVisible(final JTable table, final int row) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// With includeSpacing true, getCellRect covers the row's cell in column 0, so
				// scrolling it into view brings the row into view together with the table's left
				// edge.
				table.scrollRectToVisible(table.getCellRect(row,0,true));
			}
		});
	}

	//NOTE: uses anonymous inner class, list must be final
	public static void scrollIndexVisible(final JList list, final int index) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
			  list.ensureIndexIsVisible(index);
			}
		});
	}

	//NOTE: uses anonymous inner class, combo must be final
	//Prevent adding an element makes a combo caret go to its end/right
	public static void restoreComboCaret(final JComboBox combo) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JTextField field = (JTextField)combo.getEditor().getEditorComponent();
				// Saves the scroll offset and caret position because setSelectedItem below
				// replaces the editor text, which moves the caret; both are restored right after.
				// The cast requires the combo editor's component to be a JTextField.
				int scroll = field.getScrollOffset();
				int cursor = field.getCaretPosition();
				combo.setSelectedItem(combo.getEditor().getItem());
				field.setCaretPosition(cursor);
				field.setScrollOffset(scroll);
			}
		});
	}

	/**
	 * Makes the combo editable with a plain font and the given initial item. Every later undoable
	 * edit in its text field schedules restoreComboCaret, so the selected item follows the typed
	 * text while the caret and scroll position stay put.
	 */
	public static void makeEditableCombo(final JComboBox combo, Object item) {
		combo.setFont(combo.getFont().deriveFont(Font.PLAIN));
		combo.setEditable(true);
		combo.setSelectedItem(item);

		JTextField textField = (JTextField)combo.getEditor().getEditorComponent();

		textField.getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent event) {
				restoreComboCaret(combo);
			}
		});
	}

	public static void setColumnHeaderView(JScrollPane pane, Component view) {
		//override JViewport.setViewPosition() to keep the column header from scrolling
		JViewport viewport = new JViewport() {
			// The viewport ignores every setViewPosition call, so the header view stays at its
			// origin and does not follow horizontal scrolling of the main view.
			public void setViewPosition(Point point) {
			}
		};
		viewport.setView(view);
		pane.setColumnHeader(viewport);
	}

	//use Container for further recursion
	private static void addActionListenerToFields(Container container, ActionListener listener) {
		// Visits children from last to first. Text fields get the listener, combo boxes get their
		// own Escape and Enter bindings, and any other container goes through bindEnterKey, which
		// creates a fresh listener for that subtree.
		Component[] comp = container.getComponents();

		for(int i = comp.length; --i >= 0; ) {
			Component child = comp[i];
			// The order of these tests matters: JTextField and JComboBox are Containers too, so
			// they must be tested before the generic Container branch.
			if(child instanceof JTextField) {
				((JTextField)child).addActionListener(listener);
			} else if(child instanceof JComboBox) {
				SwingUtils.bindEscAndEnterKeys((JComboBox)child);
			} else if(child instanceof Container) { //recursive
				SwingUtils.bindEnterKey((Container)child);
			}
		}
	}

	/**
	 * Only components already inside container when this is called are wired. Pressing Enter in
	 * one of its text fields then clicks the root pane's default button, if one is set.
	 */
	public static void bindEnterKey(final Container container) {
		SwingUtils.addActionListenerToFields(container, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Object obj = event.getSource();
				// When the source is a table that is editing, Enter stops the edit instead of
				// clicking the default button.
				if(obj instanceof JTable && ((JTable)obj).isEditing()) {
					((JTable)obj).getCellEditor().stopCellEditing();
				} else {
					// The source must already sit inside a JRootPane by the time Enter is pressed.
					JButton button = ((JComponent)event.getSource()).getRootPane().getDefaultButton();
					if(button != null) button.doClick();
				}
			}
		});
	}

	//unusual pattern in which an Action object is used to react to a key activity
	//use combo local variable for anonymous inner class
	public static void bindEscAndEnterKeys(final JComboBox combo) {
		// Either key first closes an open popup. Only when the popup is closed does Escape forward
		// to the root pane's KEY_ESCAPE action, such as the one bindEscToDispose installs, and
		// Enter click the default button.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Escape presses arrive with the KEY_ESCAPE constant as their action command, as
				// registered below. Enter, whether it comes from the editor field or from the
				// Enter binding, takes the else branch.
				if(event.getActionCommand() == SwingUtils.KEY_ESCAPE) {
					if(combo.isPopupVisible()) {
						combo.hidePopup();
					} else {
						Action action = combo.getRootPane().getActionMap().get(SwingUtils.KEY_ESCAPE);
						if(action != null) action.actionPerformed(event);
					}
				} else {
					if(combo.isPopupVisible()) {
						combo.hidePopup();
					} else {
						JButton button = combo.getRootPane().getDefaultButton();
						if(button != null) button.doClick();
					}
				}
			}
		};

		// An editable combo delivers Enter through its editor field's action event, so the
		// listener is added there. A non-editable combo instead gets an Enter keystroke binding
		// that fires while the combo or a descendant has focus.
		if(combo.isEditable()) { //rebind
			JTextField field = (JTextField)combo.getEditor().getEditorComponent();
			field.addActionListener(listener);
		} else {
			combo.registerKeyboardAction(listener, SwingUtils.KEY_ENTER,
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		// Escape is bound on the combo itself in both cases.
		combo.registerKeyboardAction(listener, SwingUtils.KEY_ESCAPE,
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	public static void bindEscToDispose(final JDialog dialog) {
		// Storing the dispose action under KEY_ESCAPE in the root pane's action map makes it the
		// target that bindEscAndEnterKeys and bindEscToCancelEdit forward Escape to when they have
		// nothing to close.
		dialog.getRootPane().getActionMap().put(SwingUtils.KEY_ESCAPE, new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				dialog.dispose();
			}
			public boolean isEnabled() { return true; } //overridden to be always enabled
		});
		// The WHEN_IN_FOCUSED_WINDOW binding lets Escape reach the action from any focused
		// component in the dialog.
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), SwingUtils.KEY_ESCAPE);
	}

	//use table local variable for anonymous inner class
	public static void bindEscToCancelEdit(final JTable table) {
		// Escape first cancels an edit in progress, discarding the edited value. When no edit is
		// in progress, it forwards to the root pane's KEY_ESCAPE action if one is stored.
		table.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(event.getActionCommand() == SwingUtils.KEY_ESCAPE) {
					if(table.isEditing()) {
						table.getCellEditor().cancelCellEditing();
					} else {
						Action action = table.getRootPane().getActionMap().get(SwingUtils.KEY_ESCAPE);
						if(action != null) action.actionPerformed(event);
					}
				}
			}
		}, SwingUtils.KEY_ESCAPE, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	public static String getSelectedText(JComboBox combo) {
    Object selected = combo.getSelectedItem();
		// A null selection yields StringUtils.EMPTY rather than null.
		return selected != null ? selected.toString() : StringUtils.EMPTY;
	}

	public static void sortListModel(JList list) {
		// The list model must be a DefaultListModel, or the cast fails, and its elements must be
		// mutually Comparable. The selection is saved first because clear() drops it; afterwards
		// it is reselected and scrolled into view.
		Object selected = list.getSelectedValue();
		DefaultListModel model = (DefaultListModel)list.getModel();
		Vector vector = ArrayUtil.toVector(model.elements());
		Collections.sort(vector);
		model.clear();
		for(Enumeration en=vector.elements(); en.hasMoreElements(); ) {
			model.addElement(en.nextElement());
		}
		list.setSelectedValue(selected, true); //scroll to visible
	}

	public static void expandAll(JTree tree, DefaultMutableTreeNode node) {
	  // Leaf nodes return without expanding anything. Each parent is expanded before its children,
	  // depth first.
	  if(node.getChildCount() > 0) {
			tree.expandPath(new TreePath(node.getPath()));
		} else return;

	  for(Enumeration children=node.children(); children.hasMoreElements(); ) {
	    expandAll(tree, ((DefaultMutableTreeNode)children.nextElement()));
	  }
	}

	public static void setSmallFont(JComponent component) {
		component.setFont(component.getFont().deriveFont(Font.PLAIN));
	}

	public static void setCursorLater(final Component c, final Cursor cur) {
    // Runs after the events already queued. A null cursor makes the component show its parent's
    // cursor again.
    EventQueue.invokeLater(new Runnable() {
    	public void run() {
    		c.setCursor(cur);
    	}
    });
  }

	//shows the wait cursor until pending events are processed
	public static void showWaitCursor(Component component) {
		// A null component is ignored. Otherwise the wait cursor appears at once, and the reset to
		// null is queued behind pending events, so the wait cursor lasts until those events have
		// run.
		if(component != null) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setCursorLater(component, null);
		}
	}

	public static void fitWindowSize(Window window, int minw, int minh, int maxw, int maxh) {
		Dimension screen = window.getToolkit().getScreenSize();
		// Nonpositive or too-large maxima are replaced by the screen size less 30 pixels.
		if(maxw <= 0 || maxw > screen.width - 30) maxw = screen.width - 30;
		if(maxh <= 0 || maxh > screen.height - 30) maxh = screen.height - 30;

		Dimension d = window.getSize();
		int w = d.width;
		// Height is clamped first, and if that changed it, width grows by 20 before its own clamp.
		// Example: screen 1024x768, window 600x900, minima 300 and 200, maxima 0 give maxw 994 and
		// maxh 738, so h=738, w=620 and setSize(620, 738). If a minimum exceeds its maximum, the
		// maximum wins because it is applied last.
		int h = Math.min(Math.max(d.height, minh), maxh);
		if(d.height != h) { //was adjusted
			w += 20;
		}
		w = Math.min(Math.max(w, minw), maxw);
		// Calls setSize only when the width or height actually changed.
		if(d.width != w || d.height != h) {
			window.setSize(w, h);
		}
	}

	public static void centerWindow(Window window) {
		Dimension screen = window.getToolkit().getScreenSize();
		Dimension d = window.getSize();
		// Example: screen 1024x768 and window 400x750 give x=312 and y=9. Since 9+750 exceeds 738,
		// y becomes -12 and is then clamped to 0. The window bottom is kept at least 30 pixels
		// above the screen bottom when it fits, and coordinates are never negative.
		int x = (screen.width - d.width) / 2;
		int y = (screen.height - d.height) / 2;
		if(y + d.height > screen.height - 30) {
			y = screen.height - d.height - 30;
		}
		if(x < 0) x = 0;
		if(y < 0) y = 0;
		window.setLocation(x, y);
	}

	public static JDialog getAncestorDialog(Component component) {
		// The walk starts at component itself, so a JDialog argument is returned as is. Returns
		// null when no ancestor is a JDialog, including for null input.
		for(Component c=component; c!=null; c=c.getParent()) {
			if(c instanceof JDialog) {
				return (JDialog)c;
			}
		}
	  return null;
	}

	public static JSplitPane createSplitPane(Component top, Component bottom, double resizeWeight, Border border) {
		JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The divider border is set through BasicSplitPaneUI, so the pane's UI must extend it; a
		// null border is passed straight to setBorder.
		sp.setBorder(BorderFactory.createEmptyBorder());
		((BasicSplitPaneUI)sp.getUI()).getDivider().setBorder(border);
		sp.setContinuousLayout(true);
		sp.setDividerSize(10);
		// A negative weight keeps the JSplitPane default. JSplitPane rejects weights above 1 with
		// IllegalArgumentException.
		if(resizeWeight >= 0.0) {
			sp.setResizeWeight(resizeWeight); //0 <= resizeWeight <= 1.0
		}
		sp.setTopComponent(top);
		sp.setBottomComponent(bottom);
		return sp;
	}

	public static JSplitPane createSplitPane(Component top, Component bottom, double resizeWeight) {
		return SwingUtils.createSplitPane(top, bottom, resizeWeight, null);
	}

	public static JSplitPane createSplitPane(Component top, Component bottom) {
		// A weight of 0.5 splits any extra space equally between the top and bottom components.
		return SwingUtils.createSplitPane(top, bottom, 0.5, null);
	}

	/**
	 * Both children must be JComponents. Zeroing their preferred sizes keeps them from pushing the
	 * divider, so only the resize weights place it.
	 */
	public static void lockSplitPaneSizes(final JSplitPane splitPane, final double initResizeWeight, final double resizeWeight) {
		((JComponent)splitPane.getTopComponent()).setPreferredSize(new Dimension(0, 0));
		((JComponent)splitPane.getBottomComponent()).setPreferredSize(new Dimension(0, 0));
		splitPane.setResizeWeight(initResizeWeight);
		// On the first resize seen with a weight other than resizeWeight, the listener switches to
		// resizeWeight and puts the divider at the fraction initResizeWeight of the pane. After
		// that the check fails, so later resizes change nothing. With 0.3 and 1.0, the divider
		// lands at 30% once, and all further growth goes to the top component.
		splitPane.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				if(splitPane.getResizeWeight() != resizeWeight) {
					splitPane.setResizeWeight(resizeWeight);
					splitPane.setDividerLocation(initResizeWeight);
				}
			}
		});
	}

	/**
	 * placement is a BorderLayout constraint. The glue fills CENTER, so the label is held at the
	 * chosen edge and the remaining space goes to the glue.
	 */
	public static JPanel createLabeledPanel(Component label, String placement) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, placement); //BorderLayout.NORTH | WEST | CENTER | EAST | SOUTH
		panel.add(Box.createGlue(), BorderLayout.CENTER);
		return panel;
	}

	public static JPanel createPaddedPanel(Component component, String placement,
  	int top, int left, int bottom, int right) {
		JPanel panel = createLabeledPanel(component, placement);
		// The empty border adds padding around the panel's content.
		panel.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
		return panel;
	}

  //The origin is at the upper left-hand corner;
  // y increasing downward, x increasing to the right.
  public static void drawStringDecorated(final Graphics g,
  	final String str, int x, int y, final boolean underline, final boolean strikethrough) {

    // The text is drawn first, and the decorations are filled over it in the current color.
    g.drawString(str, x, y);

    if(underline || strikethrough) {
	    FontMetrics fm = g.getFontMetrics();
	    int w = fm.stringWidth(str);
	    // Requires a Graphics2D. The string's line metrics supply the line thicknesses and the
	    // strikethrough offset.
	    FontRenderContext context = ((Graphics2D)g).getFontRenderContext();
	    LineMetrics metrics = fm.getFont().getLineMetrics(str, context);

	    if(underline) {
	      // Thickness is rounded to the nearest pixel, with a minimum of 1. The underline sits
	      // maxDescent minus twice the thickness below the baseline, and at least 1 pixel below
	      // it; with maxDescent 4 and thickness 1 the rectangle starts at y+2 and is one pixel
	      // tall.
	      int thick = (int)(metrics.getUnderlineThickness() + 0.5);
	      if(thick == 0) thick = 1;
        int offset = fm.getMaxDescent()-(2 * thick);
	      if(offset <= 0) offset = 1;
	      g.fillRect(x, y + offset, w, thick);
	    }

	    if(strikethrough) {
	      int thick = (int)(metrics.getStrikethroughThickness() + 0.5);
	      if(thick == 0) thick = 1;
	      // The strikethrough offset is measured from the baseline and is negative above it; the
	      // rectangle starts at that offset with the rounded thickness.
	      float offset = metrics.getStrikethroughOffset();
	      g.fillRect(x, (int)(y + offset), w, thick);
	    }
    }
  }

	public static void addMultilineLabels(Container paragraph, String text, Color fontColor) {
		// Each piece of text between '\n' characters becomes one left-aligned label in fontColor,
		// added to paragraph in order, so the container's layout decides how the rows are
		// arranged.
		Vector vector = StringUtils.splitOnChar(text, '\n', false);
		for(Enumeration en=vector.elements(); en.hasMoreElements(); ) {
			String row = (String)en.nextElement();
			//row ends with space
			JLabel label = new JLabel(row + " ", JLabel.LEFT);
			label.setForeground(fontColor);
			paragraph.add(label);
		}
	}

	public static void drawSunkenBorder(Graphics g, int x, int y, int w, int h,
		Color topLeft, Color bottomRight) {

		// Translates so the lines can use 0-based coordinates; the translation is undone at the
		// end. The top and left edges take topLeft and the bottom and right edges take
		// bottomRight, each drawn 1 pixel inside w and h.
		g.translate(x, y);
		g.setColor(topLeft);
		g.drawLine(0, 0, w-1, 0);
		g.drawLine(0, 0, 0, h-1);
		g.setColor(bottomRight);
		g.drawLine(0, h-1, w-1, h-1);
		g.drawLine(w-1, 0, w-1, h-1);
		g.translate(-x, -y);
	}

	public static void drawRaisedBorder(Graphics g, int x, int y, int w, int h,
		Color topLeft, Color bottomRight) {

		g.translate(x, y);
		// Draws the same four lines as drawSunkenBorder with the two colors swapped.
		g.setColor(bottomRight); //this is an opposite of sunken border
		g.drawLine(0, 0, w-1, 0);
		g.drawLine(0, 0, 0, h-1);
		g.setColor(topLeft);
		g.drawLine(0, h-1, w-1, h-1);
		g.drawLine(w-1, 0, w-1, h-1);
		g.translate(-x, -y);
	}

	public static Border createRaisedBevelBorder() {
		// Each bevel factory makes a 1-pixel border. Without overrides, its colors are derived
		// from the component's background at paint time.
		return new SwingUtils.BevelBorder(BevelBorder.RAISED);
	}

	public static Border createRaisedBevelBorder(Color highlightOverride, Color shadowOverride) {
		return new SwingUtils.BevelBorder(BevelBorder.RAISED, highlightOverride, shadowOverride);
	}

	public static Border createLoweredBevelBorder() {
		return new SwingUtils.BevelBorder(BevelBorder.LOWERED);
	}

	public static Border createLoweredBevelBorder(Color highlightOverride, Color shadowOverride) {
		return new SwingUtils.BevelBorder(BevelBorder.LOWERED, highlightOverride, shadowOverride);
	}

	public static Border createSideColorBorder(Color topColor, Color leftColor, Color bottomColor, Color rightColor) {
		return new SwingUtils.SideColorBorder(topColor, leftColor, bottomColor, rightColor);
	}

	public static Border combineBorders(Border parentBorder, Border childBorder) {
		// The first border is outermost, and each later one is painted inside the insets of the
		// previous one.
		return new SwingUtils.BorderChain(new Border[] { parentBorder, childBorder });
	}

	public static Border combineBorders(Border parentBorder, Border childBorder, Border grandChildBorder) {
		return new SwingUtils.BorderChain(new Border[] { parentBorder, childBorder, grandChildBorder });
	}

	public static Border combineBorders(Border parentBorder, Border childBorder, Border grandChildBorder, Border grandGrandChildBorder) {
		return new SwingUtils.BorderChain(new Border[] { parentBorder, childBorder, grandChildBorder, grandGrandChildBorder });
	}

	public static Border combineBorders(Border[] borders) {
		return new SwingUtils.BorderChain(borders);
	}

	//for scrollpane
	public static Border createEmptyBorder() {
		return new SwingUtils.EmptyInsetBorder();
	}

	//for scrollpane
	public static Border wrapBorder(Border border) {
		// Wrapping in ScrollBorderChain yields a MetalBorders.ScrollPaneBorder while painting the
		// given borders nested.
		return new SwingUtils.ScrollBorderChain(new Border[] { border });
	}

	//for scrollpane
	public static Border wrapBorder(Border parentBorder, Border childBorder) {
		return new SwingUtils.ScrollBorderChain(new Border[] { parentBorder, childBorder });
	}

	public static Border createTitledPaddedBorder(String title, int top, int left, int bottom, int right) {
		// An etched titled border sits outside, and the empty border adds padding between the
		// title frame and the content.
		return BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), title),
			BorderFactory.createEmptyBorder(top, left, bottom, right)
		);
	}

	public static Border createTitledBorder(String title) {
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
	}

	public static JLabel createTitleLabel(String title, int style) {
		JLabel label = new JLabel(title);
		label.setFont(label.getFont().deriveFont(style));
		label.setForeground(Color.black);
		// Uses a lowered bevel with a white highlight and a gray shadow, plus 1 pixel of vertical
		// and 3 pixels of horizontal padding.
		label.setBorder(BorderFactory.createCompoundBorder(
			createLoweredBevelBorder(Color.white, Color.gray),
			BorderFactory.createEmptyBorder(1,3,1,3)
		));
		return label;
	}

	//NOTE: insets parameter is mutated to avoid an extra creation/gc!
	public static Insets sumInsets(Component component, Border[] borders, Insets insets) {
		// All four fields are reset before summing, so a reused Insets starts from zero. Null
		// borders are skipped. Borders with insets (1,1,1,1) and (2,0,2,0) give top 3, left 1,
		// bottom 3, right 1.
		insets.top = insets.left = insets.right = insets.bottom = 0;
		for(int i=0; i < borders.length; i++) {
			Border border = borders[i];
			if(border != null) {
				Insets ins = border.getBorderInsets(component);
				insets.top += ins.top;
				insets.left += ins.left;
				insets.right += ins.right;
				insets.bottom += ins.bottom;
			}
		}
		return insets;
	}

	public static Insets sumInsets(Component component, Border[] borders) {
		return sumInsets(component, borders, new Insets(0, 0, 0, 0));
	}

	public static Insets sumInsets(Insets[] insets) {
		Insets sum = new Insets(0, 0, 0, 0);
		// Null entries are skipped, so an empty or all-null array gives zero insets.
		for(int i=insets.length; --i >= 0; ) {
			Insets ins = insets[i];
			if(ins != null) {
				sum.top += ins.top;
				sum.left += ins.left;
				sum.bottom += ins.bottom;
				sum.right += ins.right;
			}
		}
		return sum;
	}

	public static Insets sumInsets(Insets insets1, Insets insets2) {
		return sumInsets(new Insets[]{ insets1, insets2 });
	}
	public static Insets sumInsets(Insets insets1, Insets insets2, Insets insets3) {
		return sumInsets(new Insets[]{ insets1, insets2, insets3 });
	}

	public static Insets uniformInsets(int len) {
		return new Insets(len, len, len, len);
	}

	public static void equalizeWidths(JComponent[] components) {
		// Works in two passes: the first finds the widest preferred width among non-null
		// components, and the second gives each one that width with its own preferred height as
		// its preferred, minimum and maximum size. An empty or all-null array changes nothing.
		int rw = 0; //widest preferred width
		for(int i=components.length; --i >= 0; ) {
			JComponent button = components[i];
			if(button == null) continue;
			Dimension size = button.getPreferredSize();
			if(rw < size.width) rw = size.width;
		}
		for(int i=components.length; --i >= 0; ) {
			JComponent button = components[i];
			if(button == null) continue;
			Dimension size = new Dimension(rw, button.getPreferredSize().height);
			button.setPreferredSize(size);
			button.setMinimumSize(size);
			button.setMaximumSize(size);
		}
	}

	public static void equalizeWidths(JComponent button1, JComponent button2) {
		equalizeWidths(new JComponent[]{ button1, button2 });
	}

	//fixes the height, keeping the preferred width
	public static void setFixedWidth(JComponent button, int height) {
		// Preferred, minimum and maximum sizes are all set, so layouts that honor them can neither
		// stretch nor shrink the component.
		Dimension size = new Dimension(button.getPreferredSize().width, height);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
	}

	public static void setRowHeight(JComponent[] components, int extraHeight) {
		// The smallest preferred height plus extraHeight is applied to every non-null component.
		// Heights 22 and 26 with extraHeight 4 both become 26.
		int rh = Integer.MAX_VALUE;
		for(int i=components.length; --i >= 0; ) {
			JComponent button = components[i];
			if(button == null) continue;
			Dimension size = button.getPreferredSize();
			if(rh > size.height) rh = size.height;
		}
		rh += extraHeight;
		for(int i=components.length; --i >= 0; ) {
			JComponent button = components[i];
			if(button == null) continue;
			Dimension size = new Dimension(button.getPreferredSize().width, rh);
			button.setPreferredSize(size);
			button.setMinimumSize(size);
			button.setMaximumSize(size);
		}
	}

	public static void equalizeHeights(JComponent button1, JComponent button2) {
		setRowHeight(new JComponent[]{ button1, button2 }, 0);
	}

	public static void setMinHeight(JComponent[] components, int height) {
		// The smallest preferred height, raised to at least height, is applied to every non-null
		// component. Heights 20 and 24 with height 22 both become 22, so the taller one shrinks.
		int rh = Integer.MAX_VALUE;
		for(int i=components.length; --i >= 0; ) {
			JComponent button = components[i];
			if(button == null) continue;
			Dimension size = button.getPreferredSize();
			if(rh > size.height) rh = size.height;
		}
		rh = Math.max(rh, height);
		for(int i=components.length; --i >= 0; ) {
			JComponent button = components[i];
			if(button == null) continue;
			Dimension size = new Dimension(button.getPreferredSize().width, rh);
			button.setPreferredSize(size);
			button.setMinimumSize(size);
			button.setMaximumSize(size);
		}
	}

	public static void copyToClipboard(String data) {
		// Null or empty text is ignored. The null owner means no callback runs when the clipboard
		// contents are later replaced.
		if(data != null && data.length() > 0) {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(data), null);
		}
	}

  public static void showErrorDialog(Component parent, String title, String message) {
  	// Takes the title before the message and shows the warning icon. A null parent falls back to
  	// the shared root frame.
  	JOptionPane.showMessageDialog(parent != null ? parent : JOptionPane.getRootFrame(),
  		message, title, JOptionPane.WARNING_MESSAGE);
  }

  public static void showInfoDialog(Component parent, String message, String title) {
  	// Unlike showErrorDialog, this takes the message before the title.
  	JOptionPane.showMessageDialog(parent != null ? parent : JOptionPane.getRootFrame(),
  		message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static class KeyPopupMenu extends JPopupMenu {
		/**
		 * Widened to public so code outside the JPopupMenu hierarchy can feed key events to the
		 * menu.
		 */
		public void processKeyEvent(KeyEvent e) {
			super.processKeyEvent(e);
		}
	}

	/**
	 * Paints nothing and reports fixed insets. getBorderInsets returns the stored Insets object
	 * itself, so a caller that changes it changes this border; with the Insets constructor, that
	 * object is the caller's own.
	 */
	public static class EmptyInsetBorder extends MetalBorders.ScrollPaneBorder {
		protected Insets insets;

		public EmptyInsetBorder() {
			insets = new Insets(0, 0, 0, 0);
		}

		public EmptyInsetBorder(Insets insets) {
			this.insets = insets;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		}

		//NOTE: context is not considered
		public Insets getBorderInsets(Component c) { return insets; }

		/**
		 * Copies the stored values into the supplied object and returns that object.
		 */
		public Insets getBorderInsets(Component c, Insets borderInsets) {
			Insets insetBar = getBorderInsets(c);
			borderInsets.top = insetBar.top;
			borderInsets.left = insetBar.left;
			borderInsets.right = insetBar.right;
			borderInsets.bottom = insetBar.bottom;
			return borderInsets;
		}
	}

	public static class InsetBorder extends AbstractBorder {

		protected Insets insets;

		/**
		 * Leaves insets null until setInsets is called. Until then getBorderInsets returns null,
		 * and the two-argument form throws NullPointerException.
		 */
		public InsetBorder() {
		}

		public InsetBorder(Insets insets) {
			this.insets = insets;
		}

		public void setInsets(Insets insets) {
			this.insets = insets;
		}

		public Insets getBorderInsets(Component c) {
			return insets;
		}

		public Insets getBorderInsets(Component c, Insets borderInsets) {
			Insets insetBar = getBorderInsets(c);
			borderInsets.top = insetBar.top;
			borderInsets.left = insetBar.left;
			borderInsets.right = insetBar.right;
			borderInsets.bottom = insetBar.bottom;
			return borderInsets;
		}

		public Color getHighlightColor(Component c) {
			// Both colors come from the component's background at paint time, brightened or
			// darkened twice.
			return c.getBackground().brighter().brighter();
		}

		public Color getShadowColor(Component c) {
			return c.getBackground().darker().darker();
		}
	}

	public static class SideColorBorder extends InsetBorder {
		private Color topColor;
		private Color leftColor;
		private Color bottomColor;
		private Color rightColor;

		public SideColorBorder(Color topColor, Color leftColor, Color bottomColor, Color rightColor) {
			// Each side with a non-null color gets a 1-pixel inset. A side with a null color takes
			// no space and is not painted.
			super(new Insets(
				topColor != null ? 1 : 0,
				leftColor != null ? 1 : 0,
				bottomColor != null ? 1 : 0,
				rightColor != null ? 1 : 0)
			);
			this.topColor = topColor;
			this.leftColor = leftColor;
			this.bottomColor = bottomColor;
			this.rightColor = rightColor;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

			g.translate(x, y);

			if(topColor != null) {
				g.setColor(topColor);
				g.drawLine(0, 0, w-1, 0);
			}
			if(leftColor != null) {
				g.setColor(leftColor);
				g.drawLine(0, 0, 0, h-1);
			}
			if(bottomColor != null) {
				g.setColor(bottomColor);
				g.drawLine(0, h-1, w-1, h-1);
			}
			if(rightColor != null) {
				g.setColor(rightColor);
				g.drawLine(w-1, 0, w-1, h-1);
			}

			g.translate(-x, -y);
		}
	}

  public static class ScrollBorderChain extends MetalBorders.ScrollPaneBorder {
		private Border[] borders;

		public ScrollBorderChain(Border[] borders) {
			this.borders = borders;
		}

  	public boolean isBorderOpaque() {
		// Scans from the last border to the first, skipping nulls, and stops at the first
		// non-opaque one. The result is true only when at least one border is non-null and every
		// non-null border is opaque; an empty or all-null array gives false.
		boolean opaque = false;
		for(int i=borders.length; --i >= 0; ) {
			Border border = borders[i];
			if(border == null) continue;
			opaque = border.isBorderOpaque();
			if(!opaque) break;
		}
		return opaque;
    }

    //overriden to include inner nested borders:
	//the first border is the outermost container (most backward to the screen)
	//and each next inner will be drawn inside the previous one.
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
    	// Example: two borders with insets of 1 on every side, painted over 0,0,100,50, draw the
    	// first at 0,0,100,50 and the second at 1,1,98,48.
    	int x2 = x;
    	int y2 = y;
    	int w2 = w;
    	int h2 = h;
		for(int i=0; i < borders.length; i++) {
			Border border = borders[i];
			if(border != null) {
				border.paintBorder(c, g, x2, y2, w2, h2);
				//next border will have shifted and new size
				Insets insets = border.getBorderInsets(c);
				x2 += insets.left;
				y2 += insets.top;
				w2 -= insets.right + insets.left;
				h2 -= insets.bottom + insets.top;
			}
		}
    }

    public Insets getBorderInsets(Component c, Insets insets) {
  		// The summed insets of all non-null borders match the total shrink applied in paintBorder.
  		return sumInsets(c, borders, insets);
    }

    public Insets getBorderInsets(Component c) {
  		return sumInsets(c, borders);
    }
  }

  /**
   * Same nesting, opacity and inset logic as ScrollBorderChain, but based on AbstractBorder for
   * use on ordinary components.
   */
  public static class BorderChain extends AbstractBorder {
		private Border[] borders;

		public BorderChain(Border[] borders) {
			this.borders = borders;
		}

  	public boolean isBorderOpaque() {
		boolean opaque = false;
		for(int i=borders.length; --i >= 0; ) {
			Border border = borders[i];
			if(border == null) continue;
			opaque = border.isBorderOpaque();
			if(!opaque) break;
		}
		return opaque;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
    	int x2 = x;
    	int y2 = y;
    	int w2 = w;
    	int h2 = h;
		for(int i=0; i < borders.length; i++) {
			Border border = borders[i];
			if(border != null) {
				border.paintBorder(c, g, x2, y2, w2, h2);
				//next border will have shifted and new size
				Insets insets = border.getBorderInsets(c);
				x2 += insets.left;
				y2 += insets.top;
				w2 -= insets.right + insets.left;
				h2 -= insets.bottom + insets.top;
			}
		}
    }

    public Insets getBorderInsets(Component c, Insets insets) {
  		return sumInsets(c, borders, insets);
    }

    public Insets getBorderInsets(Component c) {
  		return sumInsets(c, borders);
    }
  }

	public static class BevelBorder extends InsetBorder {
		public static final int RAISED  = 0;
		public static final int LOWERED = 1;

		private int raised;
		private Color highlightOverride = null;
		private Color shadowOverride = null;

		public BevelBorder(int type) {
			super(new Insets(1, 1, 1, 1));
			raised = type;
		}

		public BevelBorder(int type, Color highlightOverride, Color shadowOverride) {
			this(type);
			this.highlightOverride = highlightOverride;
			this.shadowOverride = shadowOverride;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			// RAISED draws highlight on the top-left and shadow on the bottom-right via
			// drawSunkenBorder. Any other type value swaps them via drawRaisedBorder.
			if(raised == RAISED) {
				SwingUtils.drawSunkenBorder(g, x, y, w, h, getHighlightColor(c), getShadowColor(c));
			} else {
				SwingUtils.drawRaisedBorder(g, x, y, w, h, getHighlightColor(c), getShadowColor(c));
			}
		}

		public Color getHighlightColor(Component c) {
			// A non-null override wins; otherwise the color is derived from the component's
			// background.
			return highlightOverride != null ? highlightOverride : super.getHighlightColor(c);
		}

		public Color getShadowColor(Component c) {
			return shadowOverride != null ? shadowOverride : super.getShadowColor(c);
		}
	}
}
