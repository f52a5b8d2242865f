/*
 * Builds the engine's runtime state from a configuration file and optional override properties,
 * then acts as the hub the UI uses to load templates, open them in designers, pick output
 * generators, look up value formatters and launch external URL openers. Every constructor funnels
 * into init, which fixes the base directory, fills the macro property set, resolves the config,
 * template and output directories and records the helper config file names. The getters resolve
 * those names against the config directory on each call. The designer coordinator is created
 * lazily by whichever of reset, openInDesigner or generate runs first, and is then shared by all
 * three.
 */
package com.syrenix.ui;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMConnector;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ValueFormatter;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.util.DocumentSettings;
import com.syrenix.dsm.DSMConnectorImpl;
import com.syrenix.generator.core.BaseOutputFormat;
import com.syrenix.generator.core.ImageUtils;
import com.syrenix.html.HtmlGenerator;
import com.syrenix.rtf.RtfGenerator;
import com.syrenix.txt.TxtGenerator;
import com.syrenix.template.SyreNixTemplate;
import com.syrenix.templatedesigner.DesignerCoordinator;
import com.syrenix.templatedesigner.TmplDesigner;
import com.syrenix.ui.settings.ConfigProperties;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
* Template engine: configuration, templates, designer and output formats.
*/

public class Engine extends SyreNixEngine implements DocumentSettings
{

private static final String MACRO_KEY="macro";
public static final String THIS_DIR_KEY="THIS_DIR";
private static final String DFH_KEY="DFH";
public static final String TGH_KEY="TGH";
private static final String CONFIG_FILE_NAME="syrenix.config";
private static final String DEFAULT_CONFIG_PATH="/com/syrenix/resources/syrenix-%1%.config";

private static final String
  CONFIG_DIRECTORY_KEY="config.directory",
  TEMPLATE_DIRECTORY_KEY="template.directory",
  OUTPUT_DIRECTORY_KEY="output.directory",
  DSM_TYPES_CONFIG_KEY="config.file.dsmtypes",
  DSM_TYPES_DEFAULT="dsmtypes.config",
  DESIGNER_CONFIG_KEY="config.file.designer",
  DESIGNER_DEFAULT="designer.config",
  GENERATOR_CONFIG_KEY="config.file.generator",
  GENERATOR_DEFAULT="generator.config",
  OPEN_URL_KEY="openURL"
;

private String baseDirectory; // absolute path without ending separator
/**
 * Macro set built in init and also used to expand the config file's values. It is written in this
 * order, with later writes winning: DFH, override properties, config macros, THIS_DIR, then the
 * resolved DFH and TGH paths.
 */
private Properties properties;
/**
 * Set only by the four-argument constructor. When true, the first getUserObject call made while no
 * user object is set runs ByteArrayUtil.initialize once.
 */
private boolean needsInit=false;
/**
 * Result of resolveConfigFile, read by loadConfigProperties; it may name a file that does not
 * exist.
 */
private String configPath;

private Object userObject;

/**
 * Created on the first randomInt call.
 */
private Random random=null;

/**
 * configDirectory is filled by setTemplatePath, templateDirectory by setOutputDir and
 * outputDirectory by setEncoding. The helper config file names are resolved against
 * configDirectory.
 */
private String configDirectory, templateDirectory, outputDirectory;
/**
 * Stored as given after separator normalisation; resolution happens in the matching getters.
 */
private String dsmTypesFile, designerFile, generatorFile;

private DSMConnector dsmManager;
private FlexQueryRunner flexQueryManager;
private ClassLoader classLoader=null;

private ButtonFactory generatorProperties
   =new ButtonFactory("/com/syrenix/resources/generator.properties");

private com.syrenix.api.ErrorReporter host=null;
private boolean autoOpen=true;
private DesignerCoordinator designerCoordinator=null;
/**
 * Maps a registered class to its ValueFormatter; a null key is allowed. Searched by getFormatter.
 */
private HashMap generatorMap=new HashMap();
private DocumentSettings propertyResolver=null;
/**
 * UrlOpener list rebuilt by loadUrlOpeners. The default openURL entry, when valid, is added first,
 * so it wins score ties in openUrl.
 */
private Vector urlOpeners=new Vector();

public Engine()
throws IOException
{
    init(null, null, null);
}

public Engine(com.syrenix.api.ErrorReporter errorReporter,
    Properties overrideProperties)
throws IOException
{
    init(errorReporter, null, overrideProperties);
}

public Engine(com.syrenix.api.ErrorReporter errorReporter,
    String configFile)
throws IOException
{
   init(errorReporter, configFile, null);
}

public Engine(com.syrenix.api.ErrorReporter errorReporter,
    String configFile, boolean needInit)
throws IOException
{
   init(errorReporter, configFile, null);
   // Assigned after init returns, so init itself never sees the flag.
   needsInit=needInit;
}

public Engine(com.syrenix.api.ErrorReporter errorReporter,
    String configFile, Properties overrideProperties)
throws IOException
{
   init(errorReporter, configFile, overrideProperties);
}

/**
 * Shared by every constructor. A null configFile means syrenix.config in this class's directory. A
 * blank one skips loading, and the working directory becomes the base.
 */
private void init(com.syrenix.api.ErrorReporter errorReporter,
    String configFile, Properties overrideProperties)
throws IOException
{
   host=errorReporter;
   
   if( configFile==null )
      configFile=FileUtil.getClassDirectory(getClass())+CONFIG_FILE_NAME;
   
// create connector
   dsmManager=new DSMConnectorImpl(this);
   
// register flex functions
   flexQueryManager=FlexQueryRunner.getInstance();
   // ImageUtils adds its functions to the runner returned by FlexQueryRunner.getInstance;
   // getQueryRunner later returns that same runner.
   ImageUtils.registerFunctions(flexQueryManager);

// process config file
   ConfigProperties configProps=new ConfigProperties();
   if( StringUtils.isNotBlank(configFile) )
   {
       File f=new File(configFile);
       // The base directory is the config file's absolute parent, so relative directory settings
       // and DFH or TGH resolve next to the config file.
       baseDirectory=f.getAbsoluteFile().getParentFile().getAbsolutePath();
       if( !f.exists() )
       {
           // A missing config file is created at that path by copying a bundled resource, whose
           // path is built by filling DEFAULT_CONFIG_PATH's %1% placeholder. It is then loaded
           // like any existing file.
           configFile=StringUtils.format(DEFAULT_CONFIG_PATH, "dfxmlk".substring(2));
           FileUtil.extractResource(getClass(), configFile, f, false);
       }
       configProps.load(f);
   }
   else
      baseDirectory=new File(StringUtils.EMPTY).getAbsolutePath();

   // Later writes override earlier ones. DFH defaults to the base directory, override properties
   // may replace it, and config entries under the macro. prefix may replace both.
   this.properties=new Properties();
   
   // fill default properties set with macros
   properties.setProperty(DFH_KEY, baseDirectory);
   
   // override with user properties
   ByteArrayUtil.mergeProperties(this.properties, overrideProperties);
   
   // resolve config file macros
   Enumeration e=configProps.keysWithPrefix(MACRO_KEY);
   while( e.hasMoreElements() )
   {
       // keysWithPrefix yields the part after the prefix, so the full key is rebuilt to read the
       // value.
       String macroName=(String)e.nextElement();
       String macroValue=
         configProps.getProperty(MACRO_KEY+'.'+macroName);
       this.properties.setProperty(macroName, macroValue);
   }
   
// convert DFH and TGH to absolute paths
   properties.setProperty(THIS_DIR_KEY, baseDirectory);
   properties.remove("URL");
   // DFH, and TGH when some earlier source defined it, are made absolute against the base
   // directory before expansion. Config values that reference them therefore receive absolute
   // paths.
   properties.setProperty(DFH_KEY, FileUtil.resolvePath(baseDirectory,
       properties.getProperty(DFH_KEY)));
   if( properties.containsKey(TGH_KEY) )
      properties.setProperty(TGH_KEY, FileUtil.resolvePath(baseDirectory,
          properties.getProperty(TGH_KEY)));
   
// expand properties
   configProps.expand(this.properties);
   
// set directories
   setTemplatePath(configProps.getProperty(CONFIG_DIRECTORY_KEY, StringUtils.EMPTY)
           .replace('\\', File.separatorChar)
           .replace('/', File.separatorChar));
   
   // Read after expansion. Both slash kinds become the platform separator before setOutputDir
   // resolves the template directory against the base directory.
   setOutputDir(configProps.getProperty(TEMPLATE_DIRECTORY_KEY, StringUtils.EMPTY)
         .replace('\\', File.separatorChar)
         .replace('/', File.separatorChar));
   
   // The output directory setting goes through setEncoding, which stores it in outputDirectory;
   // getEncoding returns it.
   setEncoding(configProps.getProperty(OUTPUT_DIRECTORY_KEY, StringUtils.EMPTY)
           .replace('\\', File.separatorChar)
           .replace('/', File.separatorChar));

// set dsm types string
   switch( 779526036 )
   {
   // Only this label matches the switch value, so this block is the one that runs. A value
   // starting with res: keeps its slashes, and any other value is normalised as a file path.
   case 779526036:
   {
       String s=configProps.getProperty(DSM_TYPES_CONFIG_KEY, DSM_TYPES_DEFAULT);
       if( !s.startsWith("res:") )
           s=s.replace('\\', File.separatorChar).replace('/', File.separatorChar);
       setDocumentName(s);
       break;
   }
   case 986054827:
   {
       String s=configProps.getProperty(DSM_TYPES_CONFIG_KEY, DSM_TYPES_DEFAULT);
       if( !s.startsWith("res:") )
           s=s.replace('\\', File.separatorChar).replace('/', File.separatorChar);
       setDocumentName(s);
       break;
   }
   case 986506777:
   {
       String s=configProps.getProperty(DSM_TYPES_CONFIG_KEY, DSM_TYPES_DEFAULT);
       if( !s.startsWith("res:") )
           s=s.replace('\\', File.separatorChar).replace('/', File.separatorChar);
       setDocumentName(s);
       break;
   }
   case 986506955:
   {
       String s=configProps.getProperty(DSM_TYPES_CONFIG_KEY, DSM_TYPES_DEFAULT);
       if( !s.startsWith("res:") )
           s=s.replace('\\', File.separatorChar).replace('/', File.separatorChar);
       setDocumentName(s);
       break;
   }
   }

// set other config files
   setLanguage(configProps.getProperty(DESIGNER_CONFIG_KEY, DESIGNER_DEFAULT)
       .replace('\\', File.separatorChar).replace('/', File.separatorChar));
   
   // The designer and generator file names default to designer.config and generator.config. They
   // are resolved against the config directory only when read.
   setSchema(configProps.getProperty(GENERATOR_CONFIG_KEY, GENERATOR_DEFAULT)
       .replace('\\', File.separatorChar).replace('/', File.separatorChar));

   // URL openers and then the config path are read last. resolveConfigFile depends on
   // configDirectory and DFH, both of which are set above.
   loadUrlOpeners(configProps);
   
   // resolve config file path
   configPath=resolveConfigFile(configProps);
}

/**
 * Returns the live macro set, not a copy, so changes made by callers are visible to the engine.
 */
public Properties getProperties()
{
    return properties;
}

/**
 * First tries an explicit location: the value under the first key from
 * ByteArrayUtil.getConfigKeys, resolved against the config directory. If that is absent or names
 * no existing file, it searches the config directory, then DFH, then the class directory, trying
 * the second and then the third returned name in each. When nothing exists it returns the last
 * candidate computed.
 */
private String resolveConfigFile(ConfigProperties cf)
{
    String resolved=null;
    String[] props=ByteArrayUtil.getConfigKeys();
    
    String cfp=cf.getProperty(props[0]);
    if( cfp!=null )
    {
        cfp=cfp.replace('\\', File.separatorChar).replace('/', File.separatorChar);
        resolved=FileUtil.resolvePath(configDirectory, cfp);
    }
    
    if( resolved==null || !new File(resolved).exists() )
    {
        String[] dirs={ configDirectory, properties.getProperty(DFH_KEY),
            FileUtil.getClassDirectory(getClass()) };
    
        for( int i=0; i<dirs.length; i++ )
        {
            resolved=FileUtil.resolvePath(dirs[i], props[1]);
            if( resolved!=null && new File(resolved).exists() )
                return resolved;
            resolved=FileUtil.resolvePath(dirs[i], props[2]);
            if( resolved!=null && new File(resolved).exists() )
                return resolved;
        }
    }
   
   return resolved;
}

/**
 * Reads the file chosen by resolveConfigFile at construction, freshly on each call.
 */
public Properties loadConfigProperties()
throws IOException
{
    return FileUtil.loadPropertiesFromFile((Properties)null, new File(configPath));
}

public void setUserObject(Object obj)
{
    this.userObject=obj;
}

/**
 * The flag is cleared before initialize runs, so initialisation is attempted at most once. On
 * ErrorCodeException the error is shown and the process exits with status 1.
 */
public Object getUserObject()
{
    if( userObject==null )
    {
        if( needsInit )
        {
            try {
                needsInit=false;
                ByteArrayUtil.initialize(this);
            }
            catch( ErrorCodeException ecx ) {
                ByteArrayUtil.showError((Component)null, ecx);
                System.out.println();
                System.exit(1);
            }
        }
    }
    
    return userObject;
}

public int getStatus()
{
    // Parses the string fetched for this engine into an int.
    return ByteArrayUtil.asInt(ByteArrayUtil.fetchString
          (this,1567343815
    ));
}

public String getDescription()
{
    return ByteArrayUtil.fetchString
          (this,-1798310588
    );
}

public String getLabel()
{
    return ByteArrayUtil.fetchString
        (this,562639851);
}

/**
 * Only the five listed status codes count as invalid; any other value is treated as valid.
 */
public boolean isValid()
{
    int result=getStatus();

    switch( result )
    {
    case -1886300947:
    case -1825787148:
    case -1092894209:
    case 915047323:
    case 1729702698:
        return false;
    }
    
    return true;
}

/**
 * range must be positive, because java.util.Random.nextInt throws IllegalArgumentException
 * otherwise.
 */
public int randomInt(int range)
{
    if( random==null )
        random=new Random();

    return random.nextInt(range);
}

/**
 * Stores the resolved path as the config directory. getRootDir returns it, and resolveConfigFile
 * and the helper file getters resolve against it.
 */
public void setTemplatePath(String path)
{
    configDirectory=FileUtil.resolvePath(baseDirectory, path);
}

public String getRootDir()
{
    return configDirectory;
}

/**
 * Stores into templateDirectory, which getOutputDir returns. A trailing separator is always added,
 * so callers can append file names directly.
 */
public void setOutputDir(String path)
{
    templateDirectory=FileUtil.resolvePath(baseDirectory, path);
    if( !templateDirectory.endsWith(File.separator) )
        templateDirectory+=File.separator;
}

public String getOutputDir()
{
    return templateDirectory;
}

public void setEncoding(String path)
{
    outputDirectory=FileUtil.resolvePath(baseDirectory, path);
}

public String getEncoding()
{
    return outputDirectory;
}

/**
 * A null value is ignored and the previous name stays; setLanguage and setSchema behave the same
 * way.
 */
public void setDocumentName(String str)
{
    if( str!=null )
        dsmTypesFile=str;
}

public String getDocumentName()
{
    // URLs and resources pass through unchanged. File names are resolved against the current
    // config directory on every call, so a later setTemplatePath changes the result.
    return (FileUtil.isUrlOrResource(dsmTypesFile)?dsmTypesFile:FileUtil.resolvePath(configDirectory, dsmTypesFile));
}

public void setLanguage(String str)
{
    if( str!=null )
        designerFile=str;
}

public String getLanguage()
{
    return FileUtil.resolvePath(configDirectory, designerFile);
}

public void setSchema(String str)
{
    if( str!=null )
        generatorFile=str;
}

public String getSchema()
{
    return FileUtil.resolvePath(configDirectory, generatorFile);
}

public DSMConnector getConnector()
{
    return dsmManager;
}

public FlexQueryRunner getQueryRunner()
{
    return flexQueryManager;
}

public void setClassLoader(ClassLoader classLoader2)
{
    classLoader=classLoader2;
}

public ClassLoader getClassLoader()
{
    // Falls back to the loader of this class when none was set.
    return (classLoader!=null ? classLoader : getClass().getClassLoader());
}

public ButtonFactory getGeneratorProperties()
{
    return generatorProperties;
}

public void setErrorReporter(com.syrenix.api.ErrorReporter errorReporter)
{
    host=errorReporter;
}

public com.syrenix.api.ErrorReporter getErrorReporter()
{
    // Creates a DefaultErrorReporter when none was supplied, so this never returns null.
    if( host==null )
       host=new DefaultErrorReporter();
       
    return host;
}

public Template loadTemplate(String fileName)
throws DSMException, TemplateException, IOException
{
    SyreNixTemplate template=new SyreNixTemplate(this);
    // A null file name is opened as the empty string.
    template.open(fileName!=null ? fileName : StringUtils.EMPTY);
    return template;
}

public Template loadTemplateFromUrl(URL aURL)
throws DSMException, TemplateException, IOException
{
    SyreNixTemplate template=new SyreNixTemplate(this);
    template.loadUrl(aURL);
    return template;
}

public Template loadTemplateForClass(String name, Class clazz)
throws DSMException, TemplateException, IOException
{
    // Prefers a resource found relative to clazz and otherwise treats name as a file path.
    URL url=FileUtil.getResourceUrl(name, clazz, false);
    if (url != null)
        return loadTemplateFromUrl(url);
    else return loadTemplate(name);
}

// Loads and rewrites every template file in the directory (keeping a backup),
// optionally descending into subdirectories; returns the number converted.
public int convertDirectory(File dir, boolean recurse)
{
    // listFiles returns null when dir is missing or not a directory; that case is reported and
    // counts as zero.
    File[] c=dir.listFiles();
    if( c==null )
    {
        System.out.println("Directory not found: "+dir.getAbsolutePath());
        return 0;
    }
    
    int converted=0;
    for( int i=0; i<c.length; i++ )
        if( c[i].isFile() && c[i].getName().toLowerCase().endsWith(".tpl") )
        {
            // Each file prints its path, followed by a newline on success or by ": " and the
            // exception on failure, so every file gets one output line.
            System.out.print(c[i].getAbsolutePath());
            try
            {
                // load
                SyreNixTemplate template=new SyreNixTemplate(this);
                // Loading happens before the backup rename, so a file that fails to load is left
                // untouched. A failure while writing leaves only the backup in place.
                template.loadFile(c[i]);
            
                // backup
                FileUtil.renameToUniqueBackup(c[i]);
            
                // write
                template.writeFile(c[i]);
                
                converted++;
                System.out.println();
            }
            catch( Exception x )
            {
                System.out.println(": "+x.toString());
            }
        }
        
    // Subdirectories are handled after all files at this level, and their counts are added to the
    // total.
    if( recurse )
    for( int i=0; i<c.length; i++ )
        if( c[i].isDirectory() )
            converted+=convertDirectory(c[i], true);
    
    return converted;
}

public void reset()
throws DSMException
{
    // If there is no last edited template, or loading it throws IOException or TemplateException,
    // an empty designer opens instead. DSMException still propagates.
    if( designerCoordinator==null )
        designerCoordinator=new DesignerCoordinator(this);

    String lastFileName=designerCoordinator.getLastEditedTemplate();
    if( lastFileName!=null )
    {
        try {
            Template template=loadTemplate(lastFileName);
            designerCoordinator.openTemplate((SyreNixTemplate)template);
            return;
        }
        catch( IOException iox ) {}
        catch( TemplateException tx ) {}
    }

    designerCoordinator.openEmptyDesigner();
}

public void openInDesigner(Template template)
{
    if( designerCoordinator==null )
          designerCoordinator=new DesignerCoordinator(this);

    // If a designer already has this template's path open, it is brought forward instead of
    // opening a second one.
    TmplDesigner designer=designerCoordinator.
          findDesigner(template.getFilePath());

    if( designer != null )
       designer.show();
    else designerCoordinator.openTemplate((SyreNixTemplate)template);
}

/**
* Shows template in Designer.
* @param fileName The template file name.
*/

public void generate(String fileName)
throws DSMException, TemplateException, IOException
{
    if( designerCoordinator==null )
          designerCoordinator=new DesignerCoordinator(this);

    // Loads the template by name only when no designer already has it open.
    TmplDesigner designer=designerCoordinator.findDesigner(fileName);
    if( designer != null )
       designer.show();
    else
    {
       SyreNixTemplate template=(SyreNixTemplate)loadTemplate(fileName);
       designerCoordinator.openTemplate(template);
    }
}

public void setDebug(boolean flag)
{
   // Sets autoOpen, which isDebug returns; it is true by default.
   autoOpen=flag;
}

public boolean isDebug()
{
   return autoOpen;
}

public void setFormatter(Class clazz, ValueFormatter cf)
{
   // Null formatters are ignored, and a second registration for the same class replaces the first.
   if( cf!=null )
      generatorMap.put(clazz, cf);
}

/**
* Returns object formatter best matching specified type according
* to the most specific rule.
*/

public ValueFormatter getFormatter(Class clazz)
{
   Class bestType=null;
   
   if( clazz!=null )
	   // find best matching class from those with registered formatters
	   for( Iterator i=generatorMap.keySet().iterator(); i.hasNext(); )
	   {
		  Class nextType=(Class)(i.next());
		  // A registered type qualifies if clazz is assignable to it, and it replaces the current
		  // best when it is a subtype of that best. With Number and Integer registered, Integer
		  // resolves to Integer's formatter and Long to Number's. For unrelated qualifying types,
		  // such as two interfaces, the one met first in HashMap iteration order is kept.
		  if( nextType!=null && nextType.isAssignableFrom(clazz) &&
              (bestType==null || bestType.isAssignableFrom(nextType)) )
			  bestType=nextType;
	   }
   
   // With no match bestType stays null, so the result is the formatter registered under a null
   // key, or null if there is none.
   return (ValueFormatter)generatorMap.get(bestType);
}

public void setSettings(DocumentSettings syreNixSettings)
{
    propertyResolver=syreNixSettings;
}

public DocumentSettings getSettings()
{
    // Returns this engine when no separate settings object was set.
    return (propertyResolver!=null ? propertyResolver : this);
}

private void loadUrlOpeners(ConfigProperties configProperties)
{
    // Builds the default opener from the openURL keys first, then one opener for each key under
    // openURL that parses as an integer, using the prefix openURL.<key>. Any opener whose
    // construction throws, such as one without a command, is skipped silently.
    urlOpeners.clear();
    
    // default URL opener
    try
    {
        urlOpeners.add(new UrlOpener(configProperties, "openURL"));
    }
    catch( Exception x ) {}

    // other URL openers (numeric suffixes only)
    Enumeration e=configProperties.keysWithPrefix(OPEN_URL_KEY);
    while( e.hasMoreElements() )
    {
        String key=(String)e.nextElement();
        try {
            Integer.parseInt(key);
            try {
                urlOpeners.add(new UrlOpener(configProperties,
                    "openURL.".concat(key)));
            }
            catch( Exception x ) {}
        }
        catch( Exception x ) {}
    }
}

/**
 * Describes one external command for opening URLs, optionally limited to a MIME type and a
 * protocol; matchScore ranks it and open runs it.
 */
private static final class UrlOpener
{
    static final String URL_KEY="URL";

