package com.syrenix.engine;

import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ArgumentSource;

import com.syrenix.ui.UiUtils;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ValueFormatter;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.dsmtype.DsmTypeRegistry;
import com.syrenix.render.BaseOutputFormat;
import com.syrenix.html.HtmlGenerator;
import com.syrenix.rtf.RtfGenerator;
import com.syrenix.txt.TextGenerator;
import com.syrenix.element.DocTemplate;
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
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.CompositeEnumeration;

/**
 * Manages the template directories and the settings declared in them.
 * Provides the working directory and output directory specified in the 
 * configuration file, finds and parses settings for
 * a particular template. Takes into account the {@link DefaultOutputHandler}.
 */
public final class TemplateManager extends SyreNixEngine implements com.syrenix.api.util.DocumentSettings, ArgumentSource
{	
	/** Name of the Syrenix configuration file */
    private static final String DEFAULT_CONFIG_NAME = "syrenix.config";
    /** Resource path of the default config file */
    private static final String DEFAULT_CONFIG_RESOURCE
            = "/com/syrenix/resources/" + DEFAULT_CONFIG_NAME;
    private static final String CONFIG_DIRECTORY_KEY = "config.directory";
    private static final String TEMPLATE_DIRECTORY_KEY = "template.directory";
    private static final String OUTPUT_DIRECTORY_KEY = "output.directory";
    
    private static final String DSM_TYPE_FILES_KEY = "dsmtype.config.files";
    private static final String DSM_TYPES_FILE_KEY = "config.file.dsmtypes";
    
    private static final String DESIGNER_CONFIG_FILE_KEY = "designer.config.file";
    private static final String DESIGNER_CONFIG_DEFAULT = "designer.config";
    
    private static final String DESIGNER_CONFIG_FILE_ALT_KEY = "config.file.designer";
    
    private static final String GENERATOR_CONFIG_FILE_KEY = "generator.config.file";
    private static final String GENERATOR_CONFIG_DEFAULT = "generator.config";
    
    private static final String GENERATOR_CONFIG_FILE_ALT_KEY = "config.file.generator";
    
    private static final String OPEN_URL_KEY = "openURL";
    private static final String MACRO_KEY = "macro";
    /** Key for the directory path of the <em>syrenix.config</em> file */
    public static final String THIS_DIR = "THIS_DIR";
    /** Key of the DFH macro, resolved against the configuration directory */
    private static final String DFH_KEY = "DFH";
    /** Key of the TGH macro, resolved against the configuration directory if present */
    public static final String TGH_KEY = "TGH";
	// =========================================================
    
	private Properties properties;  // Macro and directory properties
	
	private String configDirectory;
	private String templateDirectory;
	private String outputDirectory;
	private Vector dsmTypeFiles;
	private Vector extraConfigFiles;
	private String designerConfigFile;
	private String generatorConfigFile;
	
	/** Integer settings by key */
	private IntHashMap intSettings = new IntHashMap();
	
	// ==== Implementation of registering settings =============
	
	private boolean strictMode = false;
	private String[] messages = ArrayUtil.loadMessages();
	/** Checked template files */
	private HashMap checkedFiles = new HashMap();
	/** Initialized by loadConfig() */
	private Vector templateFiles;
	/** Indicates that all template files have been loaded */
	private boolean initialized = false;
	/** Settings by name hash */
	private IntHashMap settingsStore = new IntHashMap();
	private int failureCount = 0;
	/** Collected messages */
	private Vector messageLog = new Vector();
	/** Messages printed to the output file or to the message dialog so far */
	private int printedCount = 0;

	// =========================================================
	
	private Random random = null;
	private DSMRegistry dsmProvider;
	private FunctionRegistry flexQuery;
	private ClassLoader classLoader = null;
	private ButtonFactory generatorProperties
			= new ButtonFactory("/com/syrenix/resources/generator.properties");
	private DefaultOutputHandler outputHandler = null;
	private com.syrenix.api.ErrorReporter errorReporter = null;
	private boolean enabled = true;
	private DesignerCoordinator designerCoordinator = null;
	/** Generators by the class they are registered for */
	private HashMap generatorsByClass = new HashMap();
	private IntHashMap userData = new IntHashMap();
	/** If not null, this parentUtil performs the operation */
	private com.syrenix.api.util.DocumentSettings parentUtil = null;
	private Vector urlOpeners = new Vector();

	/**
	 * Creates the manager and loads DEFAULT_CONFIG_NAME
	 * from the directory of this class.
	 */
	public TemplateManager() throws IOException {
		init(null, null, null);
	}
	
	/**
	 * Initializes with output handler and extra properties.
	 * @see #init
	 */
	public TemplateManager(DefaultOutputHandler oh, Properties p) throws IOException {
		init(oh, null, p);
	}		
	
	/**
	 * Initializes with output handler and config file.
	 * @see #init
	 */
	public TemplateManager(DefaultOutputHandler oh, String configFile) throws IOException {
		init (oh, configFile, null);
	}
	
	/**
	 * Inits with output handler.
	 * @see #init 
	 */		
	public TemplateManager(DefaultOutputHandler oh, String configFile, Properties p)
				throws IOException 
	{
		init (oh, configFile, p);
	}		
	
	/**
	 * Initializes with output handler and strict mode.
	 * @see #init 
	 */		
	public TemplateManager(DefaultOutputHandler oh, String configFile, Properties p, boolean strictMode)
				throws IOException {
		init (oh, configFile, p);
		// strictMode is assigned after init, so it is still false while the configuration loads.
		this.strictMode = strictMode;
	}		
		
	// =========================================================
	
	/**
	 * Inits with config file. If <code>configFile</code> is null,
	 * then uses DEFAULT_CONFIG_NAME in the directory of this class.
	 * If the file does not exist, extracts the default one from the resources.
	 */
	private void init(DefaultOutputHandler oh, String configFile, Properties p)
				throws IOException {
		outputHandler = oh;
		if (null == configFile) {
			configFile = FileUtils.getClassDirectory(getClass()) + DEFAULT_CONFIG_NAME;
		}
		// Lookup flags of the default setting
		setIntSetting(1362957253, 26);
		loadConfig (configFile, p);
		dsmProvider = new DsmTypeRegistry(this);
		flexQuery = FunctionRegistry.create();
		com.syrenix.render.FunctionRegistry.registerAll(flexQuery);
	}
	
