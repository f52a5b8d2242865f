/*
 * Builds and shows a modal About box with a title, body text filled in with the product title and
 * version, optional credits and a details table, two clickable links and a Close button. All of
 * its text comes from the static byte tables, decoded by ArrayUtil.decodeString with a numeric key
 * when the UI is built. The engine constructors take the property provider and the link handler
 * from the engine and leave values null, so credits and details never appear. The HashMap
 * constructor supplies values but no link handler, so its link clicks do nothing. The dialog is
 * also handed to the details PropertyTable, and getValueAt answers its lookups.
 */
package com.syrenix.ui;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.syrenix.api.util.DocumentSettings;
import com.syrenix.inspector.PropertyTable;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Option;
import com.syrenix.settings.ValueSource;

/**
 * An "About..." dialog box.
 */

public class AboutDialog extends JDialog implements ValueSource,
													ActionListener,
														MouseListener {
	/**
	 * Property provider for the details table, taken from the engine or a new ButtonFactory.
	 */
	private ButtonFactory info;
	/**
	 * Stays null unless an engine constructor ran, and mouseClicked returns early while it is
	 * null.
	 */
	private DocumentSettings linkHandler = null;
	/**
	 * Values keyed by Integer, read by buildUi, createDetailsPane and getValueAt; null means no
	 * credits, no details and null lookups.
	 */
	private HashMap values = null;
	
	private Color textColor = Color.black;
	private Font font = new Font("SansSerif", Font.PLAIN, 13);
	private Color linkColor = Color.blue;
	
	/**
	 * Compared by identity in mouseClicked to pick which URL to open.
	 */
	private LinkLabel firstLink;
	private LinkLabel secondLink;
	
	private JButton closeButton;
	
	private static final byte[] titleData =
		{ 114, -49,   0, 109, -64,  58,  94, 112, 122, -36,
		   60,  87, -63,  92, -34, -63, -8,  58,  91, -24,
		  -58, -38, 120, 105, -58,  94, -90, -22, -58,  94,
		  -72,  14, -64,  88,  95, -24, -58, -38, -128, 109,
		  -60, -38, 112,  33,  38, 114, 124,   4 };

	/**
	 * Decoded and used as the pattern for StringUtils.format, with the title and version as
	 * arguments.
	 */
	private static final byte[] bodyData =
		{ -83, -28, 102,  20,  15, 109,  86,  14, 111, -48,
		  -18,  94, 114, -58,  40, -29, -76, -79,  -7, -14,
		   54, 112, 112,  -2, -113, -105,  -2,  68,  92, -31,
		 -112, -70, -14, -56, -106,  91, -57, -23, -125, -79,
		   67, -84, -118,  67, -32, -38, -105, -46,  25, -50,
		 -78, -18,  73, -12, -80, 105, -83, -74,  -5,  26,
		  -11, -72, 115,  -6,  15, -25, -37,  49,  77,  73,
		 -85, 110, -118, -17, -86, -49, -55,  71,  76,   7,
		 -126,  96, -104, 126, -70,  39, -119, 122, 105,  57,
		 -127, -20,  89, -128,  84,  18,  -2,  59, -87, -84,
		 -110, 101, -16,  29, -66,  -3, -117,  28, -11,  82,
		   64,  42 };
	
	/**
	 * Shown only when the credits flag in values is set.
	 */
	private static final byte[] creditsData =
		{  73, -62, -95,  59, -47, -118,  29,  78, 106,  25,
		  -46,  13,  24,  85, 108,  96, -48, 110, 103, -48,
		 -117, 125,  86, -113,  26,  86,  15,  96,  48, -117,
		 -122,  26,  66, -88,  78,  72,  85 };
	
	/**
	 * Decodes to lines of label=text pairs that createDetailsPane splits on '='.
	 */
	private static final byte[] detailsData =
		{  72, -96,  96, -35,   1, 116, -17, 103,  32, 126,
		  -42, -21,  82,  69, 109,  41, -48, 120,  60,  93,
		   20, 126,  66, 111, -23,  97,  73, -98, -114,  62,
		   19, -20,   0, -43, -118, -25,  36, -88, -64, -101,
		   92,  73, -69,  14,  21, 105,  35, 120,  -7, -26,
		  -73, -26,  -4,  33, -44, -33, -10, -43,  -7, -17,
		   25, 102, -13, 112,  44, 125,  36, -10, -32, 118,
		   35, -128, -127,  -4,  75, -63, -88, -102,  93, -24,
		   84, -13,  68,  29, -31,  41, -96,  36, -35,  65,
		  -52, -89,  44, -14, -9, 32,  46,  87, -85,   4,
		   73,  86,  82, -8, 102,  63,  16,  90,  62, -51,
		   96,  42,  27, -82, -89,  49,  28,  12,  81, -43,
		   68,  49, 113, 124,  44, 108, -60, -47, -12, -49,
		 -45,  87,  68,  61, 103,  20 };
	
	/**
	 * Decodes to four lines: 0 and 2 are plain text above each link, and 1 and 3 are the URLs
	 * behind the first and second link.
	 */
	private static final byte[] linksData =
		{ -26, -40,  46, -111,  95,  19, -95, 122, -114,   7,
		 -77,  97, -53, -2, 97,  -58, 122, -52, -86,  68,  
		  42, -125,  111,  -125,  -122, 100, -29, -27, 44, 73,
		 -77, -76,  35,  -8, -115, -75, -41, -66, -89, 43,
		 -44, -45, 120, -18,  86, 100, -31, 113, -59, -12,
		 123,  20, -23, -113, -120,  96, 121,  94, 21, -4,
		  61, -54,   4,  19,  50, -29,  66,  55,  89, -107,
		 -64, -71, -93, -58,  95, -23, -121, -38, -14,   2,
		  53,  54,  84,  98, -3, -86,  56, 116,  80, 106,
		  32, -49,  67, -19, 28,  -89, -103, -25,  -5, 115,
		 -48 };
		
	public AboutDialog(Dialog owner, com.syrenix.api.SyreNixEngine values) {
		super(owner, true);	// modal
		
		initFrom(values);
	}
	
	public AboutDialog(Frame owner, com.syrenix.api.SyreNixEngine values) {
		super(owner, true);	// modal
		
		initFrom(values);
	}
	
	/**
	 * Shows fixed text from the caller without an engine, so link clicks are ignored because
	 * linkHandler stays null.
	 */
	public AboutDialog(Dialog owner, HashMap values, String title, String version) {
		super(owner, true);	// modal

		this.values = values;
		info = new ButtonFactory();
		
		buildUi(title, version);
	}
	
	/**
	 * Fields must be set before buildUi, because createDetailsPane reads info and values.
	 */
	private void initFrom(com.syrenix.api.SyreNixEngine values) {
		info = values.getGeneratorProperties();
		linkHandler = values.getSettings();
		
		buildUi("SyreNix/XML (Kit)", "1.6.7");
	}
	
	private void buildUi(String title, String version) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		SwingUtils.bindEscToDispose(this);

		// The split array is reused; s[0] is the title and s[1] an icon key.
		String[] s = StringUtils.splitToArray(
			ArrayUtil.decodeString(titleData, 169177889), '\n', true);
			
        setTitle(s[0]);
		setResizable(false);

		Container pane = getContentPane();
		
		pane.setLayout(new BorderLayout());
				
		JPanel root = new JPanel(new BorderLayout(14, 13));

		pane.add(root);
		
		root.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
		// Wraps the icon so it sits at the top of the West area instead of being stretched to the
		// full height.
		JComponent c0 = SwingUtils.createLabeledPanel(new JLabel(
		        UIManager.getIcon(s[1])), "North");

		root.add(c0, "West");
		
		JPanel upPane = new JPanel(new AlignedVerticalLayout(0, 0));
		
		root.add(upPane, "Center");

		SwingUtils.addMultilineLabels(upPane, StringUtils.format(
				ArrayUtil.decodeString(bodyData, 4088789), title, version),
				textColor);
			
		// Boxed Integer keys are needed because values is keyed by Integer. The check uses ==, so
		// only the Boolean.TRUE instance turns on credits and details.
		if (values != null && values.get(new Integer(448739808)) == Boolean.TRUE) {
			SwingUtils.addMultilineLabels(upPane,
				ArrayUtil.decodeString(creditsData, 1589809), textColor);
			upPane.add(Box.createVerticalStrut(2));
			upPane.add(createDetailsPane());
		}

		// s now holds the four link lines instead of the title lines.
		s = StringUtils.splitToArray(ArrayUtil.decodeString(linksData, 40065694), '\n', true);
			
		SwingUtils.addMultilineLabels(upPane, StringUtils.EMPTY, textColor);	
        SwingUtils.addMultilineLabels(upPane, s[0], textColor);

        // The label text drops the first seven characters of the URL line. A line shorter than
        // seven characters would throw StringIndexOutOfBoundsException here.
        firstLink = new LinkLabel(s[1].substring(7));
		firstLink.setUnderlined(true);
		firstLink.setFont(font);
		firstLink.setForeground(linkColor);
		firstLink.addMouseListener(this);
		upPane.add(firstLink);
		
		SwingUtils.addMultilineLabels(upPane, StringUtils.EMPTY, textColor);
		SwingUtils.addMultilineLabels(upPane, s[2], textColor);
		
		secondLink = new LinkLabel(s[3].substring(7));
		secondLink.setUnderlined(true);
		secondLink.setFont(font);
		secondLink.setForeground(linkColor);
		secondLink.addMouseListener(this);
		upPane.add(secondLink);
		
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		
		JPanel p2 = new JPanel(new AlignedVerticalLayout(0, 2));
		
		p2.add(closeButton);

		// Pressing Enter anywhere in the dialog activates Close.
		getRootPane().setDefaultButton(closeButton);
				
		root.add(p2, "South");

		// pack must run before centering so that the window size is known.
		pack();
		
		SwingUtils.centerWindow((Window) this);
	}
	
	/**
	 * Each detail line is split at '=' into a label, whose ArrayUtil.hashKey is the lookup key,
	 * and the text that is displayed for it. Lines whose key has no entry in values are skipped.
	 * Column widths assume about 7 px per character plus 4 px padding. For example, with a longest
	 * text of 10 characters and a longest value of 30, w0 = 74 and w = 74 + 214 = 288, which is
	 * raised to 300, leaving 226 for the value column.
	 */
	private JComponent createDetailsPane() {
		Form settings = new Form();
		Properties labels = new Properties();
						
		int count = 0;
		int labelLen = 0;
		int valueLen = 0;
		
		Vector v = StringUtils.splitOnChar(
			ArrayUtil.decodeString(detailsData, 813313367), '\n', true);
			
		for(Enumeration e = v.elements(); e.hasMoreElements();) {
			String[] s = StringUtils.splitToArray((String) e.nextElement(), '=', true);

			String label = s[0];
			int key = ArrayUtil.hashKey(label);
			String value = s[1];
			
			// values is non-null here, because the only caller is inside the values != null
			// branch.
			String tmp = (String) values.get(new Integer(key));
			if (tmp == null) { continue; }
			
			settings.addItem(new Option(key, label, 0));
			labels.setProperty(label, value);
			
			++count;
			if (labelLen < value.length()) { labelLen = value.length(); }
			if (valueLen < tmp.length()) { valueLen = tmp.length(); }
		}
		
		int w0 = labelLen * 7 + 4;
		int w = w0 + valueLen * 7 + 4;
				
		if (w < 300) { w = 300; }
		if (w > 400) { w = 400; }
		
		// Passes this dialog as its source, so cell values come through getValueAt.
		PropertyTable t = new PropertyTable(settings, this);

		t.setHeaderVisible(false);
		t.setRowHeight(20);
		t.setPreferredRows(count);
		t.setColumnWidths(new int[] { w0, w - w0 });
		t.setPreferredWidth(w);
		t.setForeground(new Color(0xAA0000));
		t.setTextColor(Color.black);
		t.setPropertyProvider(info);
		t.setCellSelectionEnabled(false);
		t.setTooltipsEnabled(true);
		t.setProperties(labels);
	
		return new JScrollPane(t);
	}
	
	/**
	 * Looks up the boxed key and passes the string through StringUtils.decodeNumericEntities. It
	 * returns null when the dialog has no values map.
	 */
	public Object getValueAt(int key) {
	    return values != null?
                StringUtils.decodeNumericEntities(
                        (String) values.get(new Integer(key)))
                            : null;
	}
	
	// ActionListener implementation
	
	public void actionPerformed(ActionEvent e) {
		// Only the Close button is wired to this listener.
		Object src = e.getSource();
		
		if (src == closeButton) {
			dispose();
			return;
		}
	}
	
	// MouseListener implementation
	
	public void mouseClicked(MouseEvent e) {
		// Reacts only to left clicks and needs a link handler. The link table is decoded again on
		// each click, and any exception, such as a malformed URL, is ignored so the click simply
		// does nothing.
		if (!SwingUtilities.isLeftMouseButton(e)) { return; }
		if (linkHandler == null) { return; }
		
		try {
			String[] s = StringUtils.splitToArray(
				ArrayUtil.decodeString(linksData, 40065694), '\n', true);
				
			if (e.getComponent() == firstLink) {
				linkHandler.openUrl(new URL(s[1]), null);
				return;
			}
			
			if (e.getComponent() == secondLink) {
				linkHandler.openUrl(new URL(s[3]), null);
				return;
			}
		}
		catch(Exception ex) { }
	}
	
	public void mousePressed(MouseEvent e) { }
	
	public void mouseReleased(MouseEvent e) { }
	
	/**
	 * Sets the cursor on the whole dialog, because both link labels share this listener.
	 * mouseExited restores the default by setting null.
	 */
	public void mouseEntered(MouseEvent e) {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	public void mouseExited(MouseEvent e) {
		setCursor(null);
	}
	
	// Resets the owner's cursor before showing the dialog
	
	public void show() {
		// Clears any cursor left on the owner before super.show blocks for the modal dialog.
		Window owner = getOwner();
		if (owner != null) { owner.setCursor(null); }
		super.show();
	}

}
