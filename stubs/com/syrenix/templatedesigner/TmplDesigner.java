/*
 * STAND-IN, not project code: the template designer is a separate application that no part of
 * SyreNix holds. This plain window only shows which template would be open in the designer, so
 * that the engine code that opens the designer runs.
 */
package com.syrenix.templatedesigner;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import com.syrenix.api.template.Template;

/**
 * Stand-in for a template designer window: one window for one template (or an empty one).
 */
public class TmplDesigner extends JFrame
{
	private final String filePath;

	/**
	 * @param template the template to show, or null for an empty designer
	 */
	TmplDesigner(Template template)
	{
		// getTitle of the built template is its file path.
		super(template == null ? "Template Designer" : "Template Designer - " + template.getTitle());
		this.filePath = template == null ? null : template.getTitle();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		String text = template == null ? "(no template)" : filePath;
		getContentPane().add(new JLabel("Template designer not available: " + text,
				SwingConstants.CENTER), BorderLayout.CENTER);
		setSize(480, 160);
		setLocationRelativeTo(null);
	}

	/**
	 * The file path of the template in this window; null for an empty designer.
	 */
	public String getFilePath()
	{
		return filePath;
	}
}
