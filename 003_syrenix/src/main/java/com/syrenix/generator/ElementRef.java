package com.syrenix.generator;

/**
 * Reference to a target element.
 */

public final class ElementRef extends FileTarget {

	/** The element the reference points to */

	public ElementNode target;

	/**
	 * Only the target is set; inherited fields keep the defaults of the no-argument superclass
	 * constructor.
	 */
	public ElementRef (ElementNode msgphoto)
	{
		target = msgphoto;
	}

	public ElementRef (ElementNode target, String linkage, int str)
	{
		super (linkage);
		this.target = target;
		linkType = str;
	}

	public ElementRef (ElementRef hyperLink, String actionPath)
	{
		// The target is shared with hyperLink, which must not be null.
		super (hyperLink, actionPath);
		target = hyperLink.target;
	}

}
