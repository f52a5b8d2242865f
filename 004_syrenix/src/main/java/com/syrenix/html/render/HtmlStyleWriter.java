package com.syrenix.html.render;

import com.syrenix.element.Style;
import com.syrenix.element.StyleConstants;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Passes the parse events to the current tag handler and resolves styles for the current
 * generator and its parents.
 */
public final class HtmlStyleWriter extends StreamingHtmlWriter {
	private HtmlRenderer renderer;
	private TagHandler delegate;

	boolean suppressed;

	/**
	 * Resolved styles by index in {@code StyleConstants.TAG_STYLES}; {@code this} marks a style
	 * that was not found.
	 */
	private Object[] cache = new Object[StyleConstants.TAG_STYLES.length];

	protected void onStart() {
		suppressed = false;
		renderer = new HtmlRenderer(this);
		renderer.enter(false);

		// hand the value accumulated in the context over to the renderer:
		int spaceBefore = context.getOpenDepth();

		// The depth is moved to the renderer and zeroed in the context so it is not applied twice;
		// onFinish writes the renderer's spacing back.
		if (spaceBefore > 0) {
			renderer.setSpaceBefore(spaceBefore);
			context.setOpenDepth(0);
		}
	}

	protected void onFinish() {
		// write the spacing from the renderer back to the context:
		context.setOpenDepth(renderer.maxSpacing());
		renderer.exit(false);

		renderer = null;
		delegate = null;
		// Cleared so that styles resolved in one run are not reused by the next.
		Arrays.fill(cache, null);
	}

	/**
	 * Sets the handler that receives the parse events.
	 */
	void setDelegate(TagHandler tagImpl) {
		delegate = tagImpl;
	}

	/**
	 * Returns the style for the argument index, searching the current generator and its parents.
	 * Returns null if none of them defines it.
	 */
	Style resolveValue(int styleKey) {
		Object result = cache[styleKey];

		// this, not null, marks a finished search that found nothing, so that search is not
		// repeated.
		if (result == this) {
			// previous resolution attempt returned null:
			return null;
		}

		if (result == null) {
			int styleId = StyleConstants.TAG_STYLES[styleKey];
			AbstractGenerator target = context.getCursor();

			// Walks from the cursor up the parent chain; the nearest generator defining the style
			// wins.
			do {
				result = target.getTemplateImpl().findStyle(styleId);

				if (result != null) {
					break;
				}
			} while ((target = target.getParentGenerator()) != null);

			// Entries are keyed only by style index, so a style resolved once is returned for the
			// rest of the run, whatever the cursor is then.
			cache[styleKey] = (result != null ? result : this);
		}

		return (Style) result;
	}

	// METHODS OF PARSERCALLBACK TO OVERRIDE IN SUBCLASS:

	public void handleText(char[] data, int offset) {
		// These callbacks run on the parser thread; a delegate must be set before the first event.
		delegate.appendText(data);
	}

	public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet, int offset) {
		delegate.startTag(tag, attrSet);
	}

	public void handleEndTag(HTML.Tag tag, int offset) {
		delegate.endTag(tag);
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrSet, int offset) {
		delegate.emptyTag(tag, attrSet);
	}

	public static Color parseColor(String colorName) {
		if (StringUtils.isNotBlank(colorName)) {
			colorName = colorName.trim();

			try {
				// For example "red" matches "Red" and yields #FF0000; other names are tried as
				// hex, and any parse exception yields null.
				if (colorName.charAt(0) == '#') {
					return UiUtils.parseHexColor(colorName);
				} else {
					// check named colors:
					for (int i = 0; i < colorNames.length; i += 2) {
						if (colorName.equalsIgnoreCase(colorNames[i])) {
							return UiUtils.parseHexColor(colorNames[i + 1]);
						}
					}

					return UiUtils.parseHexColor(colorName);
				}
			} catch (Exception nfe) {
			}
		}

		return null;
	}

	public static int parseHorizontalAlign(String s) {
		// -1 for null or unrecognized input; for example " Center " gives 1.
		int result = -1;

		if (s != null) {
			s = s.trim();

			if (s.equalsIgnoreCase("left")) {
				result = 0;
			} else if (s.equalsIgnoreCase("center")) {
				result = 1;
			} else if (s.equalsIgnoreCase("right")) {
				result = 2;
			}
		}

		return result;
	}

	public static int parseVerticalAlign(String s) {
		int result = -1;

		if (s != null) {
			s = s.trim();

			if (s.equalsIgnoreCase("top")) {
				result = 0;
			} else if (s.equalsIgnoreCase("middle")) {
				result = 1;
			} else if (s.equalsIgnoreCase("bottom")) {
				result = 2;
			}
		}

		return result;
	}

	/*
	 * Named colors (first name, then hex).
	 */
	private static final String[] colorNames = {
			"Black", "#000000",
			"Silver", "#C0C0C0",
			"Gray", "#808080",
			"White", "#FFFFFF",
			"Maroon", "#800000",
			"Red", "#FF0000",
			"Purple", "#800080",
			"Fuchsia", "#FF00FF",
			"Green", "#008000",
			"Lime", "#00FF00",
			"Olive", "#808000",
			"Yellow", "#FFFF00",
			"Navy", "#000080",
			"Blue", "#0000FF",
			"Teal", "#008080",
			"Aqua", "#00FFFF"};
}
