/*
 * Builds Swing buttons whose captions are looked up through the inherited ResourceCache, with
 * `text` passed as the first argument of each lookup. The lookup helpers feed `createButton`,
 * which turns ampersand markers in the caption into a mnemonic. The icon and ellipsis buttons skip
 * the lookup and share one fixed compact size.
 */
package com.syrenix.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Factory class to create buttons optionally with localized names.
 */
public class ButtonFactory extends ResourceCache
{
	// Path of resource file containing button icons
	private static final String CHECK_ICON_PATH =
		"com/syrenix/icons/dialogs/check.gif";
	private static final String QUESTION_ICON_PATH =
		"com/syrenix/icons/dialogs/question.gif";
	
	/**
	 * Passed as the first argument of every `getString` call; the no-argument constructor sets it
	 * to `StringUtils.EMPTY`.
	 */
	private String text;
	
	public ButtonFactory() {
		this.text = StringUtils.EMPTY;
	}
	
	public ButtonFactory(String text) {
		this.text = text;
	}
	
	public ButtonFactory(
		String text,
		ResourceCache baseCache)
	{
		super(baseCache);
		this.text = text;
	}
	
	public String lookup(String path) {
		return getString(text, path);
	}
	
	/**
	 * Falls back to `defaultText` only when `lookup` yields null, so an empty string found by the
	 * lookup is still returned.
	 */
	public String lookupOrDefault(String path, String defaultText) {
		String text = lookup(path);
		return text != null ? text : defaultText;
	}
	
	/**
	 * Removes each '&' and keeps the character after it; for example "&Save" gives caption "Save"
	 * with mnemonic 'S', and "A&&B" gives "A&B" with no mnemonic, since the second '&' is kept as
	 * text.
	 */
	public JButton createButton(String path) {
		String text = lookup(path);
		
		StringBuffer buf = new StringBuffer();
		char mnmemonic = 0;
		
		// Find index of amersand
		int copyIndex = 0;
		int amIndex = -1;
		while((amIndex = text.indexOf('&', copyIndex)) >= 0) {
			// Copy part of text before the amersand
			buf.append(text.substring(copyIndex, amIndex));
			copyIndex = amIndex + 1;

			// Get next char
			char ch;
			// A '&' at the very end has no next character, so `charAt` throws and the marker is
			// dropped; the loop then ends because the search starts past the end.
			try {
				ch = text.charAt(copyIndex);
				copyIndex++;
			} catch(IndexOutOfBoundsException e) {
				continue;
			}
						
			// Only the first marked letter or digit becomes the mnemonic; later markers only lose
			// their '&'.
			if(mnmemonic == 0 && Character.isLetterOrDigit(ch))
				mnmemonic = ch;
						
			// Append character
			buf.append(ch);
		}
		// Append remaining buffer
		buf.append(text.substring(copyIndex));
	
		JButton button = new JButton(buf.toString());
	
	
		if(mnmemonic != 0) {
			button.setMnemonic(mnmemonic);
		}
	
		return button;
	}
	
	/**
	 * Zero margin and equal preferred, minimum and maximum sizes of 24x23 keep layouts from
	 * stretching or shrinking the icon button.
	 */
	public JButton createCheckButton() {
		Icon checkIcon = getIcon(CHECK_ICON_PATH);
		JButton button = new JButton(checkIcon);
		button.setMargin(new Insets(0, 0, 0, 0));
		Dimension size = new Dimension(24, 23);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		return button;
	}
	
	public JButton createQuestionButton() {
		Icon questionIcon = getIcon(QUESTION_ICON_PATH);
		JButton button = new JButton(questionIcon);
		button.setMargin(new Insets(0, 0, 0, 0));
		Dimension size = new Dimension(24, 23);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		return button;
	}
	
	public JButton createEllipsisButton() {
		JButton button = new JButton("...");
		button.setMargin(new Insets(0, 0, 0, 0));
		Dimension size = new Dimension(24, 23);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		return button;
	}
	
}