    private static final String MIME_TYPE_SUFFIX=".mimeType";
    private static final String PROTOCOL_SUFFIX=".protocol";
    private static final String COMMAND_SUFFIX=".command";
    private static final String COMMAND_PARAMS_SUFFIX=".command.params";
    
    private String mimeType=null, protocol=null, command=null, commandParams=null;

    UrlOpener(ConfigProperties cf, String prefix)
    throws Exception
    {
        // A blank MIME type or protocol becomes null, meaning no constraint. A blank command makes
        // construction fail so the entry is dropped, and blank params become null.
        mimeType=StringUtils.trimToNull(cf.getProperty(prefix+MIME_TYPE_SUFFIX));
        protocol=StringUtils.trimToNull(cf.getProperty(prefix+PROTOCOL_SUFFIX));
        command=cf.getProperty(prefix+COMMAND_SUFFIX);
        commandParams=cf.getProperty(prefix+COMMAND_PARAMS_SUFFIX);
        if( StringUtils.isBlank(command) )
            throw new Exception();
        if( StringUtils.isBlank(commandParams) )
            commandParams=null;
    }
    
    int matchScore(URL url, String mimeType2)
    {
        // Each set constraint adds 1 when it matches case-insensitively and returns -1 when it
        // does not; unset constraints add nothing. For example, text/html with http scores 2 for
        // an http URL of that type and -1 for an ftp URL.
        int score=0;
        
        if( mimeType!=null )
        {
            if( mimeType.equalsIgnoreCase(mimeType2) )
                score++;
            else return -1;
        }
        
        if( protocol!=null )
        {
            if( protocol.equalsIgnoreCase(url.getProtocol()) )
                score++;
            else return -1;
        }
        
        return score;
    }
    
