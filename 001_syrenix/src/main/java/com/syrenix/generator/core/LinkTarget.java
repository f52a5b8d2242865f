/*
 * Base for link targets that carry a name, a target frame and a popup flag, with each subclass
 * reporting its kind.
 */
package com.syrenix.generator.core;

public abstract class LinkTarget {
	private static final String BLANK_TARGET = "_blank";
	private static final String SELF_TARGET = "_self";
	private static final String[] SPECIAL_TARGETS = {
		"_blank",
		"_self",
		"_parent",
		"_top" };

	public String name = null;
	public String target = null;
	public boolean popup = false;

	public abstract int kind();

	final boolean sharesTarget(LinkTarget other) {
		String target1, target2;

		// A null target counts as _self, and targets compare case-insensitively. Two null targets
		// share, and _blank never shares, so 'Main' against null compares 'main' with '_self' and
		// gives false.
		if (target != null || other.target != null) {
			target1 = target != null ? target.toLowerCase() : SELF_TARGET;
			target2 =
				other.target != null
					? other.target.toLowerCase()
					: SELF_TARGET;

			if (!target1.equals(BLANK_TARGET) &&
				!target2.equals(BLANK_TARGET) &&
				target1.equals(target2)) {
				return true;
			}
		} else {
			return true;
		}

		return false;
	}

	final boolean isSpecialTarget() {
		if (target != null) {
			int count = SPECIAL_TARGETS.length;
			// Case-insensitive check against the four reserved frame names.
			while (--count >= 0) {
				if (target.equalsIgnoreCase(SPECIAL_TARGETS[count]))
					return true;
			}
		}

		return false;
	}
}
