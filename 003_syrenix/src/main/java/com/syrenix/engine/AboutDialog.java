/*
 * Builds and shows an about dialog with a header, an optional table of generator settings, two
 * clickable links and an OK button. Its fixed texts all come from the strings array, decoded once
 * from the byte payload when the object is created. The constructor calls buildDialog, which calls
 * buildTable only when the settings enumeration has elements. buildTable turns each settings entry
 * into a group of read-only options. The dialog object then listens for the OK button, the popup
 * menu items and mouse events on the two links.
 */
package com.syrenix.engine;

import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.ArrayUtil;

import com.syrenix.ui.UiUtils;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.api.util.DocumentSettings;
import com.syrenix.inspector.Property;
import com.syrenix.inspector.PropertyInspector;
import com.syrenix.option.Option;
import com.syrenix.option.OptionBase;
import com.syrenix.option.OptionHost;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import com.syrenix.ui.StringUtils;

/** Implements the "About" dialog showing the generator information and the table of settings.
 */

public final class AboutDialog implements ActionListener, MouseListener {
  /**
   * Created modal by buildDialog when the owner is a Frame or Dialog; with any other owner it is
   * created unowned and not modal.
   */
  private JDialog    dialog;

  /**
   * Stays null when the second constructor is used, so the popup then has no messages item.
   */
  private TemplateManager context = null;
  private ButtonFactory  settings;
  /**
   * Stays null when the second constructor is used, so clicks on the links then do nothing.
   */
  private DocumentSettings  linkOpener = null;

  /**
   * Set by buildTable; used later by the copy command to read the selected property.
   */
  private PropertyInspector table      = null;
  /**
   * Also supplies the luma that buildTable uses for the table's text colour and grid line choice.
   */
  private Color         headerColor = UiUtils.getControlTextColor();
  private Font          linkFont;
  private Color         linkColor    = Color.blue;
  private LinkLabel     siteLink;
  private LinkLabel     docsLink;
  private JButton       okButton;

  // Indices into the decoded string table

  private static final int TITLE            = 0;
  private static final int ICON_KEY         = 1;
  private static final int HEADER_PATTERN   = 2;
  private static final int COUNT_PATTERN    = 3;
  private static final int SETTINGS_HEADING = 4;
  private static final int TABLE_FONT       = 5;
  private static final int PROPERTY_LIST    = 6;
  private static final int ERROR_TEXTS      = 7;
  private static final int STUB_SUFFIX      = 8;
  private static final int LINKS_HEADING    = 9;
  private static final int LINK_FONT        = 10;
  private static final int SITE_URL         = 11;
  private static final int DOCS_HEADING     = 12;
  private static final int DOCS_URL         = 13;
  private static final int OK_LABEL         = 14;
  private static final int COPY_COMMAND     = 15;
  private static final int MESSAGES_COMMAND = 16;


  /**
   * Uses the product name and version as the header's title and message, and the sorted settings
   * as the table rows.
   */
  public AboutDialog( Window owner, TemplateManager context) {
    this.context = context;
    settings = context.getGeneratorProperties();
    linkOpener = context.getSettings();

    buildDialog( owner, ArrayUtil.getProductName(), ArrayUtil.getVersion(),
                 context.getSortedSettings());
  }


  /**
   * Takes the title, message and settings directly, for use without a template manager.
   */
  public AboutDialog( Window owner, Enumeration settings, String title, String message) {
    // Gives the table its resources when no generator properties exist.
    this.settings = new ButtonFactory();

    buildDialog( owner, title, message, settings);
  }


  /**
   * Builds the whole widget tree and then sizes and centres the dialog; it is called once, from a
   * constructor.
   */
  private void buildDialog( Window owner, String mainTitle, String message, Enumeration settings) {
    if( owner instanceof Frame) {
      dialog = new JDialog( (Frame) owner, true);
    }
    else if( owner instanceof Dialog) {
      dialog = new JDialog( (Dialog) owner, true);
    }
    else {
      dialog = new JDialog();
    }

    dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE);
    UiUtils.installEscCloseAction( (RootPaneContainer) dialog);
    // strings is already filled here because instance field initializers run before the
    // constructor body.
    dialog.setTitle( strings[0]);

