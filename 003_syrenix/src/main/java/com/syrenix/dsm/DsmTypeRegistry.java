package com.syrenix.dsm;

import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.TemplateManager;
import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DataModel;
import com.syrenix.api.dsm.ModelLoader;
import com.syrenix.api.dsm.TypeEntry;
import com.syrenix.api.dsm.TypeRegistry;
import com.syrenix.api.util.MultiValueProperties;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**Registry of DSM Types loaded from config files or registered directly.
 * It also maintains the ID of the current type.
 */
public final class DsmTypeRegistry implements TypeRegistry
{
    /**
     * This is the context given to the constructor. Its properties are the base for reference
     * resolution in loadTypes.
     */
    private TemplateManager dsmFactory;
    /**
     * Used as a set of loaded file URLs, with each value equal to its key. It is checked before
     * reading, so a URL is loaded at most once.
     */
    private HashMap typesByUrl  = new HashMap(); // <type_url, type_url>
    /**
     * Keyed by file extension. The null key holds the wildcard registration, because
     * TypeRegistration turns null or empty IDs into null.
     */
    private HashMap registrations = new HashMap(); // <type_Id, TypeRegistration>
    /**
     * File loading never replaces an entry here. registerType and registerTypeWithLoader do.
     */
    private HashMap typesById   = new HashMap(); // <type_Id, TypeDefinition> 
    private HashMap ownerClasses = new HashMap(); // <data_model_class, factory>

    // Set after a type has been successfully obtained by its ID.
    private String currentTypeId = null; 

    /**Creates a registry.
     */
    public DsmTypeRegistry(SyreNixEngine owner) { 
        // Throws ClassCastException if the context is not a TemplateManager.
        dsmFactory = (TemplateManager) owner;
    }

    public SyreNixEngine getConfig() {
        return dsmFactory;
    }

    
    /**Binds a given data model class to the loader used for it.
     * @param dsmFactory a loader used for creating DSM Types
     * @param ownerClass data model class managed by the loader
     */ 
    public void putOwnerClass(ModelLoader dsmFactory, Class ownerClass) {
        // Each class has one loader. A second call for the same class replaces it.
        ownerClasses.put(ownerClass, dsmFactory);
    }


    /**Returns the loader assigned to given owner class.
     * @param ownerClass data model class to look for.
     * @return loader assigned to the given class or null if none is found.
     * @see #putOwnerClass(ModelLoader, Class)
     */
    ModelLoader getOwnerClass(Class ownerClass) {
        return (ModelLoader) ownerClasses.get(ownerClass);
    }


    /**Registers an individual DSM Type (bypassing a type file loading).
     * An existing type with the same ID is replaced.
     * @param typeId  type identifier
     * @param typeName type name
     * @param typeProps configuration properties of DSM Type to be registered
     * @param dsmLoader model loader to be used for constructing the Data Model
     * @throws DSMException if the type cannot be created.
     */
    public void registerType(String typeId, String typeName, MultiValueProperties typeProps, ModelLoader dsmLoader)
    throws DSMException {

        TypeDefinition type = new TypeDefinition(this, typeId, typeName, 
                                                 new MultiValueProperties(typeProps), 
                                                 dsmLoader); 
        // This replaces any type with the same ID, unlike loadTypes, which keeps the one
        // registered first.
        typesById.put(typeId, type); 
    }

    /**Registers an individual DSM Type backed by the given data model.
     * An existing type with the same ID is replaced.
     * @throws DSMException if the type cannot be created.
     */
    public void registerTypeWithLoader(String typeId, String typeName, MultiValueProperties typeProps, DataModel dsmLoader)
    throws DSMException {

        TypeDefinition type = new TypeDefinition(this, typeId, typeName, 
                                                 new MultiValueProperties(typeProps),
                                                 dsmLoader); 
        typesById.put(typeId, type); 
    }



