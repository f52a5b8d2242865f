package com.syrenix.engine;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Icon shown beside each entry of a file list: the look and feel's file icon
 * ("FileView.fileIcon"), or an empty 16x16 icon when the look and feel has none.
 */
public class FileIcon implements Icon
{
	private final Icon icon = UIManager.getIcon("FileView.fileIcon");

	public int getIconWidth()
	{
		return icon != null ? icon.getIconWidth() : 16;
	}

	public int getIconHeight()
	{
		return icon != null ? icon.getIconHeight() : 16;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		if (icon != null) icon.paintIcon(c, g, x, y);
	}
}