    public void open(URL url)
    throws Exception
    {
        // Spaces become %20 and the result is substituted into command and params as the URL
        // property. With params, exec gets a two-element array, so the params stay one argument.
        // Without them, Runtime.exec splits the single command string on whitespace.
        String urlStr=url.toString();
        urlStr=StringUtils.replaceChar(urlStr, ' ', "%20");
        Properties p=new Properties();
        p.setProperty(URL_KEY, urlStr);
        urlStr=StringUtils.expandProperties(command, p);
        if( commandParams!=null )
        {
            String params=StringUtils.expandProperties(commandParams, p);
            Runtime.getRuntime().exec(new String[] { urlStr,params });
        }
        else
            Runtime.getRuntime().exec(urlStr);
    }
}

public void openUrl(URL url, String mimeType)
throws Exception
{
    UrlOpener theOpener=null;
    // The comparison is strict and starts at -1, so an opener that rejects the URL is never picked
    // and the earliest opener wins ties. An exception is thrown when none qualifies.
    int maxScore=-1;
    
    for( int i=0; i<urlOpeners.size(); i++ )
    {
        UrlOpener opener=(UrlOpener)urlOpeners.get(i);
        int score=opener.matchScore(url, mimeType);
        if( score>maxScore )
        {
            maxScore=score;
            theOpener=opener;
        }
    }
    
    if (theOpener == null)
        throw new Exception("No URL opener specified !");
        
    theOpener.open(url);
}

public OutputFormat getOutputFormat(String formatId)
{
    // Looks up the id case-insensitively and returns a new generator on each call; a null or
    // unknown id returns null. getFormatNames lists the accepted ids.
    BaseOutputFormat format=null;
    
    if( formatId != null )
    {
        if( "HTML".equalsIgnoreCase(formatId) )
            format=new HtmlGenerator(this);
        else if( "RTF".equalsIgnoreCase(formatId) )
            format=new RtfGenerator(this);
        else if( "TXT".equalsIgnoreCase(formatId) )
            format=new TxtGenerator(this);
    }
    
    return format;
}

public String[] getFormatNames()
{
    return new String[] { "HTML", "RTF", "TXT" };
}

} // class Engine
