/*
 * Represents one plain-text document being generated, whose output target is the TextWriter that
 * createOutputTarget makes. The writer field keeps that target as a TextWriter. It is read again
 * after setParentGenerator, so it matches whatever target is current once the parent is set.
 */
package com.syrenix.txt;

import com.syrenix.generator.core.ElementWriter;
import com.syrenix.generator.core.GenerationState;
import com.syrenix.generator.core.KitGenerator;

/**
 * Text file data and methods for generating the document.
 */
public final class TxtDocument extends KitGenerator
{
    TextWriter writer;

    TxtDocument(GenerationState key, TxtGenerator doclava, int flags)
    {
        super(key, doclava, flags);

        this.writer = (TextWriter) outputTarget;
    }

    protected void setParentGenerator(KitGenerator parent)
    {
        super.setParentGenerator(parent);

        this.writer = (TextWriter) outputTarget;
    }

    protected ElementWriter createOutputTarget()
    {
        return new TextWriter(this);
    }
}