	public String nextArgument() {
		return ArrayUtil.transform(ArrayUtil.defaultDirectory(), 0, 17301504);
	}
		
	public String nextOption() {
		return ArrayUtil.defaultDirectory();
	}

	public String nextValue() {
		return ArrayUtil.getProductName();
	}
		
	/**
	 * Loads the configuration file and resolves the directories and
	 * configuration files declared in it.
	 * The directory of the configuration file becomes the value of the
	 * <code>THIS_DIR</code> property and the default of <code>DFH</code>.
	 */
	private void loadConfig(String configFile, Properties extra)
	            throws IOException {
		MultiValueProperties configProps = new MultiValueProperties();
		String configDir;
		if (StringUtils.isNotBlank(configFile)) {
			File cfgf = new File(configFile);
			configDir = cfgf.getAbsoluteFile().getParentFile().getAbsolutePath();
			if (!cfgf.exists()) {
				// A missing configuration file is created from the bundled resource before it is
				// loaded.
				FileUtils.extractResource(getClass(), DEFAULT_CONFIG_RESOURCE, cfgf, false);
			}
			configProps.loadFromFile(cfgf);
		}
		else {
			configDir = new File(FileUtils.getClassDirectory(getClass())).getAbsolutePath();
		}
		// ..........................................

		properties = new Properties();
		// DFH is set before the extra properties and macros, so both can override it. THIS_DIR is
		// set afterwards and cannot be overridden.
		properties.setProperty(DFH_KEY, configDir);
		if (null != extra) { properties.putAll(extra); }
		// .................................................
		String value;
		Enumeration e = configProps.subKeys(MACRO_KEY);
		while(e.hasMoreElements()) {
			String macroName = (String) e.nextElement();
			value = configProps.getProperty(MACRO_KEY + '.' + macroName);
			properties.setProperty(macroName, value);
		}
		// .................................................
		properties.setProperty(THIS_DIR, configDir);
		// Removing "URL" keeps any macro or extra property of that name out of the table.
		// resolveReferences then cannot fill in the name that UrlOpener substitutes at open time.
		properties.remove("URL");
		// .................................................
		properties.setProperty(DFH_KEY
				, FileUtils.resolvePath(configDir, properties.getProperty(DFH_KEY)));
		if (properties.containsKey(TGH_KEY)) {
		    properties.setProperty(TGH_KEY
		            , FileUtils.resolvePath(configDir, properties.getProperty(TGH_KEY)));
		}
		// References are resolved before any directory or file key is read, so those values may
		// use the macros.
		configProps.resolveReferences(properties, false);

		// .................................................
		configDirectory = FileUtils.resolvePath(configDir
		        , FileUtils.normalizeSeparators(
		                configProps.getProperty(CONFIG_DIRECTORY_KEY, StringUtils.EMPTY)));
		templateDirectory = FileUtils.resolvePath(configDir
		        , FileUtils.normalizeSeparators(
		                configProps.getProperty(TEMPLATE_DIRECTORY_KEY, StringUtils.EMPTY)));
		// Callers rely on the trailing separator when appending file names.
		if (!templateDirectory.endsWith(File.separator)) {
			templateDirectory += File.separator;
		}
		outputDirectory = FileUtils.resolvePath(configDir
		        , FileUtils.normalizeSeparators(
		                configProps.getProperty(OUTPUT_DIRECTORY_KEY, StringUtils.EMPTY)));
		
		// .................................................
		if (null != (value = configProps.getProperty(DSM_TYPE_FILES_KEY))
		    || null != (value = configProps.getProperty(DSM_TYPES_FILE_KEY))) {
		    // The first of the two keys that is present wins. DSM type paths are resolved against
		    // configDirectory, while template file paths use configDir.
		    dsmTypeFiles = FileUtils.resolvePathList(configDirectory, value, ';');
		}
        if (null == (value = configProps.getProperty(DESIGNER_CONFIG_FILE_KEY))
            && null == (value = configProps.getProperty(DESIGNER_CONFIG_FILE_ALT_KEY))) {
            value = DESIGNER_CONFIG_DEFAULT;
        }
        designerConfigFile = FileUtils.resolvePath(configDirectory
    	        , FileUtils.normalizeSeparators(value));
        
       	if (null == (value = configProps.getProperty(GENERATOR_CONFIG_FILE_KEY))
       	    && null == (value = configProps.getProperty(GENERATOR_CONFIG_FILE_ALT_KEY))) {
           	value = GENERATOR_CONFIG_DEFAULT;
        }
     	generatorConfigFile = FileUtils.resolvePath(configDirectory
    	        , FileUtils.normalizeSeparators(value));

       	initUrlOpeners(configProps);
		
		// .................................................
		loadTemplateDirs(configProps, configDir);
		
	} // loadConfig
	
	/** After loading configuration */
	public Properties getProperties() { return properties; }
	
	public String getRootDir() { return configDirectory; }
	
	/** Template directory, ending with a separator */
	public String getOutputDir() { return templateDirectory; }
	
	/** Target directory for generated files */
	public String getEncoding() { return outputDirectory; }

	/** Sets the configuration directory */
	public void setTemplatePath(String path) {
		configDirectory = FileUtils.resolvePath(null, FileUtils.normalizeSeparators(path));
	}

	/** Sets the template directory; a separator is appended if missing */
	public void setOutputDir(String path) {
		templateDirectory = FileUtils.resolvePath(null, FileUtils.normalizeSeparators(path));
		if (!templateDirectory.endsWith(File.separator)) {
			templateDirectory += File.separator;
		}
	}

	/** Sets the target directory for generated files */
	public void setEncoding(String path) {
		outputDirectory = FileUtils.resolvePath(null, FileUtils.normalizeSeparators(path));
	}

	/**
	 * Sets the DSM type configuration files as a path list,
	 * resolved against the configuration directory. A null list is ignored.
	 */
	public void setDocumentName(String pathList) {
		if (null != pathList) {
			dsmTypeFiles = FileUtils.resolvePathList(configDirectory, pathList, ';');
		}
	}

