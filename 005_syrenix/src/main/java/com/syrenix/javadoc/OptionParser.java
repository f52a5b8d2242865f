/*
 * Collects the doclet's command-line options from javadoc and merges them with a saved properties
 * configuration. getOptionLength tells javadoc how many tokens each option takes, parseOptions
 * stores the values javadoc passes back, and loadConfiguration then fills whatever the command
 * line left unset from the config file. buildLinks reads package-list files to map package names
 * to documentation URL prefixes. Parameter and output options are kept in two property sets that
 * are later handed to the template and the output format, and the save methods write settings back
 * into the config.
 */
package com.syrenix.javadoc;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.CommandLine;
import com.syrenix.ui.CommandLineOptions;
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

public class OptionParser extends CommandLine implements DocletConstants {

  /**
   * Option names grouped by token count: launch flags take 1 token, standard options 2 (name and
   * value), and -linkoffline 3.
   */
  private static final String[] LAUNCH_OPTIONS = {
    "-launchviewer", "-quiet", "-nodialog"
  };

  private static final String[] STANDARD_OPTIONS = {
    "-docflexconfig", "-license", "-errlog", "-config", "-template",
    "-format", "-d", "-f", "-link"
  };

  private static final String[] OFFLINE_OPTIONS = {
    "-linkoffline"
  };

  /**
   * Every token of every option, flattened in order, or null when there were none.
   */
  String[] remainingArgs = null;

  String templatePath = null;
  String formatName = null;
  String outputDir = null;
  String outputFile = null;
  String sourcePath = null;

  // access scope: 0 - private, 1 - package, 2 - protected, 3 - public
  private int accessLevel = 2;

  /**
   * Verbose output and the dialog are on by default until -quiet or -nodialog turns them off.
   */
  boolean verbose = true;
  boolean launchViewer = false;
  boolean showDialog = true;

  String syrenixConfig = null;
  Vector licenseFiles = null;
  String errorLog = null;
  String configPath = null;
  PropertiesFile config = null;

  private MultiValueProperties paramOptions = new MultiValueProperties();
  private MultiValueProperties outputOptions = new MultiValueProperties();

  private HashMap packageRoots = null;
  private Vector links = null;

  /**
   * Token count for an option read from the recognized-options resource.
   */
  private static class LengthOption {
    String name;
    int length;
    public LengthOption(String name, int length) {
      this.name = name;
      this.length = length;
    }
  }
  private HashMap optionLengths = new HashMap();

  public OptionParser() {
    loadRecognizedOptions();
  }

  int getOptionLength(String option) {
    // These flags count as a single token, since any value they take is joined to the name.
    if (matchesAnyWithValue(option, LAUNCH_OPTIONS)) {
      return 1;
    }
    if (Arrays.asList(STANDARD_OPTIONS).contains(option)) {
      return 2;
    }
    if (Arrays.asList(OFFLINE_OPTIONS).contains(option)) {
      return 3;
    }
    // For example, a parameter option written with '=' after its first character counts 1 token,
    // and one without '=' counts 2 so that the next argument becomes its value.
    if (StringUtils.startsWithAny(option, parameterOptions)
     || StringUtils.startsWithAny(option, CommandLineOptions.outputOptions)) {
      // the value is either joined with '=' or given as the next argument
      return option.indexOf('=') > 0 ? 1 : 2;
    }
    // Falls back to lengths loaded from the resource; anything still unknown gives 0.
    LengthOption opt = (LengthOption) optionLengths.get(option);
    return opt != null ? opt.length : 0;
  }

