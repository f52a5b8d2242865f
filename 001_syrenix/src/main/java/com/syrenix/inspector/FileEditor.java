/*
 * Text property editor that can also pick a path with a JFileChooser. onPropertyBound reads the
 * selection mode and an optional extension filter from the bound Setting. openDialog starts from a
 * directory derived from the edited text and currentDir; it writes an approved path into the text
 * field and stops editing, and otherwise cancels editing. currentDir keeps the last browsed
 * directory between dialogs of this editor.
 */
package com.syrenix.inspector;

import java.io.File;

import javax.swing.JFileChooser;

import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;
import com.syrenix.settings.Setting;

class FileEditor
	extends TextPropertyEditor
{
    static final Class EDITOR_CLASS = new FileEditor().getClass();
    
    private String  dialogTitle;
    private String  currentDir = StringUtils.EMPTY;
    private int     selectionMode;
    private String  filterExts;
    private String  filterDescription;
   
    FileEditor()
    {
    	escaped = false;
    }
    
    public void setContext(PropertyTable context)
    {
        super.setContext(context);
        // The %1% placeholder is filled with the capitalized title in openDialog.
        dialogTitle = context.localize("inspector.fileChooser.title", "Choose %1%");
    }

	public void onPropertyBound(InspectorRow row)
	{
		super.onPropertyBound(row);
		Setting pi = row.getPropertyValue();
		// Type 8 selects files; every other type selects directories.
		selectionMode = pi.getType()==8 ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY;
		filterExts = (String)pi.getAttribute("file_filter_exts");
		filterDescription = (String)pi.getAttribute("file_filter_description");
	}
    
    protected void openDialog()
    {
        String currentDir = FileUtil.findExistingDir(getEditedText(), this.currentDir);
        JFileChooser fc = new JFileChooser(currentDir);
        
        fc.setDialogTitle(StringUtils.format(dialogTitle, StringUtils.capitalizeWords(title)));
        fc.setFileSelectionMode(selectionMode);
        
        if (filterExts!=null)
        {
            // Extensions are split on ';', so "txt;csv" yields two, and the filter is also made
            // the active one.
            FileUtil.ExtensionFileFilter filter = FileUtil.createFilter(StringUtils.split(filterExts, ';', true), filterDescription);        
            fc.addChoosableFileFilter(filter);
            fc.setFileFilter(filter);
        }
        
        if (fc.showOpenDialog(SwingUtils.getAncestorDialog(context)) == JFileChooser.APPROVE_OPTION)
        {
            File selFile = fc.getSelectedFile();
            textField.setText(selFile.getPath());
            fireEditingStopped();
        }
        else
        {
            fireEditingCanceled();
        }
        
        // Stored after either outcome, so a cancelled dialog still moves the next start directory.
        this.currentDir = fc.getCurrentDirectory().getPath();
    }
}
