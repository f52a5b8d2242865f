/*
 * Holds a frame element's name, source expression and percentage size. readField reads them from a
 * template and writeFields writes them back through ConfigWriter; both hand the inherited fields
 * to the superclass.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class FrameElement extends ElementBase {
	/**
	 * Stored as an int and exposed through getLevel and setLevel; it is read as a float and
	 * truncated, so 33.7 becomes 33.
	 */
	private int percentSize = 0;

	public String name = StringUtils.EMPTY;
	public String sourceExpr = StringUtils.EMPTY;


	public FrameElement()
	{
	}


	protected FrameElement(FrameElement source)
	{
		super(source);

		this.percentSize = source.percentSize;
		this.name       = source.name;
		this.sourceExpr = source.sourceExpr;
	}


	public Object clone()
	{
		return new FrameElement(this);
	}


	/**
	 * An empty name shows as ???, so the label is never blank.
	 */
	public String toString()
	{
		return StringUtils.format("Frame \"%1%\"",
			(name.length() > 0)? name : "???");
	}


	public int getLevel()
	{
		return percentSize;
	}


	public void setLevel(int percentSize)
	{
		this.percentSize = percentSize;
	}


	public boolean isContainer()
	{
		return false;
	}


	protected void checkValid() throws SyreNixException
	{
	}


	protected String getOpenTag()
	{
		return "<FRAME>";
	}


	protected String getCloseTag()
	{
		return "</FRAME>";
	}


	protected int getTypeId()
	{
		return -1960780348;
	}


	// field ids are hash codes of the field names
	protected boolean readField(final int id, final ElementReader reader)
		throws TemplateException, IOException
	{
		switch (id) {
		case 1227288539 :
			percentSize = (int)reader.readFloat();
			break;
		case 2388619 : // NAME
			name = reader.readLiteral();
			break;
		case 2097440665 :
			sourceExpr = reader.readLiteral();
			break;
		default :
			// Unknown ids go to the superclass and its result is returned; handled ids return
			// true.
			return super.readField(id, reader);
		}

		return true;
	}


	protected void writeFields(final ConfigWriter writer)
	{
		super.writeFields(writer);

		// Only positive sizes are written; the default 0 is left out and comes back from the field
		// initializer on read.
		if (percentSize > 0) {
			writer.writeFloatAttr(percentSize, "PERCENT_SIZE");
		}

		if (name.length() > 0) {
			writer.writeRefAttr(name, "NAME");
		}

		// Unlike the name check above, a whitespace-only expression is also left out.
		if (StringUtils.isNotBlank(sourceExpr)) {
			writer.writeRefAttr(sourceExpr, "SOURCE_EXPR");
		}
	}

}
