package com.syrenix.engine;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import com.syrenix.ui.ImageUtils;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Implements a simple cache for external resources such as images and
 * properties files.
 *
 */
public class ResourceCache {
    /**
     * Keyed by the URL string; only successful loads are stored.
     */
    private HashMap imageCache = new HashMap();
    private HashMap propertiesCache = new HashMap();

    /**
     * Creates a new ResourceCache.
     */
    public ResourceCache() {
    }

    /**
     * Shares the maps rather than copying them, so entries added through either cache are visible
     * to both.
     */
    protected ResourceCache(ResourceCache cache) {
        // Share the contents of the other cache with this one
        this.imageCache = cache.imageCache;
        this.propertiesCache = cache.propertiesCache;
    }

    public URL getResource(String name) {
        // Passes the runtime class, which may be a subclass, to resolve the name.
        return FileUtils.getResource(getClass(), name);
    }

    public Image loadImage(URL resource) {

        if (resource == null) {
            return null;
        }

        // Check to see if we've hit this resource before
        String key = resource.toString();
        Image image = (Image) imageCache.get(key);

        // A failed load is not cached, so the read is retried on every call.
        if (image == null) {
            // No, couldn't find it so we need to load
            image = ImageUtils.readImageUrl(resource);
            if (image != null) {
                imageCache.put(key, image);
            }
        }
        return image;
    }

    public Image getImage(String name) {
        return loadImage(getResource(name));
    }

    public Icon getIcon(String name) {
        Image image = getImage(name);
        // Returns null when the image cannot be found or read.
        return image != null ? new ImageIcon(image) : null;
    }

    public Properties loadProperties(URL resource) {

        if (resource == null) {
            return null;
        }

        // Check to see if we've hit this resource before
        String key = resource.toString();
        Properties properties = (Properties) propertiesCache.get(key);

        if (properties == null) {

            // No, couldn't find it so we need to load
            InputStream input = null;

            try {
                properties = new Properties();
                input = resource.openStream();
                properties.load(input);
                // Cached only after a complete load.
                propertiesCache.put(key, properties);
            }
            catch (IOException ioe) {
                // On a read error nothing is cached and null is returned; the next call tries
                // again.
                properties = null;
            }
            finally {
                if (input != null) {
                    try {
                        // Errors on close are ignored; the properties were already loaded and
                        // cached.
                        input.close();
                    }
                    catch (IOException ioe2) {
                    }
                }
            }
        }
        return properties;
    }

    public Properties getProperties(String name) {
        return loadProperties(getResource(name));
    }

    public String getProperty(String path, String key) {
        String result = null;
        // Null when the file is missing or unreadable, and also when the key is absent.
        Properties properties = getProperties(path);
        if (properties != null) {
            result = properties.getProperty(key);
        }
        return result;
    }
}
