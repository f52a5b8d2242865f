/*
 * Constants shared by the doclet and implemented by DocletOptions: the prefix on doclet notices,
 * the doc-files directory name, the prefixes that sort configuration keys, the configuration keys
 * with the Option descriptors passed to PropertiesFile, resource paths, the argument counts
 * returned by lookupOptionLength and the names of javadoc's own options.
 */
package com.syrenix.javadoc;

import com.syrenix.option.settings.Attribute;
import com.syrenix.option.settings.Option;

public interface DocletConstants {
    String docletTitle = "SyreNix Doclet";
    String noticePrefix = "[SyreNix] ";

    int defaultWidth = 700;
    String docFilesDir = "doc-files";

    /**
     * Configuration keys starting with param. become template parameters under their full key,
     * while option. keys become output format options with the prefix removed.
     */
    String paramPrefix = "param.";
    String optionPrefix = "option.";

    // --- config file options ---------------------------------------------+

    String templateConfigOption = "template";
    String formatConfigOption = "output.format";
    String outputDirOption = "output.dir";
    String outputFileOption = "output.file";
    String launchViewerConfigOption = "output.launchViewer";

    // --- recognized options ----------------------------------------------+

    Option[] recognizedOptions = {
        new Option(templateConfigOption, 9, true,
                   Option.FLAG_RELATIVE_PATH,
                   new Attribute(7, "javadoc.template")),
        new Option(formatConfigOption, 1,
                   Option.FLAG_ABSOLUTE_PATH, new Attribute(2, "RTF"),
                   new Attribute(7, "javadoc.outputFormat")),
        new Option(outputDirOption, 11, true,
                   Option.FLAG_RELATIVE_PATH,
                   new Attribute(7, "javadoc.outputDir")),
        new Option(outputFileOption, 1, true,
                   Option.FLAG_NULL_IF_EMPTY_ARRAY,
                   new Attribute(7, "javadoc.outputFile")),
        new Option(launchViewerConfigOption, 5,
                   Option.FLAG_ABSOLUTE_PATH,
                   new Attribute(7, "javadoc.launchViewer")),
    };

    String recognizedOptionsResource =
        "/com/syrenix/javadoc/resources/recognized-options.properties";

    //--------------------------------------------------------------------------

    String templateListResource = "/com/syrenix/javadoc/template.list";

    //--------------------------------------------------------------------------

    // The number of arguments of the option
    int noArgs = 0;
    /**
     * Counts include the option name itself, so a flag returns oneArg and -linkoffline returns
     * threeArgs.
     */
    int oneArg = 1;
    int twoArgs = 2;
    int threeArgs = 3;

    String linkOption = "-link";
    String linkOfflineOption = "-linkoffline";

    String sourcePathOption = "-sourcepath";

    String publicOption = "-public";
    String protectedOption = "-protected";
    String packageOption = "-package";
    String privateOption = "-private";
}
