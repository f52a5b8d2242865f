/*
 * Holds the description, disabled flag, condition, context expression and matching element type
 * that template elements share, and moves them between template text and a dump writer.
 * readElement reads keywords until the subclass's end token and hands each one to readAttribute;
 * subclasses add their own keywords by overriding that method and falling back to this one.
 * writeElement places writeAttributes between the subclass's open and close tags. The copy
 * constructor copies field values, so the ElementType reference is shared with the source.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.UnionType;

import java.io.IOException;

public abstract class ElementBase implements Cloneable, ParamSettings
{
	/**
	 * Starts as an empty string rather than null, so writeAttributes can call length() without a
	 * null check.
	 */
	protected String description = StringUtils.EMPTY;
	private boolean disabled = false;

	private String condition = StringUtils.EMPTY;
	private String contextExpr = StringUtils.EMPTY;

	protected ElementType matchingEts = null;

	public ElementBase ()
	{
	}

	protected ElementBase (ElementBase src)
	{
		this.description = src.description;
		this.disabled = src.disabled;

		this.condition = src.condition;
		this.contextExpr = src.contextExpr;

		this.matchingEts = src.matchingEts;
	}

	public abstract Object clone ();

	public String getDescriptionText ()
	{
		return description;
	}

	/**
	 * A null label leaves the description unchanged, whereas setLabel and setHint reset their
	 * field to empty on null.
	 */
	public void setName (String label)
	{
		if (label != null)
			description = label.trim ();
	}

	/**
	 * Returns the disabled field, which is the same flag that readAttribute fills and
	 * writeAttributes writes as DISABLED.
	 */
	public boolean isVisible ()
	{
		return disabled;
	}

	public void setVisible (boolean visible)
	{
		this.disabled = visible; 
	}

	public String getLabel ()
	{
		return condition;
	}

	public void setLabel (String label)
	{
		// Null becomes empty, so isRepeating and writeAttributes treat the condition as unset.
		condition = label != null ? label.trim (): StringUtils.EMPTY;
	}

	public boolean isRepeating ()
	{
		return StringUtils.isNotBlank (condition);
	}
	
	public String getHint ()
	{
		return contextExpr;
	}
	 
	public void setHint (String expr)
	{
		contextExpr = expr != null ? expr.trim (): StringUtils.EMPTY;
	}

	/**
	 * True for any non-empty context expression; setHint trims first, so a whitespace-only hint
	 * counts as unset.
	 */
	public boolean isReadOnly ()
	{
		return contextExpr.length () > 0;
	}

	public void setFormat (ElementType et)
	{
		matchingEts = et;
	}

	public ElementType getFormat ()
	{
		return this.matchingEts;
	}

	/**
	 * The loop ends only on the subclass's end token; any other keyword that readAttribute does
	 * not accept is reported through syntaxError.
	 */
	void readElement (TemplateTokenizer tok) throws TemplateException, IOException
	{
		int endTag = getEndToken ();
		int kwd;

		while ((kwd = tok.readKeyword ()) != endTag)
		{
			if (readAttribute (kwd, tok) == false)
				tok.syntaxError ();
		}
	}

	/**
	 * Indentation is raised only around the attributes, so the two tags stay at the outer level;
	 * the increase and decrease calls must stay paired.
	 */
	void writeElement (TemplateDumpWriter out)
	{
		out.writeLine (getOpenTag ());
		out.increaseIndent ();

		writeAttributes (out);

		out.decreaseIndent ();
		out.writeLine (getCloseTag ());
	}

	protected abstract String getOpenTag ();
	protected abstract String getCloseTag ();
	protected abstract int getEndToken ();

	/**
	 * Returns true when the keyword was consumed; a false result makes readElement report a syntax
	 * error.
	 */
	protected boolean readAttribute (int kwd, TemplateTokenizer tok) throws TemplateException, IOException
	{
		switch (kwd)
		{
		case 64936929:
			this.description = tok.readExpression ();
			break;

		case 1053567612:
			this.disabled = tok.readOptionalBoolean ();
			break;

		case 2074402:
			this.condition = tok.readExpression ();
			break;

		case 737350184:
			this.contextExpr = tok.readExpression ();
			break;

		case 127005745:
			this.matchingEts = tok.readType ();
			break;

		// This case and the previous one both fill matchingEts, so whichever keyword comes last
		// wins.
		case -357789118:
			this.matchingEts = tok.readTypeAlternatives ();
			break;

		default:
		return false;
		}

		return true;
	}

	/**
	 * Fields still at their defaults (empty, false or null) are skipped, so a default element
	 * writes only its tags.
	 */
	protected void writeAttributes (TemplateDumpWriter out)
	{
		if (description.length () > 0)
			out.writeQuoted (description, "DESCR");

		if (disabled)
			out.writeBoolean (disabled, "DISABLED");

		if (condition.length () > 0)
			out.writeQuoted (condition, "COND");

		if (contextExpr.length () > 0)
			out.writeQuoted (contextExpr, "CONTEXT_ELEMENT_EXPR");

		if (matchingEts != null)
		{
			// A union is written as a quoted list of global names under MATCHING_ETS, and any
			// other type as a name reference under MATCHING_ET; the cast depends on isUnion being
			// true here.
			if (matchingEts.isUnion ())
				out.writeEnumerationQuoted (((UnionType) matchingEts).enumerateGlobalNames (), "MATCHING_ETS");
			else
				out.writeNameRef (matchingEts.getGlobalName (), "MATCHING_ET");
		}
	}
}
