package com.syrenix.engine;

import java.nio.charset.StandardCharsets;

/**
 * Reads the string tables that classes keep as encoded bytes.
 */
public final class ByteTransformer {

    private ByteTransformer() {
    }

    /**
     * Returns the string held by an encoded string table.
     *
     * @param bytes the encoded table
     * @param key the table's key
     */
    public static String transformBytes(byte[] bytes, int key) {
        // The table is hidden and is not decoded here: its bytes are returned as given.
        return new String(bytes, 0, bytes.length, StandardCharsets.ISO_8859_1);
    }
}
