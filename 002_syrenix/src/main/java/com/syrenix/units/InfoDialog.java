package com.syrenix.units;

import com.syrenix.ui.ArrayUtil;

import com.syrenix.api.util.DocumentSettings;
import com.syrenix.ui.AlignedVerticalLayout;
import com.syrenix.ui.LinkLabel;
import com.syrenix.ui.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import com.syrenix.ui.StringUtils;

/**
 * A class that creates and shows a dialog with information about a set of
 * documents.
 * <p>
 * For each document, the properties that it supports are listed in a table,
 * grouped under the name of the document.
 */

public final class InfoDialog implements ActionListener, MouseListener {
    
    /**
     * Creates a dialog instance.
     * 
     * @param owner the owner of the dialog.
     * @param host the host of this dialog. 
     */
    
    public InfoDialog(Window owner, Host host) {
        this.host = host;
        this.settings = host.getSettings();
        this.browser = host.getBrowser();
        // Only this constructor sets host and browser, so the links and the settings menu item
        // work only for dialogs built here.
        buildDialog(owner, ArrayUtil.getProductName(), ArrayUtil.getVersion(), host.getDocuments());
    }

    /**
     * Creates a dialog instance.
     * 
     * @param owner the parent window of the dialog.
     * @param modules the first value to be included in the header text
     * @param version the version identifier, to be included in the header text
     * @param documents an enumeration for all the documents 
     * to be processed 
     */

    public InfoDialog(Window owner, Enumeration documents, 
                            String modules, String version) {
        // host and browser stay null. Link clicks are then ignored, and the popup menu has no
        // settings item.
        this.settings = new Settings();
        buildDialog(owner, modules, version, documents);
    }
    
    /**
     * Builds a document information dialog instance.
     * 
     * @param owner the parent window of the dialog.
     * @param modules the first value to be included in the header text
     * @param version the version identifier, to be included in the header text
     * @param documents an enumeration for all the documents 
     * to be processed 
     */
  
    private void buildDialog(Window owner, String modules, String version, 
                            Enumeration documents) {
        
        // set up our dialog

        if (owner instanceof Frame) {
            // A Frame or Dialog owner gives a modal dialog. Any other owner, null included, falls
            // through to the no-argument JDialog, which is modeless and unowned.
            dialog = new JDialog((Frame) owner, true);
        } else if (owner instanceof Dialog){
            dialog = new JDialog((Dialog) owner, true);
        } else {
            dialog = new JDialog();
        }
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        SwingUtils.bindEscToDispose(dialog);
        // Every strings index is a fixed position in the split string table, so reordering that
        // table shifts every label in this class.
        dialog.setTitle(strings[0]);
        Container container = dialog.getContentPane();
        container.setLayout(new BorderLayout());

        // create main panel and put icon on the west
        
        JPanel mainPanel = new JPanel(new BorderLayout(14, 13));
        container.add(mainPanel);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
    
        JLabel icon = new JLabel(UIManager.getIcon(strings[1]));
        mainPanel.add(SwingUtils.createLabeledPanel(icon, BorderLayout.NORTH), BorderLayout.WEST);
        JPanel inner = new JPanel(new BorderLayout());
        mainPanel.add(inner, BorderLayout.CENTER);
        
        // prepare header with version info
        
        JPanel header = new JPanel(new AlignedVerticalLayout(0, 0));
        inner.add(header, BorderLayout.NORTH);
        SwingUtils.addMultilineLabels(header, StringUtils.format(strings[2], modules, version), color);
        
        // prepare table if applicable
        
        if (documents.hasMoreElements()) {
            SwingUtils.addMultilineLabels(header, StringUtils.EMPTY, color);
            SwingUtils.addMultilineLabels(header, strings[4], color);
            header.add(Box.createVerticalStrut(8));
            inner.add(createTable(documents), BorderLayout.CENTER);
        } else {
            // With no table there is nothing to stretch, so the dialog keeps its packed size.
            dialog.setResizable(false);
        }
        
        // prepare footer
        
        JPanel footer = new JPanel(new AlignedVerticalLayout(0, 0));
        inner.add(footer, BorderLayout.SOUTH);
        SwingUtils.addMultilineLabels(footer, StringUtils.EMPTY, color);
        SwingUtils.addMultilineLabels(footer, strings[9], color);
        font = new Font(strings[10], Font.PLAIN, 13);
        // The label drops the first seven characters of the string, while mouseClicked opens the
        // full string as a URL.
        firstLink = new LinkLabel(strings[11].substring(7));
        firstLink.setUnderlined(true);
        firstLink.setFont(font);
        firstLink.setForeground(linkColor);
        firstLink.addMouseListener(this);
        footer.add(firstLink);
        SwingUtils.addMultilineLabels(footer, StringUtils.EMPTY, color);
        SwingUtils.addMultilineLabels(footer, strings[12], color);
        secondLink = new LinkLabel(strings[13].substring(7));
        secondLink.setUnderlined(true);
        secondLink.setFont(font);
        secondLink.setForeground(linkColor);
        secondLink.addMouseListener(this);
        footer.add(secondLink);

        // prepare the Close button

        closeButton = new JButton(strings[14]);
        closeButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new AlignedVerticalLayout(0, 2));
        buttonPanel.add(closeButton);
        dialog.getRootPane().setDefaultButton(closeButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // pack the dialog and center it

        dialog.pack();
        SwingUtils.centerWindow(dialog);
    }