  boolean parseOptions(String[][] options, DocErrorReporter reporter) {

    Vector otherArgs = new Vector();
    remainingArgs = null;

    for (int i = 0; i < options.length; i++) {

      // Tokens are added before matching, so options handled here also end up in remainingArgs.
      ArrayUtil.addAll(otherArgs, options[i]);

      String[] opt = options[i];
      String name = opt[0];
      String paramName;
      String outputName;

      // javadoc groups tokens per getOptionLength, so opt[1] and opt[2] exist only for options
      // declared with 2 or 3 tokens.
      if (isOptionName(name, "-docflexconfig")) {
        syrenixConfig = opt[1];
      } else if (isOptionName(name, "-license")) {
        // -license may be repeated; each file is appended in order.
        if (licenseFiles == null)
          licenseFiles = new Vector();
        licenseFiles.add(opt[1]);
      } else if (isOptionName(name, "-errlog")) {
        errorLog = opt[1];
      } else if (isOptionName(name, "-config")) {
        configPath = opt[1];
      } else if (isOptionName(name, "-template")) {
        templatePath = opt[1];
      } else if (isOptionName(name, "-format")) {
        formatName = opt[1];
      } else if (isOptionName(name, "-d")) {
        outputDir = opt[1];
      } else if (isOptionName(name, "-f")) {
        outputFile = opt[1];
      }
      else if (matchesWithValue(name, "-launchviewer")) {
        launchViewer = checkBooleanOption(name, "-launchviewer");
        // Records that -launchviewer was given, so loadConfiguration does not replace it with the
        // saved value.
        addParameter("-launchviewer");
      } else if (matchesWithValue(name, "-quiet")) {
        verbose = !checkBooleanOption(name, "-quiet");
      } else if (matchesWithValue(name, "-nodialog")) {
        // Branches on the index of the value in flagValues: 0 and 2 turn the dialog off, 2 also
        // turns verbose off, 1 turns the dialog on, and any other result leaves both unchanged.
        switch (indexOfValue(name, "-nodialog", flagValues)) {
        case 0:
          showDialog = false;
          break;
        case 1:
          showDialog = true;
          break;
        case 2:
          showDialog = false;
          verbose = false;
          break;
        }
      }
      else if (isOptionName(name, "-link")) {
        // -link is stored as a String and -linkoffline as a two-element array of URL and
        // package-list location; buildLinks tells them apart by type.
        if (links == null)
          links = new Vector();
        links.add(opt[1]);
      } else if (isOptionName(name, "-linkoffline")) {
        if (links == null)
          links = new Vector();
        links.add(new String[] { opt[1], opt[2] });
      }
      else if ((paramName = StringUtils.findStartingWith(opt[0], parameterOptions)) != null) {
        // Without '=', the next token opt[1] is the value; with '=', null is passed and
        // applyOption works from opt[0] alone. A false result makes validOptions fail.
        if (!applyOption(opt[0], paramName, opt[0].indexOf('=') < 0 ? opt[1] : null,
              paramOptions, "param.", ".value")) {
          Doclet.printError(reporter,
              "Invalid parameter option: " + opt[0]);
          return false;
        }
      }
      else if ((outputName = StringUtils.findStartingWith(opt[0], CommandLineOptions.outputOptions)) != null) {
        if (!applyOption(opt[0], outputName, opt[0].indexOf('=') < 0 ? opt[1] : null,
              outputOptions)) {
          Doclet.printError(reporter,
              "Invalid output option: " + opt[0]);
          return false;
        }
      }
      else if (isOptionName(name, "-sourcepath")) {
        // javadoc's own -sourcepath and access flags are read here as well; a later access flag
        // overrides an earlier one.
        sourcePath = opt[1];
      } else if (isOptionName(name, "-public")) {
        accessLevel = 3;
      } else if (isOptionName(name, "-protected")) {
        accessLevel = 2;
      } else if (isOptionName(name, "-package")) {
        accessLevel = 1;
      } else if (isOptionName(name, "-private")) {
        accessLevel = 0;
      }
    }

    // remainingArgs stays null when no option was given.
    if (!otherArgs.isEmpty()) {
      remainingArgs = new String[otherArgs.size()];
      otherArgs.toArray(remainingArgs);
    }

    return true;
  }

