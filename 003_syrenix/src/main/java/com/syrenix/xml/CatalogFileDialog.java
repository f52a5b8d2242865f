/*
 * Shows a modal editor for the catalog locations held in the XmlGenerator's catalogs array and
 * writes them back only when OK is pressed. init turns each stored string into a File or URL entry
 * and builds the list and buttons. The add and delete handlers change the entries Vector and then
 * call refreshList, which rebuilds the list model from it, so a list row always has the same index
 * as its entry. OK turns the entries back into strings, and Cancel or closing the window discards
 * them.
 */
package com.syrenix.xml;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

class CatalogFileDialog
		extends JDialog
		implements ActionListener, ListSelectionListener
{
//--- fields
	private XmlGenerator catalogSettings;
	/**
	 * Passed to FileUtils.findDirectory to choose the file chooser's starting folder.
	 */
	private String baseLocation;
	
	/**
	 * Holds File and URL objects. Add File looks for File entries and Add URL looks for URL
	 * entries, so both kinds can appear together.
	 */
	private Vector entries = new Vector();

//--- GUI
	private JList fileList;
	private DefaultListModel listModel;
	
	private JButton addFileButton, addUrlButton, deleteButton;
	private JButton okButton, cancelButton;

	/* Constructor
	 * -----------*/
	CatalogFileDialog(Dialog owner, XmlGenerator data, String baseLocation)
	{
		// Modal, so the caller's show call blocks until OK, Cancel or the close box disposes the
		// dialog.
		super(owner, true);
		
		init(data, baseLocation);
	}
	
	CatalogFileDialog(Frame owner, XmlGenerator data, String baseLocation)
	{
		super(owner, true);
		
		init(data, baseLocation);
	}
	
	private void init(XmlGenerator data, String baseLocation)
	{
		setTitle("OASIS XML Catalog File(s)");
		
		this.catalogSettings = data;
		this.baseLocation = baseLocation;
		
		/* Initialize the list entries.
		 */
		String[] catalogs = catalogSettings.catalogs;
		
		if(catalogs != null)
			for(int i = 0; i < catalogs.length; ++i)
			{
				// A string may become a File or a URL, and this decides which add handler can
				// prefill from it later.
				Object entry = FileUtils.toUrlOrFile(catalogs[i]);
				
				entries.add(entry);
			}
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		/* Add the file list.
		 */
		contentPane.add(createListPanel(), BorderLayout.CENTER);
		
		/* Add the OK-Cancel panel.
		 */
		contentPane.add(createOkCancelPanel(), BorderLayout.SOUTH);
		
		// Closing the window does not run the OK path, so the settings stay unchanged.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		UiUtils.installEnterKeyHandler(getContentPane());
		UiUtils.installEscCloseAction((RootPaneContainer) this);

		/* Set the dialog optimal size.
		 */
		pack();
		
		int w = getWidth(),
			h = getHeight();
		
		// Clamps only the packed width to 500..700 and keeps the height: a packed width of 420
		// becomes 500 and 900 becomes 700.
		setSize(Math.min(Math.max(w, 500), 700), h);
		
		UiUtils.centerWindow((Window) this);
	}

	
	/* Construction
	 * ------------*/
	/**
	 * Creates the XML file list panel.
	 */
	private JPanel createListPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(4, 0));
		panel.setBorder(BorderFactory.createCompoundBorder(UiUtils.createLoweredBorder(),
				BorderFactory.createEmptyBorder(4, 4, 4, 5)));
		
		/* Add the file list (with the scrollable pane).
		 */
		panel.add(new JScrollPane(createFileList()), BorderLayout.CENTER);
		
		/* Add the button panel.
		 */
		panel.add(createButtonPanel(), BorderLayout.EAST);
		
		// Must come after the two panel.add calls above, because it reads fileList and
		// deleteButton, which those calls create.
		updateDeleteButton();
		
		return panel;
	}

	/**
	 * Creates and formats the files list.
	 */
	private JList createFileList()
	{
		/* Create the list.
		 */
		listModel = new DefaultListModel();
		fileList = new JList(listModel);
		
		UiUtils.makePlainFont((JComponent) fileList);
		
		/* Prepare the items renderer.
		 */
		fileList.setCellRenderer(new DefaultListCellRenderer()
		{
			private Icon icon = new com.syrenix.engine.FileIcon();
			
			public Component getListCellRendererComponent(
					JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(
						list, value, index, isSelected, cellHasFocus);
				
				setIcon(icon);
				setIconTextGap(1);
				
				return this;
			}
		});

		fileList.addListSelectionListener(this);
		
		/* Adjust the number of visible rows in the list box.
		 */
		refreshList();
		
		// Clamps the visible rows to 5..20: 2 entries show 5 rows, 8 show 8, and 35 show 20 and
		// scroll.
		int n = listModel.getSize();
		
		if(n < 5)
			n = 5;
		
		if(n > 20)
			n = 20;
			
		fileList.setVisibleRowCount(n);
		
		return fileList;
	}
	
	/** Normalizes the entries and reloads them into the list model. */
	private void refreshList()
	{
		// Every handler that changes entries goes through here, so the list model is rebuilt in
		// the same order as entries and the index lookups in the handlers stay valid.
		ArrayUtil.normalize(entries, false);
		
		listModel.clear();
		
		for(int i = 0; i < entries.size(); ++i)
			listModel.addElement(entries.get(i));
	}

	/** Creates the files list buttons. */
	private JPanel createButtonPanel()
	{
		addFileButton = new JButton("Add File...");
		addFileButton.setMnemonic('f');
		
		addUrlButton = new JButton("Add URL...");
		addUrlButton.setMnemonic('u');
		
		deleteButton = new JButton("Delete");
		deleteButton.setMnemonic('d');
		
		JButton[] buttons = new JButton[] {addFileButton, addUrlButton, deleteButton};
		
		final Font font = buttons[0].getFont();
		// The buttons get a font one point smaller than the default button font, and the narrow
		// margin below keeps the side column compact.
		final Font smallFont = font.deriveFont((float) (font.getSize() - 1));
		final Insets margin = new Insets(1, 7, 1, 7);
		
		/* Create the vertical buttons bar.
		 */
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		
		pane.add(Box.createVerticalGlue());
		
		for(int i = 0; i < buttons.length; i++)
		{
			JButton button = buttons[i];
			
			button.setFont(smallFont);
			button.setMargin(margin);
			button.addActionListener(this);
			
			if(i > 0)
				pane.add(Box.createVerticalStrut(5));
			
			pane.add(button);
		}
		
		pane.add(Box.createVerticalGlue());
		
		// Runs after the fonts and margins are set, so the equal width is based on the final
		// sizes.
		UiUtils.equalizeWidths(buttons);

		return pane;
	}


	/* Updates
	 * -------*/
	private void updateDeleteButton()
	{
		// Delete is enabled only while a row is selected, so removeSelected is reached with at
		// least one selected index.
		deleteButton.setEnabled(fileList.getSelectedIndex() >= 0);
	}

	
	/* handlers
	 * --------*/
	private void addFiles()
	{
		File f;
		UiUtils.setWaitCursor((Component) this);
		
		String fileName = null;
		
		int i = fileList.getSelectedIndex();
		if(i >= 0)
		{
			// Rows and entries share indices, so the selected row's entry can be read directly;
			// only a File entry gives a starting path.
			Object entry = entries.get(i);
			
			if(entry instanceof File)
				fileName = ((File) entry).getPath();
		}
		
		/* Select the initial directory from the selected file
		 * and the base location.
		 */
		String dir = FileUtils.findDirectory(fileName, baseLocation);
		
		JFileChooser fileChooser = new JFileChooser(dir);
		
		fileChooser.setDialogTitle("Choose XML Catalog File(s)");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(true);
		
		FileUtils.ExtensionFilter filter =
				FileUtils.createFilter("xml", StringUtils.format("XML Files (*.%1%)", "xml"));
		
		fileChooser.addChoosableFileFilter(filter);
		fileChooser.setFileFilter(filter);
		
		// Cancelling the chooser returns before entries is touched.
		if(fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		
		File[] files = fileChooser.getSelectedFiles();
		if(files == null)
			return;
		
		/* Add the new files to the list model.
		 */
		for(i = 0; i < files.length; ++i)
		{
			f = files[i];
			
			if(f == null)
				continue;
			
			/* Canonize the file path.
			 */
			f = new File(FileUtils.canonicalPath(f));
			files[i] = f;
			
			// An existing entry is skipped, but it is still highlighted below because its index is
			// looked up too.
			if(entries.indexOf(f) >= 0)
				continue;
			
			entries.add(f);
		}
		
		refreshList();
		
		/* Highlight the selected files.
		 */
		int[] index = new int[files.length];
		
		for(i = 0; i < index.length; ++ i)
			index[i] = entries.indexOf(files[i]);
			
		fileList.setSelectedIndices(index);
		// Scrolls to the first chosen file; the other selected files may be off screen.
		fileList.ensureIndexIsVisible(index[0]);
				
		fileList.requestFocus();
	}

	private void addUrl()
	{
		UiUtils.setWaitCursor((Component) this);
		
		com.syrenix.engine.UrlDialog urlDialog =
			new com.syrenix.engine.UrlDialog(this);

		urlDialog.setTitle("Add XML Catalog URL");
		
		int i = fileList.getSelectedIndex();
		if(i >= 0)
		{
			// A selected URL entry prefills the URL dialog; a selected File entry does not.
			Object entry = entries.get(i);
			
			if(entry instanceof URL)
				urlDialog.setUrl((URL) entry);
		}

		urlDialog.show();

		if(!urlDialog.isUrlSet())
			return;

		/* Add the new URL to the list model.
		 */
		URL url = urlDialog.getUrl();

		// A URL that is already listed is not added again, but it still gets selected below.
		if(entries.indexOf(url) < 0)
			entries.add(url);
		
		refreshList();
		
		// The index is looked up after refreshList instead of assuming the last row, because a
		// duplicate URL stays where it already was.
		i = entries.indexOf(url);
		
		fileList.setSelectedIndex(i);
		fileList.ensureIndexIsVisible(i);
		fileList.requestFocus();
	}
	
	private void removeSelected()
	{
		int[] index = fileList.getSelectedIndices();
		
		StringBuffer message = new StringBuffer();
		
		StringUtils.substitutePlaceholder(message,
				"%1% file location(s) will be deleted from the list:\n",
				String.valueOf(index.length));

		/* Build the files list in the message.
		 * Limit the number of entries.
		 */
		for(int i = 0; i < index.length; i++)
		{
			message.append('\n');
			
			// At most 20 locations are named. With 25 selected, the 21st pass appends ". . ." and
			// stops.
			if(i >= 20)
			{
				message.append(". . .");
				break;
			}
			
			message.append('"').append(entries.get(index[i]).toString()).append('"');
		}
	
		message.append("\n\nWould you like to continue?");
		
		/* Confirm the deletion.
		 */
		int i = JOptionPane.showConfirmDialog(
				this, message.toString(), "Deleting XML Catalog File(s)",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		// Any answer but Yes, including closing the confirm box, leaves entries unchanged.
		if(i != JOptionPane.YES_OPTION)
			return;
		
		/* Remove the selected files from the list.
		 */
		for(i = index.length; --i >= 0;)
			entries.remove(index[i]);

		refreshList();
		
		/* Position the cursor near the deleted file.
		 */
		i = index[0];
		
		if(i >= entries.size())
			i = entries.size() - 1;
		
		if(i >= 0)
		{
			fileList.setSelectedIndex(i);
			fileList.ensureIndexIsVisible(i);
			fileList.requestFocus();
		}
	}


	/* Ok-Cancel
	 * ---------*/
	private JPanel createOkCancelPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		panel.setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 2));

		okButton = new JButton("OK");
		okButton.addActionListener(this);
		panel.add(okButton);
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		panel.add(cancelButton);

		UiUtils.equalizeWidths(okButton, cancelButton);
		
		// Enter presses OK unless focus is on a component that uses Enter itself.
		getRootPane().setDefaultButton(okButton);
	
		return panel;
	}


	/* Handle events
	 * ------------*/
	/* ActionListener implementation
	 * -----------------------------*/
	public void actionPerformed(ActionEvent e)
	{
		Object target = e.getSource();

		/* The command button pressed
		 */
		if(target == addFileButton)
			addFiles();
		else
		if(target == addUrlButton)
			addUrl();
		else
		if(target == deleteButton)
			removeSelected();
		else
		if(target == okButton)
		{
			/* Save the list entries in the settings.
			 */
			if(entries.isEmpty())
			{
				// An empty list is saved as null, not as an empty array, which matches the null
				// check init uses when it reads the array.
				catalogSettings.catalogs = null;
			}
			else
			{
				String[] catalogs = catalogSettings.catalogs;
				int n = entries.size();
				
				// An array of the same length is reused and overwritten in place, so any other
				// holder of that array sees the new strings.
				if(catalogs == null || catalogs.length != n)
					catalogs = new String[n];
				
				for(int i = 0; i < n; ++i)
					catalogs[i] = entries.get(i).toString();
				
				catalogSettings.catalogs = catalogs;
			}
			
			dispose();
		}
		else
		if(target == cancelButton)
			dispose();
	}
	
	/* ListSelectionListeners implementation
	 * -------------------------------------*/
	public void valueChanged(ListSelectionEvent e)
	{
		// Keeps the Delete button's enabled state in step with the selection after every change,
		// including the selections the add and delete handlers make.
		updateDeleteButton();
	}
}
