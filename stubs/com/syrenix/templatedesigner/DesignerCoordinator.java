/*
 * STAND-IN, not project code: the template designer is a separate application that no part of
 * SyreNix holds. This coordinator keeps one plain TmplDesigner window a template, found again by
 * the template's file path, so that the engine code that opens the designer runs.
 */
package com.syrenix.templatedesigner;

import java.util.HashMap;

import com.syrenix.api.template.Template;

/**
 * Stand-in that opens designer windows and finds them again by file path.
 */
public class DesignerCoordinator
{
	/** The file path of the template last opened in a designer, for all coordinators. */
	private static String lastEditedTemplate = null;

	private final Object owner;
	private final HashMap designers = new HashMap();

	/**
	 * @param owner the engine that opens the designers
	 */
	public DesignerCoordinator(Object owner)
	{
		this.owner = owner;
	}

	/**
	 * Returns the designer window open for the file path, or null. Windows that were closed
	 * are forgotten.
	 */
	public TmplDesigner findDesigner(String filePath)
	{
		if (filePath == null)
			return null;
		TmplDesigner designer = (TmplDesigner) designers.get(filePath);
		if (designer != null && !designer.isDisplayable())
		{
			designers.remove(filePath);
			designer = null;
		}
		return designer;
	}

	/**
	 * Opens a designer window for the template and shows it.
	 */
	public void openTemplate(Template template)
	{
		TmplDesigner designer = new TmplDesigner(template);
		String filePath = designer.getFilePath();
		if (filePath != null)
		{
			designers.put(filePath, designer);
			lastEditedTemplate = filePath;
		}
		designer.setVisible(true);
	}

	/**
	 * Opens a designer window with no template.
	 */
	public void openEmptyDesigner()
	{
		new TmplDesigner(null).setVisible(true);
	}

	/**
	 * Returns the file path of the template last opened in a designer, or null.
	 */
	public String getLastEditedTemplate()
	{
		return lastEditedTemplate;
	}
}