  void loadConfiguration(TemplateEngine ws) {

    // Settings are read from the engine schema unless -config named a file.
    if (configPath == null)
      configPath = ws.getSchema();
    config = new PropertiesFile(recognizedOptions, configPath);
    config.setAsValues(true);
    config.load();

    // Command-line values win, and the config fills only values that are still null.
    if (templatePath == null)
      templatePath = config.getValue("template");
    if (formatName == null)
      formatName = config.getString("output.format");

    if (outputDir == null) {
      outputDir = config.getValue("output.dir");
    }
    // outputDir must be non-null here; an empty directory falls back to ws.getEncoding().
    if (outputDir.length() == 0)
      outputDir = ws.getEncoding();
    if (outputFile == null) {
      outputFile = config.getValue("output.file", true);
      // the stored output file is dropped when the configured template differs
      if (!config.getValue("template").equals(templatePath))
        outputFile = StringUtils.EMPTY;
    }

    // The saved viewer setting applies only when -launchviewer was not given.
    if (!hasParameter("-launchviewer"))
      launchViewer = config.getBoolean("output.launchViewer");

    MultiValueProperties props = config.getProperties();

    Enumeration en = props.propertyNames();
    while (en.hasMoreElements()) {
      String key = (String) en.nextElement();
      // "param." keys are copied with their prefix, while "option." keys lose it, so "option.x"
      // becomes "x"; values already set from the command line are kept.
      if (key.startsWith("param.")) {
        if (!paramOptions.containsKey(key))
          paramOptions.setValue(key, props.getRaw(key));
      } else if (key.startsWith("option.")) {
        String name = key.substring("option.".length());
        if (!outputOptions.containsKey(name))
          outputOptions.setValue(name, props.getRaw(key));
      }
    }
  }

  void saveSettings() {
    // config must already be loaded and outputDir set, since both are used here without checks. A
    // template given as a file path is stored in absolute form.
    if (StringUtils.isNotBlank(templatePath)) {
      config.setValueLimited("template", FileUtils.isFilePath(templatePath)
          ? new File(templatePath).getAbsolutePath()
          : templatePath, 25);
    }

    config.setValueLimited("output.dir", new File(outputDir).getAbsolutePath(),
        25);

    config.setValueLimited("output.file", outputFile, 25);
    config.setValueByName("output.format", formatName);
    config.setBoolByName("output.launchViewer", launchViewer);
    config.save();
  }

  void applyOutputOptions(OutputFormat fmt) {
    // Depends on loadConfiguration having created config, whose base directory is used.
    fmt.writeDocument(outputOptions, null, config.getBaseDir());
  }

  void saveFormatOptions(OutputFormat fmt) {
    // Included options are written both into the command-line set and into the config properties
    // under "option.", and then the config is saved.
    fmt.writeIncluded(outputOptions, null, config.getBaseDir());
    fmt.writeIncluded(config.getProperties(), "option.", config.getBaseDir());
    config.save();
  }

  void loadTemplateParams(TemplateValues vars) {
    // Called by Doclet once the template has loaded, so the collected param values reach the
    // template's values.
    vars.exportProperties(paramOptions, "param.");
  }

  void saveTemplateParams(TemplateValues vars) {
    // Template values go into both paramOptions and the config properties before the config is
    // saved.
    vars.importProperties(paramOptions, "param.");
    vars.importProperties(config.getProperties(), "param.");
    config.save();
  }

