/*
 * Builds RTF field codes for the page number, page count, a page reference or a table of contents
 * when the expression's mode is 4 and output is not suppressed; in every other case the inherited
 * text evaluation is used.
 */
package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.StringUtils;
import com.syrenix.render.FormattedExpression;
import com.syrenix.render.QueryContext;
import com.syrenix.render.SectionWrapper;

public final class RtfFieldElement extends FormattedExpression
{
	public RtfFieldElement(RtfDocumentGenerator owner) { 
	    super(owner);	
	}
	
	public boolean isEmpty() { 
	    return this.getMode() != 4;
	}	

    public String evaluateText(QueryContext ctx) throws GeneratorException
	{
        if (getMode() != 4 || ctx.isSuppressed())
            return super.evaluateText(ctx);
        
		StringBuffer target = new StringBuffer();
		// Each field is framed by ESC characters (27), the marker that escapeRtf treats as a
		// raw-copy signal. A docField outside 0 to 3, or a page reference with no matching
		// section, leaves the buffer empty, and null is then returned.
		switch (getDocField()){
		case 0: 
			target.append((char)27);
			target.append("{\\field{\\*\\fldinst PAGE}{\\fldrslt}}"); 
			break;
		case 1:
			target.append((char)27);
			target.append("{\\field{\\*\\fldinst NUMPAGES}{\\fldrslt}}");
			break;
		case 2:
			RtfWriter owner = (RtfWriter)ctx.getOutputTarget();
			SectionWrapper section = owner.findMatchingImage(this.buildSubs(ctx));
			if (section!=null) {
				target.append((char)27);
				StringUtils.substitutePlaceholder(target, "{\\field{\\*\\fldinst PAGEREF %1%}{\\fldrslt}}", 
						owner.bookmarkName(section.generator));
			}
			break;
		case 3:
			target.append((char)27);
			StringUtils.substitutePlaceholder(target, "{\\field{\\*\\fldinst TOC \\\\0}{\\fldrslt %1%}}", "To activate TOC in MS Word, set cursor on this field " +
					"and press F9 or press Ctrl-A, F9 (to update all fields).");
			break;
		}
		if (target.length() == 0) return null;
		target.append((char)27);
		return target.toString();
	}
}
