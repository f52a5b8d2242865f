/*
 * Builds the RTF list definition for one list level from an attribute set. The constructor
 * registers the level in the writer's list collection, picks a bullet or numbering format and
 * precomputes the paragraph prefix. toRtf and buildOverride later emit the matching list and
 * override entries, both keyed by the same index, while appendTo adds the prefix to a paragraph.
 */
package com.syrenix.rtf;

import com.syrenix.element.DocProperties;
import com.syrenix.element.ElementConstants;
import com.syrenix.element.Margins;
import com.syrenix.option.settings.Attributes;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/**
 *  This structure holds general properties assigned to individual
 * list levels.
 *
 */

final class ListLevel
{
	/**
	 * @uml.property  name="index"
	 */
	private int index;
	
	/**
	 * Selects the level-text form: 0 uses templateIndex into the symbol tables, 1 uses bulletIndex
	 * as the \levelnfc number, and other values get neither.
	 */
	private int kind;
	
	private int templateIndex;
	
	private int bulletIndex;
    
	/**
	 * props holds the level's margins with the indent added; layout is a copy of props shifted by
	 * the table offsets.
	 */
	private Margins props = new Margins();
	
	private Margins layout = new Margins();

	/**
	 * Stays null when the level is not registered, so appendTo then writes nothing.
	 */
	private String rtf = null;
	
	private String levelText;
	
	/**
	 * @uml.property  name="indent"
	 */
	private int indent;

    /**
     *  Initializes sequence handle by the given attribute set.
     */
    ListLevel(ParagraphContext table, int level, Attributes attr)
    {
    	RtfWriter ctx = table.writer;
    	
    	// 720 twips is added to the left margin, and buildIndent uses half of it as the hanging
    	// first-line indent.
    	indent = 720;
    	
        props.loadFrom(attr, DocProperties.listMarginIds);
        props.left += indent;

        // -1 stands for no value; it matches no style, so the fallbacks below apply.
        int cmd = attr.hasValue(152043521) ? 
        	attr.getIntAt(152043521) : -1;

        // With cmd 3 the level is neither registered nor formatted: index stays 0 and rtf stays
        // null.
        if (cmd != 3)
        {
            // The index is 1-based, so the first registered level gets 1; it matches the \ls and
            // \listid numbers written later.
            index = ctx.lists.size()+1;
            ctx.lists.add(this);
            kind = attr.getIntAt(150994945);
            
            switch (kind) {
            case 0:
	            templateIndex = ArrayUtil.indexOf(
	                ElementConstants.BULLET_STYLES, cmd);
	            if (templateIndex < 0)
	                templateIndex = level % 3;                
	            
	            break;

            case 1:
	            bulletIndex = ArrayUtil.indexOf(
	                ElementConstants.NUMBER_STYLES, cmd);
	
	            if (bulletIndex < 0)
	                bulletIndex = 0;
	            
	            break;
            }

            levelText = buildLevelText(ctx, attr);

            layout.copyFrom(props);
            layout.left += table.xOffset;
            layout.top += table.yOffset;

            rtf = StringUtils.format(
            	"%1%\\ls%2%", buildIndent(),
                String.valueOf(index));
        }
    }

    /**
     * Returns props, which leaves out the table offsets applied to layout.
     */
    Margins getParagraph()
    {
    	return props;
    }

    void appendTo(StringBuffer sb)
    {
        if (rtf != null)
            sb.append(rtf);
    }

    private String buildLevelText(RtfWriter c, Attributes p)
    {
        StringBuffer sb = new StringBuffer();

        switch (kind) {
        case 0:
	            StringUtils.substitutePlaceholders(sb,
	                "\\levelnfc23\\levelnfcn23\\leveljc0\\leveljcn0\\"+
	                    "levelfollow0\\levelstartat1\\levelspace360\\"+
	                    "levelindent0{\\leveltext\\'01%1%;}{\\levelnumbers;}"+
	                    "\\f%2%",
	                RtfConstants.NUMBERING_SYMBOLS[templateIndex],
	                String.valueOf(c.fontTable.findFont(
	                    RtfConstants.SYMBOL_FONT_NAMES[templateIndex]).index));
	
	            break;

        case 1:
	            StringUtils.substitutePlaceholder(sb,
	                "\\levelnfc%1%\\levelnfcn%1%\\leveljc0\\leveljcn0\\"+
	                    "levelfollow0\\levelstartat1\\levelspace360\\"+
	                    "levelindent0{\\leveltext\\'02\\'00.;}{\\levelnumbers"+
	                    "\\'01;}",
	                String.valueOf(bulletIndex));
	            
	            break;
        }

        // Style properties follow the level text for every kind, including kinds with no level
        // text.
        RtfRunState.appendStyleProperties(sb, c, p, kind);

        return sb.toString();
    }

    /**
     * With a left margin of 0, the added indent of 720 and an xOffset of 0, this gives
     * "\fi-360\jclisttab\tx720".
     */
    private String buildIndent()
    {
        return StringUtils.format(
            "\\fi-%1%\\jclisttab\\tx%2%",
                String.valueOf(indent/2),
                String.valueOf(
                	(int)layout.left));
    }

    /**
     * The same index serves as template id and list id, and through buildOverride as the \ls
     * number that the prefix refers to.
     */
    String toRtf()
    {
        return StringUtils.format(
            "{\\list\\listtemplateid%1%\\listsimple1{\\listlevel%2%\\"+
                "li%3%%4%}{\\listname ;}\\listid%1%}",
                new String[] {
        		String.valueOf(index),
        		levelText,
                String.valueOf((int)layout.left),
        		buildIndent()});
    }

    String buildOverride()
    {
        return StringUtils.format(
            "{\\listoverride\\listid%1%\\listoverridecount0\\ls%1%}",
                String.valueOf(index));
    }    
}