  void buildLinks(DocErrorReporter reporter) {

    if (links == null)
      return;

    URL outDir, localDir;
    try {
      // Plain -link locations resolve against the output directory, or "." when it is empty;
      // offline ones resolve against the current directory.
      outDir = new File(outputDir != null && outputDir.length() > 0
          ? outputDir : ".").toURL();
      localDir = new File(".").toURL();
    } catch (MalformedURLException e) {
      reporter.printWarning("[SyreNix] " + e.getMessage());
      return;
    }

    for (int n = 0; n < links.size(); n++) {
      Object obj = links.get(n);
      String url, pdir;
      URL base;
      if (obj instanceof String) {
        // A plain -link value serves both as the URL prefix and as the location of its
        // package-list.
        url = pdir = ((String) obj).replace('\\', '/');
        base = outDir;
      } else {
        url = ((String[]) obj)[0];
        pdir = ((String[]) obj)[1];
        base = localDir;
      }
      StringBuffer buf = new StringBuffer();
      // For example, "api" becomes "api/package-list", and an empty location gives just
      // "package-list".
      if (pdir.length() > 0) {
        pdir = pdir.replace('\\', '/');
        buf.append(pdir);
        if (!pdir.endsWith("/"))
          buf.append('/');
      }
      pdir = buf.append("package-list").toString();

      InputStream stream = null;
      try {
        URL pf;
        try {
          pf = new URL(base, pdir);
        } catch (MalformedURLException e) {
          // Probably a file path is used instead of URL
          File file = new File(pdir.replace('/', File.separatorChar));
          // A relative file path rethrows; MalformedURLException is an IOException, so it ends in
          // the warning below rather than stopping the loop.
          if (!file.isAbsolute())
            throw e;
          pf = file.toURL();
        }
        stream = pf.openStream();
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(stream));
        String pkg;
        buf.setLength(0);
        // The URL gets a trailing slash and each package line is appended with dots as slashes:
        // "docs/api" with "java.util" maps to "docs/api/java/util/", and an empty line maps "" to
        // the bare prefix.
        if (url.length() > 0) {
          url = url.replace('\\', '/');
          buf.append(url);
          if (!url.endsWith("/"))
            buf.append('/');
        }
        int pkgPrefixLength = buf.length();
        while ((pkg = reader.readLine()) != null) {
          buf.setLength(pkgPrefixLength);
          if (pkg.length() > 0)
            buf.append(pkg.replace('.', '/')).append('/');
          // Created on first use, so packageRoots stays null when no package-list was read and is
          // passed on to the generator as null.
          if (packageRoots == null)
            packageRoots = new HashMap();
          packageRoots.put(pkg, buf.toString());
        }
        reader.close();
      } catch (IOException err) {
        buf.setLength(0);
        // Produces, for example, "[SyreNix] Error reading file: api/package-list", with the
        // exception message appended in parentheses when it is not blank.
        StringUtils.substitutePlaceholders(buf, "%1%Error reading file: %2%",
            "[SyreNix] ", pdir);
        String msg = err.getMessage();
        if (StringUtils.isNotBlank(msg))
          StringUtils.substitutePlaceholder(buf, " (%1%)", msg);
        reporter.printWarning(buf.toString());
        if (stream != null) try { stream.close(); } catch (IOException ign) {}
      }
    }

  }

  Object[] getGeneratorArgs(RootDoc doc) {
    // The order doc, package roots, boxed access level is the argument array that Doclet passes to
    // the DSM type's create call.
    return new Object[] { doc, packageRoots,
                          ArrayUtil.boxInt(accessLevel) };
  }

  private void loadRecognizedOptions() {
    // Each root key with a ".length" entry becomes an option: "foo.length=2" registers "-foo" as
    // taking 2 tokens. Missing or non-numeric lengths are skipped, and an unreadable resource
    // leaves the map empty.
    MultiValueProperties props = new MultiValueProperties();
    InputStream in = null;
    try {
      in = FileUtils.openResource(getClass(),
          "/com/syrenix/javadoc/resources/recognized-options.properties");
      props.load(in);
    } catch (IOException e) {
      return;
    } finally {
      if (in != null) try { in.close(); } catch (IOException ign) {}
    }
    Enumeration en = props.rootKeys();
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();
      String lenStr = props.getProperty(name + ".length");
      if (lenStr == null)
        continue;
      name = '-' + name;
      int length;
      try {
        length = Integer.parseInt(lenStr);
      } catch (NumberFormatException nfe) {
        continue;
      }
      optionLengths.put(name, new LengthOption(name, length));
    }
  }

}