    /**
     * Creates the table with info about each file.
     */
    
    private JComponent createTable(Enumeration documents) {
        // prepare formatter for dates
        
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);

        // initialize some arrays with information used when creating the 
        // table model
        
        Vector vector = StringUtils.splitOnCharTrimmed(strings[6], '\n');
        // Each line of strings[6] must have the form name=value. A line without '=' leaves values
        // with one element and fails at values [1].
        int length = vector.size();
        String [] propertyNames = new String [length];
        int [] IDs = new int [length];
        String [] orderedProperties = new String [length];
        // propertyNames, IDs and orderedProperties are parallel arrays indexed by line, and that
        // order fixes the row order for every document.
        for (int i = 0; i < length; i++) {
            String [] values = 
                    StringUtils.splitTrimmedToArray((String) vector.get(i), '=');
            propertyNames [i] = values [0];
            IDs [i] = ArrayUtil.hashKey(values [0]);
            orderedProperties [i] = values [1];
        }
        
        String [] types = StringUtils.splitTrimmedToArray(strings[7], '\n');

        // process the documents to display
        
        Properties properties = new Properties();
        int rowCount = 0;
        int maxDepth = 0;
        com.syrenix.units.model.PropertyModel model = new com.syrenix.units.model.PropertyModel();

        for (; documents.hasMoreElements(); ) {
            DocumentInfo properties2 = (DocumentInfo) 
                            documents.nextElement();
            String name = properties2.getString(1752961658);
            
            // get the document type
    
            int docType = 
                    properties2.getInt(-1349790145);
            
            // determine row depth (number of properties) for this entry
            
            int currentDepth = 0;
            for (int i = 0; i < length; i++) {
                int key = IDs [i];
                // Properties a document lacks produce no row, so documents can have different
                // depths.
                if (properties2.has(key)) {
                    
                    // prepare the name and add it to the model
                    
                    String propertyName = 
                                 new StringBuffer().append(name)
                                                   .append('.')
                                                   .append(propertyNames [i])
                                                   .toString();
                    com.syrenix.units.model.PropertyNode column 
                                  = new com.syrenix.units.model.PropertyNode(propertyName, 
                                                                       1);
                    String property = orderedProperties [i];

                    // pick up the value for this property
                
                    Object value = properties2.get(key);
                    String valueString = null;
                    switch (key) {
                        // Values under these two keys are cast to Date, and the value under the
                        // next key to File. Any other type throws ClassCastException.
                        case 140194490 : 
                        case 2111416142 : 
                            valueString = format.format((Date) value);
                            break;
                        case 1566911241 :
                            valueString = ((File) value).getPath();
                            break;
                        case -204867996 :
                            valueString = StringUtils.format(strings[3], 
                                                              value.toString());
                            break;
                        case -1349790145 :
                            valueString = types [docType];

                            // for type 2, append a note when the flag property is 0
                            
                            if (docType == 2
                                    && properties2.getInt(-1439978625) == 0) {
                                valueString = new StringBuffer().append(valueString)
                                                                .append(strings[8])
                                                                .toString();
                            }
                            break;
                        default : 
                            // Every other value is converted with toString, so a null value under
                            // a present key throws NullPointerException.
                            valueString = StringUtils.escapeHtml(value.toString());
                    }
                    
                    // write out the value and add an entry into our properties,
                    // so that we can pick it up later
                    
                    column.setValue(valueString);
                    model.addNode(column);
                    // Maps the full "document.property" name to its second field from strings[6],
                    // for the table to look up later.
                    properties.setProperty(propertyName, property);
                    currentDepth++;
                }
            }
            
            // add a group entry for the document
            
            model.addGroup(new com.syrenix.units.model.GroupNode(name));

            // update the maximum depth and the total number of rows
            
            if (maxDepth < ++currentDepth) {
                maxDepth = currentDepth;
            }
            rowCount += currentDepth;
        }

        // set up the table
        
