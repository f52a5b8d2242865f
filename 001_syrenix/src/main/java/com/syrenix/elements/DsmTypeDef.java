/*
 * Holds one DSM Type definition for the registry: its id, display name and descriptor properties,
 * a documentation map, and a lazily created DSM Type instance and DSMModel. The instance comes
 * from an invoker passed in directly, from a Class, or from a class name loaded through the
 * engine's class loader. getDsmType binds it to this definition on first use. loadFrom fills the
 * documentation map from a properties URL. getChildDoc, getAttrDoc and showsContainingTypes build
 * keys into that map, and resolveDoc turns those keys into HTML text.
 */
package com.syrenix.elements;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMConnector;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMInvoker;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * DSM Type definition. Wraps a DSM Type that is either connected directly
 * or created from its class.
 */
public final class DsmTypeDef
implements DSMSource, Comparable
{
  private DsmTypeRegistry registry; // connection type registry

  private String name;
  private String displayName; // local display name
  private MultiValueProperties properties = null; // description properties
  private String className = null;
  private Class typeClass = null;
  private DSMInvoker dsmType = null;
  private boolean initialized = false;
  private HashMap docs = new HashMap(); // globalName => doc. a String or URL[]
  private DSMElementType typeContext = null;
  private DSMModel schemaContext = null;


  DsmTypeDef(DsmTypeRegistry registry, String name, String displayName,
      MultiValueProperties properties, String className)
  {
    this(registry, name, displayName, properties);
    this.className = StringUtils.trimToNull(className);
  }


  DsmTypeDef(DsmTypeRegistry registry, String name, String displayName,
      MultiValueProperties properties, Class typeCass)
  {
    this(registry, name, displayName, properties);
    this.typeClass = typeCass;
  }


  DsmTypeDef(DsmTypeRegistry registry, String name, String displayName,
      MultiValueProperties properties, DSMInvoker dsmType)
  {
    this(registry, name, displayName, properties);
    this.dsmType = dsmType;
  }


  /**
   * Shared by the three other constructors. A display name that is null or blank after trimming
   * falls back to the id, so " " gives the name.
   */
  private DsmTypeDef(DsmTypeRegistry registry, String name, String displayName,
      MultiValueProperties properties)
  {
    this.registry = registry;
    this.name = name;
    if (displayName != null)
      displayName = displayName.trim();
    this.displayName = displayName == null ||
                        displayName.length() <= 0 ? name : displayName;
    this.properties = properties;
  }


  public String toString() {  return displayName; }


  /**
   * Orders definitions by display name, ignoring case, which is the order the registry's
   * getDriverNames returns.
   */
  public int compareTo(Object other) {
    return toString().compareToIgnoreCase(((DsmTypeDef) other).toString());
  }


  public String getId() {  return this.name;  }


  public String getLabel() {  return this.displayName;  }


  public String getUri()
  {
    // A missing 'doc' property yields an empty string rather than null, which DsmTypeElement tests
    // with length().
    String doc = (String) properties.get("doc");
    return doc != null ? doc : StringUtils.EMPTY;
  }


  public MultiValueProperties getDescriptor() {  return this.properties;  }


  public void loadFrom(URL docUrl)
  throws IOException
  {
    MultiValueProperties p = new MultiValueProperties();
    p.loadFromUrl(docUrl);
    Enumeration e = p.propertyNames();
    final String urlExt = ".doc.url";

    while (e.hasMoreElements()) {
      String  key = (String) e.nextElement();
      String  value = p.getResolvedProperty(key, p);
      value = value.trim();
      // A non-empty '.doc.url' entry lists ';'-separated locations, resolved against docUrl and
      // stored as a URL array under the same key. An empty one matches none of the branches below
      // and is dropped.
      if (key.endsWith(urlExt) && value.length() > 0) {
        // Strips the trailing '.url'. For example, 'Item.attr.size.doc.url' gives
        // 'Item.attr.size.doc', which is where a malformed URL's error text is recorded.
        String baseKey = key.substring(0, key.length() - urlExt.length() + ".doc".length());
        Vector names = StringUtils.splitOnChar(value, ';', true);
        if (!names.isEmpty()) {
          try {
            URL[] urls = new URL[names.size()];

            for (int i = 0; i < urls.length; i++)
              urls[i] = new URL(docUrl, (String) names.get(i));

            docs.put(key, urls);
          } catch (MalformedURLException ex) { // to see it in the map
            String prevErr = (String) docs.get(baseKey);
            if (prevErr != null && prevErr.length() > 0)
              prevErr += "<p>" + ex.toString();
            else
              prevErr = ex.toString();

            docs.put(baseKey, prevErr);
          }
        }
      } else if (key.endsWith(".doc")) {
        if (value.length() > 0) {
          String  prevVal = (String) docs.get(key);

          // A later value for the same key goes before the earlier one, joined by '<p>'.
          if (prevVal != null && prevVal.length() > 0)
            value += "<p>" + prevVal;

          docs.put(key, value);
        }
      } else if (!key.endsWith(urlExt)) docs.put(key, value);
    }
  }


  private String resolveDoc(String globalName)
  {
    // Plain text for a name lives under '<name>.doc' and URLs under '<name>.doc.url'. When URLs
    // exist, the text seeds the buffer passed to readUrls and its result replaces res. The method
    // never returns null.
    String  res = (String) docs.get(globalName + ".doc");
    URL[] urls = (URL[]) docs.get(globalName + ".doc.url");

    if (urls != null) {
      StringBuffer  tmp = new StringBuffer();
      if (res != null) tmp.append(res);
      res = FileUtil.readUrls(urls, tmp);
    }

    return res != null ? res : StringUtils.EMPTY;
  }


  String getChildDoc(String childName, ElementType parent)
  {
    // Key example: child 'Row' of 'Table' is looked up as 'Table.child.Row'. With no parent, the
    // bare child name is used.
    String globalName = parent != null ?
                  StringUtils.format("%1%.child.%2%", parent.getName(), childName) : childName;
    return resolveDoc(globalName);
  }


  boolean showsContainingTypes(String definitionName) {
    String key = StringUtils.format("%1%.show.containingTypes", definitionName);
    // An absent key counts as true, the default passed to parseBoolean.
    return ArrayUtil.parseBoolean((String) docs.get(key), true);
  }


  String getAttrDoc(String attrName, ElementType owner)
  {
    // A null owner uses '*' as a generic owner, so 'size' gives '*.attr.size', while owner 'Item'
    // gives 'Item.attr.size'.
    String globalName = StringUtils.format(
              "%1%.attr.%2%", owner != null ? owner.getName() : "*", attrName);
    return resolveDoc(globalName);
  }


  // interface DSMSource methods


  public DSMElementType getElementType()
  {
    // Created once per definition and then reused.
    if (typeContext == null)
      typeContext = new AnyElementType.WildcardType();

    return typeContext;
  }


  public DSMConnector getConnector() {  return this.registry;  }

  public SyreNixEngine getEngine() {  return this.registry.getEngine();  }


  DSMInvoker getDsmType()
  throws DSMException
  {
    // Resolution goes from class name to Class to instance, skipping steps already supplied by the
    // constructor used. failWith throws, so no later step runs with a null class or name.
    if (dsmType == null) {
      if (typeClass == null) {
        if (className == null)
          failWith("DSM Type class not specified");

        // Load the DSM Type class with the engine's class loader:
        try {
          typeClass = registry.getEngine().getClassLoader().loadClass(className);
        } catch (ClassNotFoundException ex) {
          failWith(StringUtils.format("Cannot load DSM Type class." +
                       "\nClass not found: %1%", className));
        }
      }

      Object  dsmType = null;

      // Create an instance of the DSM Type class:
      try {
        dsmType = typeClass.newInstance();
      } catch (Throwable ex) {
        fail(StringUtils.format("Cannot create an instance of DSM Type class: %1%",
                typeClass.getName()), ex);
      }

      // The cast is what fails when the instance does not implement DSMInvoker.
      try {
        this.dsmType = (DSMInvoker) dsmType;
      } catch (ClassCastException ex) {
        failWith(StringUtils.format("The provided DSM Type class '%1%'" +
                "\nis not an implemention com.syrenix.api.dsm.DSMType interface !",
                typeClass.getName()));
      }
    }

    if (!initialized) { // perform one-time initialization of this DSM Type wrapper
      // The flag is set before bind, so a bind that throws is reported once and not attempted
      // again on later calls.
      initialized = true;

      try {
        // Here dsmType is the field again, since the local declared above went out of scope with
        // its block.
        dsmType.bind(this);
      } catch (Throwable ex) {
        fail(null, ex);
      }
    }

    return this.dsmType;
  }


  DSMModel getTypeContext()
  throws DSMException
  {
    // One DSMModel per definition, reused by every selectType call for this id.
    if (schemaContext == null)
      schemaContext = new DSMModel(this);

    return schemaContext;
  }


  private void fail(String reason, Throwable ex)
  throws DSMException
  {
    // Every failure message names the display name. A given reason goes on a second line, and ex
    // becomes the cause.
    String msg = StringUtils.format("Cannot initialize DSM Type '%1%'", displayName);
    if (reason != null) msg += '\n' + reason;

    throw new DSMException(msg, ex);
  }


  private void failWith(String reason)
  throws DSMException
  {
    fail(reason, null);
  }

}
