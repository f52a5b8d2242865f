package com.syrenix.app;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;


/**
 * Message boxes of a {@link Workspace}. The text is shown in a read-only
 * view: as HTML in mode 2 (lines separated by '\n'), otherwise as plain
 * text. Activated links are opened through the workspace.
 */
final class Dialogs
{
  /** Mode: the message is HTML. */
  static final int MODE_HTML = 2;

  private static final int MAX_WIDTH = 750;
  private static final int MAX_HEIGHT = 500;

  private Dialogs() {}

  /**
   * Shows the message later, on the event dispatch thread, so the caller
   * returns at once.
   *
   * @param icon 0 information, 1 warning, 2 error
   */
  static void showMessage(final Component owner, final int mode, final String message,
                          final String title, final int icon, final Workspace ws)
  {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        showNextMessage(owner, mode, message, title, icon, ws);
      }
    });
  }

  /**
   * Shows the message in a modal box and returns when it is closed.
   *
   * @param icon 0 information, 1 warning, 2 error
   */
  static void showNextMessage(Component owner, int mode, String message,
                              String title, int icon, final Workspace ws)
  {
    final JEditorPane view = new JEditorPane();
    view.setEditable(false);
    view.setMargin(new Insets(3, 3, 3, 3));
    if (mode == MODE_HTML) {
      view.setContentType("text/html");
      view.setText("<html><body>" + message.replace("\n", "<br>") + "</body></html>");
      view.addHyperlinkListener(new HyperlinkListener() {
        public void hyperlinkUpdate(HyperlinkEvent e) {
          if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
            try {
              ws.openUrl(e.getURL(), null);
            } catch (Exception ex) {
              ws.getErrorDialogs().showExceptionDialog(view, ex, null);
            }
          }
        }
      });
    } else {
      view.setContentType("text/plain");
      view.setText(message);
    }
    view.setCaretPosition(0);

    JScrollPane scroll = new JScrollPane(view);
    Dimension size = view.getPreferredSize();
    // The box grows with the text up to 750 x 500 pixels; longer text scrolls.
    scroll.setPreferredSize(new Dimension(Math.min(size.width + 30, MAX_WIDTH),
                                          Math.min(size.height + 10, MAX_HEIGHT)));

    int type = icon == 2 ? JOptionPane.ERROR_MESSAGE
             : icon == 1 ? JOptionPane.WARNING_MESSAGE
             : JOptionPane.INFORMATION_MESSAGE;
    JOptionPane.showMessageDialog(owner, scroll, title, type);
  }
}
