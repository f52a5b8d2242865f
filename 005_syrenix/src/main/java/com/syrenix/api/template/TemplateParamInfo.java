/*
 * Describes one template parameter through accessors for its label, description, type, length
 * limits, options, current values, default value and format, plus tests for required and
 * read-only.
 */
package com.syrenix.api.template;

/**
 * Information about a Template Parameter.
 */  
public interface TemplateParamInfo {

/** Flags */

public static final int FLAG_REQUIRED = 0;
public static final int FLAG_HIDDEN   = 1;
public static final int FLAG_READONLY = 2;

/**
 * The first group of flags runs consecutively from 0 to 8, so these values cannot be combined with
 * bitwise OR, while the extra flags below are powers of two and can be.
 */
public static final int FLAG_MULTI    = 3;
public static final int FLAG_DEFAULT  = 4;
public static final int FLAG_RANGE    = 5;
public static final int FLAG_LIST     = 6;
public static final int FLAG_DATE     = 7;
public static final int FLAG_FORMAT   = 8;

/** Extra Flags */

public static final int FLAG_EXTRA = 1;

/**
 * FLAG_EXTRA shares the value 1 with FLAG_HIDDEN, so a bare number alone does not tell which group
 * it came from; keep the two groups apart.
 */
public static final int FLAG_LOCKED = 2;

public static final int FLAG_HELP  = 4;

public static final int FLAG_ALIAS = 8;

public static final int FLAG_SECRET = 16;

String getLabel();
String getDescription();

String getType();
int    getLength();
boolean isMultiValued();

String[] getOptions();

String[] getValues();
int    getMaxLength();
Object getDefaultValue();


String getFormat();

boolean isRequired();
boolean isReadOnly();
}
