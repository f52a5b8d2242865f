package com.syrenix.api.util;

/**
 *  Base class for disposable objects; arrays of them are disposed recursively.
 */
public abstract class ArgumentNormalizer
{
	public abstract void dispose(boolean isBroken);
	
	public static void disposeObject(Object obj)
	{
		if (obj instanceof ArgumentNormalizer)
		{
			((ArgumentNormalizer)obj).dispose(false);
		}
		else if (obj instanceof Object[])
		{
			disposeObjects((Object[])obj);
		}
	}

	/**
	 * Walks the array from last to first; nested arrays recurse, and nulls and other objects are
	 * skipped.
	 */
	public static void disposeObjects(Object obj[])
	{
		if (obj != null)
		{
			int i = obj.length;
			while (--i >= 0) disposeObject(obj[i]);
		}
	}
}
