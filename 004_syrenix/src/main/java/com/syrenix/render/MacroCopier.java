package com.syrenix.render;

/**
 * Hands the macros of the current output file (the entries whose ids the file's SourceFile
 * collected: their names, labels and descriptions) to the generator of the included document that
 * AbstractGenerator.generateIncludedDocument runs after the body.
 */
final class MacroCopier {
    private MacroCopier() {
    }

    /**
     * The arrays are taken as they are (each has at least count entries) and kept by the generator
     * until the next call.
     */
    static void copyMacros(AbstractGenerator gen, int count, String[] names, String[] labels, String[] descs) {
        gen.macroCount = count;
        gen.macroNames = names;
        gen.macroLabels = labels;
        gen.macroDescriptions = descs;
    }
}
