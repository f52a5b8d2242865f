/*
 * Turns list parse events into grouped list items. The constructor turns the TYPE attribute into a
 * bullet or numbering style. enter opens a group on the host node and claims the parse events.
 * Each LI start, and each text event, opens an item whose content goes to a separate renderer
 * while the host group is paused. finishItem closes that renderer, resumes the group and takes the
 * events back. getValueAt and isBound answer list keys from these fields and pass every other key
 * to the style or the superclass.
 */
package com.syrenix.html.render;

import com.syrenix.element.ElementConstants;
import com.syrenix.render.GroupLayoutNode;
import com.syrenix.ui.ArrayUtil;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Handles an HTML list: provides bullet, numbering and indent values and renders each list item
 * with its own renderer.
 */
public final class ListStyleWriter extends TagHandler {
	private static final String[] bulletStyles = {"disc", "circle", "square"};
	private static final String[] numberingStyles = {"1", "I", "i", "A", "a"};

	private GroupLayoutNode listHost;

	/**
	 * 0 for an unordered list, 1 for an ordered one.
	 */
	private int listType;

	/**
	 * Bullet or numbering style taken from the TYPE attribute, or -1.
	 */
	private int listStyleValue = -1;

	/**
	 * Indent level of the list; 0 means no indent.
	 */
	private int depth;

	/**
	 * {@code true} while a list item is open.
	 */
	private boolean itemOpen = false;

	/**
	 * Renderer of the list item content.
	 */
	private HtmlRenderer itemRenderer;

	ListStyleWriter(HtmlRenderer parent, int type, MutableAttributeSet attrSet, int indentLevel) {
		super(parent, 5, parent.style);

		listType = type;
		String stringValue = (String) attrSet.getAttribute(HTML.Attribute.TYPE);

		if (stringValue != null) {
			switch (type) {
			case 0:
				// Bullet names are matched lowercased, so TYPE="Square" still finds index 2; a
				// name not in the table leaves the style at -1.
				int index = ArrayUtil.indexOf(bulletStyles, stringValue.toLowerCase());

				if (index >= 0) {
					listStyleValue = ElementConstants.BULLET_STYLES[index];
				}

				break;

			case 1:
				// Matched case-sensitively because "I"/"i" and "A"/"a" name different styles;
				// TYPE="i" gives index 2, so NUMBER_STYLES[2] is used.
				index = ArrayUtil.indexOf(numberingStyles, stringValue);

				if (index >= 0) {
					listStyleValue = ElementConstants.NUMBER_STYLES[index];
				}

				break;
			}
		}

		depth = indentLevel;

		// The superclass must have set up a GroupLayoutNode here, or this cast throws.
		listHost = (GroupLayoutNode) section;
		itemRenderer = new HtmlRenderer(this, style);
	}

	protected void enter(boolean body) {
		super.enter(body);
		listHost.beginGroup();
		context.setDelegate(this);
	}

	protected void exit(boolean body) {
		finishItem();
		listHost.endGroup();
		super.exit(body);
	}

	private void startItem() {
		// An item that is still open is closed first, so an LI with no end tag ends the one before
		// it.
		finishItem();
		listHost.pauseGroup();
		itemRenderer.enter(true);
		itemRenderer.finishBlock();
		itemOpen = true;
	}

	private void finishItem() {
		if (itemOpen) {
			itemRenderer.closeBlock();
			itemRenderer.exit(true);
			listHost.resumeGroup();
			// Claims the parse events again after the item renderer exits, so later LI and end
			// tags reach this list.
			context.setDelegate(this);
			itemOpen = false;
		}
	}

	protected void appendText(char[] data) {
		startItem();
		itemRenderer.appendText(data);
	}

	protected void startTag(HTML.Tag tag, MutableAttributeSet attrSet) {
		if (tag == HTML.Tag.LI) {
			startItem();
		}
	}

	protected void endTag(HTML.Tag tag) {
		if (tag == HTML.Tag.LI) {
			finishItem();
		} else if (tag == HTML.Tag.UL) {
			// A closing tag of the other list kind is ignored here, so only the matching UL or OL
			// ends the nested block.
			if (listType == 0) {
				((HtmlRenderer) parent).endNestedBlock();
			}
		} else if (tag == HTML.Tag.OL) {
			if (listType == 1) {
				((HtmlRenderer) parent).endNestedBlock();
			}
		}
	}

	public Object getValueAt(int applicationKey) {
		// The mask clears the sign bit and keeps the top seven bits, which pick the key group.
		switch (applicationKey & 0x7f000000) {
		case 33554432:
			if (style.isBound(applicationKey)) {
				return style.getValueAt(applicationKey);
			}

			break;

		case 150994944:
			switch (applicationKey) {
			case 150994945:
				return ArrayUtil.boxInt(listType);

			case 152043521:
				return (listStyleValue >= 0 ? ArrayUtil.boxInt(listStyleValue) : null);

			case 153092099:
			case 153092100:
				if (depth == 0) {
					return ArrayUtil.ZERO_FLOAT;
				}

				return new Float(layout.toPoints(depth));

			default:
				return super.getValueAt(applicationKey);
			}
		}

		return super.getValueAt(applicationKey);
	}

	public boolean isBound(int applicationKey) {
		switch (applicationKey & 0x7f000000) {
		case 33554432:
			if (style.isBound(applicationKey)) {
				return true;
			}

			break;

		case 150994944:
			switch (applicationKey) {
			case 152043521:
				// Unbound when TYPE gave no style, which matches getValueAt returning null for
				// this key.
				return (listStyleValue >= 0);

			case 150994945:
			case 153092099:
			case 153092100:
				return true;

			default:
				return super.isBound(applicationKey);
			}
		}

		return super.isBound(applicationKey);
	}
}
