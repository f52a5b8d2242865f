package com.syrenix.generator;

/**
 * A value paired with bit flags.
 */
final class FlaggedValue {
    /** The wrapped value. */
    Object value;

    /**
     * Bit flags.
     * <ul>
     *   <li>0x01 – marked</li>
     *   <li>0x02 – pinned</li>
     * </ul>
     */
    int flags;

    /**
     * Constructs a FlaggedValue with the given value and flags.
     *
     * @param value the wrapped value
     * @param flags initial flag bits
     */
    FlaggedValue(Object value, int flags) {
        this.value = value;
        this.flags = flags;
    }

    /**
     * Checks whether the marked bit (0x01) is set.
     *
     * @return true if the marked bit is set
     */
    boolean isMarked() {
        // Bits are tested independently. flags 3 is both marked and pinned, flags 2 is only
        // pinned, and higher bits are ignored.
        return (flags & 1) != 0;
    }

    /**
     * Checks whether the pinned bit (0x02) is set.
     *
     * @return true if the pinned bit is set
     */
    boolean isPinned() {
        return (flags & 2) != 0;
    }
}
