package com.syrenix.ui;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

// A class to obtain GUI resources resolved relative to its class.
// Method calls return null if the resource cannot be loaded.

public class ResourceLoader {
  // Sorted font family names
  private String[] fontFamilies = null;

  // Cache of the images that have been loaded once
  private HashMap imageCache = new HashMap();

  // Cache of loaded Properties lists
  private HashMap propertiesCache = new HashMap();

  // Constructor to begin caching of resources.

  public ResourceLoader() { }

  // Construct a ResourceLoader that shares the font list and the
  // caches of another instance.

  protected ResourceLoader(ResourceLoader other) {
    // The caches are the same map objects, so images and properties loaded through either loader
    // are seen by both. The font list is shared only if the other loader had already built it.
    fontFamilies = other.fontFamilies;
    imageCache = other.imageCache;
    propertiesCache = other.propertiesCache;
  }

  // Return the list of font family names. The list will always
  // be returned in ascending order.

  public String[] getFontFamilyNames() {
    if(fontFamilies == null) {
      GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();

      String[] familyNames = env.getAvailableFontFamilyNames();

      // Sort a copy so that it can be searched with binarySearch().

      familyNames = familyNames.clone();
      Arrays.sort(familyNames);
      fontFamilies = familyNames;
    }

    // The list is sorted in natural String order, which hasFontFamily() relies on. Names must
    // match exactly, case included.
    return fontFamilies;
  }

  // Return whether a font family with the specified name is available
  // for use.

  public boolean hasFontFamily(String family)
    { return Arrays.binarySearch(getFontFamilyNames(), family) >= 0; }

  // Return the URL of a resource resolved relative to this object's class.

  public URL resourceUrl(String fileName) {
    return FileUtils.getResourceUrl(getClass(), fileName);
  }

  // Return an Image object for the given URL. The bits come from that
  // URL. Images are cached once loaded so they aren't continually
  // reloaded. If the URL is null, take that to mean that no image
  // resource was found and answer null.

  public Image loadImage(URL url) {
    if(url == null)
      return null;

    // The cache is keyed by the URL's string form.

    String key = url.toString();
    // Keying by string avoids URL.equals() and hashCode(), which may resolve host names.
    Image image = (Image)imageCache.get(key);

    if(image == null) {
      // Failed loads are not cached, so a missing image is tried again on every call.
      image = ImageUtils.readImageUrl(url);

      // Quit caring about the image if we didn't really get it.

      if(image != null)
        imageCache.put(key, image);
    }

    return image;
  }

  // Return an Image object for a specified pathname. The name will be
  // resolved relative to getClass(). Images are cached as they are
  // loaded.

  public Image getImage(String fileName)
    { return loadImage(resourceUrl(fileName)); }

  // Return an Icon object for a specified pathname. The name will be
  // resolved relative to getClass(). The underlying images are cached.

  public Icon getIcon(String fileName) {
    Image img = getImage(fileName);

    return (img != null) ? new ImageIcon(img) : null;
  }

  // Load a list of properties. The list will be cached for future
  // requests.

  public Properties loadProperties(URL url) {
    if(url == null)
      return null;

    String key = url.toString();
    Properties result = (Properties)propertiesCache.get(key);

    if(result == null) {
      InputStream is = null;

      try {
        Properties props = new Properties();
        is = url.openStream();

        props.load(is);
        result = props;
        // Only a fully loaded list is cached. An IOException answers null, and a later call tries
        // again.
        propertiesCache.put(key, props);
      }
      catch(IOException ioe)
        { result = null; }
      finally {
        // The stream is closed whether or not loading failed. A close error is ignored because the
        // result is already decided.
        if(is != null) {
          try { is.close(); } catch(IOException ioe) { }
        }
      }
    }

    return result;
  }

  // Load a properties resource by pathname. Properties files get cached.

  public Properties getProperties(String fileName)
    { return loadProperties(resourceUrl(fileName)); }

  // Obtain a string value for a setting key. If the resource file couldn't
  // be found then answer null.

  public String getProperty(String fileName, String key) {
    Properties props = getProperties(fileName);

    return (props != null) ? props.getProperty(key) : null;
  }
}
