package com.syrenix.render;

/**
 * A target is a destination of a hyperlink or an anchor to a location inside a
 * page.
 */

public abstract class Target

{

	private static final String BLANK_TARGET = "_blank";

	private static final String SELF_TARGET = "_self";

	private static final String[] SPECIAL_TARGETS = new String[]

	{ BLANK_TARGET, SELF_TARGET, "_parent", "_top" };

	/** The name of the anchor. */

	public String label = null;

	/** The frame where the page will be opened. */

	public String target = null;

	public boolean visited = false;

	public abstract int getKind();

	/**
	 * Compare two hyperlink targets and see if they refer to the same frame. A
	 * missing target counts as "_self"; a "_blank" target never matches.
	 */

	final boolean matchesTarget(String linkTarget)

	{

		String t1, t2;

		if (this.target == null && linkTarget == null) return true;

		t1 = this.target != null ? this.target.toLowerCase() : SELF_TARGET;

		t2 = linkTarget != null ? linkTarget.toLowerCase() : SELF_TARGET;

		if (t1.equals(BLANK_TARGET) || t2.equals(BLANK_TARGET)) return false;

		else

		return t1.equals(t2);

	}

	/**
	 * Case is ignored; null is never special.
	 */
	final boolean isSpecialTarget()

	{

		if (this.target != null)

		for (int k = SPECIAL_TARGETS.length; --k >= 0;)

		if (this.target.equalsIgnoreCase(SPECIAL_TARGETS[k])) return true;

		return false;

	}

}
