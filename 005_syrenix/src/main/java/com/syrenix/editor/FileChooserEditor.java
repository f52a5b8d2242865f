package com.syrenix.editor;

import java.io.File;

import javax.swing.JFileChooser;

import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.app.model.CellValue;

/**
 * Text field with a browse button that opens a file chooser instead of the text input dialog.
 */
class FileChooserEditor extends TextButtonEditor {
	/**
	 * An instance is built during class initialization only to obtain the class object.
	 */
	static final Class editorClass = new FileChooserEditor().getClass();
	
	/** The directory in which to open the file chooser. */
	private String currentDirectory = StringUtils.EMPTY;
	/** Whether to choose files or directories.  Used only while
	 *  the file chooser is open. */
	private int selectionMode;
	/** An initial set of extensions to be allowed, if any. */
	private String filterExtensions;
	/** A human readable description of the extensions filter. */
	private String filterDescription;
	
	/** Constructs the editor. */
	FileChooserEditor() {
		// Paths are shown verbatim, so a backslash such as in "C:\dir" is not doubled by escape().
		usesEscapes = false;
	}
	
	@Override
	public void initialize(EditorPanel panel) {
		// Initialize the base first so panel is set; the starting directory is then taken from the
		// panel settings.
		super.initialize(panel);
		
		//get last directory
		currentDirectory = panel.getSettings().getDirectory();
	}
	
	/** Sets the property whose value will be edited. */
	@Override
	public void setProperty(Property property) {
		super.setProperty(property);
		
		//get value type and whether to choose file or folder names
		CellValue value = property.getCellValue();
		// Cell type 9 selects files; every other accepted type selects directories.
		selectionMode = value.getType() == 9 ?
				JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY;
		
		//get a named group of extensions to be allowed
		filterExtensions = (String)value.getAttribute("file_filter_exts");
		
		//get a human-readable description of the filter
		filterDescription = (String)value.getAttribute("file_filter_description");
	}
	
	//===>   Overriding TextButtonEditor   <===
	
	/** Launches the input dialog to get user input. */
	@Override
	protected void openEditDialog() {
		//get initial path
		String path = FileUtils.findDir(readText(), currentDirectory);

		//create the chooser
		JFileChooser chooser = new JFileChooser(path);
		chooser.setDialogTitle(property.getTitle());
		chooser.setFileSelectionMode(selectionMode);
		// Without the filter attribute, the chooser keeps its default all-files filter.
		if (filterExtensions != null) {
			//apply requested extension filter
			String[] exts = StringUtils.splitTrimmedToArray(filterExtensions, ';');
			// Extensions are separated by semicolons, so "txt;xml" yields two extensions in one
			// filter, which is then made the active choice.
			FileUtils.ExtensionFilter filter = FileUtils.createExtensionFilterList(exts,
					filterDescription);
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
		}

		//get the result
		if (chooser.showOpenDialog(UiUtils.getParentWindow(editor)) ==
				JFileChooser.APPROVE_OPTION)
		{
			//if changed, update path
			File selected = chooser.getSelectedFile();
			// The path is written straight to the field; this is consistent because escaping is
			// off for this editor.
			textField.setText(selected.getPath());
			// The chooser's last directory is remembered whether the dialog is approved or
			// cancelled.
			stopEditing();
		} else
			//if unchanged, cancel edit
			cancelEditing();
		
		//remember last directory
		currentDirectory = chooser.getCurrentDirectory().getPath();
	}
	
	/** Indicates editor accepts objects of expected type. */
	@Override
	protected boolean acceptsValue(Property property, CellValue cellValue) {
		// Only cell types 9 and 11 are accepted, matching extractValue below.
		switch (cellValue.getType()) {
			case 9:
			case 11:
				return true;
		}
		return false;
	}
	/** Extracts a value from a cell value. */
	@Override
	protected Object extractValue(Property property, CellValue cellValue) {
		switch (cellValue.getType()) {
			case 9:
			case 11:
				return cellValue.getObject();
		}
		return null;
	}
	
}
