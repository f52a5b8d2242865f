package com.syrenix.app;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.ErrorDialogs;
import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.flexquery.FlexQueryEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.DocumentSettings;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.dsm.DefaultDSMRegistry;
import com.syrenix.ui.ArgumentSource;
import com.syrenix.element.Engine;
import com.syrenix.format.generator.BaseOutputFormat;
import com.syrenix.format.generator.FlexQuerySetup;
import com.syrenix.html.HtmlWriter;
import com.syrenix.format.rtf.RtfWriter;
import com.syrenix.txt.TxtGenerator;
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
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/** Main context of an application which processes templates.
  * Keeps all standard configuration data loaded from the configuration file */
public final class Workspace extends SyreNixEngine
				implements DocumentSettings, ArgumentSource {

    /** File containing application configuration data. */
    private static final String CONFIG_FILE_NAME = "syrenix.config";
    private static final String DEFAULT_CONFIG_RESOURCE = "/com/syrenix/resources/" + CONFIG_FILE_NAME;

    /** Property names within configuration file */
    private static final String TEMPLATE_DIR_KEY   = "template.directory";
    private static final String OUTPUT_DIR_KEY     = "output.directory";
    private static final String DSM_CONFIG_FILES_KEY = "dsmtype.config.files";
    private static final String DSM_TYPES_CONFIG_KEY = "config.file.dsmtypes";
    private static final String DESIGNER_CONFIG_FILE_KEY = "designer.config.file";
    private static final String DESIGNER_CONFIG_KEY = "designer.config";
    private static final String DESIGNER_CONFIG_FILE_ALT_KEY = "config.file.designer";    
    private static final String GENERATOR_CONFIG_FILE_KEY= "generator.config.file";
    private static final String GENERATOR_CONFIG_KEY= "generator.config";
    private static final String GENERATOR_CONFIG_FILE_ALT_KEY= "config.file.generator";    
    private static final String XML_CATALOG_FILE_KEY = "xml.defaultcatalog.file";
    private static final String OPEN_URL_KEY = "openURL";
    private static final String MACRO_KEY = "macro";
    /** Property names assigned internally at load time */
    public static final String THIS_DIR = "THIS_DIR";
    private static final String DFH_KEY = "DFH";
    /** Property resolved against the directory of the main configuration file, if specified */
    public static final String TGH_KEY = "TGH";
    
    /** Runtime values for main configuration keys */
    private Properties properties;
    private String dfhPath;
    private String templateDirectory;
    private String outputDirectory;
    
    private Vector extraConfigFiles;
    private Vector configFiles; // Added configuration files
    
    private String mainConfigFile;
    private String designerConfigFile;
    private String generatorConfigFile;
    
    private String selectedTemplate;
    
    private Attributes attributes = new Attributes();
    private String[] messages = ArrayConstants.getMessages(); // Text messages
    private HashMap checkedFiles = new HashMap(); // Applied (or checked) configuration files
    
    private Vector dsmTypeFiles; // List of requested configuration files
    private boolean initialized = false; // Have DSM files been loaded ?
    
    private Attributes entries = new Attributes(); // DSM type entries, key = ID
    
    private int errorCount = 0;
    private Vector messageLog = new Vector(); // Generated messages
    private int flushedCount = 0; // Number of messages already displayed
    
    private Random random = null;
    
    private DSMRegistry dsmRegistry;
    private FlexQueryEngine flexQueryEngine;
	private ClassLoader classLoader = null; // Explicitly set class loader, or null
    
    private PropertyBundle generatorProperties = new PropertyBundle(
            "/com/syrenix/resources/generator.properties");
		
	private ErrorDialogs urlOpenerSource = null; // Error dialogs; a default one is created on demand
    private boolean designerEnabled = true; // false to prevent opening Template Designer

    private DesignerCoordinator designerCoordinator = null; // Manages opening Template Designer windows
	
	private HashMap generatorsByClass = new HashMap(); // Map: media class -> generator
    private Attributes userData = new Attributes(); // User data storage within context

    private DocumentSettings parentContext = null; // Context returned instead of this one, if set
    
    private Vector urlOpeners = new Vector();

    /** Creates new Workspace using default configuration file */
    public Workspace() throws IOException { init(null, null, null); }

    /** Creates new Workspace with given ErrorDialogs and Properties */
    public Workspace(ErrorDialogs _urlOpenerSource, Properties _props) 
    		throws IOException { init(_urlOpenerSource, null, _props); }
    
    /** Creates new Workspace with given ErrorDialogs and configuration file name */
    public Workspace(ErrorDialogs _urlOpenerSource, String _mainConfigFile) 
    		throws IOException { init(_urlOpenerSource, _mainConfigFile, null); }

    /** Creates new Workspace with given ErrorDialogs, configuration file name, and Properties */
    public Workspace(ErrorDialogs _urlOpenerSource, String _mainConfigFile, Properties _props)
    		throws IOException { init(_urlOpenerSource, _mainConfigFile, _props); }
    
    /* Initializes this object */
    private void init(ErrorDialogs _urlOpenerSource, String _mainConfigFile, Properties _props)
    		throws IOException {
    	// Init ErrorDialogs and config file
    	urlOpenerSource = _urlOpenerSource;
    	// An empty or null name falls back to syrenix.config in this class's directory.
    	if (StringUtil.isEmpty(_mainConfigFile))
    		_mainConfigFile = FileUtil.classDirectory(this.getClass()) + CONFIG_FILE_NAME;
    	// The default entry is registered without a message when not found
    	setAttribute(792013311, 1);
    	// Load runtime configuration data
    	loadConfiguration(_mainConfigFile, _props);
    	// Created after the configuration has been loaded
    	dsmRegistry = new DefaultDSMRegistry(this);
        flexQueryEngine = FlexQueryEngine.create();
        FlexQuerySetup.install(flexQueryEngine);
    }
    
    public String nextArgument() {
        return ArrayConstants.productName(ArrayConstants.productVersion(), 17170432);
    }

    public String nextOption() { return ArrayConstants.productVersion(); }
    
    public String nextValue() { return ArrayConstants.buildStamp(); }
    
    /** Loads initial configuration data used by this instance */
    private void loadConfiguration(String _mainConfigFile, Properties _props)
            throws IOException {
        String dfhDir;
        MultiValueProperties mainConfig = new MultiValueProperties();
        
        if (StringUtil.hasText(_mainConfigFile)) {
            // Load properties, needed to find other properties
            File mainFile = new File(_mainConfigFile);
            mainConfigFile = FileUtil.pathOf(mainFile);
            // Every relative path in the configuration is resolved against this directory.
            dfhDir = mainFile.getAbsoluteFile().getParentFile().getAbsolutePath();
            
            // Create file with default properties if not exists
			if (!mainFile.exists()) {
				String fileNotFoundError = 
						StringUtil.format("No SyreNix Main Configuration File (%1%)", mainConfigFile);
				// Interactive dialogs get a line break, console output gets ". ".
				String askToCreate = fileNotFoundError + (getErrorDialogs().isInteractive() ? "\n" : ". ")
										+ "A new file with such a pathname and default content will be created!";
				// Cancelling aborts construction. Otherwise the bundled default configuration is
				// copied to the missing path.
				if (getErrorDialogs().askCancel(askToCreate, null))
					throw new FileNotFoundException(fileNotFoundError);
				FileUtil.copyResource(this.getClass(), DEFAULT_CONFIG_RESOURCE, mainFile, false);
			}

            // Load configuration data from main file
            mainConfig.loadFile(mainFile);
        } else {
            mainConfigFile = null;
            dfhDir = new File(FileUtil.classDirectory(this.getClass()))
                              .getAbsolutePath();
        }

        properties = new Properties();
        properties.setProperty(DFH_KEY, dfhDir);
    	// Order matters. DFH defaults to the config directory, _props may override it, main-file
    	// macros override _props, and THIS_DIR is set last so neither can change it.
    	if (_props != null)
    		properties.putAll(_props); // This will override default DFH value - if specified

        // Register macros from main configuration: they override macros from _props
        Enumeration macroKeys = mainConfig.childKeys(MACRO_KEY);
        while (macroKeys.hasMoreElements()) {
            String name = (String) macroKeys.nextElement();
            properties.setProperty(name, mainConfig.getProperty(
                    MACRO_KEY + "." + name));
        }
        properties.setProperty(THIS_DIR, dfhDir);

        // Drop any URL macro
        properties.remove(UrlOpener.URL_KEY);

        // Resolve DFH directory
        dfhPath = FileUtil.resolve(dfhDir, properties.getProperty(DFH_KEY));
        properties.setProperty(DFH_KEY, dfhPath);

        // Resolve TGH (if exists)
        if (properties.containsKey(TGH_KEY))
	        properties.setProperty(TGH_KEY,
	        		FileUtil.resolve(dfhDir, properties.getProperty(TGH_KEY)));

        // Resolve all other macros
        mainConfig.resolveAll(properties, false);

        // Get template repository directory and resolve against DFH
        templateDirectory = FileUtil.resolve(dfhDir,
				FileUtil.normalize(mainConfig.getProperty(
									    TEMPLATE_DIR_KEY, StringUtil.EMPTY)));
		// Only the template directory is forced to end with a separator, so file names can be
		// appended directly.
		if (!templateDirectory.endsWith(File.separator))
			templateDirectory = templateDirectory + File.separator;

		// Get output directory and resolve against DFH
		outputDirectory = FileUtil.resolve(dfhDir,
				FileUtil.normalize(mainConfig.getProperty(
									    OUTPUT_DIR_KEY, StringUtil.EMPTY)));
		
		// Try to get name of Template Designer config file
		String fileName;
		// Lookup order is designer.config.file, then config.file.designer; otherwise the literal
		// name designer.config is resolved like a path.
		if ((fileName = mainConfig.getProperty(DESIGNER_CONFIG_FILE_KEY)) == null)
			if ((fileName = mainConfig.getProperty(DESIGNER_CONFIG_FILE_ALT_KEY)) == null)
				fileName = DESIGNER_CONFIG_KEY;
		
		// Resolve the designer configuration file
		designerConfigFile = FileUtil.resolve(dfhDir, FileUtil.normalize(fileName));
        
		// Try to get name of generator config file
		if ((fileName = mainConfig.getProperty(GENERATOR_CONFIG_FILE_KEY)) == null)
			if ((fileName = mainConfig.getProperty(GENERATOR_CONFIG_FILE_ALT_KEY)) == null)
				fileName = GENERATOR_CONFIG_KEY;
		
		// Resolve the generator configuration file
		generatorConfigFile = FileUtil.resolve(dfhDir, FileUtil.normalize(fileName));
		
		// Load all openURL properties, if exist.
		// These properties specify external commands
		// to open URLs based upon their mime type or protocol.
		loadUrlOpeners(mainConfig);
		
	    // Get declarations of DSM types files
		readDsmTypeFiles(mainConfig, dfhDir);
	}
    
    @Override
    public Properties getProperties() { return properties; }

    /** Gets path to DFH directory */
    @Override
    public String getRootDir() { return dfhPath; }
	
	/** Gets path to default template storage directory */
    @Override
    public String getOutputDir() { return templateDirectory; }
    
    /** Gets path to default output directory */
    @Override
    public String getEncoding() { return outputDirectory; }
	
    /** Adds the specified configuration file(s). */
    @Override
    public void addConfigFile(String _configFile) {
    	if (StringUtil.hasText(_configFile)) {
    		if (configFiles == null)
    			configFiles = new Vector();
    		configFiles.addAll(FileUtil.splitPaths(_configFile));
    	}
    }
    
    /** Adds the specified configuration files. */
    @Override
    public void addConfigFiles(Vector _configFiles) {
    	// A null vector counts as empty. Each element may itself hold several paths.
    	int i = _configFiles != null? _configFiles.size() : 0;
    	for (int j = 0; j < i; ++j) addConfigFile((String) _configFiles.get(j));
    }
    
    /** Gets enumeration over added configuration files */
    @Override
    public Enumeration allConfigFiles() {
    	if (extraConfigFiles == null && configFiles == null)
    		return ArrayConstants.EMPTY_ENUMERATION;
    	else if (extraConfigFiles == null)
    		return configFiles.elements();
    	else if (configFiles == null)
    		return extraConfigFiles.elements();
    	// Files added through addConfigFile come before the extra files.
    	return new MergedEnumeration(configFiles.elements(), extraConfigFiles.elements());
    }
    
    @Override
    public void setLanguage(String _configFile) {
    	// Null is ignored. The path is resolved with no base directory, not against DFH.
    	if (_configFile != null)
    		designerConfigFile = FileUtil.resolve(null, FileUtil.normalize(_configFile));
    }
    
    @Override
    public String getLanguage() { return designerConfigFile; }
    
    @Override
    public void setSchema(String _configFile) {
    	if (_configFile != null)
    		generatorConfigFile = FileUtil.resolve(null, FileUtil.normalize(_configFile));
    }
    
    @Override
    public String getSchema() { return generatorConfigFile; }
    
    public void setSelectedTemplate(String _templateTitle) {
        // Blank titles are stored as null.
        selectedTemplate = StringUtil.hasText(_templateTitle) ? _templateTitle : null;
    }
    
    public String getSelectedTemplate() { return selectedTemplate; }
    
    public void setAttribute(int _key, int _attr) {
        attributes.putInt(_key, _attr);
    }
    
    /* Gets value for specified attribute */
    int getIntAttribute(int _key) {
        Object o = attributes.get(_key);
        // A missing attribute reads as 0.
        return o != null ? ((Integer) o).intValue() : 0;
    }
    
    /* Sorts entry list */
    Enumeration sortedEntries() {
        // Initialize list of entries
        Vector sortedList = new Vector();
        Collection allEntries = entries.values();
        Attributes e;
        for (Iterator it = allEntries.iterator(); it.hasNext(); ) {
            e = (Attributes) it.next();
            // Skip entries of unknown state
            if (e.getInt(-1349790145) == -1) continue;
            sortedList.add(e);
        }
        // Initialize comparator based upon Product Name match
        Collections.sort(sortedList, new Comparator() {
            // The comparator's fields are initialized once, when it is created. This may resolve
            // the default entry, and load files, before sorting starts.
            Attributes defaultEntry = getDefaultEntry();
            String defaultName = (defaultEntry.getInt(-1349790145) != -1)?
                                    defaultEntry.getString(1752961658) : null;
            public final int compare(Object o1, Object o2) {
                Attributes e1 = (Attributes) o1;
                Attributes e2 = (Attributes) o2;
                String s1 = e1.getString(1752961658);
                String s2 = e2.getString(1752961658);
                if (defaultName != null) {
                    // Names sharing a longer match with the default entry's name sort first. Ties
                    // fall back to case-insensitive name order.
                    int diff = StringUtil.matchLength(defaultName, s2) - StringUtil.matchLength(defaultName, s1);
                    if (diff != 0) return diff;
                }
                return s1.compareToIgnoreCase(s2);
            }
        });
        return sortedList.elements();
    }
    
    /* Checks, whether specified entry is fresher than existing one.
     * If the later is 'true', then the specified entry is cached */
    private void cacheEntry(Attributes _e, File _f,
    		boolean _forceNewContext) {
    	if (_e == null) return;
        int id = _e.getInt(968808332);
        Attributes existing = (Attributes) entries.get(id);
        if (existing != null) {
        	// An entry whose boolean under -1728224507 is set is never replaced by a later file.
        	if (existing.getBoolean(-1728224507))
        		return; // DSM Type already loaded
            // Ties keep the existing entry, so with equal dates the file loaded first wins.
            if (((Date) existing.get(140194490))
            		.compareTo((Date) _e.get(140194490)) >= 0)
                return;  // Existing is fresher -- do nothing
        }
        // Entries from the DSM type file list are marked at once, so files found later by name
        // cannot replace them.
        if (_forceNewContext) _e.putBoolean(-1728224507, true);
        _e.put(1566911241, _f); // Keep information about source file for single DSM Type
        entries.put(id, _e); // Update entry
    }
    
    /* Loads a single configuration file.
     * Returns 'false' if _f could not be read */
    private boolean loadFile(File _f, boolean _forceNewContext) {
        // Each file is read at most once per workspace, even if it failed before. Repeat calls
        // report success without rereading.
        if (checkedFiles.containsKey(_f)) return true;
        checkedFiles.put(_f, _f);
        MultiValueProperties mvp = new MultiValueProperties();
        Attributes e;
        try { mvp.loadFile(_f); }
        catch (FileNotFoundException fnfe) { // Ignore nonexistent file
        	if (_forceNewContext)
        		addFormattedMessage(0,
        				new String[] {_f.getPath()});
            return false; }
        catch (IOException ioe) {
            addFormattedMessage(1,
                                new String[] {_f.getPath()});
            return false;
        }
        // Without the top-level key held in messages[6], the file holds several entries. Each
        // prefix that has "<prefix>." plus that key forms one entry.
        if (!mvp.containsKey(messages[6])) {
            // Load multiple entries
            int entryCount = 0;
            for (Enumeration keys = mvp.rootKeys();
                    keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                String prop = key + '.' + messages[6];
                if (!mvp.containsKey(prop))
                    continue;
                ++entryCount;
                e = ArrayConstants.readEntry(mvp, key);
                // Entries whose value under -1349790145 is 3 are reported and never applied or
                // cached.
                if (e.getInt(-1349790145) != 3) { 
                	ArrayConstants.applyEntry(e, this);
                	cacheEntry(e, _f, _forceNewContext);                
                } else {
                    addFormattedMessage(4,
                                        new String[] {key, _f.getPath()});
                    // errorCount is shared by all files. Once it passes 3, this file stops, the
                    // remaining DSM type files are skipped, and tryLoadFile refuses further loads.
                    if (++errorCount > 3) {
                        addMessage(5);
                        break;
                    }
                }
            }
            // A readable file with no entries is reported, but it still counts as loaded.
            if (entryCount == 0)
                addFormattedMessage(2,
                                    new String[] {_f.getPath()});
            return true;
        }
        // Load default entry
        e = ArrayConstants.readDefaultEntry(mvp, messages);
        // Here the whole file is a single default entry. While errorCount stays above 3, every
        // rejected default entry adds message 5 again.
        if (e.getInt(-1349790145) == 3) {
            addFormattedMessage(3,
                                new String[] {_f.getPath()});
            if (++errorCount > 3)
                addMessage(5);
        } else {
            ArrayConstants.applyEntry(e, this);
        	cacheEntry(e, _f, _forceNewContext);                
        }
        return true;
    }
    
    /** Reads the list of files, which specify DSM Types */
    private void readDsmTypeFiles(MultiValueProperties _mvp, String _dfhDir) {
    	String value;
    	// Try to read name of configuration file for DSM types
		if ((value = _mvp.getProperty(messages[1])) != null
			|| (value = _mvp.getProperty(messages[2])) != null)
			// Resolve the list against the directory and split it by ';'
		    dsmTypeFiles = FileUtil.resolvePaths(_dfhDir, value, ';');
    }

    /** Adds the specified DSM Types file(s). */
    public void addDsmTypeFile(String _configFile) {
    	if (StringUtil.hasText(_configFile)) {
    		if (dsmTypeFiles == null)
    			dsmTypeFiles = new Vector();
    		dsmTypeFiles.addAll(FileUtil.splitPaths(_configFile));
    	}
    }
    
    /** Adds the specified DSM Types files. */
    public void addDsmTypeFiles(Vector _configFiles) {
    	int i = _configFiles != null? _configFiles.size() : 0;
    	for (int j = 0; j < i; ++j) addDsmTypeFile((String) _configFiles.get(j));
    }
    
    /* Loads all remaining DSM types, if they have not been loaded yet */
    private void loadAllDsmFiles() {
        if (dsmTypeFiles != null)
        	for (int i = 0; i < dsmTypeFiles.size() && errorCount <= 3; ++i)
                loadFile(new File((String) dsmTypeFiles.get(i)), true);
        initialized = true;
    }

    /* Finds the first not yet checked existing file under the given base directories */
    private File findFile(String[] _baseURLs,
                    String _fileName) {
        for (int i = 0; i < _baseURLs.length; ++i) {
            File f;
            if (_baseURLs[i] != null) {
                if (checkedFiles.containsKey(
                    f = new File(FileUtil.resolve(_baseURLs[i], _fileName)))) continue;
                // Already checked files are skipped so the search moves on to the next base. Null
                // bases are ignored.
                if (f.exists()) return f;
            }
        }
        return null;
    }

    /* Reads configuration file named _entryName + extension and returns 'true' if the file  
     * was loaded. The file is searched in the following locations:
     *    - in _baseURL
     *    - in the directory of this class  */
    private boolean tryLoadFile(String _entryName, String _baseURL) {
        if (errorCount > 3)
            return false; // Already reached maximum error count
		// Search order: _baseURL, then this class's directory; then the compatible product name;
		// then messages[3] in the class directory only.
		String[] path = {_baseURL, FileUtil.classDirectory(getClass())};
        File f = findFile(path, _entryName + messages[0]);
        if (f == null) {
            String s = ArrayConstants.productName(ArrayConstants.compatibleVersion(), 17170432);
            if (!s.equals(_entryName))
                f = findFile(path, s + messages[0]);
        }
        if (f == null) {
            // Clearing the first base limits the remaining fallback searches to the class
            // directory.
            path[0] = null;
            if ((f = findFile(path, messages[3])) == null) {
            	switch (792013311) {
            		case -1155734698:
            		case -570926278:
		            	f = findFile(path, messages[4]);
		            	break;
	            }
            }
        }
        // The file is only read when one was found.
        return f != null && loadFile(f, false);
    }
    
    /* Resolves entry from configuration files for specified source */
    private Attributes resolveEntry(int _id, Attributes _e,
    		ArgumentSource _source) {
        // Ensure all files are loaded
        if (!initialized) {
            loadAllDsmFiles();
            _e = (Attributes) entries.get(_id);
            if (_e != null && _e.getBoolean(-1728224507))
            	return _e; // Already found
        }
        String name = _source.nextArgument();
        // The file named after this workspace's product is tried first; the source's own file is
        // tried only if that gave nothing.
        if (tryLoadFile(nextArgument(), null)) // Try standard entry
            _e = (Attributes) entries.get(_id);
        if (_source != this && _e == null) // Try product's own entry
            if (tryLoadFile(name, null))
                _e = (Attributes) entries.get(_id);
        if (_e == null) { // Register product
            // Be sure this product is registered
            _e = new Attributes();
            _e.put(969122858, _source.nextOption());
            _e.put(-1001350439, _source.nextValue());
            _e.put(1752961658, name);
            _e.putInt(968808332, _id);
            // Registration flags requested for this ID
            int requestedLevel = getIntAttribute(_id);
            // Add a message (details depend upon requested flags)
            if ((requestedLevel & 1) != 0) {
            	_e.put(1567343815, messages[8]);
                _e.putInt(-1439978625, 4);
                _e.putInt(-1349790145, 0);
            } else if ((requestedLevel & 2) != 0) {
                addDetailedMessage(9,
                                    new String[] {_source.nextOption()},
                                    name);
            	_e.put(1567343815, messages[9]);
                _e.putInt(-1439978625, 0);
                _e.putInt(-1349790145, 0);
            } else {
                addDetailedMessage(8,
                                new String[] {_source.nextOption()},
                                name);
                _e.putInt(-1439978625, -1);
                _e.putInt(-1349790145, -1);
            }
            entries.put(_id, _e);
        }
        // Marks the entry so that registerEntry and getDefaultEntry do not resolve it again.
        _e.putBoolean(-1728224507, true);
        return _e;
    }

    /* Registers default product type */
    private Attributes getDefaultEntry() {
        Attributes e = (Attributes) entries.get(792013311);
        if (e == null || !e.getBoolean(-1728224507))
            e = resolveEntry(792013311, e, this);
        return e;
    }
    
    /** Registers specified product and returns assigned ID.
     * (The method will not attempt to resolve entry for the product, if
     * it has been registered earlier the current session */
    public int registerEntry(ArgumentSource _source) {
    	// The id is derived from the product name. An entry already marked is not resolved again.
    	int id = ArrayConstants.idOf(_source.nextArgument());
        Attributes e = (Attributes) entries.get(id);
        if (e == null || !e.getBoolean(-1728224507))
            resolveEntry(id, e, _source);
        return id;
    }
    
    /** Registers DSM for specified product and returns assigned ID.
     * (The method will not attempt to resolve entry for the product, if
     * it has been registered earlier the current session */
    public int registerNamedEntry(String _name, Engine _template) {
    	int id = ArrayConstants.idOf(_name);
        Attributes e = (Attributes) entries.get(id);
        // Same resolution as resolveEntry, but the template's base directory is searched first.
        if (e == null || !e.getBoolean(-1728224507)) { 
	        // Ensure all files are loaded
	        if (!initialized) {
	            loadAllDsmFiles();
	            e = (Attributes) entries.get(id);
	            if (e != null && e.getBoolean(-1728224507))
	            	return id; // Already found
	        }
	        if (tryLoadFile(_name, _template.getBaseDirectory())) // Try standard entry
	            e = (Attributes) entries.get(id);
	        if (e == null) { // Register special loaded entry
	            // Be sure this product is registered
	            e = new Attributes();
	            e.put(1752961658, _name);
	        	e.put(1567343815, messages[9]);
	            e.putInt(-1439978625, 0);
	            e.putInt(-1349790145, 0);
	            // Add message
	            String productInfo;
	            String title = _template.getRequiredProduct();
	            if (StringUtil.hasText(title)) {
		            e.put(969122858, title);
	            	StringBuffer buf = new StringBuffer();
	            	buf.append(title);
	            	String version = _template.getRequiredVersion();
	            	if (StringUtil.hasText(version)) {
	            		e.put(-1001350439, version);
	            		// The version is reduced to its first part. Title "Foo" with version
	            		// "2.5.1" gives "Foo 2.x". A version without a dot, or starting with one,
	            		// adds nothing.
	            		int j = version.indexOf('.');
	            		if (j > 0)
	            			buf.append(' ').append(version.substring(0, j+1)).append('x');
	            	}
	            	productInfo = buf.toString();
	            } else {
		            productInfo = _name;
	            	e.put(969122858, messages[7]);
	            }
	            entries.put(id, e);
	            addDetailedMessage(9,
	                    new String[] {productInfo},
	                    _name);
	        }
            e.putBoolean(-1728224507, true);
        }
        return id;
    }
    
    /* Returns product parameter for requested product	*/
    public String getEntryString(int _id, int _param) {
        Attributes e = (Attributes) entries.get(_id);
        // An unknown id gives an empty string, never null.
        return e != null? e.getString(_param) : StringUtil.EMPTY;
    }
    
    /* Returns string product parameter for default product	*/
    public String getDefaultString(int _param) {
        Attributes e = (Attributes) entries.get(792013311);
        return e != null? e.getString(_param) : StringUtil.EMPTY;
    }
    
    /* Returns level of the default product, resolving it if needed	*/
    public int getDefaultType() {
        Attributes e = (Attributes) entries.get(792013311);
        // Resolution happens only when the entry is absent. An entry that is present but not yet
        // marked is returned as is.
        if (e == null) e = getDefaultEntry();
        return e.getInt(-1439978625);
    }
    
    /* Returns level of specified product, or -1 if not registered	*/
    public int getEntryType(int _id) {
        Attributes e = (Attributes) entries.get(_id);
        // -1 means the id has no entry.
        return e != null? e.getInt(-1439978625) : -1;
    }
    
    /** Ensures the default entry is properly resolved */
    public void ensureDefaultEntry() {
        Attributes e = (Attributes) entries.get(792013311);
        // Unlike getDefaultType, this also resolves an entry that exists but is not yet marked.
        if (e == null || !e.getBoolean(-1728224507))
            resolveEntry(792013311, e, this);
    }
    
    /** Applies all entries */
    public void applyAllEntries() {
        Collection allEntries = entries.values();
        Attributes e;
        for (Iterator it = allEntries.iterator(); it.hasNext(); ) {
            e = (Attributes) it.next(); 
            // Every cached entry is applied again, whether or not it has been marked.
            ArrayConstants.applyEntry(e, this);
        }
    }
    
    /* Adds predefined format message */
    private void addMessage(int _token) {
        // Message tokens are offsets into messages starting at index 20.
        messageLog.add(messages[20 + _token]);
    }

    /* Adds message with specified parameters */
    void addFormattedMessage(int _token,
                        String[] _p) {
        messageLog.add(StringUtil.formatArgs(messages[20 + _token], _p));
    }
    
    /* Adds message with specified parameters */
    void addDetailedMessage(int _token,
                        String[] _p, String _productName) {
        StringBuffer sb = new StringBuffer();
        StringUtil.appendFormatArgs(sb, messages[20 + _token], _p);
        sb.append('\n').append('\n');
        // Tokens 6 and 7 end with a hint; all others end with the product name.
        switch (_token) {
        case 6:
        case 7:
        	appendHint(sb, true);
            break;
        default:
        	appendMessage(sb, _productName, true);
        }
        messageLog.add(sb.toString());
    }

    /** Reports messages within separate window. 
     * Only new messages are shown, unless the 'flush' parameter is set to 'true':
     * then all messages are shown again, preceded by a header. */
    public void showMessages(Component _owner, boolean _flush, boolean _hasPreviousMessages) {
        
    	// Check, whether there are new messages to display
    	int size = messageLog.size();
    	// A flush shows the whole log again from the start; otherwise only messages after
    	// flushedCount are shown, and nothing at all if there are none.
    	if (_flush)
    		flushedCount = 0;
    	else if (flushedCount == size)
    		return;
    	
    	StringBuffer sb = new StringBuffer();
    	int rc;
    	
    	if (size == 0) {
    		// No messages
    		sb.append(messages[17]);
    		rc = 0;
    	} else {
    		// Message list
	        Vector msgList = new Vector();
	        int w = 0;
	        
	        if (_flush) {
	        	String hdr = messages[18];
	        	w = hdr.length();
	        	msgList.add(hdr);
	        }
	        
	        // Process all messages
	        String leadingSpace = CharUtil.asString(CharUtil.charOf(255));
	        for (int j = flushedCount; j < size; ++j) {
	        	
	        	// A null marks a separator line between messages. None precedes the first entry
	        	// unless the header is present.
	        	if (!msgList.isEmpty()) msgList.add(null);

	        	Vector lines = StringUtil.split((String) messageLog.get(j), '\n', false);
	        	for (int k = 0; k < lines.size(); ++k) {
	        		String line = (String) lines.get(k);

	        		// Find the widest message line
	        		int lineWidth = StringUtil.plainText(line).length();
	        		if (w < lineWidth) w = lineWidth;
	        		
	                // Present first line as enumerated entry
		            if (k == 0)
	        			line = StringUtil.formatPair(messages[19], leadingSpace, line);

		            msgList.add(line);
	        	}	
	        }
	        
	        // Merge list into single widest string
	        for (int j = 0; j < msgList.size(); ++j) {
	        	// Add new line from second on
	        	if (j > 0) sb.append('\n');
	        	// Add new string
	        	String str = (String) msgList.get(j);
	        	if (str == null)
	        		// Separator line
	        		StringUtil.appendRepeated(sb, '-', w);
	        	else
	        		// Regular line
	        		sb.append(str);
	        }
	        
	        rc = 2;
    	}
        
        // Display message
        if (_hasPreviousMessages)
			Dialogs.showNextMessage(_owner, 2, sb.toString(), 
					messages[10], rc, this);
		else
			Dialogs.showMessage(_owner, 2, sb.toString(), 
					messages[10], rc, this);
        // Everything up to size now counts as shown.
        flushedCount = size;
    }

    /* Display all messages reported since the last display */
    public void flushMessages() {
    	// Check, whether there are new messages to display
        if (flushedCount == messageLog.size())
        	return;

        ErrorDialogs errDlg = getErrorDialogs();
        
		// The non-interactive path goes through collectMessages, which also advances flushedCount.
		if (errDlg.isInteractive())
			showMessages(errDlg.getOwner(), false, false);
		else {
			Vector messages = collectMessages();
			errDlg.showMessages(messages);
			errDlg.printMessages(messages);
		}
    }
    
    private Vector collectMessages() {
        Vector messages = new Vector();
        StringBuffer sb;
        
    	 // Each pending message is prefixed with the title from messages[10] and converted to
    	 // plain console text.
    	 for (int j = flushedCount; j < messageLog.size(); ++j) {
    		sb = new StringBuffer();
    		sb.append(this.messages[10]).append(':').append('\n');
         	sb.append(StringUtil.toConsoleText(StringUtil.plainText((String) messageLog.get(j))));
    		messages.add(sb.toString());
    	}
 
    	flushedCount = messageLog.size();
    	return messages;
    }
    
    /** Appends product name to specified message */
    public void appendMessage(StringBuffer _target, String _productName,
    		boolean _hadDescription) {
        String buf = StringUtil.format(messages[12], _productName);
    	if (_hadDescription)
    		buf = StringUtil.format(messages[15], buf);
        StringUtil.appendFormat(_target, messages[11], buf);
    }

    /** Appends (to specified message) the name of the default product */
    public void appendDefaultMessage(StringBuffer _target, boolean _hadDescription) {
    	appendMessage(_target, getDefaultString(1752961658), _hadDescription);
    }
    
    /* Appends hint message */
    private void appendHint(StringBuffer _target, boolean _hadDescription) {
        String buf = messages[14];
    	if (_hadDescription)
    		buf = StringUtil.format(messages[15], buf);
        StringUtil.appendFormat(_target, messages[13], buf);
    }

    /* Generate random number */
    public int nextRandom(int _max) {
        if (random == null)
            random = new Random();
        // The generator is created lazily. Random.nextInt throws IllegalArgumentException when
        // _max is not positive.
        return random.nextInt(_max);
    }

    @Override
    public DSMRegistry getDSMRegistry() { return dsmRegistry; }

    @Override
    public FlexQueryEngine getImageProvider() { return flexQueryEngine; }

	@Override
	public void setClassLoader(ClassLoader _classLoader) { classLoader = _classLoader; }
	
	@Override
	public ClassLoader getClassLoader() { return classLoader != null? classLoader : getClass().getClassLoader(); }
    
    public PropertyBundle getGeneratorProperties() { return generatorProperties; }

    @Override
    public void setErrorDialogs(ErrorDialogs _urlOpenerSource) { urlOpenerSource = _urlOpenerSource; }

    @Override
    public ErrorDialogs getErrorDialogs() {
    	// A default is created once and then kept.
    	if (urlOpenerSource == null)
    		urlOpenerSource = new DefaultOpener();
    	return urlOpenerSource;
    }
    
    @Override
    public Template loadTemplate(String _templateName) throws SyreNixException, IOException {
    	Engine engine = new Engine(this);
    	// A null name is loaded as an empty name.
    	engine.loadFromName(_templateName != null? _templateName : StringUtil.EMPTY);
    	return engine;
    }
    
    @Override
    public Template loadTemplateFromUrl(URL _url) throws SyreNixException, IOException {
    	Engine engine = new Engine(this);
       	engine.loadFromUrl(_url);
    	return engine;
    }
    
    @Override
    public Template loadTemplateForClass(String _templateName, 
    		Class _callingClass) throws SyreNixException, IOException {
    	// Look for the template as a resource of the calling class
    	URL url = FileUtil.findResource(null, _templateName, _callingClass,
    			false);
    	// A resource next to the calling class takes precedence over lookup by name.
    	if (url != null)
    		return loadTemplateFromUrl(url);
    	
       	return loadTemplate(_templateName);
    }
    
    /** Iterates through the directory and all subdirectories, loading and processing
     * all templates with file extension ".tpl".
     * 
     * @param _dir Directory containing templates. This parameter is required.
     * @param _recursive If 'true' then traverse all subfolders, else -- process the directory itself.
	 * @return Quantity of processed templates
     */
    public int processTemplates(File _dir, boolean _recursive) {
        File[] files;
		// When the default type is 0, nothing is processed. Pending messages are collected, which
		// marks them shown, and a notice is added.
		if (getDefaultType() == 0) {
			Vector messages = collectMessages();
			StringBuffer sb = new StringBuffer();
			sb.append(this.messages[10]).append(':').append('\n');
			sb.append(this.messages[16]).append('\n');
			appendDefaultMessage(sb, false);
			messages.add(sb.toString());
			getErrorDialogs().showMessages(messages);
			return 0;			
		} else if (null == (files = _dir.listFiles())) {
			System.out.println("Directory not found: " + _dir.getAbsolutePath());
			return 0;
		}
		int count = 0;
		for (int j = 0; j < files.length; ++j) {
			File f = files[j];
			if (f.isFile() && f.getName().toLowerCase().endsWith(".tpl")) {
				System.out.print(FileUtil.pathOf(f));
				try {
					Engine engine = new Engine(this);
					engine.loadFromFile(f);
					// The backup is made before the file is overwritten. A template is counted
					// only if both load and save succeed.
					FileUtil.backupFile(f);
					engine.saveToFile(f);
					System.out.println();
					++count;
				} catch (SyreNixException dfe) {
					System.out.println(": " + dfe.toString());
				} catch (IOException ioe) {
					System.out.println(": " + ioe.toString());
				}
			}
		}
		// Subdirectories are handled after all files of this directory.
		if (_recursive) {
			// Process all subfolders, if requested
			for (int j = 0; j < files.length; ++j) {
				File f = files[j];
				if (f.isDirectory())
					count += processTemplates(f, true);
			}
		}
		return count;
    }
    
    /** Opens Template Designer */
	@Override
	public void openDesigner() {
	    if (designerCoordinator == null)
	        designerCoordinator = new DesignerCoordinator(this);
		// Load template
		String tmplFileName = designerCoordinator.getLastEditedTemplate();
		if (tmplFileName != null)
			try {
				Engine engine = (Engine) loadTemplate(tmplFileName);
				// Init fresh Template Designer Frame
		        designerCoordinator.openTemplate(engine);
		        return;
			} catch (Throwable err) {
				// A missing last-edited template silently opens an empty designer. Any other error
				// is reported first.
				if (!(err instanceof FileNotFoundException)) {
					// Report the error and open an empty designer
					getErrorDialogs().showError(err, tmplFileName);
				}
			}
        // Open empty Template Designer Frame
        designerCoordinator.openEmptyDesigner();
	}
	
    /** Opens Template Designer for the template */
	@Override
	public void openDesigner(Template _template) {
	    if (designerCoordinator == null)
	        designerCoordinator = new DesignerCoordinator(this);
        // Open TmplDesigner Frame for this template
        TmplDesigner frame = designerCoordinator.findDesigner(_template.getTitle());
        // An existing window for the same title is brought to front instead of opening a second
        // one.
        if (frame != null) {
        	frame.show();
        	return;
        }
        designerCoordinator.openTemplate((Engine) _template);
	}
	
    /** Opens Template Designer for the named template */
	@Override
	public void openDesigner(String _template) 
			throws SyreNixException, IOException {
	    if (designerCoordinator == null)
	        designerCoordinator = new DesignerCoordinator(this);
        // Check whether a Frame already opened for this template
        TmplDesigner frame = designerCoordinator.findDesigner(_template);
        if (frame != null) {
        	frame.show();
        	return;
        }
		// Load template
		Engine engine = (Engine) loadTemplate(_template);
        // Init new Frame for this template
        designerCoordinator.openTemplate(engine);
	}
		
	/** Enables/disables Template Designer to be opened by the user. 
	 * By default the Template Designer is enabled. */
	@Override
	public void setDesignerEnabled(boolean _enabled) { designerEnabled = _enabled; }	
	
	/** Checks whether the Template Designer can be opened by the user. */
	@Override
	public boolean isDesignerEnabled() { return designerEnabled; }	
	
	/** Associates a generator with a type of media. */
	@Override
	public void registerGenerator(Class _mediaClass, Generator _generator) { 
		// A null generator is ignored, so a registration cannot be removed this way.
		if (_generator != null)
		    generatorsByClass.put(_mediaClass, _generator);
	}
	
	/** Gets registered generator for the media type.
	 * If there is no declared generator for the media type,
	 * the one registered for the most specific supertype
	 * (interface, or superclass in case of class) of the type is returned. */
	@Override
	public Generator getGenerator(Class _mediaClass) {
	    Class supertype = null;
	    if (_mediaClass != null) {
		    for (Iterator it = generatorsByClass.keySet().iterator(); it.hasNext(); ) {
				Class gc = (Class) it.next();
				if (gc == null) continue;
				// Keeps the most specific registered supertype. When two unrelated matching types
				// are registered, such as two interfaces, the result follows the map's iteration
				// order.
				if (gc.isAssignableFrom(_mediaClass))
					if (supertype == null
						|| supertype.isAssignableFrom(gc))
						supertype = gc;
			}
		}
		// When nothing matches, supertype stays null, so this returns the generator registered
		// under a null media class, if one was registered.
		return (Generator) generatorsByClass.get(supertype);
	}
	
	public void setUserData(int _id, Object _data) {
	    userData.put(_id, _data); 
	}
	
	public void putUserData(int _id, Object _key, Object _data) {
	    // putUserData and setUserData share ids. This requires the slot to be empty or to hold a
	    // HashMap.
	    HashMap map = (HashMap) userData.get(_id);
	    if (map == null) {
	        map = new HashMap();
	        userData.put(_id, map); 
	    }
	    map.put(_key, _data);
	}
	
	public void clearUserData(int _id) {
	    userData.remove(_id);
	}
	
	public void removeUserData(int _id, Object _key) {
	    HashMap map = (HashMap)  userData.get(_id);
	    if (map != null) map.remove(_key);
	}
	
	public Object getUserDataTable(int _id) {
	    return userData.get(_id);
	}
	
	public Object getUserDataEntry(int _id, Object _key) {
	    HashMap map = (HashMap)  userData.get(_id);
	    return map != null? map.get(_key) : null;
	}

	@Override
	public void setSettings(DocumentSettings _parentContext) {
		parentContext = _parentContext;
	}
	
	@Override
	public DocumentSettings getSettings() {
		// A parent context, when set, stands in for this workspace.
		return parentContext != null? parentContext : this;
	}
	
	// *****************************************************
	// ********   FOR URL OPENING *******************
	private static final class UrlOpener {
	    
	    static final String URL_KEY = "URL";
		private static final String MIME_TYPE_SUFFIX = ".mimeType";
		private static final String PROTOCOL_SUFFIX = ".protocol";
		private static final String COMMAND_SUFFIX = ".command";
		private static final String COMMAND_PARAMS_SUFFIX = ".command.params";

		private String mimeType = null;
		private String protocol = null;
		private String command = null;
		private String commandParams = null;
		
		/**
		 * Blank filters become null, meaning "match anything". A missing command throws, which the
		 * caller uses only to skip the entry.
		 */
		UrlOpener(MultiValueProperties _mvp, String _openURLPrefix) throws Exception {
			// Read optional filter: MIME type
			mimeType = StringUtil.trimToNull(_mvp.getProperty(
					_openURLPrefix + MIME_TYPE_SUFFIX));
			// Read optional filter: Protocol
			protocol = StringUtil.trimToNull(_mvp.getProperty(
					_openURLPrefix + PROTOCOL_SUFFIX));
			// Read specification of external command
			command = _mvp.getProperty(_openURLPrefix + COMMAND_SUFFIX);
			commandParams = _mvp.getProperty(_openURLPrefix + COMMAND_PARAMS_SUFFIX);
			// Check requirements for command or script properties
			if (StringUtil.isEmpty(command))
				throw new Exception(); // Suppress error message
			else if (StringUtil.isEmpty(commandParams))
				commandParams = null;
		}
		
		/* Checks compatibility with given URL and returns number of matched
		 * criteria. A negative value means no match */
		int matchScore(URL _url, String _mimeType) {
			int result = 0;
			if (mimeType != null) {
				if (!mimeType.equalsIgnoreCase(_mimeType))
					return -1;
				++result;
			}
			if (protocol != null) {
				if (!protocol.equalsIgnoreCase(_url.getProtocol()))
					return -1;
				++result;
			}
			return result;
		}

		/* Handles opening of an external viewer */
		public void open(URL _url) throws Exception {
			String urlStr;
			// File URLs are rebuilt from host and path only; spaces are then encoded as %20.
			if ("file".equals(_url.getProtocol()))
				urlStr = "file://" + _url.getHost() + _url.getPath();
			else
				urlStr = _url.toString();
			// Replace all spaces with %20
			urlStr = StringUtil.replace(urlStr, ' ', "%20");
			// Build substitution table
			Properties macros = new Properties();
			macros.setProperty(URL_KEY, urlStr);
			// Specify the command to run
			String commandLine = StringUtil.expandMacros(command, macros);
			if (commandParams != null) {
				// Run with parameters
				urlStr = StringUtil.expandMacros(commandParams, macros);
				// With parameters, the command and the expanded parameters are passed as two
				// arguments and are not split on spaces. Without them, exec splits the command
				// line on whitespace.
				Runtime.getRuntime().exec(new String[] {commandLine, urlStr});
			} else
				// Run simple
				Runtime.getRuntime().exec(commandLine);
		}
		
	}
	
	private void loadUrlOpeners(MultiValueProperties _config) {
		// Cleared first so that reloading never duplicates openers.
		urlOpeners.clear();
		
		UrlOpener urlOpener;
		
		// Get openURL property
		try {
			// The unnumbered openURL entry is added first, so it wins ties against numbered ones.
			urlOpener = new UrlOpener(_config, OPEN_URL_KEY);
			urlOpeners.add(urlOpener);
		} catch (Exception ignored) {
		}
		
		// Read multiple entries
		for (Enumeration keys = _config.childKeys(OPEN_URL_KEY);
				keys.hasMoreElements(); ) {
			String key = (String) keys.nextElement();
			// Only numeric suffixes denote additional entries
			try {
				// Only numeric child keys denote further entries. Keys such as command or mimeType
				// are skipped here.
				Integer.parseInt(key);
			} catch (Exception ignored) {
				continue;
			}
			try {
				urlOpener = new UrlOpener(_config, OPEN_URL_KEY + "." + key);
				urlOpeners.add(urlOpener);
			} catch (Exception ignored) {
			}
		}
	}
	
	public void openUrl(URL _url, String _mimeType) throws Exception {
		int maxScore = -1;
		int score;
		UrlOpener compatibleOpener = null;
		UrlOpener urlOpener;
		for (int j = 0; j < urlOpeners.size(); ++j) {
			urlOpener = (UrlOpener) urlOpeners.get(j);
			score = urlOpener.matchScore(_url, _mimeType);
			// Strict greater-than keeps the earliest opener among equal scores. An opener with no
			// filters scores 0 and so matches any URL, but it loses to any opener whose filters
			// match.
			if (score > maxScore) {
				maxScore = score;
				compatibleOpener = urlOpener;
			}
		}
		try {
			// Every failure, including having no opener, is rethrown as SyreNixException. The
			// message names the main configuration file when one is known.
			if (compatibleOpener == null)
				throw new SyreNixException("No URL opener specified !");
			compatibleOpener.open(_url);
		} catch (Exception err) {
			StringBuffer errMsg = new StringBuffer();
			StringUtil.appendFormat(errMsg, "Cannot open URL \"%1%\"\n",
					_url.toString());
			errMsg.append(err instanceof SyreNixException? err.getMessage() :
								err.toString());
			if (mainConfigFile != null) {
				errMsg.append("\nThe external system command to open a URL is specified in SyreNix main configuration file:\n");
				errMsg.append(mainConfigFile);
			}
			throw new SyreNixException(errMsg.toString());
		}
	}
	
	// *****************************************************
	@Override
	public OutputFormat getOutputFormat(String _format) { 
		BaseOutputFormat result = null;
		// Names match case-insensitively. A null or unknown format gives null.
		if (_format != null) {
			if ("HTML".equalsIgnoreCase(_format))
				result = new HtmlWriter(this);
			else if ("RTF".equalsIgnoreCase(_format))
				result = new RtfWriter(this);
			else if ("TXT".equalsIgnoreCase(_format))
				result = new TxtGenerator(this);
		}
		return result;
	}
	
	@Override
	public String[] getFormatNames() { return new String[] {"HTML", "RTF", "TXT"}; }
}