    /**Loads all new types from given properties assigning them to specified
     * file source. Types whose IDs are already registered are skipped.
     * @param props configuration properties to loads types from.
     * @param typeFile file providing type definitions.
     * @param dsmLoader model loader to use for constructing the Data Model,
     * or null to use the class named in the properties
     * @return vector of loaded types (TypeDefinition objects) or null if none
     */
    private Vector loadTypes(MultiValueProperties props, URL typeFile, 
                             ModelLoader dsmLoader)  {

        // THIS_DIR is set on this new object, not on the object getProperties() returned.
        MultiValueProperties globPropDefs = 
            new MultiValueProperties(dsmFactory.getProperties()); 
        // THIS_DIR is the directory of the type file. For example, a file at /cfg/types/x.dsm
        // gives /cfg/types.
        globPropDefs.setProperty("THIS_DIR", new File(typeFile.getFile()).getParent());
        // References are resolved before any key is read, so the name, class and sub-properties
        // below already hold substituted values.
        props.resolveReferences(globPropDefs, true);

        Vector typeVector = null; // a type was added to registry
        // A key becomes a type ID only if "<key>.name" is set. For example, "doc.name=Docs"
        // registers the type "doc" named "Docs".
        Enumeration it = props.enumerateKeys();
        while (it.hasMoreElements()) {            
            String typeId = (String) it.nextElement();

            // Keep types that are already registered
            if (typesById.containsKey(typeId)) {
                // When loading from files, the first registration of an ID wins.
                continue;
            }

            // Query the type mandatory root object's NAME property
            // if there is none it is just an ordinary property and we ignore it.
            String typeName = props.getProperty(typeId + ".name");
            if (typeName == null) { // ordinary property
                continue;
            }
            // Register a type and assign it to its origin
            MultiValueProperties typeProps = props.subProperties(typeId);

            TypeDefinition type;
            // A given loader takes precedence. Otherwise the class named by "<id>.class" is used,
            // and that value may be null.
            if (dsmLoader != null) { // factory-based
                type = new TypeDefinition(this, typeId, typeName, 
                                          typeProps, dsmLoader);
            }
            else { // class-name-based
                String schemaClass = 
                    props.getProperty(typeId + ".class");
                type = new TypeDefinition(this, typeId, typeName, 
                                          typeProps, schemaClass);
            }

            // Assign the source to make mapping of external references possible
            type.setConfigUrl(typeFile);

            typesById.put(typeId, type); 
            if (typeVector == null) {
                typeVector = new Vector();
            }
            typeVector.add(type);
        }

        // Remember the source as loaded
        typesByUrl.put(typeFile, typeFile);

        // Returns null rather than an empty vector when nothing new was added.
        return typeVector;
    }

    /**Returns an enumeration of the registered types sorted.
     * @return TypeDefinition objects, maybe zero elements
     */
    public Enumeration getTypes() {        
        Vector v = new Vector(typesById.values());
        // A copy is sorted, so the map itself is untouched. This relies on TypeDefinition being
        // Comparable.
        Collections.sort(v);
        return v.elements();
    }

    /** Loads DSM Types from the given resource unless it was already loaded.
     * @param resource resource to load
     * @param dsmFactory (optional) loader to assign to the loaded types
     * @return newly loaded types or null if none loaded
     * @throws IOException if resource loading fails
     */
    public Vector loadTypesFromResource(String resource, ModelLoader dsmFactory) 
    throws IOException {
        Vector types = null;
        URL typeFile = FileUtils.findResourceUrl(resource, getClass(), true);
        // A resource that was already loaded yields null, the same result as a file with no new
        // types.
        if (!typesByUrl.containsKey(typeFile)) {
            MultiValueProperties props = new MultiValueProperties();
            props.loadFromUrl(typeFile);
            types = loadTypes(props, typeFile, dsmFactory);
        }
        return types;
    }

    /**Loads DSM Types from the given file, using the loader registered
     * for its extension (or the wildcard registration).
     * @param lookupFile file to load types from
     * @return newly loaded types or null if none loaded
     * @throws IOException if resource loading fails
     */
    public Vector loadTypesForId(String lookupFile) throws IOException {
        String extension = FileUtils.getFileExtension(lookupFile);

        // The exact extension is tried first, then the wildcard. If neither is registered, the
        // loader is null and loadTypes falls back to the class named in the properties.
        TypeRegistration reg = (TypeRegistration)registrations.get(extension);
        if (reg == null) {
            reg = (TypeRegistration)registrations.get(null); // wildcard registration
        }
        return loadTypesFromResource(lookupFile,
                                     (reg != null)? reg.getFactory() : null);
    }


    /**Returns all URLs which were used for loading the types.
     * @return type URLs
     */
    public Vector getLoadedUrls() {
        Vector v = new Vector(typesByUrl.values());
        return v;
    }

    /**Configures a model loader to use for files of given usage type.
     * @param typeId usage type id (file extension). May be null or empty for
     * wildcard registration.
     * @param filePattern file pattern to which this registration applies.
     * If null, "*.&lt;typeId&gt;" pattern is assumed.
     * @param dsmLoader object which builds the object model from source data.
     */
    public void addRegistration(String typeId, String filePattern, 
                                ModelLoader dsmLoader){
        TypeRegistration tr = 
            new TypeRegistration(typeId, filePattern, dsmLoader);
        // Entries are keyed by the normalized ID. Null and empty IDs therefore share the wildcard
        // slot, and registering an extension again replaces the earlier entry.
        registrations.put(tr.getTypeId(), tr);
    }

