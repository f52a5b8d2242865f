/*
 * Constants for the property table's column titles, each given as a key string paired with its
 * title text, plus the name column's width.
 */
package com.syrenix.inspector;

/**
 * Default column titles.
 */
public interface ColumnTitles {
	int NAME_COLUMN_WIDTH = 23;
	String NAME_COLUMN_TITLE_KEY = "inspector.nameColumn.title";
	String NAME_COLUMN_TITLE = "Property";
	String VALUE_COLUMN_TITLE_KEY = "inspector.valueColumn.title";
	String VALUE_COLUMN_TITLE = "Value";
	String DEFAULT_COLUMN_TITLE_KEY = "inspector.defaultColumn.title";
	String DEFAULT_COLUMN_TITLE = "Default";
}