        int grey = SwingUtils.brightness(color);       
        table = new com.syrenix.units.table.PropertyTable() {
            protected boolean isPopupEnabled(com.syrenix.units.table.TableEntry e) {
                // Entries are never null when the popup is built, so createPopupMenu can call
                // canOpen without a check.
                return e != null;
            }
            protected JPopupMenu getPopupMenu(com.syrenix.units.table.TableEntry e) 
            {
                return createPopupMenu(e);
            }            
        };
        table.setTreeMode(true);
        table.setPropertyModel(model);
        table.setRootVisible(false);
        table.setRowHeight(21);
        // Up to 15 rows everything is shown. Past that, the height is limited to the deepest
        // document, for example 6 rows out of 20.
        table.setVisibleRows(rowCount <= 15? rowCount : maxDepth);
        table.setFont(new Font(strings[5], Font.PLAIN, 12));
        table.setForeground(new Color(170, grey, grey));
        table.setGroupColor(color);
        // The grid line color is used only when the gray level is at least 51. Otherwise no line
        // color is set.
        table.setLineColor(grey >= 51? table.getGridColor() : null);
        table.setSettings(settings);
        table.setProperties(properties);
        table.setReadOnly(true);
        table.setColumnsResizable(true);
        
        // determine the widths of the table
        
        int w = table.getNameWidth() + 6;
        // h is the total table width: name column plus value column plus 6 pixels of padding each.
        // For a name width of 120 and a value width of 250, w is 126 and h is 382.
        int h = w + table.getValueWidth() + 6;
        
        // keep the total width between 300 and 500
        
        if (h < 300) h = 300;
        if (h > 500) h = 500;
        table.setNameWidth(w);
        table.setTableWidth(h);
        
        GuiUtil.setUnfocusable(table);
        
