/*
 * Holds the settings of a frame section (a percent size, a name and a source expression) and moves
 * them between template text and this object. readFrameAttribute fills the fields from tokenized
 * attributes, and writeFrameAttributes writes them back through IndentWriter after the base-class
 * attributes. The copy constructor backs clone.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 *  This is a class for "frame" sections.
 */
public class FrameNode extends BaseFrameNode
{
    /**
     * Zero means "not set": writeFrameAttributes skips it, so only positive sizes reach the
     * output.
     */
    private int percentSize = 0;

    public String name = StringUtils.EMPTY;
    public String sourceExpr = StringUtils.EMPTY;
    
    /**
     * 	Creates the frame node.
     */    
    public FrameNode()
    {
    }

    protected FrameNode(FrameNode copy)
    {
        super(copy);
        this.percentSize = copy.percentSize;
        this.name = copy.name;
        this.sourceExpr = copy.sourceExpr;
    }
    
	@Override
	public Object clone()
    {
	    return new FrameNode(this);
	}
	
    @Override
    public String toString()
    {
        // An empty name shows as "???". For example, an unnamed frame prints as Frame "???".
        return StringUtils.format("Frame \"%1%\"", (this.name.length() > 0)? this.name: "???");
    }

    public int getPercentSize() 
    {
        return this.percentSize;
    }

    public void setPercentSize(int percentSize) 
    {
        this.percentSize = percentSize;
    }

	public boolean isEmptyFrame()
	{
	    return false;
	}
	
    protected void validate() throws SyreNixException
    {
    }

    @Override
    protected String getOpenTag()
    {
        return "<FRAME>";
    }
    
    @Override
    protected String getCloseTag()
    {
        return "</FRAME>";
    }
    
    @Override
    protected int getTagId()
    {
        return -1960780348;
    }
    
    @Override
    protected boolean readFrameAttribute(int nName, TemplateTokenizer attrRef) throws TemplateException, IOException
    {
        switch (nName)
		{
	        // The number read is cast to int, so any fractional part is dropped before it is
	        // stored.
	        case 1227288539: this.percentSize = (int)attrRef.readNumber(); return true;
	        case 2388619: this.name = attrRef.readString(); return true;
	        case 2097440665: this.sourceExpr = attrRef.readString(); return true;
	    }

        // Ids not handled here fall through to the base class, which gets the final say on unknown
        // attributes.
        return super.readFrameAttribute(nName, attrRef);
    }

    @Override
    protected void writeFrameAttributes(IndentWriter out)
    {
        super.writeFrameAttributes(out);

        if (this.percentSize > 0) 
        	out.printFloatAttr(this.percentSize, "PERCENT_SIZE");
        
        if (this.name.length() > 0) 
            out.printKeyRef(this.name, "NAME");

        // A name is written whenever it is non-empty, but the source expression is skipped when it
        // is only whitespace.
        if (StringUtils.isNotBlank(this.sourceExpr)) 
            out.printKeyRef(this.sourceExpr, "SOURCE_EXPR");
	}
}
