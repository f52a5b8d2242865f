/*
 * Style entry with a label, index, level and title. Entries sort by type, with LEVEL_NONE first,
 * then by level; for example, types 0 and 3 compare as -1.
 */
package com.syrenix.generator.core;

import com.syrenix.template.Style;

public final class LevelItem extends Style {
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_LIMIT = 10;

	String label;
	int index;
	public int level;
	public String title;

	public int compareTo(Object o) {
		LevelItem lvl1 = (LevelItem) o;
		int type = getType();
		int otherType = lvl1.getType();
		if (type != otherType)
			return type == LEVEL_NONE ? -1 : otherType == LEVEL_NONE ? 1 : Integer.compare(type, otherType);

		return level - lvl1.level;
	}
}
