package com.syrenix.generator.core;

/**
 * One generated output document, as the hyper-targets and document links of a generation see it:
 * the path of its file and the name of the template that produced it. The generation state keeps
 * one per path (see GenerationState.getOrCreateFrame) and lists them by template name.
 */
public final class Frame2 {

    /**
     * Path of the output file.
     */
    public final String name;

    /**
     * Name of the template that generates the document.
     */
    public final String target;

    Frame2(String name, String target) {
        this.name = name;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