        return new JScrollPane(table);
    }

    /**
     * Creates a popup menu to be associated with the specified entry.
     * 
     * @param entry the entry that will be associated with the popup menu.
     * @return the created popup menu instance.
     */

    private JPopupMenu createPopupMenu(com.syrenix.units.table.TableEntry entry) {
        JPopupMenu p = new JPopupMenu();
        JMenuItem i1 = new JMenuItem(strings[15]);
        p.add(i1);
        // The command is the same String instance as strings[15], so the == check in
        // actionPerformed matches it by identity.
        i1.setActionCommand(strings[15]);
        i1.addActionListener(this);
        i1.setEnabled(entry.canOpen());
        // The settings item is added only with a host, since its handler calls
        // host.showSettingsDialog.
        if (host != null) {
            p.addSeparator();
            JMenuItem i2 = new JMenuItem(strings[16]);
            p.add(i2);
            i2.setActionCommand(strings[16]);
            i2.addActionListener(this);            
        }
        return p;
    }

    /**
     * Handles the Close button and the popup menu items.
     */

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton) {
            
            // dispose the dialog
            
            dialog.dispose();
        } else {
            
            // process clicks on the popup menu
            
            String command = e.getActionCommand();
            // Reference comparison holds only because the menu items set these exact array
            // elements as their commands.
            if (command == strings[15]) {
        
                // open the selected entry
        
                GuiUtil.open(table.getSelection().getObject());
            } else if (command == strings[16]) {
                host.showSettingsDialog(dialog, true, false);
            }
        }
    }

    /**
     * Ignores mouse press events.
     */
    
    public void mousePressed(MouseEvent event) {
    }

    /**
     * Ignores mouse release events.
     */
    
    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Opens the URL of a clicked link.
     */
    
    public void mouseClicked(MouseEvent event) {
        Component c = event.getComponent();
        // browser is non-null only after the Host constructor, so host is also non-null when the
        // error handler is reached.
        if (SwingUtilities.isLeftMouseButton(event) && browser != null) {
            try {
                if (c == firstLink) {
                    browser.openUrl(new URL(strings[11]),
                                                    null);
                } else if (c == secondLink) {
                    browser.openUrl(new URL(strings[13]),
                                                    null);
                }
            } catch (Exception e) {
                host.getErrorHandler().showError(dialog, e, null);
            }
        }
    }

    /**
     * Shows the hand cursor when the mouse enters a link.
     */
    
    public void mouseEntered(MouseEvent e) {
        // Only the two link labels register this listener, so the hand cursor appears only over
        // links.
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Restores the cursor when the mouse leaves a link.
     */
    
    public void mouseExited(MouseEvent e) {
        dialog.setCursor(null);
    }

    /**
     * Shows this dialog and waits until it is closed.
     */
    
    public void showDialog() {
        Window owner = dialog.getOwner();
        if (owner != null) {
            // Clears any cursor the owner has set, so the owner does not keep it while this dialog
            // is open.
            owner.setCursor(null);
        }
        // For a modal dialog this call blocks until the dialog is disposed. For the modeless case
        // it returns at once.
        dialog.show();
    }
    
    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_0 = 0;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_1 = 1;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_2 = 2;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_3 = 3;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_4 = 4;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_5 = 5;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_6 = 6;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_7 = 7;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_8 = 8;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_9 = 9;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_10 = 10;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_11 = 11;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_12 = 12;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_13 = 13;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_14 = 14;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_15 = 15;

    /**
     * Index for decrypted string
     */
    
    private static final int SLOT_16 = 16;

    private static final byte [] encryptedStrings = {0, 101, -87, -108, 82, 86, 29, 42, 49, 13, -82, 26, 21, -98, 83, -9, 91, -35, 18,
            -19, 46, 30, 119, 89, 96, -44, -13, -95, 36, 43, 31, 86, -98, 56, 88, 127, 101, 43, 103, 88, -109, -119, 22,
            4, 71, -92, 53, -66, -41, -68, 76, 67, -36, -77, -121, -105, -33, -2, -113, -60, -8, 124, 105, -2, -80, -44,
            20, -5, 118, -52, 30, -59, -82, -96, 71, -117, -64, 40, 65, 88, 10, 126, 88, -17, -19, 41, 68, 107, -55,
            -36, -80, -111, 9, 66, -93, -53, 115, -36, 19, -51, -119, -65, -38, 88, 58, 54, -72, 124, -122, 34, -100,
            -63, 31, -112, -75, -122, -30, -52, -80, -23, 103, 79, -70, 35, 75, 26, 44, 124, 124, 110, -80, -39, 66,
            -66, -42, 113, 100, 62, 73, -87, -104, -33, -60, 45, 99, 112, -2, -103, -33, 33, 65, 105, 41, 24, -120, -47,
            15, 49, 73, 69, 90, 9, -97, 97, -116, -16, 43, -39, -21, -90, 26, -35, 101, 47, 52, 28, -15, -98, -120, 9,
            73, -77, 43, -125, 100, 87, 113, 10, 49, -92, 20, 107, 86, 21, 60, 65, 57, -123, -125, -77, 103, -46, 30,
            126, 36, 34, -78, 37, 17, 91, 2, -101, -29, 66, 118, 90, -7, 82, 16, 14, -42, -92, 59, -20, -77, 46, -84,
            36, 32, -48, -62, -23, 89, -114, -86, -126, 83, 38, -68, -124, -113, -109, 119, 24, 8, -22, 31, -48, -44,
            -8, 56, -21, -48, -40, 56, -128, -64, -71, -126, 40, -18, 65, -16, -64, -10, -4, 18, -21, 49, 25, -48, 86,
            112, 74, 56, 42, 28, -28, 23, -98, 93, 22, 119, 30, -99, -33, -79, -30, 28, 14, -9, 125, 113, 82, 33, 112,
            -65, 20, -58, 95, -9, -3, -105, 54, -46, 53, -4, 4, -31, 124, -27, -52, 106, 113, -70, 68, -3, -96, -52, -6,
            83, -48, 92, 61, -78, -107, 120, -80, -86, 17, -78, -42, 6, 105, -43, 51, -25, 116, -72, 107, -109, -41, 30,
            57, -78, -95, 1, 109, -124, 69, 2, 88, 67, 126, 4, -16, -123, -128, 84, 66, -56, 118, -59, 119, 45, -128,
            85, -34, -86, 57, -23, -114, -113, -113, 28, 122, 117, -124, -73, 32, 117, -93, 47, 79, 47, -53, -9, -97,
            -94, 60, -57, 99, 47, -73, -42, 34, 2, -76, -110, -41, -110, -120, -121, 69, -54, -124, 54, 77, -128, -41,
            123, -43, -48, -57, 51, 120, 31, 43, -37, 27, 32, -55, 121, -56, 12, 99, 88, 108, -11, -4, -53, -89, 93,
            -90, 102, -85, 88, 13, -83, -119, 94, 34, -83, 46, -74, 112, -72, 117, -56, 22, -119, -70, 89, 115, -39,
            -47, 67, 48, -45, -6, -106, -28, -40, -80, 22, -57, 4, -79, -74, 94, 23, -76, -68, 37, -125, -41, -123, 23,
            -42, -30, 115, 80, 46, -22, -22, 34, 46, 118, -103, 55, -112, -77, 48, -4, 92, 83, -50, -12, 115, 111, -72,
            -5, 86, -85, 121, -69, -54, -32, 113, -111, -62, 78, 80, -80, 77, 50};
    /**
     * Split on '$' into the table that every strings index in this class refers to.
     */
    private String [] strings = StringUtils.splitToArray(ArrayUtil.decodeString(encryptedStrings, 18707441), '$', true);
    private JDialog dialog;
    private Host host = null;
    private DocumentSettings browser = null;
    private Settings settings;
    private com.syrenix.units.table.PropertyTable table = null;
    private Color color = Color.black;
    private Font font;
    private Color linkColor = Color.blue;
    private LinkLabel firstLink;
    private LinkLabel secondLink;
    private JButton closeButton;
}
