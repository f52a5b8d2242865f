package com.syrenix.api.template;

/** Information about a parameter of a template.
 *
 * @see TemplateValues
 */
public interface TemplateParamInfo
{
    /**
     * Kind codes are sequential and exclusive, not bit flags. KIND_TEXT | KIND_LIST gives 3, which
     * is KIND_BOOLEAN.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_TEXT = 1;
    public static final int KIND_LIST = 2;
    public static final int KIND_BOOLEAN = 3;
    public static final int KIND_DATE = 4;
    public static final int KIND_NUMBER = 5;
    public static final int KIND_OBJECT = 6;
    public static final int KIND_ENUM = 7;
    public static final int KIND_FILE = 8;

    /**
     * Mask values are distinct powers of two so getFlags can combine them. For example,
     * MASK_READONLY | MASK_HIDDEN is 5, and hidden is tested with (flags & MASK_HIDDEN) != 0.
     */
    public static final int MASK_READONLY = 1;
    public static final int MASK_REQUIRED = 2;
    public static final int MASK_HIDDEN = 4;
    public static final int MASK_OPTIONAL = 8;
    public static final int MASK_CUSTOM = 16;

    /** Returns the template parameter name. */
    public String getName();

    /** Returns a displayable parameter label. */
    public String getLabel();

    /** Returns the parameter data type. */
    public String getType();

    /** Returns the data length.
     */
    public int getLength();

    /** Checks if the value of this parameter is required.
     */
    public boolean isRequired();

    /** Returns the allowed options. */
    public String[] getOptions();

    /** Returns the default options. */
    public String[] getDefaults();

    /** Returns a combination of the MASK constants.
     */
    public int getFlags();

    /** Returns the default value of the parameter.
     */
    public Object getDefaultValue();

    /** Returns the format pattern of the parameter.
     */
    public String getFormat();

    /** Checks if the parameter is hidden.
     */
    public boolean isHidden();

    /** Checks if the parameter is read-only.
     */
    public boolean isReadOnly();
}