    /**Returns an enumeration of all registrations except the wildcard one.
     * @return TypeRegistration objects
     */
    public Enumeration getUnfilteredRegistrations() {
        // The wildcard registration is left out.
        Vector v = new Vector(registrations.size());
        Iterator it = registrations.values().iterator();
        while (it.hasNext()) {
            TypeRegistration reg = (TypeRegistration)it.next();
            if (!reg.isWildcard()) {
                v.add(reg);
            }
        }
        return v.elements();
    }

    /**Returns previously loaded type entry by ID.
     * @param typeId ID of the type to get.
     * @return type entry or null if it is not found (not loaded yet)
     */
    public TypeEntry getTypeEntry(String typeId) {
        return (TypeEntry) typesById.get(typeId);
    }

    /**Returns the data model of the type with given ID.
     * @return data model or null if the type is not registered
     */
    public DataModel getLoader(String typeId)
    throws DSMException {            
        TypeDefinition type = (TypeDefinition) typesById.get(typeId);
        DataModel dataModel = (type != null)? type.getDsmType() : null;
        return dataModel;
    }


    /**Returns a registered DSM Type given its ID and makes it the current type.
     * @param typeId type name to look for. Cannot be null or empty.
     * @throws DSMException when type with given ID does not exist.
     * @see #getTypeFromUrl
     */
    public ElementTypeRegistry getType(String typeId)
    throws DSMException {
        // Null or empty IDs are rejected before any lookup.
        if (StringUtils.isBlank(typeId)) {
            throw new DSMException("Null or empty DSM Type ID");
        }
        TypeDefinition type = (TypeDefinition) typesById.get(typeId);
        if (type == null) {
            throw new DSMException(StringUtils.format("Unknown DSM Type ID '%1%'", typeId));
        }
        ElementTypeRegistry registry = type.getNode();

        // NOTE: We must set current type _after_ successfully getting 
        // datamodel from the entry (may also throw exception again)        
        currentTypeId = typeId;
        return registry;
    }


    /**Returns (and possibly loads) particular DSM Type given its ID and
     * base URL. If the type is not registered yet, it is looked for in config
     * files named "&lt;typeId&gt;.&lt;extension&gt;" relative to the base URL,
     * for every registered extension. All types found in a loaded file are registered.
     * @param typeId type name to look for. Cannot be null or empty.
     * @param baseUrl url to derive config file URLs from.
     * @throws DSMException when type with given ID does not exist.
     * @see #getTypeFromFile
     */

    public ElementTypeRegistry getTypeFromUrl(String typeId, URL baseUrl)
    throws DSMException {
        if (StringUtils.isBlank(typeId)) {
            throw new DSMException("Null or empty DSM Type ID");
        }
        TypeDefinition type = (TypeDefinition) typesById.get(typeId);
        if (type == null) {
            MultiValueProperties props = null;
            StringBuffer sb = new StringBuffer();
            // Extensions are tried in HashMap order. When several registered files hold the same
            // ID, which one supplies it is not fixed.
            Iterator it = registrations.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String fileExt = (String) entry.getKey();
                if (fileExt == null) {
                    continue; // wildcards taken out
                }
                // Compile the derived URL and try to load from it
                sb.setLength(0);
                sb.append(typeId).append('.').append(fileExt);
                URL derivedUrl = FileUtils.resolveUrl(baseUrl, sb.toString(), true);
                // Null URLs and URLs already loaded are not read, but the lookup after the if
                // still runs for them.
                if (derivedUrl != null && !typesByUrl.containsKey(derivedUrl)) {
                    // One properties object is reused for the whole search and cleared before each
                    // file.
                    if (props == null) {
                        props = new MultiValueProperties();
                    }
                    else {
                        props.clear();
                    }                                
                    try {
                        // An unreadable file only moves the search to the next extension. Any
                        // other failure aborts the whole lookup.
                        props.loadFromUrl(derivedUrl);
                    }
                    catch (IOException e) {
                        // Skip sources that cannot be read
                        continue; 
                    }
                    catch (Throwable e) {
                        String errText =  StringUtils.format("Error when loading DSM Type config file:\n%1%", 
                                                                   derivedUrl.toString());
                        throw new DSMException(errText, e);
                    }
                    TypeRegistration reg = (TypeRegistration) entry.getValue();
                    ModelLoader dsmLoader = reg.getFactory();
                    // Every type defined in the file is registered, not only typeId.
                    loadTypes(props, derivedUrl, dsmLoader);
                }                                
                // Found it? 
                type = (TypeDefinition) typesById.get(typeId);
                if (type != null) {
                    break;
                }
            }
            // Leave if finally nothing has been found
            if (type == null) {                    
                // This is reached when no extension produced the type.
                throw new DSMException(StringUtils.format("Unknown DSM Type ID '%1%'", typeId));
            }
        }

        ElementTypeRegistry registry = type.getNode();