    Container pane = dialog.getContentPane();

    pane.setLayout( new BorderLayout());

    JPanel top = new JPanel( new BorderLayout( 14, 13));

    pane.add( top);
    top.setBorder( BorderFactory.createEmptyBorder( 14, 14, 14, 14));

    // Create icon place

    top.add( UiUtils.createGluedPanel( new JLabel( UIManager.getIcon( strings[1])), BorderLayout.NORTH), BorderLayout.WEST);

    JPanel center = new JPanel( new BorderLayout());

    top.add( center, BorderLayout.CENTER);

    JPanel      attrsPane;
    JPanel      linksPane;
    String      header;

    // Header formatting

    attrsPane = new JPanel( new WrapLayout( FlowLayout.LEFT, 0));

    center.add( attrsPane, BorderLayout.NORTH);

    // strings[2] is a pattern that takes the title and message as its two arguments.
    header    = StringUtils.format( strings[2], mainTitle, message);

    UiUtils.addMultiLineLabels( attrsPane, header, headerColor);

    // With an empty enumeration no table is added and the dialog is made non-resizable, since it
    // has nothing to scroll.
    if( settings.hasMoreElements()) {
      // Settings table formatting

      UiUtils.addSpacerLabel( attrsPane, headerColor);
      UiUtils.addMultiLineLabels( attrsPane, strings[4], headerColor);
      attrsPane.add( Box.createVerticalStrut( 8));

      center.add( buildTable( settings), BorderLayout.CENTER);
    }
    else {
      dialog.setResizable( false);
    }

    linksPane = new JPanel( new WrapLayout( FlowLayout.LEFT, 0));

    center.add( linksPane, BorderLayout.SOUTH);

    UiUtils.addSpacerLabel( linksPane, headerColor);
    UiUtils.addMultiLineLabels( linksPane, strings[9], headerColor);

    linkFont  = new Font( strings[10], 0, 13);

    // The displayed link text drops the first seven characters of the URL string; mouseClicked
    // opens the full string.
    siteLink = new LinkLabel( strings[11].substring( 7));

    siteLink.setUnderlined(true);
    siteLink.setFont( linkFont);
    siteLink.setForeground( linkColor);
    siteLink.addMouseListener( this);

    linksPane.add( siteLink);

    UiUtils.addSpacerLabel( linksPane, headerColor);
    UiUtils.addMultiLineLabels( linksPane, strings[12], headerColor);

    docsLink = new LinkLabel( strings[13].substring( 7));

    docsLink.setUnderlined(true);
    docsLink.setFont( linkFont);
    docsLink.setForeground( linkColor);
    docsLink.addMouseListener( this);

    linksPane.add( docsLink);

    okButton = new JButton( strings[14]);
    okButton.addActionListener( this);

    JPanel buttonPane = new JPanel( new WrapLayout( FlowLayout.LEFT, 2));

    buttonPane.add(okButton);

    // Makes Enter trigger OK, which disposes the dialog.
    dialog.getRootPane().setDefaultButton(okButton);

    top.add( buttonPane, BorderLayout.SOUTH);

