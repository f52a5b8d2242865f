package com.syrenix.option;

import com.syrenix.ui.StringUtils;

/**
 * Base type for option definitions and selectable items.
 */
public class OptionBase {
    /**
     * Shared key instance for {@link OptionHost#getItem(int)} lookup;
     * access is synchronized on this object.
     */
    static OptionBase LOOKUP_KEY = new OptionBase();

    /** Unique id of this entry, 0 if none assigned. */
    protected int id = 0;

    /** Unique name of this entry. */
    protected String name;

    /**
     * MODE_NONE is 0 and the other MODE_* values 1, 2 and 4 are distinct bits.
     */
    public static final int MODE_NONE = 0;

    public static final int MODE_SINGLE = 1;

    public static final int MODE_MULTI = 2;

    public static final int MODE_FLAG = 4;

    /** Human-readable label, or null if none assigned. */
    private String label = null;

    /** Description text, or null if none assigned. */
    protected String hint = null;

    /** The digits. */
    private int digits = 4;

    /**
     * toggleState flips bit 0, so STATE_CLEAR must stay 0 and STATE_SET 1 for a toggle to
     * alternate between them.
     */
    public static final int STATE_CLEAR = 0;

    public static final int STATE_SET = 1;

    /** If true, this entry is enabled. */
    private boolean enabled = false;

    /** Current state (see STATE_* constants). */
    private int state = STATE_CLEAR;

    /**
     * Creates a new instance of OptionBase.
     *
     * @param name The unique name
     */
    public OptionBase(String name) {
        this.name = name;
        // Public constructors enable the entry; the protected no-argument constructor leaves it
        // disabled.
        this.enabled = true;
    }

    /**
     * Creates a new instance of OptionBase.
     *
     * @param name The unique name
     * @param hint The hint
     */
    public OptionBase(String name, String hint) {
        this.name = name;
        this.hint = hint;
        this.enabled = true;
    }

    /**
     * Creates a new instance of OptionBase.
     *
     * @param id   The unique id
     * @param name The unique name
     */
    public OptionBase(int id, String name) {
        this.id = id;
        this.name = name;
        this.enabled = true;
    }

    /**
     * Creates a new instance of OptionBase.
     *
     * @param id    The unique id
     * @param name  The unique name
     * @param label The label
     */
    public OptionBase(int id, String name, String label) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.enabled = true;
    }

    /**
     * Creates an empty instance, used for internally-allocated lookup objects.
     */
    protected OptionBase() {
        // A non-null name keeps hashCode and equals from failing when the lookup key's id is 0.
        this.name = StringUtils.EMPTY;
    }

    /** Copy constructor used by subclasses when cloning. */
    protected OptionBase(OptionBase i_tSource) {
        this.id = i_tSource.id;
        this.name = i_tSource.name;
        this.label = i_tSource.label;
        this.hint = i_tSource.hint;
        this.enabled = i_tSource.enabled;
        this.state = i_tSource.state;
        this.digits = i_tSource.digits;
    }

    /** Returns a copy; overridden by subclasses. */
    @Override
    public Object clone() {
        return new OptionBase(this);
    }

    /* Compute hash code. */
    @Override
    public int hashCode() {
        // Entries with an id hash by id, others by name. This matches equals, which treats equal
        // non-zero ids as equal whatever the names.
        return (id != 0) ? id : name.hashCode();
    }

    /* Compare with another object. */
    public boolean equals(Object i_tObject) {
        if (!(i_tObject instanceof OptionBase)) {
            return false;
        }
        // Different ids never match, so an entry with an id never equals one without, even with
        // the same name.
        if (id != ((OptionBase) i_tObject).id) {
            return false;
        }
        if (id != 0) {
            return true;
        }
        return name.equals(((OptionBase) i_tObject).name);
    }

    /** Returns the id (or 0). */
    public final int getId() {
        return id;
    }

    /** Returns the name. */
    public final String getName() {
        return name;
    }

    /** Assigns the label. */
    public final void setLabel(String i_strLabel) {
        label = i_strLabel;
    }

    /** Returns the label or, if no label was assigned, the name. */
    public final String getLabelOrName() {
        return label != null ? label : name;
    }

    /** Assigns the hint; null assigns no hint. */
    public final void setHint(String i_strHint) {
        hint = i_strHint;
    }

    /** Gets the hint, if there is one; null otherwise. */
    public final String getHint() {
        return hint;
    }

    /** Set number digits. */
    public final void setDigits(int i_iDigits) {
        digits = i_iDigits;
    }

    /** Gets the digit count. */
    public final int getDigits() {
        return digits;
    }

    /** Enables/disables. */
    public final void setEnabled(boolean i_bEnabled) {
        enabled = i_bEnabled;
    }

    /** Returns the status of this entry. */
    public final boolean isEnabled() {
        return enabled;
    }

    /** Sets the state; see STATE_* constants. */
    public final void setState(int i_iState) {
        state = i_iState;
    }

    /** Returns the state; see STATE_* constants. */
    public final int getState() {
        return state;
    }

    /** Toggle the state; returns new state. */
    public final int toggleState() {
        // XOR with STATE_SET flips bit 0: 0 becomes 1 and 1 becomes 0. Any other state also
        // changes, e.g. 2 becomes 3.
        return (state ^= STATE_SET);
    }

    /** Returns true only if state is cleared. */
    public final boolean isStateClear() {
        return (state == STATE_CLEAR);
    }

    /** Returns true only if state is set. */
    public final boolean isStateSet() {
        return (state == STATE_SET);
    }
}
