package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The registry where DSM types and their providers are registered.
 * It is also the engine's DSMConnector: the connector's names are mapped onto its members below.
 */

public interface DSMRegistry extends DSMConnector {

    /**
     * Binds a specific DSM type with the internal registry.
     *
     * @param provider optional DSM type provider.
     * @param type        the type to bind.
     *
     */
    void bindType(DSMTypeProvider provider, Class type);


    /**
     * Registers a type in this registry
     *
     * @param key      the registry key.
     * @param label       optional label for this entry.
     * @param options  optional options for related provider
     * @param provider the provider to register.
     */
    void registerElement(String key, String label, MultiValueProperties options, DSMTypeProvider provider);


    /**
     * Like registerElement, but registers a DSMType directly instead of a DSMTypeProvider.
     */
    void registerElementType(String key, String label, MultiValueProperties options, DSMType provider);

    /**
     * Returns names of all registered keys in this registry.
     *
     * @return an <code>Enumeration</code>
     */
    Enumeration getRegisteredNames();

    /**
     * Finds the entries related to the given key.
     *
     * @param key the key to lookup for.
     * @throws java.io.IOException I/O errors.
     */
    Vector findElements(String key) throws IOException;

    /**
     * Unlike findElements, this takes a provider along with the key.
     */
    Vector collectElements(String key, DSMTypeProvider provider) throws IOException;

    /**
     * Returns a Vector, whereas getEntries returns an Enumeration.
     */
    Vector listAll();

    /**
     * Takes a title but no options, unlike registerElement, which takes a label and options.
     */
    void bindElement(String key, String title, DSMTypeProvider provider);


    /**
     * Returns all entries this registry.
     *
     * @return an <code>Enumeration</code>
     */
    Enumeration getEntries();

    /**
     * Returns assigned DSMSource for specified key.
     *
     * @param key the key
     * @return the <code>DSMSource<code>
     */
    DSMSource getSource(String key);

    /**
     * Gets the DSMType for specified key.
     *
     * @param key the key
     * @return the <code>com.syrenix.api.dsm.DSMType</code>
     * @throws DSMException
     */
    DSMType getType(String key) throws DSMException;

    /**
     * The engine that owns this registry. DSMSource exposes an engine and a registry in the same
     * way.
     */
    SyreNixEngine getEngine();

    // DSMConnector members, mapped onto the registry's

    /**
     * Registers the invoker (a DSMType) under the id entName, labelled source.
     */
    default void connect(DSMInvoker inv, String entName, String source, Properties params) throws DSMException {
        registerElementType(entName, source, new MultiValueProperties(params), inv);
    }

    /**
     * Each root key of desc is one type: "&lt;id&gt;.name" labels it and its keys under the id are its
     * options. Its class is defaultDSMClass, or the one "&lt;id&gt;.class" names when that is null.
     */
    default void attach(MultiValueProperties desc, Class defaultDSMClass) {
        for (Enumeration e = desc.rootKeys(); e.hasMoreElements(); ) {
            String id = (String) e.nextElement();
            registerElement(id, desc.getProperty(id + ".name"), desc.subProperties(id),
                    typeProvider(defaultDSMClass, desc.getProperty(id + ".class")));
        }
    }

    /**
     * Loads the types of a config file with the provider bound to its extension.
     */
    default void load(String uri) throws IOException {
        findElements(uri);
    }

    /**
     * Loads the types of a config file as instances of defaultDSMClass (or with the provider
     * bound to its extension when that is null). References in the file resolve against the
     * engine properties; locParams adds none here.
     */
    default void loadWithClass(String uri, Properties locParams, Class defaultDSMClass) throws IOException {
        if (defaultDSMClass == null)
            findElements(uri);
        else
            collectElements(uri, typeProvider(defaultDSMClass, null));
    }

    default Enumeration getDriverNames() {
        return getRegisteredNames();
    }

    default DSMType getInvoker(String name) throws DSMException {
        return getType(name);
    }

    /**
     * A provider that creates the type from typeClass, or else from the class named className,
     * loaded with the engine's class loader.
     */
    private DSMTypeProvider typeProvider(final Class typeClass, final String className) {
        return new DSMTypeProvider() {
            public DSMType getType() {
                if (typeClass == null && className == null)
                    throw new IllegalStateException("DSM Type class not specified");
                try {
                    Class c = typeClass != null ? typeClass
                            : getEngine().getClassLoader().loadClass(className.trim());
                    return (DSMType) c.newInstance();
                } catch (Exception ex) {
                    throw new IllegalStateException("Cannot create an instance of DSM Type class: "
                            + (typeClass != null ? typeClass.getName() : className), ex);
                }
            }
        };
    }

    /**
     * Interface that represent an entry in the registry
     */
    public interface RegistryEntry {

        /**
         * The key, label and provider of one entry, matching the arguments given at registration.
         */
        String getKey();

        String getLabel();

        DSMTypeProvider getProvider();

    }

}
