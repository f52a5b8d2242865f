package com.syrenix.api.generator;

import com.syrenix.api.template.Template;

import java.awt.Window;

/**
 * Its only operation shows a template in a dialog owned by a window.
 */
public interface ValueFormatter
{
	/**
	 * @param dialogOwner     Owner window for the dialog
	 * @param template        The template to be shown.
	 */
	public void showTemplate(Window dialogOwner, Template template);
}
