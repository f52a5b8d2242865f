/*
 * Collects the doclet's settings from three sources in a fixed order: parseOptions reads the
 * javadoc command line, loadDefaults fills whatever is still unset from the configuration file,
 * and resolveLinks turns -link and -linkoffline targets into a map from package name to
 * documentation directory. Token counts for javadoc come from lookupOptionLength, which checks
 * built-in option lists, parameter and output prefixes and options read from a properties
 * resource. Template parameters and output options live in two property sets that the apply and
 * save methods copy between templates, formats and the configuration file, and getDocletArgs hands
 * the results to the DSM.
 */
package com.syrenix.javadoc;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.CommandLine;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.TemplateEngine;
import com.syrenix.option.settings.PropertiesFile;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.TemplateValues;
import com.syrenix.api.util.MultiValueProperties;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class DocletOptions
    extends CommandLine
    implements DocletConstants
{
    /**
     * Name and token count of an option read from the recognized-options resource.
     */
    private static class OptionSpec {
        String name;
        int argumentCount;

        public OptionSpec(String name, int argCount) {
            this.name = name;
            this.argumentCount = argCount;
        }
    }

    /**
     * Flags occupy one token, options in argOptions take one value and -linkoffline takes two.
     */
    private static final String[] flagOptions = {
        "-launchviewer",
        "-quiet",
        "-nodialog",
    };

    private static final String[] argOptions = {
        "-docflexconfig",
        "-license",
        "-errlog",
        "-config",
        "-template",
        "-format",
        "-d",
        "-f",
        "-link",
    };

    private static final String[] linkOfflineOptions = {
        "-linkoffline",
    };

    //--------------------------------------------------------------------------

    String[] remainingArgs = null;
    String templatePath = null;
    String formatName = null;
    String outputDir = null;
    String outputFile = null;
    String sourcePath = null;
    /**
     * Set by -public to 3, -protected to 2, -package to 1 and -private to 0; the default 2 matches
     * -protected.
     */
    private int accessLevel = 2;
    /**
     * When true, start prints the banner, the configuration path and template and format details,
     * and makes progress cancellable; -quiet sets it false, and -nodialog with its third value
     * clears it too.
     */
    boolean quiet = true;
    boolean launchViewer = false;
    boolean showDialog = true;
    String syrenixConfig = null;
    /**
     * Filled only by -license and left null when none is given.
     */
    Vector licenseFiles = null;
    String errorLog = null;
    String configFile = null;
    PropertiesFile generatorConfig = null;

    private MultiValueProperties paramProps = new MultiValueProperties();
    private MultiValueProperties outputProps = new MultiValueProperties();

    /**
     * Created on the first package line read by resolveLinks; stays null when no package-list was
     * read, and is passed as is by getDocletArgs.
     */
    private HashMap packageToDir = null;
    /**
     * Holds a String for each -link and a two-element array of link and package-list location for
     * each -linkoffline, in command line order.
     */
    private Vector links = null;

    /**
     * Filled by loadRecognizedOptions in the constructor, keyed by the option name with its
     * leading dash.
     */
    private HashMap optionSpecs = new HashMap();

    //--------------------------------------------------------------------------

    public DocletOptions() {
        loadRecognizedOptions();
    }

    //--------------------------------------------------------------------------

    int lookupOptionLength(String option) {
        // Checked in this order: flags, single-value options, -linkoffline, prefix-based parameter
        // and output options, then resource options; an unknown name returns 0, which javadoc
        // treats as an unrecognized option.
        if (matchesAnyWithValue(option, flagOptions)) {
            return oneArg;
        }

        if (Arrays.asList(argOptions).contains(option)) {
            return twoArgs;
        }

        if (Arrays.asList(linkOfflineOptions).contains(option)) {
            return threeArgs;
        }

        if (StringUtils.startsWithAny(option, parameterOptions) ||
            StringUtils.startsWithAny(option, outputOptions)) {
            // A prefix option that carries its value after '=' is one token; otherwise the value
            // follows as a second token.
            return option.indexOf('=') > 0 ? oneArg : twoArgs;
        }

        OptionSpec spec = (OptionSpec) optionSpecs.get(option);

        return (spec != null) ? spec.argumentCount : 0;
    }

    //--------------------------------------------------------------------------

    boolean parseOptions(String[][] args, DocErrorReporter errorReporter) {
        Vector remainingArgsVec = new Vector();
        remainingArgs = null;

        for (int i = 0; i < args.length; i++) {
            // Every row's tokens are kept, recognized or not, so remainingArgs ends up holding
            // every token javadoc passed.
            ArrayUtil.addAll(remainingArgsVec, args[i]);

            // Each row is one option: its name followed by as many values as lookupOptionLength
            // reported for it.
            String[] option = args[i];
            String opt = option[0];

            if (isOptionName(opt, "-docflexconfig")) {
                syrenixConfig = option[1];

            } else if (isOptionName(opt, "-license")) {
                if (licenseFiles == null) {
                    licenseFiles = new Vector();
                }
                licenseFiles.add(option[1]);

            } else if (isOptionName(opt, "-errlog")) {
                errorLog = option[1];

            } else if (isOptionName(opt, "-config")) {
                configFile = option[1];

            } else if (isOptionName(opt, "-template")) {
                templatePath = option[1];

            } else if (isOptionName(opt, "-format")) {
                formatName = option[1];

            } else if (isOptionName(opt, "-d")) {
                outputDir = option[1];

            } else if (isOptionName(opt, "-f")) {
                outputFile = option[1];

            } else if (matchesWithValue(opt, "-launchviewer")) {
                launchViewer = checkBooleanOption(opt, "-launchviewer");
                // Recording the flag stops loadDefaults from overriding launchViewer with the
                // configured value.
                addParameter("-launchviewer");

            } else if (matchesWithValue(opt, "-quiet")) {
                // The field holds the inverse of the flag's value.
                quiet = !checkBooleanOption(opt, "-quiet");

            } else if (matchesWithValue(opt, "-nodialog")) {
                // The position of the flag's value in flagValues picks the mode: 0 disables the
                // dialog, 1 keeps it, 2 disables it and clears quiet; any other result leaves both
                // fields unchanged.
                switch (indexOfValue(opt, "-nodialog", flagValues)) {
                case 0:
                    showDialog = false;
                    break;
                case 1:
                    showDialog = true;
                    break;
                case 2:
                    showDialog = false;
                    quiet = false;
                    break;
                }
            } else if (isOptionName(opt, linkOption)) {
                if (links == null) {
                    links = new Vector();
                }
                links.add(option[1]);

            } else if (isOptionName(opt, linkOfflineOption)) {
                if (links == null) {
                    links = new Vector();
                }
                links.add(new String[] { option[1], option[2] });

            } else {
                String match;

                if ((match = StringUtils.findStartingWith(
                                 opt, parameterOptions)) != null) {
                    // Without '=' in the token the value comes from the next token, otherwise null
                    // is passed as the value; a rejected option stops parsing and fails
                    // validation.
                    if (!applyOption(opt, match,
                        opt.indexOf('=') < 0 ? option[1] : null, paramProps,
                        paramPrefix, ".value")) {
                        Doclet.printError(errorReporter, "Invalid parameter option: " + opt);
                        return false;
                    }
                } else if ((match = StringUtils.findStartingWith(
                                        opt, outputOptions)) != null) {
                    if (!applyOption(opt, match,
                        opt.indexOf('=') < 0 ? option[1] : null, outputProps)) {
                        Doclet.printError(errorReporter, "Invalid output option: " + opt);
                        return false;
                    }
                } else if (isOptionName(opt, sourcePathOption)) {
                    sourcePath = option[1];

                } else if (isOptionName(opt, publicOption)) {
                    // Access options are tested only after the parameter and output prefixes, so a
                    // token matching one of those prefixes never sets the access level.
                    accessLevel = 3;

                } else if (isOptionName(opt, protectedOption)) {
                    accessLevel = 2;

                } else if (isOptionName(opt, packageOption)) {
                    accessLevel = 1;

                } else if (isOptionName(opt, privateOption)) {
                    accessLevel = 0;
                }
            }
        }

        // remainingArgs stays null when javadoc passed no options.
        if (!remainingArgsVec.isEmpty()) {
            remainingArgs= (String[]) remainingArgsVec.
                toArray(new String[remainingArgsVec.size()]);
        }
        return true;
    }

    //--------------------------------------------------------------------------

    void loadDefaults(TemplateEngine engine) {
        // Command line values win: each setting below is taken from the configuration file only
        // while it is still null.
        if (configFile == null) {
            configFile = engine.getSchema();
        }

        generatorConfig = new PropertiesFile(recognizedOptions, configFile);
        generatorConfig.setAsValues(true);

        generatorConfig.load();

        if (templatePath == null) {
            templatePath = generatorConfig.getValue(templateConfigOption);
        }

        if (formatName == null) {
            formatName = generatorConfig.getString(formatConfigOption);
        }

        if (outputDir == null) {
            outputDir = generatorConfig.getValue(outputDirOption);
        }

        // An empty output directory falls back to engine.getEncoding().
        if (outputDir.length() == 0) {
            outputDir = engine.getEncoding();
        }

        if (outputFile == null) {
            outputFile = generatorConfig.getValue(outputFileOption, true);

            // the configured output file applies only to the configured template
            if (!generatorConfig.getValue(templateConfigOption).
                equals(templatePath)) {
                // For example, with template a.tpl configured and -template b.tpl given, the
                // configured output file is dropped and outputFile becomes empty.
                outputFile = StringUtils.EMPTY;
            }
        }

        if (!hasParameter("-launchviewer")) {
            launchViewer = generatorConfig.getBoolean(launchViewerConfigOption);
        }

        MultiValueProperties p = generatorConfig.getProperties();

        // Configuration entries fill only keys the command line left unset: param. keys keep their
        // full name, option. keys lose the prefix, so option.x is checked and stored as x, and
        // other keys are ignored.
        for (Enumeration keys = p.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();

            if (key.startsWith(paramPrefix)) {
                if (!paramProps.containsKey(key)) {
                    paramProps.setValue(key, p.getRaw(key));
                }
            } else if (key.startsWith(optionPrefix)) {
                String name = key.substring(optionPrefix.length());

                if (!outputProps.containsKey(name)) {
                    outputProps.setValue(name, p.getRaw(key));
                }
            }
        }
    }

    //--------------------------------------------------------------------------

    void storeSettings() {
        // A blank template path leaves the stored template unchanged; a file path is stored as
        // absolute and anything else as given.
        if (StringUtils.isNotBlank(templatePath)) {
            generatorConfig.setValueLimited(templateConfigOption,
                (FileUtils.isFilePath(templatePath)
                 ? new File(templatePath).getAbsolutePath()
                 : templatePath), 25);
        }

        // The output directory is stored as an absolute path resolved against the current
        // directory.
        generatorConfig.setValueLimited(outputDirOption,
            new File(outputDir).getAbsolutePath(), 25);

        generatorConfig.setValueLimited(outputFileOption, outputFile, 25);

        generatorConfig.setValueByName(formatConfigOption, formatName);
        generatorConfig.setBoolByName(launchViewerConfigOption, launchViewer);


        generatorConfig.save();
    }

    //--------------------------------------------------------------------------

    void applyFormatOptions(OutputFormat format) {
        format.writeDocument(outputProps, null, generatorConfig.getBaseDir());
    }

    //--------------------------------------------------------------------------

    void saveFormatOptions(OutputFormat format) {
        format.writeIncluded(outputProps, null, generatorConfig.getBaseDir());
        format.writeIncluded(generatorConfig.getProperties(), optionPrefix,
                             generatorConfig.getBaseDir());
        generatorConfig.save();
    }

    //--------------------------------------------------------------------------

    void applyTemplateParams(TemplateValues values) {
        values.exportProperties(paramProps, paramPrefix);
    }

    //--------------------------------------------------------------------------

    void saveTemplateParams(TemplateValues values) {
        values.importProperties(paramProps, paramPrefix);
        values.importProperties(generatorConfig.getProperties(), paramPrefix);

        generatorConfig.save();
    }

    //--------------------------------------------------------------------------

    void resolveLinks(DocErrorReporter errorReporter) {
        // Nothing to do without -link or -linkoffline options; packageToDir then stays null.
        if (links == null) {
            return;
        }

        URL rootUrl;
        URL relativePathUrl;

        try {
            // Online links resolve against the output directory, or the current directory when it
            // is empty; offline package-list locations resolve against the current directory.
            File rootPath = new File((outputDir == null ||
                                      outputDir.length() == 0)
                                     ? "." : outputDir);
            rootUrl = rootPath.toURL();
            relativePathUrl = new File(".").toURL();
        } catch (MalformedURLException e) {
            errorReporter.printWarning(noticePrefix + e.getMessage());
            return;
        }

        for(int i = 0; i < links.size(); i++) {
            Object obj = links.get(i);

            String link;
            String dir;
            URL baseUrl;

            if (obj instanceof String) {
                // For -link the same value is both the link prefix and the location of
                // package-list, with backslashes turned into slashes.
                dir = link = ((String) obj).replace('\\', '/');
                baseUrl = rootUrl;
            } else {
                // For -linkoffline the first value is the link prefix and the second the
                // package-list location.
                dir  = link = ((String[]) obj)[0];
                dir  = ((String[]) obj)[1];
                baseUrl = relativePathUrl;
            }

            StringBuffer sb = new StringBuffer();
            // A trailing slash is added when missing, so dir api gives api/package-list and an
            // empty dir gives package-list alone.
            if (dir.length() > 0) {
                dir = dir.replace('\\', '/');
                sb.append(dir);
                if(dir.charAt(dir.length() - 1) != '/') sb.append('/');
            }

            sb.append("package-list");
            String pkgListPath = sb.toString();
            InputStream in = null;

            try {
                URL pkgListUrl;

                // A location that is not a valid URL against the base, such as a path whose drive
                // letter parses as an unknown protocol, is retried as an absolute file; a relative
                // file rethrows and is reported as a read error.
                try {
                    pkgListUrl = new URL(baseUrl, pkgListPath);
                } catch (MalformedURLException e) {
                    File f =  new File(pkgListPath.replace('/', File.separatorChar));

                    if (f.isAbsolute()) {
                        pkgListUrl = f.toURL();
                    } else {
                        throw e;
                    }
                }

                in = pkgListUrl.openStream();
                BufferedReader reader =
                    new BufferedReader(new InputStreamReader(in));

                sb.setLength(0);
                if(link.length() > 0) {
                    link = link.replace('\\', '/');
                    sb.append(link);
                    if(link.charAt(link.length() - 1) != '/') sb.append('/');
                }

                // The link prefix length is kept so each line rewrites only the package part; with
                // link ../api and line java.util the entry maps java.util to ../api/java/util/.
                int len = sb.length();
                for (String pkg; (pkg = reader.readLine()) != null;) {
                    sb.setLength(len);
                    // An empty line maps the empty package name to the bare link prefix.
                    if (pkg.length() > 0) {
                        sb.append(pkg.replace('.', '/')).append('/');
                    }
                    if (packageToDir == null) {
                        packageToDir = new HashMap();
                    }
                    // A package listed again by a later link replaces the earlier directory.
                    packageToDir.put(pkg, sb.toString());
                }

                reader.close();
            } catch (IOException e) {
                // A failure to open or read one package-list is printed as a warning and the
                // remaining links are still processed.
                sb.setLength(0);
                StringUtils.substitutePlaceholders(sb,
                    "%1%Error reading file: %2%", noticePrefix, pkgListPath);

                String msg = e.getMessage();
                if (StringUtils.isNotBlank(msg)) {
                    StringUtils.substitutePlaceholder(sb, " (%1%)", msg);
                }
                errorReporter.printWarning(sb.toString());

                // On failure the stream is closed here, ignoring errors from close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException x) {}
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    // Doclet args

    Object[] getDocletArgs(RootDoc rdoc) {
        // The DSM created in start receives these in this order: root doc, package map, access
        // level.
        return new Object[] { rdoc, packageToDir,
                              ArrayUtil.boxInt(accessLevel) };
    }

    //--------------------------------------------------------------------------

    private void loadRecognizedOptions() {
        MultiValueProperties props = new MultiValueProperties();

        try {
            URL url = FileUtils.getResourceUrl(getClass(), recognizedOptionsResource);
            props.loadFromUrl(url);
        } catch (IOException e) {
            // If loading throws an I/O error, no extra options are registered.
            return;
        }

        for(Enumeration keys = props.rootKeys(); keys.hasMoreElements();) {
            String opt = (String) keys.nextElement();
            // Only keys with a .length entry become options; for example foo with foo.length=2
            // registers -foo taking 2 tokens, and a non-numeric length is skipped.
            String len = props.getProperty(opt + ".length");

            if (len != null) {
                opt = '-' + opt;
                int l;
                try {
                    l = Integer.parseInt(len);
                } catch (NumberFormatException e) {
                    continue;
                }
                optionSpecs.put(opt, new OptionSpec(opt, l));
            }
        }
    }
}
