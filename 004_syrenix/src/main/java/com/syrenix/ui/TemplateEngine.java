package com.syrenix.ui;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.MessageDisplay;
import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.TemplateWindowView;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.api.util.UrlProcessor;
import com.syrenix.dsmtype.DsmTypeRegistry;
import com.syrenix.element.DocTemplate;
import com.syrenix.html.HtmlGenerator;
import com.syrenix.render.BaseOutputFormat;
import com.syrenix.render.FunctionRegistry;
import com.syrenix.rtf.RtfGenerator;
import com.syrenix.txt.TextGenerator;
import com.syrenix.templatedesigner.DesignerCoordinator;
import com.syrenix.templatedesigner.TmplDesigner;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * Template engine: reads the SyreNix main configuration file, keeps the
 * registered DSM types, collects messages for the user, opens templates in
 * the designer and opens URLs with the configured external commands.
 */
public final class TemplateEngine extends SyreNixEngine
    implements UrlProcessor, ArgumentSource
{
    /** Name of the main configuration file in the default location. */
    private static final String CONFIG_FILE_NAME = "syrenix.config";

    /** Resource copied when the main configuration file does not exist. */
    private static final String DEFAULT_CONFIG_RESOURCE =
          "/com/syrenix/resources/syrenix.config";

    // Well-known configuration keys
    private static final String TEMPLATE_DIR_KEY = "template.directory";
    private static final String OUTPUT_DIR_KEY = "output.directory";
    private static final String DSM_CONFIG_FILES_KEY = "dsmtype.config.files";

    private static final String DSM_TYPES_CONFIG_KEY = "config.file.dsmtypes";

    private static final String DESIGNER_CONFIG_FILE_KEY =
          "designer.config.file";

    private static final String DESIGNER_CONFIG_DEFAULT = "designer.config";

    private static final String CONFIG_FILE_DESIGNER_KEY =
          "config.file.designer";

    private static final String GENERATOR_CONFIG_FILE_KEY =
          "generator.config.file";

    private static final String GENERATOR_CONFIG_DEFAULT = "generator.config";

    private static final String CONFIG_FILE_GENERATOR_KEY =
          "config.file.generator";

    private static final String XML_DEFAULT_CATALOG_KEY =
          "xml.defaultcatalog.file";

    // URL opening support
    private static final String OPEN_URL_KEY = "openURL";

    private static final String MACRO_KEY = "macro";

    /** Standard internal system variables */
    public static final String THIS_DIR_KEY = "THIS_DIR";

    private static final String DFH_KEY = "DFH";
    public static final String TGH_KEY = "TGH";

    /** Fully resolved properties obtained from the main configuration file */
    private Properties properties;

    /** Resolved SyreNix home directory (the DFH property) */
    private String mainConfigPath;

    /** Template and output directories, absolute paths */
    private String templateDirectory;

    private String outputDirectory;

    /** Template file list (never filled here) */
    private Vector templateFileList;

    /** Paths registered by the {@link #setName} method */
    private Vector pendingFiles;

    /** Path of the main configuration file, or null if none was read. */
    private String mainConfigFile;

    /** Path to the designer configuration file */
    private String designerConfigFile;

    /** Path to the generator configuration file */
    private String generatorConfigFile;

    /** Selected output format name */
    private String outputFormatName;

    /** Integer settings keyed by class hash. */
    private IntHashMap settings = new IntHashMap();

    /** Message and key strings used by this class. */
    private String[] messages = ArrayUtil.loadMessages();

    /** Files loaded so far (to avoid loading one twice) */
    private HashMap checkedFiles = new HashMap();

    /** List of DSM configuration files from which to load DSM types */
    private Vector dsmConfigFiles;

    /** Flag indicating that the pending DSM configuration files were loaded */
    private boolean configLoaded = false;

    /** Storage for DSM type entries, keyed by class hash */
    private IntHashMap dsmTypeStore = new IntHashMap();

    /** Counter of the errors that occurred during DSM types loading */
    private int errorCount = 0;

    /** Delayed messages list, latest message last */
    private Vector messageLog = new Vector();

    /** Number of messages already shown to the user */
    private int printedCount = 0;

    /** Lazily created random generator */
    private Random random = null;

    private DSMRegistry dsmManager;

    private QueryFactory flexQuery;

    /** Optional custom class loader; the own class loader is used if null. */
    private ClassLoader classLoader = null;

    /** Stores generator properties */
    private ButtonFactory generatorProperties =
          new ButtonFactory("/com/syrenix/resources/generator.properties");

    /** Serves as an output target for the program messages */
    private MessageDisplay errorHandler = null;

    /** Set through setErrorReporter, or null */
    private com.syrenix.api.ErrorReporter errorReporter = null;

    // Template Designer support

    private boolean designerEnabled = true;

    private DesignerCoordinator designerCoordinator = null;

    /** Map relating java classes to converters. */
    private HashMap generatorsByClass = new HashMap();

    /** User data, keyed by integer id. */
    private IntHashMap userData = new IntHashMap();

    /** Replaces this object as the URL processor when set. */
    private UrlProcessor userHandler = null;

    /** Configured URL openers. */
    private Vector urlOpeners = new Vector();

    /**
     * Creates a template engine reading the main configuration file from the
     * default location and without property overrides.
     *
     * @exception IOException if problem occurs while reading the main
     *                configuration file.
     */
    public TemplateEngine() throws IOException 
    {
        initialize(null, null, null);
    }

    /**
     * Creates a template engine reading the main configuration file from the
     * default location with overrides for the specified keys.
     *
     * @param messageDisplay    Message display used by the engine
     * @param overrides         table of property overrides
     *
     * @exception IOException if problem occurs while opening the main
     *                configuration file.
     */
    public TemplateEngine(
          MessageDisplay messageDisplay, Properties overrides)
          throws IOException 
    {
        initialize(messageDisplay, null, overrides);
    }

    /**
     * Creates a template engine reading the main configuration file from the
     * specified location without overrides.
     *
     * @param messageDisplay    message display used by the engine
     * @param mainConfig        pathname of the main configuration file, or null
     *                          if the default location must be used.
     *
     * @exception IOException if problem occurs while opening the main
     *                configuration file.
     */
    public TemplateEngine(
          MessageDisplay messageDisplay, String mainConfig) throws IOException 
    {
        initialize(messageDisplay, mainConfig, null);
    }

    /**
     * Creates a template engine reading the main configuration file from the
     * specified location with overrides for the specified keys.
     *
     * @param messageDisplay    message display used by the engine
     * @param mainConfig        pathname of the main configuration file, or null
     *                          if the default location must be used.
     * @param overrides         table of property overrides
     *
     * @exception IOException if problem occurs while opening the main
     *                configuration file.
     */
    public TemplateEngine(
          MessageDisplay messageDisplay, String mainConfig, Properties overrides)
          throws IOException 
    {
        initialize(messageDisplay, mainConfig, overrides);
    }

    private void initialize(
          MessageDisplay messageDisplay, String mainConfig, Properties overrides)
          throws IOException 
    {
        this.errorHandler = messageDisplay;

        // A blank path means the configuration file in the class directory.
        if (StringUtils.isBlank(mainConfig)) 
        {
            mainConfig = FileUtils.getClassDirectory(getClass())
                  + CONFIG_FILE_NAME;
        }

        // Setting for the root entry
        setSetting(792013311, 1);

        // The root setting is stored before anything can resolve the root entry. The configuration
        // is read before the registry and query factory are created.
        loadMainConfig(mainConfig, overrides);

        dsmManager = new DsmTypeRegistry(this);
        flexQuery = QueryFactory.create();

        FunctionRegistry.registerAll(flexQuery);
    }

    public String nextArgument() 
    {
        String argument = ArrayUtil.getProductName();

        // This is the same key conversion applied to the base type name in loadFromLocations, so
        // both file names are built alike.
        argument = ArrayUtil.toKeyName(argument, 17170688);
        return argument;
    }

    public String nextOption() 
    {
        return ArrayUtil.getProductName();
    }

    public String nextValue() 
    {
        return ArrayUtil.getVersion();
    }

    private void loadMainConfig(String mainConfig, Properties overrides)
          throws IOException 
    {
        String buttonDir;
        MultiValueProperties rawProperties = new MultiValueProperties();

        if (StringUtils.isNotBlank(mainConfig)) 
        {
            File conf = new File(mainConfig);

            mainConfigFile = FileUtils.normalizedPath(conf);
            buttonDir = conf.getAbsoluteFile().getParentFile().getAbsolutePath();
            if (!conf.exists()) 
            {
                // If the file does not exist, it is created from the default resource
                String msg = StringUtils.format(
                      "No SyreNix Main Configuration File (%1%)", mainConfigFile);
                String prompt = msg + (getMessageDisplay().isCancelled() ? "\n" : ". ")
                      + "A new file with such a pathname and default content will be created!";

                // A true answer aborts with FileNotFoundException. Otherwise the default resource
                // is copied to the path and then read.
                boolean ignore = getMessageDisplay().confirm(prompt, null);

                if (ignore)
                {
                    throw new FileNotFoundException(msg);
                }
                FileUtils.copyResource(getClass(), DEFAULT_CONFIG_RESOURCE, conf, false); 
            }
            rawProperties.loadFromFile(conf);
        }
        else
        {
            // Without a configuration file, mainConfigFile stays null so that process omits the
            // configuration hint, and the class directory serves as the base.
            mainConfigFile = null;
            buttonDir = new File(FileUtils.getClassDirectory(getClass())).getAbsolutePath();
        }

        properties = new Properties();

        // DFH is set to the configuration directory before overrides and macros are applied, so
        // either can replace it. THIS_DIR is set after them and cannot be overridden.
        properties.setProperty(DFH_KEY, buttonDir);

        // Apply overrides
        if (overrides != null)
        {
            properties.putAll(overrides);
        }

        // Macro definitions
        Enumeration macros = rawProperties.subKeys(MACRO_KEY);
        while (macros.hasMoreElements()) 
        {
            String macro = (String) macros.nextElement();

            properties.setProperty(macro, rawProperties.getProperty(MACRO_KEY + '.'
                    + macro));
        }

        // Register system constants
        properties.setProperty(THIS_DIR_KEY, buttonDir);

        // The URL key is substituted only by the URL openers
        properties.remove("URL");

        // DFH and TGH are resolved against the configuration directory. The resolved DFH is
        // written back before resolveReferences, so references to it see the final path.
        mainConfigPath = FileUtils.resolvePath(buttonDir, properties
              .getProperty(DFH_KEY));
        properties.setProperty(DFH_KEY, mainConfigPath);

        if (properties.containsKey(TGH_KEY)) 
        {
            properties.setProperty(TGH_KEY, FileUtils.resolvePath(buttonDir,
                    properties.getProperty(TGH_KEY)));
        }

        // Resolve final values
        rawProperties.resolveReferences(properties, false);

        templateDirectory = FileUtils
              .resolvePath(
                    buttonDir,
                    FileUtils.toNativeSeparators(rawProperties.getProperty(TEMPLATE_DIR_KEY,
                                StringUtils.EMPTY)));
        // Only the template directory gets a trailing separator. The output directory is kept as
        // resolved.
        if (!templateDirectory.endsWith(File.separator)) 
        {
            templateDirectory += File.separator;
        }
        outputDirectory = FileUtils.resolvePath(
              buttonDir, FileUtils.toNativeSeparators(rawProperties.getProperty(
                        OUTPUT_DIR_KEY, StringUtils.EMPTY)));

        String path;

        // The first key wins, then the second key, then the default file name. The result is
        // resolved against the configuration directory, and the generator file below follows the
        // same order.
        if ((path = rawProperties.getProperty(DESIGNER_CONFIG_FILE_KEY)) == null
                && (path = rawProperties.getProperty(CONFIG_FILE_DESIGNER_KEY)) == null) 
        {
            path = DESIGNER_CONFIG_DEFAULT;
        }
        designerConfigFile = FileUtils.resolvePath(buttonDir,
                FileUtils.toNativeSeparators(path));
        if ((path = rawProperties.getProperty(GENERATOR_CONFIG_FILE_KEY)) == null
                && (path = rawProperties.getProperty(CONFIG_FILE_GENERATOR_KEY)) == null) 
        {
            path = GENERATOR_CONFIG_DEFAULT;
        }
        generatorConfigFile = FileUtils.resolvePath(buttonDir,
                FileUtils.toNativeSeparators(path));

        loadUrlOpeners(rawProperties);
        loadDsmConfigFiles(rawProperties, buttonDir);
    }

    public Properties getProperties() 
    {
        return properties;
    }

    /** Returns the resolved SyreNix home directory. */
    public String getRootDir() 
    {
        return mainConfigPath;
    }

    /**
     * This function gives the fully-qualified name of directory that contains
     * (or should contain) Template files collection.
     */
    public String getOutputDir() 
    {
        return templateDirectory;
    }

    /**
     * This function gives the resolved Output Directory path specified in
     * the main configuration file.
     */
    public String getEncoding() 
    {
        return outputDirectory;
    }

    public void setName(String pathList) 
    {
        if (StringUtils.isNotBlank(pathList)) 
        {
            if (pendingFiles == null) 
            {
                pendingFiles = new Vector();
            }
            pendingFiles.addAll(FileUtils.splitClassPath(pathList));
        }
    }

    public void setSearchPaths(Vector nameList) 
    {
        int len = nameList != null ? nameList.size() : 0;

        for (int i = 0; i < len; i++) 
        {
            setName((String) nameList.get(i));
        }
    }

    public Enumeration getKeys() 
    {
        if (templateFileList == null && pendingFiles == null) 
        {
            return ArrayUtil.EMPTY_ENUMERATION;
        }

        if (templateFileList == null) 
        {
            return pendingFiles.elements();
        }

        if (pendingFiles == null) 
        {
            return templateFileList.elements();
        }

        // Pending paths come before template files.
        return new CompositeEnumeration(pendingFiles.elements(),
              templateFileList.elements());
    }

    public void setLanguage(String templateDir) 
    {
        if (templateDir != null) 
        {
            // Sets the designer configuration file path, which getLanguage returns. null keeps the
            // current value.
            designerConfigFile = FileUtils.resolvePath(null,
                    FileUtils.toNativeSeparators(templateDir));
        }
    }

    public String getLanguage() 
    {
        return designerConfigFile;
    }

    public void setSchema(String languageDir) 
    {
        if (languageDir != null) 
        {
            // Sets the generator configuration file path, which getSchema returns. null
            // keeps the current value.
            generatorConfigFile = FileUtils.resolvePath(null,
                    FileUtils.toNativeSeparators(languageDir));
        }
    }

    public String getSchema() 
    {
        return generatorConfigFile;
    }

    /** Sets the SyreNix home directory, which getRootDir returns. */
    public void setTemplatePath(String path)
    {
        mainConfigPath = FileUtils.resolvePath(null, FileUtils.toNativeSeparators(path));
    }

    /** Sets the template directory, which getOutputDir returns; a separator is appended if missing. */
    public void setOutputDir(String path)
    {
        templateDirectory = FileUtils.resolvePath(null, FileUtils.toNativeSeparators(path));
        if (!templateDirectory.endsWith(File.separator)) 
        {
            templateDirectory += File.separator;
        }
    }

    /** Sets the output directory, which getEncoding returns. */
    public void setEncoding(String path)
    {
        outputDirectory = FileUtils.resolvePath(null, FileUtils.toNativeSeparators(path));
    }

    /**
     * Replaces the DSM type configuration files by a ';'-separated path list, resolved against the
     * home directory. null keeps the current list.
     */
    public void setDocumentName(String pathList)
    {
        if (pathList != null) 
        {
            dsmConfigFiles = FileUtils.splitPathList(mainConfigPath, pathList, ';');
        }
    }

    /** The DSM type configuration files as a ';'-separated path list, or null if none. */
    public String getDocumentName()
    {
        if (dsmConfigFiles == null) 
        {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < dsmConfigFiles.size(); i++) 
        {
            if (i > 0) 
            {
                buf.append(';');
            }
            buf.append(dsmConfigFiles.get(i));
        }
        return buf.toString();
    }

    public void setOutputFormatName(String formatName) 
    {
        // Blank names are stored as null.
        outputFormatName = StringUtils.isNotBlank(formatName) ? formatName : null;
    }

    public String getOutputFormatName() 
    {
        return outputFormatName;
    }

    /** Stores an integer setting under the given key */
    public void setSetting(int what, int value) 
    {
        settings.putInt(what, value);
    }

    /** Returns the integer setting stored under the given key, or 0 */
    int getIntSetting(int what) 
    {
        Object val = settings.getValue(what);

        // A missing setting reads as 0, meaning no bits are set.
        return val != null ? ((Integer) val).intValue() : 0;
    }

    /**
     * Returns sorted list of DSM types currently registered.
     */
    Object[] getSortedDsmTypes() 
    {
        Vector dsmTypes = new Vector();

        for (IntHashMap item : (Collection<IntHashMap>) dsmTypeStore.values())
        {
            // Entries with -1 under -1349790145 are left out.
            if (item.getInt(-1349790145) != -1) 
            {
                dsmTypes.add(item);
            }
        }

        Collections.sort(dsmTypes, new Comparator() 
        {
            // This is evaluated once, when the comparator is created after the loop, since
            // resolving the root may add an entry to dsmTypeStore.
            IntHashMap ownerEntry = getRootEntry();
            String ownerName = (ownerEntry.getInt(-1349790145) != -1)
                    ? ownerEntry.getString(1752961658) : null;

            public final int compare(Object o1, Object o2) 
            {
                String name1 = ((IntHashMap) o1)
                      .getString(1752961658);
                String name2 = ((IntHashMap) o2)
                      .getString(1752961658);

                // Common prefix priority
                if (ownerName != null) 
                {
                    // Names sharing a longer prefix with the root entry's name sort first. For
                    // root "abc", "abx" (2 characters) precedes "azz" (1). Ties, and a root with
                    // -1, fall back to case-insensitive order.
                    int cmp = StringUtils.commonPrefixLength(ownerName, name2)
                        - StringUtils.commonPrefixLength(ownerName, name1);

                    if (cmp != 0) {
                        return cmp;
                    }
                }
                return name1.compareToIgnoreCase(name2);
            }
        });

        return dsmTypes.toArray();
    }

    /**
     * Stores the entry under its hash unless a static or newer entry is
     * already registered.
     */
    private void registerEntry(
          IntHashMap entry, File file, boolean loadTime) 
    {
        if (entry == null) 
        {
            return;
        }

        int typeId = entry.getInt(968808332);
        IntHashMap oldObj = (IntHashMap) dsmTypeStore.getValue(typeId);

        if (oldObj != null) 
        {
            // An existing entry wins if it carries the static marker, or if its Date under
            // 140194490 is the same as or later than the new one's. Equal dates therefore keep the
            // entry loaded first. Both entries must hold a Date under that key.
            if (oldObj.containsKey(-1728224507)) 
            {
                // There is already a static type in the list who
                // should take precedence over the current one
                return;
            }
            else if ((((Date) oldObj
                          .getValue(140194490))
                          .compareTo((Date) entry
                                .getValue(140194490))) >= 0) 
            {
                // There is already a newer version
                return;
            }
        }

        // Only entries from the configured file list, where loadFile runs with reportMissing true,
        // are marked static here. Entries found by lookup stay replaceable until resolveEntry
        // marks them.
        if (loadTime) 
        {
            // Mark entry as static (preloaded)
            entry.putBoolean(-1728224507, true);
        }

        entry.put(1566911241, file);
        dsmTypeStore.put(typeId, entry);
    }

    /**
     * @param reportMissing controls whether a missing file must be reported
     */
    private boolean loadFile(File file, boolean reportMissing)
    {
        if (!checkedFiles.containsKey(file)) 
        {
            // The file is recorded before it is read. A missing or unreadable file is therefore
            // never tried again, and findFile skips it.
            checkedFiles.put(file, file);

            MultiValueProperties config = new MultiValueProperties();

            try 
            {
                config.loadFromFile(file);
            }
            catch (FileNotFoundException ex)
            {
                if (reportMissing)
                {
                    addFormattedMessage(0,
                          new String[] 
                          { file.getPath() });
                }
                return false;
            }
            catch (IOException ff) 
            {
                addFormattedMessage(
                      1,
                      new String[] 
                      { file.getPath() });
                return false;
            }

            // A file either holds one entry at its top level, recognized by the key messages[6],
            // or several sections that each carry that key under their own prefix. Sections
            // without it are skipped.
            if (!config.containsKey(messages[6])) 
            {
                // Try all possible sections
                int numFound = 0;
                Enumeration en = config.rootKeys();

                while (en.hasMoreElements()) 
                {
                    String ss = (String) en.nextElement();

                    if (!config.containsKey(ss + '.'
                          + messages[6])) 
                    {
                        continue;
                    }
                    numFound++;

                    IntHashMap entry = ArrayUtil.readEntry(config, ss);

                    if (entry.getInt(-1349790145) != 3) 
                    {
                        ArrayUtil.validateEntry(entry, this);
                        registerEntry(entry, file, reportMissing);
                    }
                    else 
                    {
                        addFormattedMessage(4,
                              new String[] 
                              { ss,
                                    file.getPath() });
                        // errorCount is shared by all files. Once it passes 3 this loop stops, no
                        // further pending files are read and loadFromLocations gives up, so four
                        // such errors are reported followed by one closing message.
                        if (++errorCount > 3) 
                        {
                            addMessageKey(5);
                            break;
                        }
                    }
                }

                if (numFound == 0) 
                {
                    addFormattedMessage(2,
                          new String[] 
                          { file.getPath() });
                }
                // Returns true even when no section was found, since the file itself was read.
                return true;
            }

            IntHashMap entry = ArrayUtil.readMainEntry(config, messages);

            if (entry.getInt(-1349790145) == 3) 
            {
                addFormattedMessage(3,
                      new String[] 
                      { file.getPath() });
                if (++errorCount > 3) 
                {
                    addMessageKey(5);
                }
            }
            else 
            {
                ArrayUtil.validateEntry(entry, this);
                registerEntry(entry, file, reportMissing);
            }
        }
        return true;
    }

    private void loadDsmConfigFiles(
          MultiValueProperties config, String baseDir) 
    {
        String paths;

        if ((paths = config.getProperty(messages[1])) != null
                || (paths = config.getProperty(messages[2])) != null) 
        {
            // The first key present wins and replaces the list, split on ';' relative to the
            // configuration directory. Paths given to addDsmConfigFile are appended as given.
            dsmConfigFiles = FileUtils.splitPathList(baseDir, paths, ';');
        }
    }

    /**
     * Adds DSM type configuration files to the list of files loaded before
     * the first DSM type lookup.
     */
    public void addDsmConfigFile(String pathList) 
    {
        if (StringUtils.isNotBlank(pathList)) 
        {
            if (dsmConfigFiles == null) 
            {
                dsmConfigFiles = new Vector();
            }

            dsmConfigFiles.addAll(FileUtils.splitClassPath(pathList));
        }
    }

    public void addDsmConfigFiles(Vector pathList) 
    {
        int len = pathList != null ? pathList.size() : 0;

        for (int i = 0; i < len; i++) 
        {
            addDsmConfigFile((String) pathList.get(i));
        }
    }

    private void loadPendingDsmFiles() 
    {
        if (dsmConfigFiles != null) 
        {
            for (int i = 0; i < dsmConfigFiles.size()
                    && errorCount <= 3; i++)
            {
                loadFile(new File((String) dsmConfigFiles.get(i)), true);
            }
        }
        // This flag is set even when the loop stopped on errors. The list is read only once, so
        // files added with addDsmConfigFile after the first lookup are never loaded.
        configLoaded = true;
    }

    /**
     * @return the first existing file not loaded yet, or null
     */
    private File findFile(String[] locations, String fileName) 
    {
        for (int i = 0; i < locations.length; i++) 
        {
            if (locations[i] == null) 
            {
                continue;
            }

            File file = new File(FileUtils.resolvePath(locations[i], fileName));

            // Files already checked are skipped, so a repeated lookup never returns a file that
            // was loaded or failed before.
            if (checkedFiles.containsKey(file) || !file.exists()) 
            {
                continue;
            }
            return file;
        }
        return null;
    }

    private boolean loadFromLocations(
          String classKey, String templateDir) 
    {

        if (errorCount > 3) 
        {
            return false;
        }

        // Lookup order: the class-key file in templateDir, then in the class directory. Next comes
        // a file named after the base type key, if that key differs. Last come the fallback names.
        String[] locations =
        { templateDir, FileUtils.getClassDirectory(getClass()) };
        File file = findFile(locations, classKey + messages[0]);
        String typeKey = null;

        // Also try the file named after the base type key
        if (file == null && !(typeKey = ArrayUtil.toKeyName(ArrayUtil.getVersion(),
                    17170688)).equals(classKey)) 
        {
            file = findFile(locations, typeKey + messages[0]);
        }

        if (file == null) 
        {
            String fileName = messages[3];

            // The fallback file names are looked up only in the class directory, never in
            // templateDir.
            locations[0] = null;
            if ((file = findFile(locations, fileName)) == null) 
            {
                switch (792013311) 
                {
                    case -1155734698:
                    case -570926278:
                        file = findFile(locations, messages[4]);
                        break;
                    default:
                        break;
                }
            }
        }
        return (file != null && loadFile(file, false));
    }

    /**
     * Finds or creates the DSM type entry for the given class hash, loading
     * configuration files when needed and recording messages for missing or
     * mismatching registrations.
     */
    private IntHashMap resolveEntry(
          int classHash, IntHashMap entry,
          ArgumentSource argSource)
    {
        // Before the first lookup the configured files are loaded. An entry they supply is already
        // static and is returned without any further file search.
        if (!configLoaded) 
        {
            loadPendingDsmFiles();
            entry = (IntHashMap) dsmTypeStore.getValue(classHash);

            if (entry != null && entry.containsKey(-1728224507)) 
            {
                return entry;
            }
        }

        String className = argSource.nextArgument();

        // The engine's own key file is tried first for every class. The caller's key file is tried
        // only when the caller is another object and nothing was found yet.
        if (loadFromLocations(nextArgument(), null)) 
        {
            entry = (IntHashMap) dsmTypeStore.getValue(classHash);
        }

        if (argSource != this && entry == null
                && loadFromLocations(className, null)) 
        {
            entry = (IntHashMap) dsmTypeStore.getValue(classHash);
        }

        // Check if found
        if (entry == null) 
        {
            entry = new IntHashMap();
            entry.put(969122858, argSource.nextOption());
            entry.put(-1001350439, argSource.nextValue());
            entry.put(1752961658, className);
            entry.putInt(968808332, classHash);

            // The setting tells whether to use a generic entry
            // or to report an error
            int setting = getIntSetting(classHash);

            // Bit 1 of the setting gives a generic entry and no message. Bit 2 gives flags 0 and
            // adds messages[21]. With neither bit, both flags are -1 and messages[20] is used.
            // initialize sets bit 1 for the root key, so a missing root entry is never reported.
            if ((setting & 1) != 0) 
            {
                entry.put(1567343815,
                      messages[8]);
                entry.putInt(-1439978625, 4);
                entry.putInt(-1349790145, 0);
            }
            else 
            {
                int msgIdx;

                if ((setting & 2) != 0) 
                {
                    entry.put(1567343815,
                          messages[9]);
                    entry.putInt(-1439978625, 0);
                    entry.putInt(-1349790145, 0);
                    msgIdx = 21;
                }
                else 
                {
                    entry.putInt(-1439978625, -1);
                    entry.putInt(-1349790145, -1);
                    msgIdx = 20;
                }
                addDetailedMessage(7,
                      new String[] 
                      { argSource.nextOption() },
                      msgIdx, className);
            }

            dsmTypeStore.put(classHash, entry);
        }
        else 
        {
            Object previous = entry.getValue(-1001350439);

            if (previous != null
                  && !previous.toString().equals(argSource.nextValue())) 
            {
                int setting = getIntSetting(classHash);

                // A differing version sets 2 under -1349790145 and is reported, unless bit 1 of
                // the setting is set, in which case it is accepted silently.
                if ((setting & 1) == 0) 
                {
                    entry.putInt(-1349790145, 2);

                    int msgIdx;

                    if ((setting & 2) != 0) 
                    {
                        entry.putInt(-1439978625, 0);
                        msgIdx = 21;
                    }
                    else 
                    {
                        entry.putInt(-1439978625, -1);
                        msgIdx = 20;
                    }
                    addDetailedMessage(8,
                          new String[] {
                                entry.getString(1567343815),
                                argSource.nextOption(), previous.toString(),
                                argSource.nextValue()
                          }, msgIdx, className);
                }
            }
        }

        // Marking the entry static makes registerObject, getRootEntry and ensureRoot skip
        // resolution for this key from now on. It also makes registerEntry refuse any later file
        // entry for the key.
        entry.putBoolean(-1728224507, true);

        return entry;
    }

    private IntHashMap getRootEntry() 
    {
        IntHashMap entry = (IntHashMap) dsmTypeStore.getValue(792013311);

        if (entry == null || !entry.containsKey(-1728224507)) 
        {
            entry = resolveEntry(792013311, entry, this);
        }
        return entry;
    }

    /**
     * Returns the hash key for the class of the given source, resolving its
     * DSM type entry if not done yet.
     *
     * @param argSource - source of the class key, type name and version
     * @return internal handler (hash) key
     */
    public int registerObject(ArgumentSource argSource) 
    {
        int classHash = ArrayUtil.hashKey(argSource.nextArgument());
        IntHashMap entry = (IntHashMap) dsmTypeStore.getValue(classHash);

        if (entry == null || !entry.containsKey(-1728224507))
        {
            // resolveEntry stores the entry in dsmTypeStore, and only the key is returned.
            resolveEntry(classHash, entry, argSource);
        }

        return classHash;
    }

    /**
     * Returns the hash key for the given template class name, resolving its
     * DSM type entry if not done yet.
     *
     * @param templateClass - class name
     * @param callingTemplate - calling template instance
     * @return key identifying a template
     */
    public int registerTemplateName(
          String templateClass, DocTemplate callingTemplate) 
    {
        int classHash = ArrayUtil.hashKey(templateClass);
        IntHashMap entry = (IntHashMap) dsmTypeStore.getValue(classHash);

        if (entry == null || !entry.containsKey(-1728224507)) 
        {
            if (!configLoaded) 
            {
                loadPendingDsmFiles();
                entry = (IntHashMap) dsmTypeStore.getValue(classHash);

                if (entry != null && entry.containsKey(-1728224507)) 
                {
                    return classHash;
                }
            }

            // callingTemplate must not be null here. Its directory is searched before the class
            // directory.
            if (loadFromLocations(templateClass, callingTemplate.getBaseDirIfLoaded()))
            {
                entry = (IntHashMap) dsmTypeStore.getValue(classHash);
            }

            // Check if found
            String classPath, msg;

            if (entry == null) 
            {
                entry = new IntHashMap();
                entry.put(1752961658, templateClass);
                entry.put(1567343815,
                      messages[9]);
                entry.putInt(-1439978625, 0);
                entry.putInt(-1349790145, 0);
                if (StringUtils.isNotBlank(classPath = callingTemplate
                      .getPath())) 
                {
                    entry.put(969122858, classPath);
                    StringBuffer sb = new StringBuffer();

                    sb.append(classPath);

                    // Append the major version as "N.x"
                    String version = callingTemplate.getFileName();
                    if (StringUtils.isNotBlank(version)) 
                    {
                        entry.put(-1001350439, version);
                        int sasPos = version.indexOf('.');

                        // Only the part up to the first dot is kept. For example, type T with
                        // version "2.5.1" gives "T 2.x". A version with no dot, or one starting
                        // with a dot, adds nothing.
                        if (sasPos > 0) 
                        {
                            sb.append(' ');
                            sb.append(version.substring(0, sasPos + 1));
                            sb.append('x');
                        }
                    }
                    msg = sb.toString();
                }
                else 
                {
                    entry.put(969122858,
                          messages[7]);
                    msg = templateClass;
                }

                dsmTypeStore.put(classHash, entry);
                addDetailedMessage(7,
                      new String[] 
                      { msg },
                      21, templateClass);
            }
            else 
            {
                Object previous = entry
                      .getValue(-1001350439);
                String version;

                // A mismatch is reported only when the calling template states a nonblank version.
                // Unlike in resolveEntry, no setting suppresses it, and messages[21] is always
                // used.
                if (previous != null
                      && StringUtils.isNotBlank(version = callingTemplate
                            .getFileName())
                      && !previous.toString().equals(version)) 
                {
                    entry.putInt(-1349790145, 2);
                    entry.putInt(-1439978625, 0);
                    classPath = callingTemplate.getPath();
                    if (StringUtils.isBlank(classPath))
                    {
                        classPath = templateClass;
                    }
                    msg = entry.getString(1567343815);
                    addDetailedMessage(8,
                          new String[] 
                          { msg, classPath,
                                previous.toString(), version },
                          21, templateClass);
                }
            }
            entry.putBoolean(-1728224507, true);
        }

        return classHash;
    }

    /**
     * Returns a String attribute of the entry with the given key, or an empty
     * string if there is no such entry.
     */
    public String getStringAttribute(int key, int attrIn) 
    {
        IntHashMap entry = (IntHashMap) dsmTypeStore.getValue(key);
        String ss = (entry != null ? entry.getString(attrIn)
                : StringUtils.EMPTY);

        return ss;
    }

    /**
     * Returns a String value of static attribute for the Root entry.
     */
    public String getRootStringAttribute(int attrIn) 
    {
        IntHashMap entry = (IntHashMap) dsmTypeStore.getValue(792013311);
        return (entry != null ? entry.getString(attrIn) : StringUtils.EMPTY);
    }

    public int getRootFlag() 
    {
        IntHashMap entry = (IntHashMap) dsmTypeStore.getValue(792013311);

        // Only a missing root entry triggers resolution. An existing root entry that is not static
        // yet is read as it is.
        if (entry == null) 
        {
            entry = getRootEntry();
        }
        return entry.getInt(-1439978625);
    }

    public int getAttribute(int classHash) 
    {
        IntHashMap entry = (IntHashMap)
              dsmTypeStore.getValue(classHash);

        return entry != null ? entry.getInt(-1439978625) : -1;
    }

    /**
     * Resolves the root entry if not done yet.
     */
    public void ensureRoot() 
    {
        IntHashMap entry = (IntHashMap) dsmTypeStore.getValue(792013311);

        if (entry == null || !entry.containsKey(-1728224507)) 
        {
            resolveEntry(792013311, entry, this);
        }
    }

    /** Validates all registered DSM type entries */
    public void resolveAll()
    {
        for (IntHashMap item : (Collection<IntHashMap>) dsmTypeStore.values())
        {
            ArrayUtil.validateEntry(item, this);
        }
    }

    private void addMessageKey(int idx) 
    {
        // Message texts start at index 22 of messages, so idx 5 reads messages[27].
        messageLog.add(messages[22 + idx]);
    }

    void addFormattedMessage(int idx, String[] params) 
    {
        messageLog.add(StringUtils.format(messages[22 + idx], params));
    }

    void addDetailedMessage(
          int idx, String[] params, int msgIdx, String dSMTypeName)
    {
        StringBuffer buf = new StringBuffer();

        StringUtils.substitutePlaceholders(buf,
              messages[22 + idx], params);
        // A negative msgIdx leaves out the extra line. idx 6 gets the header block, and every
        // other idx gets the block naming the DSM type.
        if (msgIdx >= 0)
        {
            buf.append('\n');
            buf.append(messages[msgIdx]);
        }
        buf.append('\n').append('\n');

        switch (idx)
        {
        case 6:
            appendHeader(buf, true);
            break;
        default:
            appendMessageBlock(buf, dSMTypeName, true);
            break;
        }

        messageLog.add(buf.toString());
    }

    public void showMessages(Component anchorComp, boolean reset, boolean modal)
    {
        int logSize = messageLog.size();

        // With reset the whole log is shown again from the start. Without reset the call does
        // nothing once every message was shown. With reset and an empty log the dialog still opens
        // with messages[17].
        if (reset) 
        {
            printedCount = 0;
        }
        else if (printedCount == logSize) 
        {
            return;
        }

        StringBuffer text = new StringBuffer();
        Vector list = new Vector();
        int preLines = 0, postLines = 0;

        if (logSize == 0) 
        {
            text.append(messages[17]);
            preLines = 0;
        }
        else 
        {
            if (reset) 
            {
                String s = messages[18];
                // The separator width starts at the heading's length and grows to the longest
                // message line measured after HTML unescaping. For example, a heading of 10
                // characters and lines of 12 and 30 visible characters give 30 dashes.
                postLines = s.length();
                list.add(s);
            }
            String hexColor = UiUtils
                  .toHashHexString(UiUtils.createGrayColor(255));
            String htmlItem, str;
            int idx, charPos;

            for (idx = printedCount; idx < logSize; idx++) 
            {
                // A null item stands for a separator line
                if (!list.isEmpty()) 
                {
                    list.add(null);
                }

                Vector logLines = StringUtils.splitOnChar(
                      (String) messageLog.get(idx), '\n', false);

                for (int i = 0; i < logLines.size(); i++) 
                {
                    str = (String) logLines.get(i);
                    charPos = StringUtils.unescapeHtml(str).length();
                    if (postLines < charPos) 
                    {
                        postLines = charPos;
                    }
                    // Only the first line of each message is wrapped with messages[19] and the
                    // gray color.
                    if (i == 0) 
                    {
                        str = StringUtils
                              .format(messages[19], hexColor,
                                    str);
                    }
                    list.add(str);
                }
            }

            for (idx = 0; idx < list.size(); idx++)
            {
                if (idx > 0) 
                {
                    text.append('\n');
                }
                if ((htmlItem = (String) list.get(idx)) != null) 
                {
                    text.append(htmlItem);
                }
                else 
                {
                    StringUtils.appendRepeated(text, '-', postLines);
                }
            }
            preLines = 2;
        }

        if (modal) 
        {
            MessageDialog.display(anchorComp, 2,
                  text.toString(), messages[10], preLines, this);
        }
        else 
        {
            MessageDialog.displayLater(anchorComp, 2,
                  text.toString(), messages[10], preLines, this);
        }
        // printedCount takes the log size read at the start, so messages added after that are
        // shown by the next call.
        printedCount = logSize;
    }

    public void flushMessages() 
    {
        if (printedCount == messageLog.size()) 
        {
            return;
        }

        MessageDisplay channel = getMessageDisplay();

        // A cancelled display gets the dialog instead of the item list.
        if (channel.isCancelled()) 
        {
            showMessages(channel.getParent(), false, false);
        }
        else 
        {
            Vector items = collectNewMessages();

            channel.setItems(items);
            channel.validate(items);
        }
    }

    private Vector collectNewMessages() 
    {
        Vector items = new Vector();
        StringBuffer sb;

        for (int idx = printedCount; idx < messageLog.size(); idx++)
        {
            sb = new StringBuffer();
            sb.append(messages[10]);
            sb.append(':');
            sb.append('\n');
            // Each item loses its HTML escapes and line breaks and gets messages[10] and a colon
            // as its first line.
            sb.append(StringUtils.removeLineBreaks(StringUtils.unescapeHtml((String) messageLog
                              .get(idx))));

            items.add(sb.toString());
        }
        // Every message counts as shown from here on, including for showMessages without reset.
        printedCount = messageLog.size();
        return items;
    }

    // Error message formatter

    public void appendMessageBlock(
          StringBuffer buf, String templateClass, boolean indent)
    {
        String block = StringUtils.format(messages[12],
              templateClass);

        if (indent) 
        {
            block = StringUtils.format(messages[15], block);
        }

        StringUtils.substitutePlaceholder(buf, messages[11], block);
    }

    public void appendRootMessage(StringBuffer buf, boolean indent)
    {
        appendMessageBlock(buf, getRootStringAttribute(
                  1752961658), indent);
    }

    private void appendHeader(StringBuffer buf, boolean indent) 
    {
        String block = messages[14];

        if (indent) 
        {
            block = StringUtils.format(messages[15], block);
        }

        StringUtils.substitutePlaceholder(buf, messages[13], block);
    }

    // Other utils

    public int nextRandom(int scale) 
    {
        if (random == null) 
        {
            random = new Random();
        }
        // scale must be positive; Random.nextInt throws otherwise.
        return random.nextInt(scale);
    }

    // Data modules

    public DSMRegistry getDSMRegistry()
    {
        return dsmManager;
    }

    /**
     * The same registry as getDSMRegistry, under the DSMConnector API.
     */
    public com.syrenix.api.dsm.DSMConnector getConnector()
    {
        return dsmManager;
    }

    public QueryFactory getImageProvider() 
    {
        return flexQuery;
    }

    /**
     * The same registry as getImageProvider, under the FlexQueryRunner API.
     */
    public com.syrenix.api.flexquery.FlexQueryRunner getQueryRunner()
    {
        return com.syrenix.api.flexquery.FlexQueryRunner.over(flexQuery);
    }

    /**
     * Sets a custom class loader; null restores the default one.
     */
    public void setClassLoader(ClassLoader customLoader) 
    {
        classLoader = customLoader;
    }

    /**
     * Returns the custom class loader, or the class loader of this class.
     */
    public ClassLoader getClassLoader() 
    {
        return classLoader != null ? classLoader : getClass().getClassLoader();
    }

    public ButtonFactory getGeneratorProperties() 
    {
        return generatorProperties;
    }

    public void setMessageDisplay(MessageDisplay display) 
    {
        errorHandler = display;
    }

    public MessageDisplay getMessageDisplay()
    {
        if (errorHandler == null) 
        {
            errorHandler = new ErrorReporter();
        }

        return errorHandler;
    }

    /** Sets the reporter that callers typed on SyreNixEngine report through; null goes back to the message display. */
    public void setErrorReporter(com.syrenix.api.ErrorReporter errors)
    {
        errorReporter = errors;
    }

    /** The reporter set by setErrorReporter, else the message display under the api.ErrorReporter names. */
    public com.syrenix.api.ErrorReporter getErrorReporter()
    {
        return errorReporter != null ? errorReporter : new DefaultErrorReporter(getMessageDisplay());
    }

    public Template loadTemplate(String templatePath)
          throws SyreNixException, IOException
    {
        DocTemplate template = new DocTemplate(this);

        // A null path is passed on as an empty string.
        template.loadFromPath(templatePath != null ? templatePath : StringUtils
                    .EMPTY, null);
        return template;
    }

    public Template loadTemplateFromUrl(URL url)
          throws SyreNixException, IOException 
    {
        DocTemplate template = new DocTemplate(this);

        template.loadFromUrl(url, null);
        return template;
    }

    public Template loadTemplateForClass(
          String templatePath, Class templateClass)
          throws SyreNixException, IOException 
    {
        URL templateUrl = FileUtils.resolveResource(null, templatePath,
              templateClass, false);
        Template template;

        // A resource found through templateClass takes precedence. Otherwise the path is loaded
        // directly.
        if (templateUrl != null) 
        {
            template = loadTemplateFromUrl(templateUrl);
        }
        else 
        {
            template = loadTemplate(templatePath);
        }
        return template;
    }

    /**
     * Loads each .tpl file in the passed directory, backs it up and saves it
     * again.
     *
     * @param directory  to process
     * @param cascade    if true then recursively invokes itself on the
     *                   subdirectories in the passed one.
     * @return count of <i>all</i> templates successfully converted
     */
    public int processDirectory(File directory, boolean cascade) 
    {
        int totalCount = 0;

        // With root flag 0 nothing is converted. Pending messages and the root message go to the
        // display, and collectNewMessages marks all of them as shown.
        if (getRootFlag() == 0)
        {
            Vector lines = collectNewMessages();
            StringBuffer sb = new StringBuffer();

            sb.append(messages[10]);
            sb.append(':');
            sb.append('\n');
            sb.append(messages[16]);
            sb.append('\n');
            appendRootMessage(sb, false);

            lines.add(sb.toString());
            MessageDisplay channel = getMessageDisplay();

            channel.setItems(lines);
            return 0;
        }

        // listFiles returns null when the path is not a directory or cannot be read.
        File[] list = directory.listFiles();

        if (list == null) 
        {
            System.out.println("Directory not found: "
                  + directory.getAbsolutePath());
            return 0;
        }

        for (int i = 0; i < list.length; i++) 
        {
            File file = list[i];

            if (file.isFile()) 
            {
                String fileName = file.getName().toLowerCase();

                if (fileName.endsWith(".tpl")) 
                {
                    System.out.print(FileUtils.normalizedPath(file));
                    try 
                    {
                        DocTemplate template = new DocTemplate(this);

                        template.loadFile(file, null);
                        // The original is renamed to a backup only after a successful load, so an
                        // unreadable template is left untouched. If saving then fails, the content
                        // survives only in the backup.
                        FileUtils.renameToBackup(file);
                        template.saveAs(file);
                        System.out.println();
                        totalCount++;
                    }
                    catch (SyreNixException ff) 
                    {
                        System.out.println(": " + ff.toString());
                    }
                    catch (IOException ex) 
                    {
                        System.out.println(": " + ex.toString());
                    }
                }
            }
        }

        // Subdirectories are handled after all files of this directory, and the count covers the
        // whole tree.
        if (cascade)
        {
            for (int i = 0; i < list.length; i++)
            {
                File file = list[i];

                if (file.isDirectory())
                {
                    totalCount += processDirectory(file, true);
                }
            }
        }
        return totalCount;
    }

    // Support for the TemplateDesigner

    /** Opens the last edited template in the designer, or an empty designer */
    public void reset()
    {
        if (designerCoordinator == null)
        {
            designerCoordinator = new DesignerCoordinator(this);
        }

        String fileName = designerCoordinator.getLastEditedTemplate();

        if (fileName != null)
        {
            try
            {
                // Any failure other than a missing file is logged. In both cases the empty
                // designer is opened afterwards.
                DocTemplate template = (DocTemplate)
                      loadTemplate(fileName);

                designerCoordinator.openTemplate(template);
                return;
            }
            catch (Throwable tt)
            {
                // A missing file is not reported
                if (!(tt instanceof FileNotFoundException))
                {
                    getMessageDisplay().logThrowable(tt, fileName);
                }
            }
        }

        designerCoordinator.openEmptyDesigner();
    }

    /**
     * Shows the designer already open for the template, or opens the
     * template in a new one.
     */
    public void addTemplate(Template template)
    {
        if (designerCoordinator == null)
        {
            designerCoordinator = new DesignerCoordinator(this);
        }

        // Bring registered designer to front instead
        TmplDesigner designer = designerCoordinator.findDesigner(template.getTitle());

        // Designers are found by template title here and by pathname in compileTemplate.
        if (designer != null)
        {
            designer.show();
        }
        else
        {
            designerCoordinator.openTemplate((DocTemplate) template);
        }
    }

    /**
     * Shows the designer already open for the pathname, or loads the
     * template and opens it in the designer.
     */
    public void generate(String pathname)
          throws SyreNixException, IOException
    {
        if (designerCoordinator == null)
        {
            designerCoordinator = new DesignerCoordinator(this);
        }

        TmplDesigner designer = designerCoordinator.findDesigner(pathname);

        if (designer != null)
        {
            designer.show();
        }
        else
        {
            DocTemplate template = (DocTemplate) loadTemplate(pathname);

            designerCoordinator.openTemplate(template);
        }
    }

    // Program tools

    public void setDebug(boolean debugging) 
    {
        designerEnabled = debugging;
    }

    public boolean isDebug() 
    {
        return designerEnabled;
    }

    public void registerConverter(
          Class javaClass, TemplateWindowView converter)
    {
        if (converter != null) 
        {
            generatorsByClass.put(javaClass, converter);
        }
    }

    public TemplateWindowView getConverter(Class testClass) 
    {
        Class entryKey = null;

        if (testClass != null) 
        {
            for (Class regClass : (Set<Class>) generatorsByClass.keySet()) 
            {
                // The most specific matching registered type wins, because a later match replaces
                // the current one only if it is a subtype of it. Among unrelated matches, HashMap
                // iteration order decides.
                if (regClass != null && regClass.isAssignableFrom(testClass)) 
                {
                    // Save more specialized
                    if (entryKey == null
                          || entryKey.isAssignableFrom(regClass)) 
                    {
                        entryKey = regClass;
                    }
                }
            }
        }

        // With no match the lookup uses the null key. A converter registered under a null class
        // therefore serves as the fallback, while the loop itself skips that key.
        return (TemplateWindowView)
              generatorsByClass.get(entryKey);
    }

    // User data

    public void putData(int id, Object data) 
    {
        userData.put(id, data);
    }

    public void putMapEntry(int mapId, Object id, Object data) 
    {
        // An id used with the map methods must hold only a HashMap. putData under the same id
        // replaces the map, and these casts then fail.
        HashMap map = (HashMap) userData.getValue(mapId);

        if (map == null) 
        {
            map = new HashMap();
            userData.put(mapId, map);
        }

        map.put(id, data);
    }

    public void clearData(int id) {
        userData.removeKey(id);
    }

    public void removeMapEntry(int mapId, Object id) 
    {
        HashMap map = (HashMap) userData.getValue(mapId);

        if (map != null) 
        {
            map.remove(id);
        }
    }

    public Object getData(int id)
    {
        return userData.getValue(id);
    }

    public Object getMapEntry(int mapId, Object id)
    {
        HashMap map = (HashMap) userData.getValue(mapId);

        return map != null ? map.get(id) : null;
    }

    // URL processors

    public void setFormatter(UrlProcessor processor) 
    {
        userHandler = processor;
    }

    public UrlProcessor getFormatter()
    {
        return userHandler != null ? userHandler : this;
    }

    // The same registrations under the SyreNixEngine names: a ValueFormatter is the viewer that
    // a TemplateWindowView is, and DocumentSettings the URL opener that a UrlProcessor is.

    public void setFormatter(Class mediaClass, com.syrenix.api.generator.ValueFormatter viewer)
    {
        registerConverter(mediaClass, viewer != null ? viewer::showTemplate : null);
    }

    public com.syrenix.api.generator.ValueFormatter getFormatter(Class mediaClass)
    {
        TemplateWindowView view = getConverter(mediaClass);
        return view != null ? view::show : null;
    }

    public void setSettings(com.syrenix.api.util.DocumentSettings opener)
    {
        setFormatter(opener != null ? opener::openUrl : null);
    }

    public com.syrenix.api.util.DocumentSettings getSettings()
    {
        UrlProcessor processor = getFormatter();
        return processor::process;
    }

    private void loadUrlOpeners(MultiValueProperties config) 
    {
        urlOpeners.clear();

        // The root set of rules
        try 
        {
            // The root rule is added first, so it is preferred on equal scores. A rule without a
            // command throws and is skipped, as are numbered rules whose sub-key is not a number.
            urlOpeners.add(new UrlOpener(config, OPEN_URL_KEY));
        }
        catch (Exception ee) 
        {
        }

        // The numbered sub-rules
        for (Enumeration en = config.subKeys(OPEN_URL_KEY); en
              .hasMoreElements();)
        {
            String ss = (String) en.nextElement();

            try 
            {
                Integer.parseInt(ss); // Decimal number expected

                urlOpeners.add(new UrlOpener(config, OPEN_URL_KEY + '.' + ss));
            }
            catch (Exception ex) 
            {
                continue;
            }
        }
    }

    /**
     * Invokes the best matching external command to open the URL.
     */
    public void process(URL url, String mimeType) throws Exception 
    {
        UrlOpener choice = null;
        int bestMatch = -1;

        for (int i = 0; i < urlOpeners.size(); i++) 
        {
            UrlOpener urlOpener = (UrlOpener) urlOpeners.get(i);
            int points = urlOpener.matchScore(url, mimeType);

            // Strictly greater keeps the earliest opener on equal scores. A score of -1 never
            // beats the start value, so a rule with a failing condition is never chosen.
            if (points > bestMatch) {
                choice = urlOpener;
                bestMatch = points;
            }
        }

        try 
        {
            // Every failure, including the missing opener, is rethrown as a SyreNixException
            // naming the URL and, when one was read, the main configuration file.
            if (choice != null)
            {
                choice.open(url);
            }
            else 
            {
                throw new SyreNixException("No URL opener specified !");
            }
        }
        catch (Exception ex) 
        {
            // Append guidance on updating the main configuration
            StringBuffer sb = new StringBuffer();

            StringUtils.substitutePlaceholder(sb,
                  "Cannot open URL \"%1%\"\n", url.toString());
            sb.append((ex instanceof SyreNixException ? ex.getMessage() : ex
                          .toString()));

            if (mainConfigFile != null)
            {
                sb.append("\nThe external system command to open a URL is specified in SyreNix main configuration file:\n");
                sb.append(mainConfigFile);
            }
            throw new SyreNixException(sb.toString());
        }
    }

    // Output formats

    public OutputFormat getOutputFormat(String typeName) 
    {
        BaseOutputFormat format = null;

        if (typeName != null) 
        {
            // Names match case-sensitively, and null or any other name gives null. The cases must
            // stay in line with getSupportedFormats.
            switch (typeName.intern()) 
            {
            case "HTML":
                format = new HtmlGenerator(this);
                break;
            case "RTF":
                format = new RtfGenerator(this);
                break;
            case "TXT":
                format = new TextGenerator(this);
                break;
            }
        }

        return format;
    }

    public String[] getFormatNames()
    {
        return new String[] 
              {
              "HTML", "RTF",
              "TXT" };
    }

    // Internal classes

    private static final class UrlOpener 
    {
        /** The placeholder within the external command to replace with the URL. */
        static final String PLACEHOLDER_URL = "URL";

        /** The suffixes for property keys */
        private static final String MIME_TYPE_SUFFIX = ".mimeType";
        private static final String PROTOCOL_SUFFIX = ".protocol";
        private static final String COMMAND_SUFFIX = ".command";
        private  static final String COMMAND_PARAMS_SUFFIX =
              COMMAND_SUFFIX + ".params";

        // The condition parts
        private String mimeType = null;

        private String protocol = null;

        // The command parts
        private String command = null;

        private String commandParams = null;

        /** Reads url opener properties under the given key */
        UrlOpener(MultiValueProperties config, String rootOrSubk) throws Exception {
            this.mimeType = StringUtils.trimToNull(config.getProperty(rootOrSubk + MIME_TYPE_SUFFIX));
            this.protocol = StringUtils.trimToNull(config.getProperty(rootOrSubk + PROTOCOL_SUFFIX));
            command = config.getProperty(rootOrSubk + COMMAND_SUFFIX);
            commandParams = config.getProperty(rootOrSubk + COMMAND_PARAMS_SUFFIX);
            // The command is mandatory
            if (StringUtils.isBlank(command)) throw new Exception();
            // Blank parameters become null so that open uses the single-string exec.
            if (StringUtils.isBlank(commandParams)) {
                commandParams = null;
            }
        }

        /** Counts matching conditions, or returns -1 if one does not match */
        int matchScore(URL url, String contentType) {
            // Conditions compare without regard to case. An opener without conditions scores 0,
            // and one matching both mimeType and protocol scores 2.
            int result = 0;

            if (mimeType != null) 
            {
                if (mimeType.equalsIgnoreCase(contentType)) 
                {
                    result++;
                }
                else 
                {
                    return -1;
                }
            }

            if (protocol != null) 
            {
                if (protocol.equalsIgnoreCase(url.getProtocol())) 
                {
                    result++;
                }
                else 
                {
                    return -1;
                }
            }

            return result;
        }

        /** Runs the external command to open the URL */
        public void open(URL url) throws Exception 
        {
            String str = url.toString();
            // File URLs are rebuilt from host and path, so a query or fragment is dropped. Spaces
            // then become %20 before substitution.
            if ("file".equals(url.getProtocol()))
            {
                str = "file://" + url.getHost() + url.getPath();
            }

            str = StringUtils.replaceChar(str, ' ', "%20");
            Properties subst = new Properties();

            subst.setProperty(PLACEHOLDER_URL, str);
            str = StringUtils.substituteProperties(command, subst);

            if (commandParams != null) 
            {
                String params = StringUtils.substituteProperties(commandParams, subst);
                // With parameters, the command and the substituted parameter string are passed as
                // two array elements, so the program gets the parameters as one argument. Without
                // them, exec splits the command string on whitespace.
                Runtime.getRuntime().exec(new String[]
                      { str, params });
            }
            else 
            {
                Runtime.getRuntime().exec(str);
            }
        }
    }
}