	/** Gets the DSM type configuration files as a path list, or null if none */
	public String getDocumentName() {
		if (null == dsmTypeFiles) { return null; }
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < dsmTypeFiles.size(); i++) {
			if (i > 0) { sb.append(';'); }
			sb.append(dsmTypeFiles.get(i));
		}
		return sb.toString();
	}

	/**
	 * Adds the configuration files given as a path list.
	 */
	public void addConfigFile(String path) {
		if (StringUtils.isNotBlank(path)) {
			if (null == extraConfigFiles) { extraConfigFiles = new Vector(); }
			extraConfigFiles.addAll(FileUtils.parsePathList(path));
		}
	}
	
	/**
	 * Adds each path list of the vector as configuration files.
	 */
	public void addConfigFiles(Vector oci) {
		int size = oci != null ? oci.size() : 0;
		for (int i = 0; i < size; i++) {
			addConfigFile((String)oci.get(i));
		}
	}
	
	/** Enumerates the added and the DSM type configuration files */
	public Enumeration getConfigFiles() {
		// The added files are enumerated before the DSM type files.
		if (null == dsmTypeFiles && null == extraConfigFiles) {
			return ArrayUtil.EMPTY_ENUMERATION;
		}
		if (null == dsmTypeFiles) { return extraConfigFiles.elements(); }
		if (null == extraConfigFiles) { return dsmTypeFiles.elements(); }
		return new CompositeEnumeration(extraConfigFiles.elements()
		        , dsmTypeFiles.elements());
	}
	
	/**
	 * Sets the designer config file to be used instead of the 
	 * one specified in <em>syrenix.config</em>.
	 */
	public void setLanguage(String path) {
		if (null != path) {
        	// Paths set here resolve against a null base instead of the configuration directory.
        	designerConfigFile = FileUtils.resolvePath(null
        	        , FileUtils.normalizeSeparators(path));
        }
	}


	
	public String getLanguage() {
	    return designerConfigFile;
	}
	
	/**
	 * Sets the generator config file to be used instead of the one
	 * specified in <em>syrenix.config</em>.
	 */
	public void setSchema(String path) {
		if (null != path) {
        	generatorConfigFile = FileUtils.resolvePath(null
        	        , FileUtils.normalizeSeparators(path));
        }
	}

	public String getSchema() {
	    return generatorConfigFile;
	}

	// =========================================================
			
	/**
	 * Stores an integer setting under the key.
	 */
	public void setIntSetting(int key, int value) { intSettings.put(key, value); }
	
	/**
	 * Gets the integer setting stored under the key, or 0 if none.
	 * @see #setIntSetting
	 */
	int getIntSetting(int key) {
		Object i = intSettings.getValue(key);
		return i != null ? ((Integer)i).intValue() : 0;
	}

	/**
	 * Returns the enumerator of loaded settings, sorted by similarity
	 * to the name of the default setting.
	 */
	Enumeration getSortedSettings() {
		Vector oe = new Vector(settingsStore.values());
		// The default name is read once, when the comparator is created, which may trigger the
		// default lookup. Higher similarity to that name sorts first, and ties fall back to
		// case-insensitive name order.
		Collections.sort(oe, new Comparator() {
			/** Name of the default template */
			String dName = getDefaultSetting().getString(1752961658);
			public final int compare(Object o1, Object o2) {
				String name1 = ((IntHashMap)o1).getString(1752961658); 
				String name2 = ((IntHashMap)o2).getString(1752961658); 
				int diff = StringUtils.commonPrefixLength(dName, name2)
					- StringUtils.commonPrefixLength(dName, name1);
				return 0 != diff ? diff : name1.compareToIgnoreCase(name2);
			} // compare()
		});
		return oe.elements();
	} 
	
	/**
	 * Adds the result to the settings table.
	 */
	private void registerSetting(IntHashMap de, File file, boolean frt)
	{
		if (null == de) { return; }
		int nameHash = ArrayUtil.hashKey (de.getString(1752961658));
		IntHashMap oe = (IntHashMap) settingsStore.getValue(nameHash);
		if (null != oe) {
			// A protected entry is never replaced, whatever the dates. Every entry that
			// lookupSetting or registerTemplateName hands out is protected this way.
			if (oe.containsKey(-1728224507)) {
				return; // Protects from overriding
			}
			// An entry already stored for the same name hash is replaced only when the new one
			// carries a strictly later date. With equal dates the entry registered first stays.
			if (((Date) oe.getValue(140194490)).compareTo((Date) de.getValue(140194490)) >= 0) {
				return; // Keeps the newer setting
			}
		}
		// When frt is set, the new entry gets the same flag that stops later registrations from
		// replacing it. Files loaded through loadTemplateFiles pass true here.
		if (frt) { de.put(-1728224507, true); }
		de.put(1566911241, file);
		settingsStore.put(nameHash, de);
	}

	// =========================================================
			
	/**
	 * Loads the settings file and registers its settings; returns false if the
	 * file could not be read. After more than three defective settings,
	 * no more are loaded.
	 */
	private boolean loadFile(File file, boolean fromName)
	{
		// A file is marked as checked before it is read, so a missing or unreadable file is never
		// tried again. An already checked file returns true without being reloaded.
		if (!checkedFiles.containsKey(file)) {
			checkedFiles.put(file, file);
			MultiValueProperties props = new MultiValueProperties();
			try {
				props.loadFromFile(file);
			} catch (FileNotFoundException fnfe) {
			    // A missing file is reported only for files named in the configuration. Files
			    // found by loadByName pass false and stay silent.
			    if (fromName) {
			        addMessageWithArgs (0, new String [] { file.getPath() });
			    }
			    return false;
			} catch (IOException ioe) {
				addMessageWithArgs (1, new String [] { file.getPath() });
				return false;
			}
			// A file holding the marker key directly describes one setting. Otherwise, each key
			// whose "key.marker" entry exists starts a separate setting.
			if (props.containsKey(messages[6])) {
			    IntHashMap de = ArrayUtil.readMainEntry(props, messages);
			    if (de.getInt(-1349790145) != 3) {
    				ArrayUtil.validateEntry(de,this);
    				registerSetting(de, file, fromName); 
    			}
    			else {
    				addMessageWithArgs(3, new String[] { file.getPath() });
    				// The fourth defective setting adds the final message. From then on
    				// loadTemplateFiles and loadByName load nothing more.
    				if (++failureCount > 3) { addMessageKey(5); }
    			}
			}
			else {
				int count = 0;
				for (Enumeration e = props.rootKeys(); e.hasMoreElements(); ) {
					String key = (String)e.nextElement();
					if (!props.containsKey(
							key + '.' + messages[6])) {
						continue;
					}
					++count;
					IntHashMap de = ArrayUtil.readEntry (props, key);
					if (de.getInt(-1349790145) != 3) {
						ArrayUtil.validateEntry(de,this);
						registerSetting (de, file, fromName); 
					}
					else {
						addMessageWithArgs(4, new String[] { key, file.getPath() });
						if (++failureCount > 3) { 
							addMessageKey(5);
							// Stops the rest of this file once the failure limit is passed.
							break; 
						}  
					}
				}
				// A file with no setting at all is reported, but it still counts as loaded.
				if (count == 0) {
					addMessageWithArgs(2, new String[] { file.getPath() });
				}
				
			}
		}
		return true;
	}
	
	/**
	 * Reads the list of settings files from the configuration.
	 */
	private void loadTemplateDirs(MultiValueProperties configProps, String configDir) {
		String files;
		if (null != (files = configProps.getProperty(messages[1])) 
		    || null != (files = configProps.getProperty(messages[2]))) {
			// Template file paths are resolved against the directory of the configuration file.
			templateFiles = FileUtils.resolvePathList(configDir, files, ';');
		}
	}

	/**
	 * Adds the settings files given as a path list.
	 */
	public void addTemplateFile(String path) {
		if (StringUtils.isNotBlank(path)) {
			if (null == templateFiles) { templateFiles = new Vector(); }
			templateFiles.addAll(FileUtils.parsePathList(path));
		}
	}
	
	/**
	 * Adds each path list of the vector as settings files.
	 */
	public void addTemplateFiles(Vector oci) {
		int size = oci != null ? oci.size() : 0;
		for (int i = 0; i < size; i++) {
			addTemplateFile((String)oci.get(i));
		}
	}

	
	/**
	 * Loads all listed settings files until too many have failed.
	 */
	private void loadTemplateFiles() {
		if (null != templateFiles) {
			// The loop ends early once more than three settings have failed. initialized is set
			// even then, and even with no list, so the list is read only once.
			for (int i = 0; i < templateFiles.size() 
					&& failureCount <= 3; i++) 
			{
				loadFile(new File((String)templateFiles.get(i)), true);
			}
		}
		initialized = true;
	}

	/**
	 * Finds a not yet checked, existing file with the specified name in the given directories.
	 */
	private File findFile(String[] ia, String fileName) {
		for (int i = 0; i < ia.length; i++) {
			String dir = ia[i];
			if (null == dir) { continue; }
			File file = new File(FileUtils.resolvePath(dir, fileName));
			// Already checked files are skipped, so the next directory in the list is searched
			// instead. Null directories are skipped too.
			if (!checkedFiles.containsKey(file) && file.exists()) {
				return file;
			}
		}
		return null;
	}
	
	/**
	 * Looks for a settings file for the given name in the preferred directory,
	 * the directory of this class and the configuration directory, and loads it.
	 */
	private boolean loadByName(String base, String preferredDir)
	{
		// No further files are searched once the failure limit has been passed.
		if (failureCount > 3) { return false; }
		String[] ia = { 
				preferredDir           // Preferred directory
				, FileUtils.getClassDirectory(getClass())   // Directory of this class
				, configDirectory      // Configuration directory
		};
		String fileName = base + messages[0];
		File file = findFile(ia, fileName);
		if (null == file) {
			// The second name is tried only when it differs from the requested base, which avoids
			// searching twice for the same file.
			String cloneName = ArrayUtil.transform(ArrayUtil.baseName(), 0, 0);
			if (!cloneName.equals(base)) {
				fileName = cloneName + messages[0];
				file = findFile(ia, fileName);
			}
		}
		
		if (null == file) {
			fileName = messages[3];
			// The fallback file name is never looked for in the preferred directory.
			ia[0] = null; // Skip the preferred directory
			file = findFile(ia, fileName);
			if (null == file) {
				switch (1362957253) {
					case -1155734698:
					case -570926278:
						fileName = messages[4];
						file = findFile(ia, fileName);
						break;
					default:
						break;
				}
			}
		}
		// Returns false when nothing is found, or when the found file could not be read.
		return null != file && loadFile(file, false);
	}
	
	// =========================================================
	// === Routines that look up the SETTING structure =========
	
	/**
	 * Finds the setting for the specified name hash, or creates one
	 * if none is found, and protects it from overriding.
	 */
	private IntHashMap lookupSetting(int nameHash, IntHashMap de, ArgumentSource vcm)
	{
		// The first lookup loads all listed settings files once. A protected entry found among
		// them is returned at once, without searching by name.
		if (!initialized) {
			loadTemplateFiles();
			de = (IntHashMap) settingsStore.getValue(nameHash);
			if (null != de && de.containsKey(-1728224507)) {
				return de;
			}
		}
		String templateName = vcm.nextArgument(); // Requesting template name
		
		// The default name is always searched first. The requester's own name is tried only for
		// another ArgumentSource, and only while no entry has been found or passed in.
		if (loadByName(nextArgument(), null)) {
			de = (IntHashMap) settingsStore.getValue(nameHash);
		}
		
		if (vcm != this && null == de && loadByName(templateName, null)) {
			de = (IntHashMap) settingsStore.getValue(nameHash);
		}
				
		if (null == de) {
			de = new IntHashMap();
			de.put(969122858, vcm.nextOption());
			de.put(-1001350439, vcm.nextValue());
			de.put(1752961658, templateName);
			// Keys never given a value report 0 and take the last branch. init stores 26 for the
			// default key, and 26 & 2 = 2, so a default entry created here takes the first branch.
			int dsv = getIntSetting(nameHash);
			// ============================================================
			if ((dsv & 2) != 0) { 
				de.put(1567343815, messages[8]);
				de.put(-1439978625, 4);
				de.put(-1349790145, 0);
			}
			else if ((dsv & 4) != 0) { 
				addMessage(9, new String [] { vcm.nextOption() }, templateName);
				de.put(1567343815, messages[9]);
				de.put(-1439978625, 0);
				de.put(-1349790145, 0);			
			}
			else { 
				addMessage(8, new String [] { vcm.nextOption() }, templateName);
				de.put(-1439978625, -1);
				de.put(-1349790145, -1);			
			}
			settingsStore.put(nameHash, de);
		}
		
		// The entry is always protected on return. Later calls for this name hash therefore find
		// it directly and skip the file search.
		de.put(-1728224507, true); // Protecting from overriding
		return de;
		
	} // lookupSetting
	
	/**
	 * Returns the default setting, looking it up if needed.
	 */
	IntHashMap getDefaultSetting() {
		IntHashMap de = (IntHashMap) settingsStore.getValue(1362957253);
		if (null == de || !de.containsKey(-1728224507)) {
			de = lookupSetting(1362957253, de, this);
		}
		return de;
	}

	// =========================================================

	/**
	 * Returns the setting name hash associated with the name.
	 * During this operation, loads the global default
	 * setting if not loaded yet.
	 */
	public int registerEngineSupport(ArgumentSource vcm) {
		int nameHash = ArrayUtil.hashKey(vcm.nextArgument());
		// An unprotected entry is passed on to lookupSetting and counts as found there.
		IntHashMap de = (IntHashMap) settingsStore.getValue(nameHash);
		if (null == de || !de.containsKey(-1728224507)) { 
			lookupSetting (nameHash, de, vcm); 
		}
		return nameHash;
	}
	
	/**
	 * Registers the dynamically created template, if it hasn't been registered yet.
	 * Returns the setting name hash associated with the name.
	 */
	public int registerTemplateName(String name, DocTemplate dt) {
		int nameHash = ArrayUtil.hashKey(name);
		IntHashMap de = (IntHashMap) settingsStore.getValue(nameHash);
		if (null == de || !de.containsKey(-1728224507)) { 
			if (!initialized) { 
				loadTemplateFiles();
				de = (IntHashMap) settingsStore.getValue(nameHash);
				if (null != de && de.containsKey(-1728224507)) {
					return nameHash;
				}
			}
			if (loadByName(name, dt.getBaseDirIfLoaded())) {
				de = (IntHashMap) settingsStore.getValue(nameHash);
			}
			// The new entry is stored before the message is added, so the message is logged only
			// once per name.
			if (null == de) { // Create a dummy entry
				de = new IntHashMap();
				de.put(1752961658, name);
				de.put(1567343815, messages[9]);
				de.put(-1439978625, 0);
				de.put(-1349790145, 0);			
				String category = dt.getPath();
				String logName;
				if (StringUtils.isNotBlank(category)) {
					de.put(969122858, category);
					StringBuffer sb = new StringBuffer();
					sb.append(category);
					String author = dt.getFileName();
					if (StringUtils.isNotBlank(author)) { 
						de.put(-1001350439, author);
						// Only the part of the author up to and including the first dot is logged,
						// followed by 'x'. For category "Tools" and author "ab.cd", the log name
						// is "Tools ab.x". An author with no dot, or one starting with a dot, is
						// left out of the log name.
						int p = author.indexOf('.');
						if (p > 0) {
							sb.append(' ').append(author.substring(0, p + 1)).append('x');
						}
					}						
					logName = sb.toString();
				}
				else {
					de.put(969122858, messages[7]);
					logName = name;
				}
				settingsStore.put(nameHash, de);
				addMessage(10, new String [] { logName }, name);
			}
			de.put(-1728224507, true); 
		}		 
		return nameHash;
	} // registerTemplateName
	
	/**
	 * Returns a string of the setting with the specified name hash,
	 * or empty string if the setting is not found.
	 */
	public String getStringAttribute(int nameHash, int stringId) {
		IntHashMap de = (IntHashMap) settingsStore.getValue(nameHash);
		return de != null ? de.getString(stringId) : StringUtils.EMPTY;
	}
		
	/**
	 * Gets the string from the default setting, or empty string if
	 * the default setting is not found.
	 */
	public String getRootStringAttribute(int stringId) {
		IntHashMap de = (IntHashMap) settingsStore.getValue(1362957253);
		return de != null ? de.getString(stringId) : StringUtils.EMPTY;
	}
	
	/**
	 * Returns the type of the default setting, looking it up if necessary.
	 */
	public int getRootFlag() {
		IntHashMap de = (IntHashMap) settingsStore.getValue(1362957253);
		// The lookup happens only when no entry exists. An unprotected entry that is already
		// stored is used as it is.
		if (null == de) { de = getDefaultSetting(); }
		return de.getInt(-1439978625);
	}
	
	/**
	 * Gets the setting type for the template with the specified name hash.
	 * @return the type, or -1 if no setting with this name hash.
	 */
	public int getAttribute(int nameHash) {
		IntHashMap de = (IntHashMap) settingsStore.getValue(nameHash);
		return de != null ? de.getInt(-1439978625) : -1;
	}
				
	/**
	 * Looks up the default setting if it is not protected yet.
	 */
	public void ensureRoot() {
		IntHashMap de = (IntHashMap) settingsStore.getValue(1362957253);
		if (null == de || !de.containsKey(-1728224507)) {
			lookupSetting(1362957253, de, this);
		}
	}

	// =========================================================
		
	/**
	 * Loads and saves again every *.tpl file in the directory,
	 * optionally also in its subdirectories.
	 * @return The number of files processed
	 */
	public int processDirectory(File root, boolean recursive) {
		
		// Nothing is converted while the default setting value is 0. The pending messages and a
		// notice are written, and 0 is returned.
		if (0 == getRootFlag()) {
			Vector oMsg = collectMessages ();
			StringBuffer sb = new StringBuffer();
			sb.append(messages[10]);
			sb.append(':').append('\n');
			sb.append(messages[16]);
			sb.append('\n');
			appendRootMessage(sb, false);
			oMsg.add(sb.toString());
			getOutputHandler().writeMessages(oMsg);
			return 0;
		}
		
		// listFiles returns null when root is not a directory or cannot be read.
		File[] fa = root.listFiles();
		int n = 0;
		if (null == fa) {
			System.out.println("Directory not found: " + root.getAbsolutePath());
			return n;
		}
		for (int i = 0; i < fa.length; i++) {
			File file = fa[i];
			if (file.isFile() && file.getName().toLowerCase().endsWith(".tpl")) {
				System.out.print(FileUtils.canonicalPath(file));
				try {
					DocTemplate dt = new DocTemplate(this);
					dt.loadFile(file, null);
					// The existing file is renamed only after the template has loaded, so a file
					// that fails to load is left untouched.
					FileUtils.renameToNextVersion (file);
					dt.saveAs(file);
					System.out.println();
					n++;
				}
				catch (SyreNixException dfe) {
					System.out.println(": " + dfe.toString());
				}
				catch (IOException ioe) {
					System.out.println(": " + ioe.toString());
				}
			}
		}

		// Subdirectories are processed after all files of this directory. Their counts are added
		// to n.
		if (recursive) {
			for (int i = 0; i < fa.length; i++) {
				File file = fa[i];
				if (file.isDirectory()) {
					n += processDirectory(file, true);
				}
			}
		}
		return n;
	}
	
	// =========================================================

	public void setClassLoader(ClassLoader cl) {
		classLoader = cl;
	}

	public ClassLoader getClassLoader () {
		return classLoader != null 
			? classLoader
			: getClass().getClassLoader();
	}
		
	public ButtonFactory getGeneratorProperties () { return generatorProperties; }
	
	/**
	 * Sets the output handler; a default one is created on demand if none is set.
	 */
	public void setOutputHandler(DefaultOutputHandler oh) { outputHandler = oh; }
	
	public DefaultOutputHandler getOutputHandler() {
		if (null == outputHandler) { 
			outputHandler = new DefaultOutputHandler(); 
		}
		return outputHandler;
	}

	/**
	 * Sets the reporter that callers typed on SyreNixEngine report through; null goes back to
	 * the output handler.
	 */
	public void setErrorReporter(com.syrenix.api.ErrorReporter errors) { errorReporter = errors; }
	
	/**
	 * The reporter set by setErrorReporter, else the output handler under the api.ErrorReporter names.
	 */
	public com.syrenix.api.ErrorReporter getErrorReporter() {
		return null != errorReporter ? errorReporter : getOutputHandler().asErrorReporter();
	}

	/** The output handler under the api.MessageDisplay names. */
	public com.syrenix.api.MessageDisplay getMessageDisplay() { return getOutputHandler().asMessageDisplay(); }
	
	public Template loadTemplate(String path) throws SyreNixException, IOException {
		DocTemplate dt = new DocTemplate(this);
		// A null path is loaded as an empty path.
		dt.loadFromPath(null != path ? path : StringUtils.EMPTY, null);
		return dt;
	}
	
	public Template loadTemplateFromUrl (URL url) throws SyreNixException, IOException {
	    DocTemplate dt = new DocTemplate(this);
	    dt.loadFromUrl(url, null);
	    return dt;
	}
	
	public Template loadTemplateForClass (String resPath, Class referencedBy)
	        throws SyreNixException, IOException {
	    URL url = FileUtils.findResourceUrl(resPath, referencedBy, false);
	    // A resource found on the class path is preferred over a file path.
	    return url != null ? loadTemplateFromUrl(url) : loadTemplate(resPath);
	}
	
	public void reset () {
	    if (null == designerCoordinator) { designerCoordinator = new DesignerCoordinator(this); }
	    String templateFile = designerCoordinator.getLastEditedTemplate();
	    if (null != templateFile) {
	        try {
	            DocTemplate dfp = (DocTemplate) loadTemplate(templateFile);
	            designerCoordinator.openTemplate(dfp);
	            return;
	        }
	        catch (Throwable thr) {
	        	// A missing last template silently opens an empty designer. Any other error is
	        	// reported first, and then the empty designer is opened.
	        	if (!(thr instanceof java.io.FileNotFoundException)) {
	        		getOutputHandler().showOpenTemplateError(thr, templateFile);
	        	}
	        }
	    }
	    designerCoordinator.openEmptyDesigner();
	}
	
	/**
	 * Shows the designer of the template, opening one if needed.
	 */
	public void addTemplate (Template dt) {
		if (null == designerCoordinator) { 
			designerCoordinator = new DesignerCoordinator(this); 
		}
		TmplDesigner td = designerCoordinator.findDesigner(dt.getTitle());
		if (null != td) {
			td.show();
		}
		else {
			designerCoordinator.openTemplate((DocTemplate) dt);
		}
	}
	
	public void generate (String filePath) throws SyreNixException, IOException{
	    if (null == designerCoordinator) { designerCoordinator = new DesignerCoordinator(this); }
		TmplDesigner td = designerCoordinator.findDesigner(filePath);
		if (null != td) {
			td.show();
		}
		else {
			DocTemplate dt = (DocTemplate) loadTemplate(filePath);
			designerCoordinator.openTemplate(dt);
		}
	}


	public void setDebug (boolean enabled) { this.enabled = enabled; }
	public boolean isDebug () { return enabled; }
	
	public void setFormatter (Class interfaceClass, ValueFormatter generator) {
		if (null != generator) {
			generatorsByClass.put(interfaceClass, generator);
		}
	}
	
	public ValueFormatter getFormatter (Class externalClass) {
		Class foundClass = null;
		if (null != externalClass) {
			Iterator cit = generatorsByClass.keySet().iterator();
			while(cit.hasNext()) {
				Class ci = (Class)cit.next();
				// Among the registered classes that externalClass can be assigned to, the most
				// derived one wins. When two unrelated classes both match, the one met first in
				// the map's unordered iteration is kept.
				if (null != ci && ci.isAssignableFrom(externalClass)) {
					if (foundClass == null || foundClass.isAssignableFrom(ci)) {
						foundClass = ci;
					}
				}
			}  // Select the most derived 
		}
		// When no class matches, the lookup is made with a null key. That finds only a generator
		// registered for a null class.
		return (ValueFormatter) generatorsByClass.get(foundClass);
	}
	
	public void setUserData (int key, Object data) { userData.put(key, data); }
	
	public void putUserData (int key, Object mapKey, Object data) { 
		// The key must hold a HashMap or nothing. A value stored with setUserData under the same
		// key makes this cast fail.
		HashMap map = (HashMap) userData.getValue(key);
		if (null == map) {
			map = new HashMap();
			userData.put(key, map); 
		}
		map.put(mapKey, data);
	} // putUserData
	
	public void clearUserData (int key) { userData.remove(key); }
	
	public void removeUserData (int key, Object mapKey) { 
		HashMap map = (HashMap) userData.getValue(key);
		if (null != map) {
			map.remove(mapKey);
		}
	}
	
	public Object getUserData (int key) { return userData.getValue(key); }
	
	public Object getUserDataEntry (int key, Object mapKey) {
		HashMap map = (HashMap) userData.getValue(key);
		return null != map ? map.get(mapKey) : null; 
	}
	
	public void setSettings (com.syrenix.api.util.DocumentSettings parentUtil) { this.parentUtil = parentUtil; }

	public com.syrenix.api.util.DocumentSettings getSettings() { return null != parentUtil ? parentUtil : this; }

	/** The URL opener of getSettings, under the api.util.UrlProcessor API. */
	public com.syrenix.api.util.UrlProcessor getFormatter() { return getSettings()::openUrl; }
	
	// ===== URL opening =======================================
	private void initUrlOpeners (MultiValueProperties configProps) {
		// The unnumbered "openURL" opener comes first, followed by the numbered ones in
		// enumeration order. Openers without a command are dropped by their constructor throwing.
		urlOpeners.clear();
		try {
			urlOpeners.add(new UrlOpener(configProps, OPEN_URL_KEY));
		}
		catch (Exception x) {
			// No opener without an index configured
		}
		String index;
		for (Enumeration e = configProps.subKeys(OPEN_URL_KEY); e.hasMoreElements();) {
			index = (String) e.nextElement();
			try {
				// The parse result is not used. It only rejects child keys that are not integers.
				Integer.parseInt(index);
				urlOpeners.add(new UrlOpener(configProps, OPEN_URL_KEY + '.' + index));
			}
			catch (Exception x) {}
		} 
	} // initUrlOpeners()

	/**
	 * Opens the passed URL. Throws exception on error.
	 */
	public void openUrl (URL url, String mimeType) throws Exception { 
		// Starting at -1 lets an opener without restrictions (match 0) be chosen. Openers
		// returning -1 are never chosen. On equal matches the earlier opener in the list wins.
		int match, bestMatch = -1;
		UrlOpener uo, bestOpener = null;
		for (int i = 0; i < urlOpeners.size(); i++) {
			uo = (UrlOpener) urlOpeners.get(i);
			match = uo.matches(url, mimeType);
			if (match > bestMatch) {
				bestMatch = match;
				bestOpener = uo;
			}
		}
		if (bestOpener == null) 
			throw new Exception("No URL opener specified !");
		bestOpener.open(url); // Throws Exception
	}

	// ===== Output format ======================================
	
  public OutputFormat getOutputFormat (String name) {
    OutputFormat of = null;
    if (name != null) {
      if ("HTML".equalsIgnoreCase (name)) {
        of = new HtmlGenerator(this);
      }
      else if ("RTF".equalsIgnoreCase (name)) {
        of = new RtfGenerator(this);
      }
      else if ("TXT".equalsIgnoreCase (name)) {
        of = new TextGenerator(this);
      }
    }
    return of;
  } // getOutputFormat()

  public String[] getFormatNames () {
    String[] sa = {
      "HTML"
      , "RTF"
      , "TXT"
    };
    return sa;
  }
  
  // =========================================================
  // === Message reporting ===================================
  // =========================================================

  private void addMessageKey (int id) {
    // Message ids are offsets from index 20 of the messages table.
    messageLog.add (messages[20 + id]);
  } // addMessageKey()
  
  void addMessageWithArgs (int id, String args[]) {
    messageLog.add (StringUtils.format(messages[20 + id], args));
  } // addMessageWithArgs()

  void addMessage (int id, String args[], String modName) {
    StringBuffer sb = new StringBuffer();
    StringUtils.substitutePlaceholders(sb, messages[20 + id], args);
    sb.append('\n').append('\n');
    // Ids 6 and 7 get the general header. All others get a line naming modName.
    switch (id) {
      case 6:
      case 7:
        appendHeader (sb, true);
        break;
      default:
        appendMessageBlock (sb, modName, true);
    }
    messageLog.add (sb.toString());
  } // addMessage()

  // =========================================================

  /**
   * Shows the messages not yet shown, or all of them if
   * <code>fromScratch</code> is set, in a message dialog.
   */
  public void showMessages (Component owner, boolean fromScratch, boolean modal) {
    // When not starting from scratch and nothing new has been logged, no dialog is shown. An empty
    // log is therefore shown only with fromScratch.
    int limit = messageLog.size();
    if (fromScratch) { 
      printedCount = 0; 
    }
    else if (printedCount == limit) { return; }
    int kind;
    StringBuffer sb = new StringBuffer();
    if (limit == 0) {
      sb.append(messages[17]);
      kind = 0;
    }
    else {  
      Vector lines = new Vector(); 
      int stringSize, maxLine = 0;
      String str, colorCode = UiUtils.toHashHexString(UiUtils.createGrayColor(0xff));
      if (fromScratch) {
        str = messages[18];
        maxLine = str.length();
        lines.add(str);
      }
      for (int n = printedCount; n < limit; n++) {
        // The null entry becomes a row of dashes as wide as the longest plain-text line, so markup
        // does not count toward the width.
        if (lines.size() > 0) { lines.add(null); } // Separator line
        Vector pieces = StringUtils.splitOnChar(
                          (String) messageLog.get(n), '\n', false);
        for (int j = 0; j < pieces.size(); j++) {
          str = (String) pieces.get(j);
          stringSize = StringUtils.unescapeHtml(str).length();
          if (maxLine < stringSize) { maxLine = stringSize; }
          if (j == 0) {
            // Only the first line of each message gets the colored prefix.
            str = StringUtils.format (messages[19], colorCode, str);
          }
          lines.add(str);
        } // append strings
      } // append messages
      for (int i = 0; i < lines.size(); i++) {
        if (i > 0) { sb.append('\n'); }
        str = (String)lines.get(i);
        if (null == str) {
          StringUtils.appendRepeated(sb, '-', maxLine);
        }
        else {
          sb.append(str);
        }
      }
      kind = 2;
    } // messages were collected
    // ..........................
    if (modal) {
      MessageDialog.show(owner 
            , 2, sb.toString(), messages[10]
            , kind, this);
    }
    else {
      MessageDialog.showLater(owner 
            , 2, sb.toString(), messages[10]
            , kind, this);
    }
    // Marks everything logged so far as shown, so the next call displays only newer messages.
    printedCount = limit;
  } // showMessages()

  public void flushMessages () {
    // Messages go to a dialog when the handler has a component. Otherwise they are collected once
    // and passed to both writers.
    if (printedCount == messageLog.size()) { return; }
    DefaultOutputHandler oh = getOutputHandler();
    if (oh.isGuiMode()) {
      showMessages (oh.getDialogParent(), false, false);
    }
    else {
      Vector oMsg = collectMessages();
      oh.writeMessages (oMsg);
      oh.logVector (oMsg);
    }
  } // flushMessages()
  
  /**
   * Formats the messages not yet shown and marks them as shown.
   */
  private Vector collectMessages () {
    Vector oMsg = new Vector();
    for (int i = printedCount; i < messageLog.size(); i++) {
      StringBuffer sb = new StringBuffer();
      sb.append(messages[10]);
      sb.append(':').append('\n');
      sb.append(StringUtils.removeLineBreaks(
                    StringUtils.unescapeHtml((String)messageLog.get(i)))
      );
      oMsg.add(sb.toString());
    } // scan new messages
    // Marks all collected messages as printed, so showMessages and flushMessages skip them.
    printedCount = messageLog.size(); // All messages are printed
    return oMsg;
  } // collectMessages()
  
	public void appendMessageBlock (StringBuffer sb, String modName, boolean withTime) {
		String header = StringUtils.format(messages[12], modName);
		if (withTime) { header = StringUtils.format(messages[15], header); }
		StringUtils.substitutePlaceholder(sb, messages[11], header);
	}

	public void appendRootMessage (StringBuffer sb, boolean withTime) {
		appendMessageBlock (sb, getRootStringAttribute(1752961658), withTime);
	}
	
	private void appendHeader (StringBuffer sb, boolean withTime) {
		String text = messages[14];
		if (withTime) { text = StringUtils.format(messages[15], text); }
		StringUtils.substitutePlaceholder(sb, messages[13], text);  
	}
	
	// =========================================================
	
	public int nextRandom (int modulus) {
		// Random.nextInt throws IllegalArgumentException for a modulus of zero or less.
		if (null == random) { random = new Random(); }
		return random.nextInt(modulus);
	}
	
	public DSMRegistry getDSMRegistry() { return dsmProvider; }

	/** The same registry as getDSMRegistry, under the DSMConnector API. */
	public com.syrenix.api.dsm.DSMConnector getConnector() { return dsmProvider; }
	
	public FunctionRegistry getImageProvider() { return flexQuery; }

	/** The same registry as getImageProvider, under the FlexQueryRunner API. */
	public com.syrenix.api.flexquery.FlexQueryRunner getQueryRunner() { return com.syrenix.api.flexquery.FlexQueryRunner.over(flexQuery); }
	
	// =========================================================
	/** Applies all registered settings again */
	public void reloadAll() {
		// Settings are reapplied in the map's iteration order.
		Collection oe = settingsStore.values();
		for (Iterator i = oe.iterator(); i.hasNext();) {
			IntHashMap de2 = (IntHashMap)i.next();
			ArrayUtil.validateEntry(de2, this);
		}
	}

	// =========================================================

	/**
	 * Opens URLs with a command configured under a property prefix,
	 * optionally restricted to a MIME type and a protocol.
	 */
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

		UrlOpener(MultiValueProperties props, String prefix) throws Exception {
			mimeType = StringUtils.trimToNull(props.getProperty(prefix + MIME_TYPE_SUFFIX));
			protocol = StringUtils.trimToNull(props.getProperty(prefix + PROTOCOL_SUFFIX));
			command = props.getProperty(prefix + COMMAND_SUFFIX);
			commandParams = props.getProperty(prefix + COMMAND_PARAMS_SUFFIX);
			// Throwing here is how initUrlOpeners leaves out a prefix that has no command.
			if (StringUtils.isBlank(command)) {
				throw new Exception();
			}
			if (StringUtils.isBlank(commandParams)) {
				commandParams = null;
			}
		}

		/**
		 * Returns the number of matching restrictions, or -1 if a restriction does not match.
		 */
		int matches(URL url, String type) {
			int match = 0;
			if (mimeType != null) {
				// A null type never equals a configured MIME type, so the opener is rejected.
				if (!mimeType.equalsIgnoreCase(type)) {
					return -1;
				}
				match++;
			}
			if (protocol != null) {
				if (!protocol.equalsIgnoreCase(url.getProtocol())) {
					return -1;
				}
				match++;
			}
			return match;
		}

		public void open(URL url) throws Exception {
			String urlText = StringUtils.replaceChar(url.getProtocol().equals("file")
					? "file://" + url.getHost() + url.getPath()
					: url.toString(), ' ', "%20");
			Properties props = new Properties();
			props.setProperty(URL_KEY, urlText);
			String cmd = StringUtils.substituteProperties(command, props);
			if (commandParams != null) {
				String params = StringUtils.substituteProperties(commandParams, props);
				// The parameters are passed as one argument and are not split. The single-string
				// form below is split on whitespace by Runtime.exec.
				Runtime.getRuntime().exec(new String[] { cmd, params });
			}
			else {
				Runtime.getRuntime().exec(cmd);
			}
		}
	}
		
} // class TemplateManager