    // Packs first so the window has its final size before it is positioned.
    dialog.pack();
    UiUtils.centerWindow( dialog);
  }


  // Builds and returns the property inspector component for the settings table

  private JComponent buildTable( Enumeration e) {
    // Short date style of the default locale, used for the two date-valued keys.
    DateFormat f = DateFormat.getDateInstance( DateFormat.SHORT);
    String     s = strings[6];
    int        i;

    // strings[6] holds one name=tip pair per line; each line must contain '=' or a[1] does not
    // exist.
    Vector  v = StringUtils.splitOnCharTrimmed( s, '\n');
    int    n = v.size();

    String[] names = new String[n];
    int[]    codes = new int[n];
    String[] tips  = new String[n];

    for( i=0; i<n; i++) {
      String[] a = StringUtils.splitTrimmedToArray( (String) v.get(i), '=');

      names[i]   = a[0];
      // The hashed name is the int key looked up in each settings entry, so names and codes stay
      // index-aligned with tips.
      codes[i]   = ArrayUtil.hashKey( a[0]);
      tips[i]    = a[1];
    }

    s = strings[7];

    // Indexed directly by the entry's error value, which must therefore fall within this array.
    String[] errTexts = StringUtils.splitTrimmedToArray( s, '\n');

    // maxCount tracks the largest single group (its options plus one group row); totalCount sums
    // all groups.
    int maxCount  = 0;
    int totalCount = 0;
    new OptionHost();
    OptionHost options = new OptionHost();

    // Maps each full property name to its tip text; it is handed to the table through
    // setOverrides.
    Properties overrides = new Properties();

    while( e.hasMoreElements()) {
      IntHashMap entry = (IntHashMap) e.nextElement();
      int error = entry.getInt( -1349790145);

      // Entries whose error value is -1 are skipped entirely and add no group row.
      if( error==-1) {
        continue;
      }

      String fullName = entry.getString( 1752961658);
      int count = 0;

      for( int j=0; j<n; j++) {
        int code = codes[j];
        if( entry.containsKey( code)) {
          // For example, an entry named "a.b" with a listed name "x" gives the property name
          // "a.b.x".
          String propName = fullName + '.' + names[j];
          Option opt = new Option( propName, 1);

          Object val = entry.getValue( code);
          String sval;

          switch( code) {
            case -1349790145: // error state
              // Error value 2 gets the strings[8] suffix only when the entry's int under
              // -1439978625 is 0.
              if( error==2 && entry.getInt(-1439978625)==0) {
                sval = errTexts[error] + strings[8];
              }
              else {
                sval = errTexts[error];
              }
              break;
            case 140194490: // dates
            case 2111416142:
              sval = f.format((Date) val);
              break;
            case -204867996: // count
              sval = StringUtils.format( strings[3], val.toString());
              break;
            case 1566911241: // file
              sval = ((File) val).getPath();
              break;
            default:
              // Plain values are escaped as HTML before they are stored.
              sval = val.toString();
              sval = StringUtils.escapeHtml( sval);
          }

          opt.storeValue( sval);

          options.addOption( opt);
          overrides.setProperty( propName, tips[j]);

          count++;
        }
      }

      OptionBase g = new OptionBase( fullName);
      options.addGroup( g);
      // Counts the group row itself, so a group with 4 options counts as 5.
      count++;

      totalCount += count;

      if( maxCount<count) {
        maxCount = count;
      }
    }

    // The header colour's luma becomes the green and blue parts of the text colour, with red fixed
    // at 170.
    int lumin = UiUtils.getLuma( headerColor);
    // Popups are allowed only for a non-null property, so buildPopupMenu never receives null.
    table = new PropertyInspector() {
      protected boolean isPopupAllowed( Property p) {
        return p!=null;
      }

      protected JPopupMenu createPopupMenu( Property p) {
        return buildPopupMenu( p);
      }
    };

    table.setFixedLayout( true);
    table.load( options);

    table.setHeaderVisible( false);
    table.setRowHeight( 21);
    // For example, groups counted 5 and 7 give a total of 12, so 12 rows show. Groups of 7, 7 and
    // 5 give 19, which is above 15, so only 7 rows (the largest group) show.
    table.setVisibleRowCount( totalCount <= 15 ? totalCount : maxCount);
    table.setFont( new Font( strings[5], 0, 12));
    table.setForeground( new Color( 170, lumin, lumin));
    table.setNameBackground( headerColor);
    // Grid lines are kept only when the luma is at least 0x33; darker header colours get no line
    // colour.
    table.setLineColor( lumin >= 0x33 ? table.getGridColor() : null);
    table.setResources( settings);
    table.setOverrides( overrides);
    table.setPopupActive( true);
    table.setEditable( true);

    // Six pixels of padding are added to each measured column width.
    int colWd1 = table.getMaxNameWidth() + 6;
    int colWd2 = table.getMaxValueWidth() + 6;
    int tableWd = colWd1 + colWd2;

    // The total width is clamped to 300..500; for example, 126 + 406 = 532 becomes 500.
    if( tableWd<300) {
      tableWd = 300;
    }

    if( tableWd>500) {
      tableWd = 500;
    }

    table.setNameColumnWidth( colWd1);
    table.setPreferredWidth( tableWd);

    UiUtils.installTableEscKey( table);

    JScrollPane scroller = new JScrollPane( table);

    return scroller;
  }


  /**
   * Builds a fresh menu on each popup; the copy item is enabled only when the property is.
   */
  private JPopupMenu buildPopupMenu( Property p) {
    JPopupMenu popup = new JPopupMenu();
    JMenuItem m;

    // The item's text doubles as its action command, which actionPerformed compares against
    // strings[15].
    m = new JMenuItem( strings[15]);
    popup.add( m);
    m.setActionCommand( strings[15]);
    m.addActionListener( this);
    m.setEnabled( p.isEnabled());

    // The messages item appears only when a template manager was given.
    if( context!=null) {
      popup.addSeparator();

      m = new JMenuItem( strings[16]);
      popup.add( m);
      m.setActionCommand( strings[16]);
      m.addActionListener( this);
    }

    return popup;
  }


  /** Called to process all component events on this dialog. */
  public void actionPerformed( ActionEvent ev) {
    // OK closes and disposes the dialog; every other event is routed by its action command.
    if( ev.getSource()==okButton) {
      dialog.dispose();
    }
    else {
      String cmd = ev.getActionCommand();

      if( cmd==strings[15]) {
        // Copies the text form of the currently selected table property to the clipboard.
        UiUtils.copyToClipboard( table.getSelectedProperty().toText());
      }
      else if( cmd==strings[16]) {
        // Opens the template manager's messages view with this dialog as its owner.
        context.showMessages( dialog, true, false);
      }
    }
  }


  // Shows the hand cursor over the links.

  public void mouseEntered( MouseEvent ev) {
    // Only the two links register this listener, so the hand cursor appears just over them.
    dialog.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR));
  }


  // Restores the default cursor.

  public void mouseExited( MouseEvent ev) {
    // A null cursor makes the dialog inherit its parent's cursor again.
    dialog.setCursor( null);
  }


  // Do nothing for this dialog.

  public void mousePressed( MouseEvent ev) {
  }


  // Do nothing for this dialog.

  public void mouseReleased( MouseEvent ev) {
  }


  // Process clicking the links.

  public void mouseClicked( MouseEvent ev) {
    Component c = ev.getComponent();

    // Only left clicks act, and only when a link opener exists; any exception from building or
    // opening the URL is swallowed.
    if( SwingUtilities.isLeftMouseButton( ev) && linkOpener!=null) {
      try {
        if( c==siteLink) {
          linkOpener.openUrl( new URL( strings[11]), null);
        }
        else
        if( c==docsLink) {
          linkOpener.openUrl( new URL( strings[13]), null);
        }
      } catch( Exception ex) {}
    }
  }


  // Displays the modal dialog.

  public void showDialog() {
    // Clears the owner's cursor before showing, so a cursor set on the owner does not stay in
    // place while the dialog is open.
    Window owner = dialog.getOwner();

    if( owner!=null) {
      owner.setCursor( null);
    }

    // With a Frame or Dialog owner the dialog is modal, so this call blocks until it is closed.
    dialog.show();
  }


  /**
   * Encoded source of every text the dialog uses; it is only read by the strings initializer.
   */
  private static final byte payload[] =  {
  0,-119,-37,120,32,42,111,-58,67,-3,124,-22,36,-31,68,30,31,-79,-85,107,10,-86,-128,31,120,-109,6,45,-107,-57,64,-113,-35
  ,44,-94,123,-94,127,87,68,-127,-43,56,-109,-120,-74,-6,-112,14,40,-87,65,-17,-107,122,-84,124,-120,-113,85,-7,85,-57,34
  ,63,18,32,43,-118,-91,-32,43,-55,127,103,-88,-28,-73,-50,-92,53,-41,116,124,31,52,-126,-128,-107,-73,18,36,-117,-59
  ,25,-33,68,69,-113,65,67,-23,12,-65,27,-109,-21,-45,-71,-125,-20,-4,-68,-98,25,-64,-82,124,111,-11,-128,-24,-89,79,-70
  ,35,75,26,92,55,-65,-92,18,101,-96,-52,33,49,-93,12,110,-35,76,-4,40,-97,-80,-85,53,-59,110,3,106,125,-108,-97,46
  ,-31,6,11,110,43,12,23,-59,62,-57,-85,95,-27,-12,-64,71,-25,51,-124,-48,-121,-7,-36,14,77,38,74,95,72,51,56
  ,-14,-84,-103,-63,64,60,42,-103,116,105,-18,80,11,-45,-78,-6,69,118,-109,2,19,-109,9,-66,75,-81,-29,66,118,90
  ,-7,82,16,14,-42,-92,59,28,-78,46,-84,36,32,-48,-46,-23,89,-116,-86,-126,83,38,-68,-124,-113,-109,119,24,16,-22,31
  ,-48,-44,-28,58,-101,-48,-60,58,-128,-57,-71,-126,56,-18,65,-16,-64,-10,-4,19,-21,49,25,-48,86,112,70,56,42,28
  ,-27,23,-106,93,23,119,30,-99,-33,-79,-30,28,14,-9,125,113,82,33,112,-65,20,-58,-33,118,-3,-101,54,98,54,124
  ,4,-31,-93,-28,-52,106,113,-70,68,125,-62,-98,-12,-88,123,20,23,72,-39,-10,81,80,-101,-109,18,60,39,34,-112
  ,-13,41,22,-68,72,-8,85,21,88,65,75,-65,67,-79,-53,-91,-32,127,68,-16,-123,-124,84,34,-16,110,-59,115,45,-128
  ,87,-66,-54,57,-23,-116,-116,-113,-92,-120,-69,85,-111,-103,51,70,95,111,-26,54,49,38,-48,13,41,-72,26,-56,-95,27
  ,-128,-55,3,100,-56,87,9,107,-28,-55,81,-81,64,120,119,99,105,120,-45,-75,14,118,39,4,17,119,-10,109,27,-94 
  ,-30,-65,-5,-83,47,-70,-81,-64,97,92,45,21,-36,76,-82,-14,28,-98,-38,-85,22,51,-27,24,-50,-29,-105,-122,89 
  ,121,81,22,-101,51,103,-29,25,33,-124,-10,72,81,-36,60,-63,83,-70,37,-125,-41,-123,23,-42,-30,115,80,46,-22 
  ,-22,-94,47,119,-103,53,-112,-77,48,-4,102,32,-18,-91,115,126,93,-18,97,-36,61,79,-84,-7,57,-37,-85,-82 
  ,100,-125,77,56 };

  /**
   * Decodes the payload and splits it on '$' into the table that the index constants above
   * describe.
   */
  private String strings[] = StringUtils.splitToArray( ArrayUtil.decodeString( payload,18707441),'$',true); 

} // end of class AboutDialog
