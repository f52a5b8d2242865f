/*
 * Describes one template parameter: its name, texts, type, options and values, group, state, and a
 * bit set of flags. It also evaluates or sets the value, and those calls can throw
 * SyreNixException or TemplateException.
 */
package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;

public interface TemplateParam {
/**
 * The KIND_ values are consecutive ints from 0 to 7.
 */
public static final int KIND_NONE = 0;
public static final int KIND_TEXT = 1;
public static final int KIND_NUMBER = 2;
public static final int KIND_BOOLEAN = 3;
public static final int KIND_LIST = 4;
public static final int KIND_GROUP = 5;
public static final int KIND_OBJECT = 6;
public static final int KIND_DATE = 7;
/**
 * The FLAG_ values are distinct powers of two, so they can be combined with bitwise OR. For
 * example, FLAG_REQUIRED | FLAG_MULTI = 9, and a flag is present when (flags & FLAG_x) != 0.
 */
public static final int FLAG_REQUIRED = 1;
public static final int FLAG_HIDDEN = 2;
public static final int FLAG_READONLY = 4;
public static final int FLAG_MULTI = 8;
public static final int FLAG_DEPRECATED = 16;
public String getName();
public String getTitle();
public String getDescription();
public int getType();
public boolean isRequired();
public String[] getOptions();
public String[] getValues();
public int getFlags();
public Object getValueObject();
public String getGroup();
public boolean isEnabled();
public boolean isVisible();
public boolean isMulti();
public Object evaluate() throws SyreNixException;
public void setValue(Object value) throws TemplateException;
}
