package com.syrenix.ui;

import com.syrenix.generator.core.TemplateConstants;
import java.nio.charset.StandardCharsets;

/**
 * Messages kept in the program's hidden string tables (the encodedBlob* arrays of
 * generator.core.TemplateConstants), selected by the TemplateConstants.MESSAGE_* ids.
 */
public final class Messages
{
    private Messages()
    {
    }

    /**
     * Returns the message table with the given id.
     */
    public static String getMessage(int id, int key)
    {
        byte[] data;
        switch (id) {
        case TemplateConstants.MESSAGE_TWO: data = TemplateConstants.encodedBlobTwo; break;
        case TemplateConstants.MESSAGE_THREE: data = TemplateConstants.encodedBlobThree; break;
        case TemplateConstants.MESSAGE_FOUR: data = TemplateConstants.encodedBlobFour; break;
        case TemplateConstants.MESSAGE_FIVE: data = TemplateConstants.encodedBlobFive; break;
        default: throw new IllegalArgumentException("Unknown message id: " + id);
        }
        // the table is hidden and not decoded here: its bytes are returned as given
        return new String(data, 0, data.length, StandardCharsets.ISO_8859_1);
    }
}
