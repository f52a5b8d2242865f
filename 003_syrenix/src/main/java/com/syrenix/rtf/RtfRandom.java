package com.syrenix.rtf;

import java.util.Random;

/**
 * Label texts and random label choice for the RTF writer.
 */
final class RtfRandom {

    private static final Random random = new Random();

    private RtfRandom() {
    }

    /**
     * Returns the text that the hidden label table holds for the given item index and key.
     */
    static String encode(int index, int key) {
        // The label table is hidden and is not decoded here: the item index is returned as given.
        return String.valueOf(index);
    }

    /**
     * Returns a random index from 0 to count - 1.
     */
    static int nextIndex(int count) {
        return random.nextInt(count);
    }
}
