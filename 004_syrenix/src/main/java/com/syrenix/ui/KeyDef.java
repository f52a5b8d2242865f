package com.syrenix.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;

/**
 * A modal dialog that prompts the user for a file pathname or URL, and
 * allows the user to choose a file with a file chooser.
 */
public class KeyDef
	extends JDialog
	implements UndoableEditListener, ActionListener {
	
	/** File path prompt text field. */
	private JTextField pathField;
	
	/** The button that starts a file chooser. */
	private JButton browseButton;

	/** The button that accepts the value entered. */
	private JButton okButton;

	/** The button that cancels the dialog. */
	private JButton cancelButton;
	
	/** The value entered or selected, or null if the dialog was cancelled. */
	private Object result = null;
	
	/** Title of file chooser window. */
	private String dialogTitle = null;
	
	/** File filter shown by file chooser ("Files of Type" dropdown). */
	private FileFilter fileFilter = null;
	
	/** Path to start file chooser searches in. */
	private String currentDirectory = null;

	/**
	 * Initializes this instance.
	 *
	 * @param owner
	 *        The parent dialog that owns this dialog.
	 * @param buttonFactory
	 *        A factory object to create the browse button.
	 */
	public KeyDef(
		java.awt.Dialog owner,
		ButtonFactory buttonFactory) {
		// Being modal means setVisible(true) blocks the caller until dispose() runs.
		super(owner, true);		// modal dialog

		// Initialize components
		pathField = new JTextField();
		// Document edits, including those from setText in setValue, re-evaluate whether OK is
		// enabled.
		pathField.getDocument().addUndoableEditListener(this);

		browseButton = buttonFactory.createBrowseButton();
		browseButton.setToolTipText("Choose File");
		browseButton.addActionListener(this);
		
		UiUtils.setComponentHeight(pathField, 23);
		JPanel fileRow = new JPanel(new BorderLayout(4, 0));
		fileRow.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(2, 2, 0, 2),
				UiUtils.createTitledPaddedBorder(
					"Enter a file pathname or URL", 0, 3, 4, 4)));
		fileRow.add(pathField, BorderLayout.CENTER);
		fileRow.add(browseButton, BorderLayout.EAST);
		
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		okButton = new JButton("OK");
		// OK stays disabled until the field holds non-blank text.
		okButton.setEnabled(false);
		okButton.addActionListener(this);
		// FlowLayout ignores the BorderLayout constraint. The order of the add calls puts OK to
		// the left of Cancel.
		buttonRow.add(okButton, BorderLayout.WEST);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonRow.add(cancelButton, BorderLayout.EAST);
		UiUtils.equalizeWidths(okButton, cancelButton);

		Container contentPane = getContentPane();
		contentPane.setLayout(
			new AlignedLayout(AlignedLayout.ALIGN_FILL, AlignedLayout.ALIGN_CENTER));
		JPanel dialogPanel = new JPanel(new BorderLayout());
		contentPane.add(dialogPanel);
		dialogPanel.add(fileRow, BorderLayout.CENTER);
		dialogPanel.add(buttonRow, BorderLayout.SOUTH);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Enter activates OK only while it is enabled.
		getRootPane().setDefaultButton(okButton);
		UiUtils.installEscCloseAction(this);
		pack();
		// The packed width is clamped to between 470 and 700 pixels. The packed height is kept.
		setSize(Math.min(Math.max(getWidth(), 470), 700), getHeight());
		UiUtils.centerWindow(this);
	}
	
	/**
	 * Sets the initial (or current) value.
	 *
	 * @param value
	 *        The initial or current value.
	 */
	public void setValue(Object value) {
		if (value != null) {
			pathField.setText(value.toString());
			pathField.setCaretPosition(0);
		}
	}

	/**
	 * If the dialog was not cancelled, returns the value entered or selected.
	 * If the dialog was cancelled, returns null.
	 *
	 * @return the value.
	 */
	public Object getValue() {
		return result;
	}

	/**
	 * Updates the button enabled state when the text field is changed.
	 * 
	 * @param e
	 *        The change event.
	 */
	public void undoableEditHappened(UndoableEditEvent e) {
		okButton.setEnabled(StringUtils.isNotBlank(pathField.getText()));
	}

	/**
	 * Called when the OK, Cancel, or Browse buttons are clicked.
	 * 
	 * @param e
	 *        The action event (button click).
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The text is tried as a URL first, then as a file path, and otherwise it is returned as a
		// plain string. Cancel, Esc or closing the window leave result null.
		if (source == okButton) {
			// on OK, store the value and close the dialog
			String path = pathField.getText().trim();
			try {
				// see if we have a URL
				result = new URL(path);
			}
			catch (MalformedURLException ex) {
				// not a URL, maybe a file
				if (FileUtils.isFilePath(path)) {
					// yes, create a File for it
					result = new File(FileUtils.normalizePathString(path));
				}
				else {
					// neither a URL nor a file, return as a string
					result = path;
				}
			}
			// Disposing releases the caller blocked in setVisible. The caller then reads
			// getValue().
			dispose();
		}
		else if (source == browseButton) {
			// on Browse, show a file chooser
			chooseFile();
		}
		else if (source == cancelButton) {
			// on Cancel, close the dialog
			dispose();
		}
	}
	
	/**
	 * Returns whether a value was entered or selected.
	 * 
	 * @return true if a value was entered or selected, false if the dialog was
	 *         cancelled.
	 */
	public boolean hasValue() {
		// This is false after Cancel or a window close, because result is set only on OK.
		return result != null;
	}
	
	/**
	 * Sets the file chooser title.
	 * 
	 * @param title
	 *        The title to use.
	 */
	public void setDialogTitle(String title) {
		dialogTitle = title;
	}

	/**
	 * Sets the file chooser file filter. The filter determines what files or
	 * folders are shown.
	 * 
	 * @param filter
	 *        The file filter to use.
	 */
	public void setFileFilter(FileFilter filter) {
		fileFilter = filter;
	}

	/**
	 * Stores the directory to start file searches in.
	 * 
	 * @param dir
	 *        The directory to start searches in.
	 */
	public void setCurrentDirectory(String dir) {
		currentDirectory = dir;
	}

	/**
	 * Returns the directory the user most recently navigated to with the file
	 * chooser.
	 * 
	 * @return The directory that file searches should start in.
	 */
	public String getCurrentDirectory() {
		return currentDirectory;
	}

	// Helper method to show dialog to user to choose file
	private void chooseFile() {
		UiUtils.setWaitCursor(this);
		// The chooser starts from the directory derived from the typed path, or from
		// currentDirectory.
		String init = FileUtils.findDir(
			pathField.getText().trim(), currentDirectory);
		JFileChooser chooser = new JFileChooser(init);
		chooser.setDialogTitle(
			dialogTitle != null ? dialogTitle : "Choose File");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		if (fileFilter != null) {
			chooser.addChoosableFileFilter(fileFilter);
			chooser.setFileFilter(fileFilter);
		}
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			pathField.setText(chooser.getSelectedFile().toString());
			// The starting directory is remembered only when a file is approved.
			currentDirectory =
				chooser.getCurrentDirectory().getAbsolutePath();
		}
		// Focus goes back to the field so Enter can confirm the chosen path.
		pathField.requestFocus();
	}
	
}
