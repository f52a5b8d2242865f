package com.syrenix.ui;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <p>
 * Maintains and caches UI resources used by the SyreNix applications.
 * </p>
 * 
 */
public class ResourceCache {
    
    /**
     * Both maps are keyed by the URL's string form. Failed loads are not stored, so they are
     * retried on every call.
     */
    private HashMap imageCache = new HashMap();

    private HashMap propertiesCache = new HashMap();
    
    public ResourceCache() {
    }
    
    /**
     * Constructor to be used in derived classes. Reuses the same cache
     * as the specified cache.
     */
    protected ResourceCache(ResourceCache cache) {
        // The same map objects are shared, not copied, so entries loaded through either instance
        // are visible to both.
        this.imageCache = cache.imageCache;
        this.propertiesCache = cache.propertiesCache;
    }
    
    /**
     * Return URL for the resource with the given name. Default implementation
     * just calls {@link FileUtil#getResource FileUtil.getResource}.
     * 
     * @param name Resource name relative to the location of this class in the package hierarchy.
     * @return The resulting URL.
     */
    public URL getResource(String name) {
        // getClass() is the runtime class, so a subclass passes itself here rather than
        // ResourceCache.
        return FileUtil.getResource(getClass(), name);
    }
    
    /**
     * Load the <code>Image</code> from URL. The loaded <code>Image</code> will be
     * cached in an internal table to avoid load performance penalty from 
     * subsequent calls with the same URL.
     * @param url URL to load the image from. May be null.
     * @return the resulting <code>Image</code> or null if an error occured.
     */
    public Image loadImage(URL url) {
        if (url == null) return null;
        String urlString = url.toString();
        Image img = (Image)imageCache.get(urlString);
        if (img == null) {
            img = ImageUtils.readImageUrl(url);
            if (img != null) {
                imageCache.put(urlString, img);
            }
        }
        return img;
    }
    
    /**
     * Return the <code>Image</code> with the given name. The loaded 
     * <code>Image</code> will be cached.
     * @param name the name of the image to load.
     * @return the resulting <code>Image</code> or null if an error occured.
     */
    public Image getImage(String name) {
        return loadImage(getResource(name));
    }
    
    /**
     * Return the <code>Icon</code> with the given name. The loaded 
     * <code>Image</code> will be cached.
     * @param name the name of the image to load.
     * @return the new created <code>ImageIcon</code> or null if an error occured.
     */
    public Icon getIcon(String name) {
        Image img = getImage(name);
        // A new ImageIcon is created on every call, wrapping the shared cached Image.
        return img != null? new ImageIcon(img): null;
    }
    
    
    /**
     * <p>Load properties file from the given URL. The properties object
     * will be cached and reused for subsequent calls with the same URL.</p>
     * @param url the URL of the properties resource.
     * @return the loaded Properties object or null in case of error.
     */
    public Properties loadProperties(URL url) {
        if (url == null) return null;
        String urlString = url.toString();
        // Every caller gets the same Properties instance, so a change made by one caller is seen
        // by later ones.
        Properties p = (Properties)propertiesCache.get(urlString);
        if (p == null) {
            InputStream istream = null;
            try {
                p = new Properties();
                istream = url.openStream();
                p.load(istream);
                // The entry is stored only after load succeeds. A read error returns null and
                // leaves nothing in the cache.
                propertiesCache.put(urlString, p);
            } catch (IOException e) {
                return null;
            } finally {
                if (istream != null) {
                    try {
                        istream.close();
                    } catch (IOException e) {      
                        // just ignore
                    }
                }
            }
        }
        return p;
    }
    
    /**
     * <p>Load properties file from the given location. The properties object
     * will be cached and reused for subsequent calls with the same resource name.</p>
     * @param name the location of the resource.
     * @return the loaded Properties object or null in case of error.
     */
    public Properties getProperties(String name) {
        return loadProperties(getResource(name));
    }

    /**
     * <p>Return the specified string resource by the name in the given
     * resource properties file. See also <code>getProperties</code>.
     * </p>
     * 
     * @param propertyFileName the resource path of the properties file.
     * @param resourceName the name of the resource property in the 
     * properties file.
     * @return The requested resource or null if the resource is not found.
     */
    public String getString(String propertyFileName, String resourceName) {
        Properties p = getProperties(propertyFileName);
        // Returns null both when the file cannot be loaded and when the key is missing.
        return p != null? p.getProperty(resourceName): null;
    }
    
}
