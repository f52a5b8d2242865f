/*
 * Builds Swing buttons for dialogs. Button text comes from properties looked up under a key prefix
 * through the inherited resource loader, and icons come from fixed resource paths.
 * createMnemonicButton turns '&'-marked text into a label and a mnemonic, while the check,
 * question and browse buttons are small fixed-size buttons showing an icon or "...".
 */
package com.syrenix.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A simple utility class that maintains common icons used on widget buttons.
 */
public class ButtonFactory extends ResourceLoader {
	
	private static final String CHECK_ICON_PATH = "com/syrenix/icons/dialogs/check.gif";
	private static final String QUESTION_ICON_PATH = "com/syrenix/icons/dialogs/question.gif";
	
	private static final String MOVE_UP_ICON_PATH = "com/syrenix/icons/move_up.gif";
	private static final String MOVE_DOWN_ICON_PATH = "com/syrenix/icons/move_down.gif";
		
	/**
	 * Prefix passed with every key to getProperty; the no-argument constructor leaves it empty.
	 */
	private String keyPrefix;
	
	public ButtonFactory() {
		this.keyPrefix = StringUtils.EMPTY;
	}

	public ButtonFactory(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}	

	/**
	 * Hands the given loader to the superclass, so text and icon lookups go through it.
	 */
	public ButtonFactory(String keyPrefix, ResourceLoader loader) {
		super(loader);
		this.keyPrefix = keyPrefix;
	}

	public String getText(String key) {
		return getProperty(keyPrefix, key);
	}	
	
	public String getTextOrDefault(String key, String defaultValue) {
		String text = getText(key);
		// A null lookup result counts as a missing key and is replaced by the default.
		return (text != null) ? text : defaultValue;
	}	
	
	public Icon moveUpIcon() {
		return getIcon(MOVE_UP_ICON_PATH);
	}
	
	public Icon moveDownIcon() {
		return getIcon(MOVE_DOWN_ICON_PATH);
	}
	
	/**
	 * Takes the text for key and drops each '&', keeping the character after it; the first such
	 * letter or digit becomes the mnemonic. For example "Save && &Close" gives the label "Save &
	 * Close" with mnemonic 'C', since the character after the first '&' is not a letter or digit
	 * and is kept as plain text.
	 */
	public JButton createMnemonicButton(String key) {
		String text = getText(key);
		StringBuffer result = new StringBuffer();
		int curr = 0;
		int next;
		char mnemonic = 0;
		
		while ((next = text.indexOf('&', curr)) >= 0) {
			result.append(text.substring(curr, next));
			next++;
			// charAt throws past the end, so an '&' at the end of the text leaves next at the text
			// length and the final append adds nothing.
			try {
				char c = text.charAt(next);
				if (mnemonic == 0 && Character.isLetterOrDigit(c)) {
					mnemonic = c;
				}
				result.append(c);
				next++;
			}
			catch (IndexOutOfBoundsException x) {
				// a trailing '&' is dropped
			}
			curr = next;
		}
		
		result.append(text.substring(curr));
		
		JButton button = new JButton(result.toString());
		if (mnemonic != 0) {
			button.setMnemonic(mnemonic);
		}
		
		return button;
	}
	
	public JButton createCheckButton() {
		Icon icon = getIcon(CHECK_ICON_PATH);
		JButton result = new JButton(icon);
		// Zero margin plus equal preferred, minimum and maximum sizes stops layouts from
		// stretching or shrinking the 24x23 button; the question and browse buttons repeat this.
		result.setMargin(new Insets(0, 0, 0, 0));
		Dimension size = new Dimension(24, 23);
		result.setPreferredSize(size);
		result.setMinimumSize(size);
		result.setMaximumSize(size);
		return result;
	}		
		
	public JButton createQuestionButton() {
		Icon icon = getIcon(QUESTION_ICON_PATH);
		JButton result = new JButton(icon);
		result.setMargin(new Insets(0, 0, 0, 0));
		Dimension size = new Dimension(24, 23);
		result.setPreferredSize(size);
		result.setMinimumSize(size);
		result.setMaximumSize(size);
		return result;
	}		

	public JButton createBrowseButton() {
		JButton result = new JButton("...");
		result.setMargin(new Insets(0, 0, 0, 0));
		Dimension size = new Dimension(24, 23);
		result.setPreferredSize(size);
		result.setMinimumSize(size);
		result.setMaximumSize(size);
		return result;
	}		

}