        // NOTE: We must set current type _after_ successfully getting 
        // datamodel from the entry (may also throw exception again)        
        currentTypeId = typeId;
        return registry;
    }


    /**Returns (and possibly loads) particular DSM Type given its ID and
     * base directory. If the type is not registered yet, it is looked for in
     * config files named "&lt;typeId&gt;.&lt;extension&gt;" in that directory,
     * for every registered extension.
     * @param typeId type name to look for. Cannot be null or empty.
     * @param dir directory where to look for config files
     * @throws DSMException when type with given ID does not exist.
     * @see #getTypeFromUrl
     */
    public ElementTypeRegistry getTypeFromFile(String typeId, String dir)
    throws DSMException {
        if (StringUtils.isBlank(typeId)) {
            throw new DSMException("Null or empty DSM Type ID");
        }
        TypeDefinition type = (TypeDefinition) typesById.get(typeId);
        if (type == null) {
            MultiValueProperties props = null;
            StringBuffer sb = new StringBuffer();
            Iterator it = registrations.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String fileExt = (String) entry.getKey();
                if (fileExt == null) {
                    continue; // wildcards taken out
                }
                // Load props from the file in the directory
                sb.setLength(0);
                sb.append(typeId).append('.').append(fileExt);
                File propFile = new File(dir, sb.toString());
                if (!typesByUrl.containsKey(fileUrl(propFile))) {
                    if (props == null) {
                        props = new MultiValueProperties();
                    }
                    else {
                        props.clear();
                    }                                
                    try {
                        // Unlike getTypeFromUrl, loadTypes runs inside the try here. Its failures
                        // other than IOException are also wrapped in a DSMException that names the
                        // file.
                        props.loadFromFile(propFile);
                        TypeRegistration reg = (TypeRegistration) entry.getValue();
                        ModelLoader dsmLoader = reg.getFactory();
                        loadTypes(props, propFile.toURL(), dsmLoader);
                    }
                    catch (IOException e) {
                        // Skip sources that cannot be read
                        continue; 
                    }
                    catch (Throwable e) {
                        String errText =  StringUtils.format("Error when loading DSM Type config file:\n%1%", 
                                                                   propFile.toString());
                        throw new DSMException(errText, e);
                    }
                }                                
                // Found it? 
                if ((type = (TypeDefinition) typesById.get(typeId)) != null) {
                    break;
                }
            }
            // Leave if finally nothing has been found
            if (type == null) {                    
                throw new DSMException(StringUtils.format("Unknown DSM Type ID '%1%'", typeId));
            }
        }

        ElementTypeRegistry registry = type.getNode();

        // NOTE: We must set current type _after_ successfully getting 
        // datamodel from the entry (may also throw exception again)        
        currentTypeId = typeId;
        return registry;
    }


    private static URL fileUrl(File file) {
        try {
            return file.toURL();
        }
        catch (IOException e) {
            return null;
        }
    }


    /**Returns the current DSM Type (the one last obtained by its ID)
     * or null if the current type is undefined.
     * @see #getTypeFromUrl
     */
    public TypeDefinition getCurrentType() {        
        TypeDefinition currentType = null;
        // The type is looked up by ID on each call. If the ID was registered again, the newer
        // definition is returned.
        if (currentTypeId != null) {
            currentType = (TypeDefinition) typesById.get(currentTypeId);
        }
        return currentType;
    }


    /**Contains info configured on the registration in addRegistration() call.
     */
    public final static class TypeRegistration implements TypeRegistry.Registration

    {
        /**ID of the associated type. Null means a wildcard entry, used
         * when no registration matches a file extension.
         */
        String typeId;

        /**File pattern to which this registration applies.
         * If null, "*.&lt;typeId&gt;" pattern is assumed.
         */
        String filePattern;

        /**Object which can build object model for source data of the type.
         */
        ModelLoader factory;

        /**Make instance with params.
         * @param typeId usage type id. May be null or empty for wildcard registration.
         * @param filePattern file pattern to which this registration applies.
         * If null, "*.&lt;typeId&gt;" pattern is assumed.
         * @param factory object which builds the object model from source data.
         */    
        TypeRegistration(String typeId, String filePattern,
                         ModelLoader factory)
        {
            // A null or empty ID becomes the wildcard entry, and its pattern is dropped. For
            // example, ("xml", null) gives the pattern "*.xml".
            if (StringUtils.isBlank(typeId)) {
                this.typeId = null;
                this.filePattern = null;
            }
            else {
                this.typeId = typeId;
                this.filePattern = (filePattern != null)? filePattern :
                    "*." + typeId;
            }
            this.factory = factory;
        }

        public String getTypeId() {
            return typeId;
        }
        
        public String getFilePattern() {
            return filePattern;
        }

        public ModelLoader getFactory() {
            return factory;
        }


        /**Returns true if this is the wildcard registration.
         */
        boolean isWildcard() {
            return typeId == null;
        }
    }

}
