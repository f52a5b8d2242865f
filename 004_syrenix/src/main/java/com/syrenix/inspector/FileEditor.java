/*
 * Edits file or directory paths as text, with a browse action that opens a file chooser.
 * setProperty reads the option's type and filter properties into fields that browse later uses,
 * and the chooser's last directory is kept so the next browse starts there. Newline escaping is
 * off, so paths show as typed.
 */
package com.syrenix.inspector;

import java.io.File;

import javax.swing.JFileChooser;

import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.option.settings.Option;

/** An editor for file paths */
class FileEditor extends TextEditor {
	static final Class editorClass=new FileEditor().getClass();

	private String currentDirectory=StringUtils.EMPTY;
	private int selectionMode;
	private String filterExtensions;
	private String filterDescription;

	FileEditor() {
		escapeNewlines = false;
	}

	//-------------------------------------------------
	public void initEditor(PropertyTable table) {
		super.initEditor(table);
		currentDirectory = table.getCurrentData().getCaption();
	}

	public void setProperty(ParamRow property) {
		super.setProperty(property);
		Option source = property.getSource();

		// Any option type other than the file type makes the chooser pick directories only.
		selectionMode = source.getType()==Option.TYPE_FILE
						? JFileChooser.FILES_ONLY
						: JFileChooser.DIRECTORIES_ONLY;

		// setup extension filter if any
		filterExtensions = (String)source.getProperty("file_filter_exts");
		filterDescription = (String)source.getProperty("file_filter_description");
	}

	//-------------------------------------------------

	protected void browse() {
		String path = getTextValue();
		
		// starting directory for the chooser
		String dir = FileUtils.findDir(path, currentDirectory);
		
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setDialogTitle(property.getPath());
		chooser.setFileSelectionMode(selectionMode);
		
		// The extension list is split on ';' and trimmed, and the resulting filter is both added
		// and made the active one.
		if (filterExtensions != null) {
			FileUtils.ExtensionFilter filter = FileUtils.createExtensionFilterList(
				StringUtils.splitTrimmedToArray(filterExtensions, ';'), filterDescription);
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
		}
		
		if (chooser.showOpenDialog(UiUtils.getParentDialog(table)) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			textField.setText(file.getPath());
			fireEditingStopped(); 
		} else {
			fireEditingCanceled();
		}

		// Kept even when the dialog is canceled, so the next browse reopens where the user left
		// off.
		currentDirectory = chooser.getCurrentDirectory().getPath();		
	}

	/** Accepts values of path types 9 and 11
		(overridable)
	*/
	protected boolean acceptsValue(ParamRow row, Option source) {
		boolean accepted = false;
		
		int type = source.getType();
		if (type == Option.TYPE_FILE || type == Option.TYPE_DIRECTORY) {
			accepted = true;
		}
		
		return accepted;
	}
	
	/**
	 * Yields null for any type that acceptsValue would reject.
	 */
	protected Object extractValue(ParamRow row, Option source) {
		Object val = null;
		
		int type = source.getType();
		if (type == Option.TYPE_FILE || type == Option.TYPE_DIRECTORY) {
			val = source.getEffectiveValue();
		}
		
		return val;
	}
}
