/*
 * Turns an HTML event stream into measured text, passing text runs and tag markup to
 * context.measureString and OR-ing the results into writtenCount. In plain mode, block and
 * flow-breaking tags become one pending space instead of markup. Registered pseudo-tags, met as
 * unknown simple tags, change style flags or call layout and settings hooks instead of being
 * written. onStart resets the pending space and the flags.
 */
package com.syrenix.html.render;

import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.Target;
import com.syrenix.ui.HtmlTextExtractor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Provides for streaming HTML to simple text, applying the
 * registered pseudo-tags encountered in the stream.
 * 
 */
public final class TextHandler extends StreamingHtmlWriter {

	private boolean pendingSpace;
	private int styleFlags; 

	protected void onStart() {
		pendingSpace = false;
		// Bit 1 is set at the start and never cleared here; pseudo-tags toggle only bit 2.
		styleFlags = 1;
	}

	public void handleText(char[] cbuf, int offs) {
		StringBuffer sb = new StringBuffer();
		// The pending space is written only before text that doesn't start with whitespace and
		// after something was already written, so block tags before any text add no space.
		if (pendingSpace) {
			if (!Character.isWhitespace(cbuf[0]) && writtenCount != 0)
				sb.append(' ');
			pendingSpace = false;
		}
		sb.append(cbuf);
		// Text is measured with the current style flags, so ENABLE and DISABLE affect only text
		// that follows them.
		writtenCount |= context.measureString(sb.toString(), styleFlags);
	}

	public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int offs) {
		if (tag.isBlock() || tag.breaksFlow()) {
			if (this.plainMode) {
				pendingSpace = true;
				return;
			}
			// ignore the 'HTML', 'HEAD' and 'BODY' tags
			else if (tag == HTML.Tag.HTML || tag == HTML.Tag.HEAD
					|| tag == HTML.Tag.BODY) {
				return;
			}
		}

		// Tag markup is always measured with flags 0, not the current style flags.
		String s = HtmlTextExtractor.toStartTag(tag, a);
		writtenCount |= context.measureString(s, 0);
	}

	public void handleEndTag(HTML.Tag tag, int offs) {
		if (tag.isBlock() || tag.breaksFlow()) {
			if (this.plainMode) {
				pendingSpace = true;
				return;
			}
			// ignore the 'HTML', 'HEAD' and 'BODY' tags
			else if (tag == HTML.Tag.HTML || tag == HTML.Tag.HEAD
					|| tag == HTML.Tag.BODY) {
				return;
			}
		}

		String s = HtmlTextExtractor.toEndTag(tag);
		writtenCount |= context.measureString(s, 0);
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int offs) {
		if (this.plainMode && (tag.isBlock() || tag.breaksFlow())) {
			pendingSpace = true;
			return;
		}
		if (tag instanceof HTML.UnknownTag) {
			//check for a registered pseudo-tag and apply it;
			//other unknown tags are written out like known ones
			String tagName = tag.toString();
			// An unknown tag named f is dropped without output.
			if (tagName.equals("f"))
				return;

			// A tag that takeTagHandler maps to no PseudoTag is written out below like any other.
			PseudoTag ptag = takeTagHandler(tag);
			if (ptag != null) {
				applyPseudoTag(ptag);
				return;
			}
		}

		String s = HtmlTextExtractor.toStartTag(tag, a);
		writtenCount |= context.measureString(s, 0);
	}

	/**
	 * Applies appropriate generator settings as per the supplied pseudo-tag
	 * 
	 */
	private void applyPseudoTag(PseudoTag ptag) {
		// The args layout depends on kind. SET_STYLE expects a Target array then a Boolean,
		// CLEAR_STYLE a Target array, and the row and cell kinds a LayoutNode then a
		// GeneratorTarget array.
		switch (ptag.kind) {
			case PseudoTag.RESET:
				writtenCount |= context.measureAllAbstract();
				break;
			case PseudoTag.ENABLE:
				this.styleFlags |= 2;
				break;
			case PseudoTag.DISABLE:
				this.styleFlags &= ~2;
				break;
			case PseudoTag.SET_STYLE:
				context.layoutRuns((Target[])ptag.args[0], 
						(Boolean)ptag.args[1]);
				break;
			case PseudoTag.CLEAR_STYLE:
				context.layoutRunsFlat((Target[])ptag.args[0]);
				break;
			case PseudoTag.APPLY_ROW:
				settings.onElement((LayoutNode)ptag.args[0], 
						(GeneratorTarget[])ptag.args[1]);
				break;
			case PseudoTag.APPLY_CELL:
				settings.onElementEnd((LayoutNode)ptag.args[0], 
						(GeneratorTarget[])ptag.args[1]);
				break;
		}
	}
}
