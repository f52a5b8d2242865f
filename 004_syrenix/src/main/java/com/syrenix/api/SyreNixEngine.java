/*
 * Abstract entry point to the template engine. The two static factories build a TemplateEngine
 * with null as its first argument and return it as a SyreNixEngine, so callers never name the
 * implementing class. The abstract members cover generator properties, the message display,
 * template loading, compiling and caching, the debug flag, per-class converters, the URL formatter
 * and output formats.
 */
package com.syrenix.api;

import com.syrenix.api.generator.TemplateWindowView;
import com.syrenix.api.template.Template;
import com.syrenix.ui.TemplateEngine;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The SyreNix engine API.
 */
public abstract class SyreNixEngine {

    /**
     * Creates an engine for the given path.
     */
    public static SyreNixEngine fromPath(String path) throws IOException {
        // Any IOException thrown while the engine is constructed reaches the caller unchanged.
        return new TemplateEngine(null, path);
    }

    /**
     * Creates an engine for the given name and properties.
     */
    public static SyreNixEngine fromPathWithProperties(String name, Properties properties) throws IOException {
        // Works like fromPath, except that name takes the place of the path and the given
        // Properties go to the three-argument constructor.
        return new TemplateEngine(null, name, properties);
    }

    /* Generator properties */
    public abstract Properties getProperties();

    public abstract String getOutputPath();

    public abstract String getTemplateDir();

    public abstract String getLanguage();

    public abstract void setName(String name);

    /**
     * searchPaths is a raw Vector, so its element type is not fixed by the signature.
     */
    public abstract void setSearchPaths(Vector searchPaths);

    public abstract Enumeration getKeys();

    public abstract void setTemplateDirectory(String path);

    public abstract String getVersion();

    public abstract void setLanguage(String language);

    public abstract String getTemplateName();

    public abstract void setClassLoader(ClassLoader loader);

    public abstract ClassLoader getLoader();

    public abstract com.syrenix.api.dsm.DSMRegistry getDSMRegistry();

    public abstract com.syrenix.api.flexquery.QueryFactory getImageProvider();

    /* Message display */
    public abstract void setMessageDisplay(MessageDisplay display);

    /**
     * Returns the display that setMessageDisplay set, through which the engine's messages are
     * shown.
     */
    public abstract MessageDisplay getMessageDisplay();

    /* Template */
    public abstract com.syrenix.api.template.Template loadTemplate(String name) throws SyreNixException, IOException;

    /**
     * The three loaders differ only in the source: a name, a URL, or a resource resolved against
     * the given class. All can fail with SyreNixException or IOException.
     */
    public abstract com.syrenix.api.template.Template loadTemplateFromUrl(URL url) throws SyreNixException, IOException;

    public abstract com.syrenix.api.template.Template loadTemplateResource(String path, Class clazz) throws SyreNixException, IOException;

    public abstract void clearCache();

    public abstract void registerTemplate(Template template);

    public abstract void compileTemplate(String path) throws SyreNixException, IOException;

    /**
     * The debug flag set here is the value isDebug reports.
     */
    public abstract void setDebug(boolean debug);

    public abstract boolean isDebug();

    /**
     * registerConverter and getConverter pair a Java class with a TemplateWindowView, which is
     * looked up again by that class.
     */
    public abstract void registerConverter(Class javaClass, TemplateWindowView genView);

    public abstract TemplateWindowView getConverter(Class javaClass);

    public abstract void setFormatter(com.syrenix.api.util.UrlProcessor formatter);

    public abstract com.syrenix.api.util.UrlProcessor getFormatter();

    public abstract com.syrenix.api.generator.OutputFormat getOutputFormat(String formatName);

    public abstract String[] getSupportedFormats();

}
