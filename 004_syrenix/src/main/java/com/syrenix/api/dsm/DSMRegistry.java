package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The registry where DSM types and their providers are registered.
 */

public interface DSMRegistry {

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
