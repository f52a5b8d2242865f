/*
 * Builds a modal error dialog from an ErrorCodeException. buildLayout decodes the byte table into
 * '$'-separated strings and uses them for the title, the icon key, the message lines and a link,
 * choosing the message by the exception's code. The dialog listens to its own link label and OK
 * button. Clicking the link decodes the same table again and hands the URL to the engine's
 * settings to open. The OK button, Enter (through the default button) and Escape each dispose the
 * dialog.
 */
package com.syrenix.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Modal dialog that shows an error description together with a
 * clickable link.
 */
public class ErrorCodeDialog extends JDialog implements MouseListener,
    ActionListener
{
  /**
   * Engine taken from the exception; buildLayout asks it isValid() for code -4, and mouseClicked
   * uses its settings to open the link.
   */
  private Engine owner;
  private Color textColor = Color.black;
  private Font font = new Font("SansSerif", Font.PLAIN, 13);
  private Color linkColor = Color.blue;

  private LinkLabel linkLabel;

  /**
   * buildLayout and mouseClicked both decode this with the same seed and split the result on '$'.
   * Index 0 and indexes 2 through 11 are read, so the split must yield at least twelve parts or an
   * ArrayIndexOutOfBoundsException follows.
   */
  private static final byte encodedData[] =
  { 89, -49, -14, -88, 16, 126, -68, 121, 45, -112, -120, -62, 52, 58, 31, 86,
      -28, 52, 20, -33, 49, 61, 107, -29, -32, 94, -72, -46, 120, -29, -10,
      103, 5, -74, 68, -30, -48, -86, -112, -23, 5, -123, -53, -68, -113, -6,
      2, 118, 105, 111, 120, 52, -26, 81, 24, -123, 81, 53, -74, -35, 11, -30,
      69, 47, 119, 108, -116, 123, -20, -9, 50, 97, -89, -14, -33, 75, 78,
      -123, -26, -29, 100, 123, 106, 58, 52, 109, 126, -12, 31, 88, -63, -119,
      43, -57, -120, -127, 6, -103, -10, 69, 7, -39, -29, -128, -51, 72, -102,
      -73, 75, -3, 88, 18, -80, 25, 83, -124, -5, -36, 104, 111, -40, 28, -71,
      107, -25, -24, 9, -126, 13, 94, -84, 80, -55, 6, -30, -94, -127, 50, 40,
      -128, 23, 111, -122, -3, -117, 6, 5, 12, 53, 78, 38, 63, 61, 59, 24,
      -115, 53, -73, 23, -21, 64, -48, -71, 108, -113, -104, 11, -118, 15, 62,
      -34, -34, 101, -11, 115, -24, -93, 75, 88, -48, 59, 66, -58, 67, 118,
      74, -54, -103, 18, 12, 10, -63, 121, -92, -107, 93, -10, 73, -100, 19,
      -10, 83, -79, -111, 86, 32, 25, -117, -19, 63, -128, -79, -99, -2, 27,
      -122, 29, 19, -62, 35, -53, 72, -110, -101, -18, -75, -116, -15, 103,
      -56, 114, 70, 65, -27, -65, -115, -80, 37, -17, -87, -40, -73, -7, -68,
      114, 87, 81, -25, 43, -19, -47, -69, -78, 99, -5, -76, 82, -72, 29, -91,
      13, 81, -32, 48, -33, -102, 29, -121, 33, 53, -35, -119, -6 };

  public ErrorCodeDialog(Dialog owner, ErrorCodeException error)
  {
    super(owner, true);
    buildLayout(error);
  }

  public ErrorCodeDialog(Frame owner, ErrorCodeException error)
  {
    super(owner, true);
    buildLayout(error);
  }
  
  /**
   * No owner is passed to super here, so modality is turned on with a separate call.
   */
  public ErrorCodeDialog(ErrorCodeException error)
  {
    setModal(true);
    buildLayout(error);
  }

  /**
   * Reads error.owner and error.code straight away, so error must not be null.
   */
  private void buildLayout(ErrorCodeException error)
  {
    owner = error.owner;
    int seed = 360659233;
    String s = ArrayUtil.decodeString(encodedData, seed);
    String[] props = StringUtils.splitToArray(s, '$', true);

    setTitle(props[0]);
    
    setResizable(false);
    
    Container content = getContentPane();
    content.setLayout(new BorderLayout());

    JPanel panel = new JPanel(new BorderLayout(16, 12));
    content.add(panel);

    panel.setBorder(BorderFactory.createEmptyBorder(13, 12, 9, 17));

    // The third part is a UIManager key; if no icon is registered under it, the label gets a null
    // icon and shows nothing.
    String iconKey = props[2];
    JLabel icon = new JLabel(UIManager.getIcon(iconKey));
    icon.setVerticalAlignment(SwingConstants.TOP);
    panel.add(icon, BorderLayout.WEST);

    Box labels = Box.createVerticalBox();
    panel.add(labels, BorderLayout.CENTER);

    // Controls whether the seventh part is shown after the link; only code -4 with an invalid
    // owner clears it.
    boolean letUser = true;

    // Each known code adds a formatted message and then a second line, with a blank line before it
    // from the leading "\n". For example, code -5 shows part 8 filled with the product name and
    // then part 3. Any other code adds nothing above the link.
    switch (error.code)
    {
      case -6:
        SwingUtils.addMultilineLabels(labels, StringUtils
            .format(props[9], "SyreNix/XML (Kit)"), textColor);

        SwingUtils.addMultilineLabels(labels, "\n" + props[3], textColor);
        break;

      case -5:
        SwingUtils.addMultilineLabels(labels, StringUtils
            .format(props[8], "SyreNix/XML (Kit)"), textColor);

        SwingUtils.addMultilineLabels(labels, "\n" + props[3], textColor);
        break;

      case -4:
        // The engine's validity picks part 10 or part 11; only the invalid case hides the trailing
        // part 6.
        if (owner.isValid())
        {
          SwingUtils.addMultilineLabels(labels, StringUtils
              .format(props[10], "SyreNix/XML (Kit)"), textColor);
        }
        else
        {
          SwingUtils.addMultilineLabels(labels, StringUtils
              .format(props[11], "SyreNix/XML (Kit)"), textColor);
          letUser = false;
        }

        SwingUtils.addMultilineLabels(labels, "\n" + props[4], textColor);
        break;

      // Code -1 shows part 7 as it is, without formatting.
      case -1:
        SwingUtils.addMultilineLabels(labels, props[7], textColor);

        SwingUtils.addMultilineLabels(labels, "\n" + props[3], textColor);
        break;

      default:
        break;
    }

    // The link is added for every code. Part 5 is both the visible text here and the URL that
    // mouseClicked opens.
    linkLabel = new LinkLabel(props[5]);
    linkLabel.setUnderlined(true);
    linkLabel.setFont(font);
    linkLabel.setForeground(linkColor);
    linkLabel.addMouseListener(this);

    labels.add(linkLabel);

    if (letUser)
      SwingUtils.addMultilineLabels(labels, "\n" + props[6], textColor);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));

    final String letterO = "O";
    JButton ok = new JButton(letterO + 'K');
    // Makes Enter press OK, which closes the dialog through actionPerformed.
    getRootPane().setDefaultButton(ok);
    buttons.add(ok);
    ok.addActionListener(this);

    panel.add(buttons, BorderLayout.SOUTH);

    // Packing first gives the window its final size before it is centred.
    pack();

    SwingUtils.centerWindow(this);

    // isEnabled is overridden to always return true, so Escape closes the dialog in every state.
    Action escapeAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }

      public boolean isEnabled()
      {
        return true;
      }
    };

    InputMap imap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

    // The dialog object itself is the key that ties the Escape keystroke in the focused-window
    // input map to escapeAction.
    getRootPane().getActionMap().put(this, escapeAction);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), this);
  }

  public void mouseClicked(MouseEvent e)
  {
    // Only left clicks count, and only when the engine has settings to open the URL with.
    if (SwingUtilities.isLeftMouseButton(e) && (owner.getSettings() != null))
    {
      try
      {
        if (e.getComponent() == linkLabel)
        {
          int seed = 360659233;
          String s = ArrayUtil.decodeString(encodedData, seed);
          String[] props = StringUtils.splitToArray(s, '$', true);

          String linkUrl = props[5];

          // A malformed URL, or any failure inside openUrl, is caught below, so the click then
          // does nothing.
          URL url = new URL(linkUrl);

          owner.getSettings().openUrl(url, null);
        }
      }
      catch (Exception ex)
      {
        // errors while opening the link are ignored
      }
    }
  }

  public void mousePressed(MouseEvent e)
  {}

  public void mouseReleased(MouseEvent e)
  {}

  /**
   * The cursor is set on the whole dialog. Only the link label sends these events, so the hand
   * cursor shows while the pointer is over the link.
   */
  public void mouseEntered(MouseEvent e)
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public void mouseExited(MouseEvent e)
  {
    setCursor(null);
  }

  /**
   * OK is the only button this listener is added to.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();

    if (src instanceof JButton)
    {
      dispose();
    }
  }

}
