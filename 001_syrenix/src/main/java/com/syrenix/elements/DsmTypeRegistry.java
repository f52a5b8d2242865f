/*
 * Keeps DSM Type definitions keyed by id and serves them as a connector. Definitions enter through
 * connect with a ready invoker, or through attach, which splits a properties set into one
 * DsmTypeDef per root key. load and loadTypeFileWith first read that set from a file or URL.
 * selectType looks up a definition, gets its shared DSMModel and records it as current for
 * getCurrentType.
 */
package com.syrenix.elements;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMConnector;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMInvoker;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.Engine;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * DSM Type registry. Maintains a map of DSM Type definitions, either
 * connected programmatically or loaded from definition files.
 */
public final class DsmTypeRegistry
implements DSMConnector
{
  private Engine config; // parent configuration
  private HashMap typesById = new HashMap(); // DSM Type Id => DsmTypeDef
  private String currentTypeId = null;


  /**
   * Constructor.
   *
   * @param config global SyreNix engine configuration. 
   */
  public DsmTypeRegistry(SyreNixEngine config)
  {
    // The cast requires the engine passed in to be an Engine, and any other implementation fails
    // with ClassCastException.
    this.config = (Engine) config;
  }


  public SyreNixEngine getEngine()  {  return this.config;  }


  public void connect(DSMInvoker dsmType, String id, String name, Properties dsmTypeProps)
  throws DSMException
  {
    DsmTypeDef  dt = new DsmTypeDef(this, id, name,
                          new MultiValueProperties(dsmTypeProps), dsmType);
    // An existing definition with the same id is replaced.
    typesById.put(id, dt);
  }


  public void attach(MultiValueProperties props, Class typeClass)
  {
    Enumeration e = props.rootKeys();

    while (e.hasMoreElements()) {
      String  id = (String) e.nextElement();
      // Each root key is a type id. Its sub-keys are copied with the id prefix removed, so
      // 'x.class' becomes 'class' in the per-type properties.
      String  name = props.getProperty(id + ".name");
      MultiValueProperties  dsmTypeProps = new MultiValueProperties();
      Enumeration e2 = props.keysUnder(id);

      while (e2.hasMoreElements()) {
        String  k = (String) e2.nextElement();
        dsmTypeProps.setProperty(k, props.getProperty(id + '.' + k));
      }

      DsmTypeDef dt;
      // A typeClass given by the caller is used for every type in the set, and any '.class'
      // property is then ignored.
      if (typeClass != null)
        dt = new DsmTypeDef(this, id, name, dsmTypeProps, typeClass);
      else {
        String className = props.getProperty(id + ".class");
        dt = new DsmTypeDef(this, id, name, dsmTypeProps, className);
      }

      typesById.put(id, dt);
    }
  }


  public void loadWithClass(String definitionUrl, Properties vars, Class typeClass)
  throws IOException
  {
    File f;
    MultiValueProperties  props = new MultiValueProperties();
    // A definition named as a URL or resource is read through a URL. Anything else is resolved as
    // a path against the engine's root directory.
    if (FileUtil.isUrlOrResource(definitionUrl)) {
      URL url = FileUtil.getResourceUrl(definitionUrl, getClass(), false);
      f = new File(url.getFile());
      props.loadFromUrl(url);
    } else {
      f = new File(FileUtil.resolvePath(config.getRootDir(), definitionUrl));
      props.loadFromFile(f);
    }

    // engine properties, caller's variables and THIS_DIR:
    Properties  thisDirVars = new Properties();
    ArrayUtil.mergeProperties(thisDirVars, config.getProperties());
    ArrayUtil.mergeProperties(thisDirVars, vars);
    // THIS_DIR is the directory holding the definition file, set after the engine and caller
    // properties have been merged in.
    thisDirVars.setProperty("THIS_DIR", f.getParent());

    props.mergeFrom(new MultiValueProperties(thisDirVars));
    attach(props, typeClass);
  }


  public void loadTypeFileWith(String dsmTypeFilePath, Class dsmTypeClass)
  throws IOException
  {
    loadWithClass(dsmTypeFilePath, null, dsmTypeClass);
  }


  public void load(String dsmTypeFilePath)
  throws IOException
  {
    loadWithClass(dsmTypeFilePath, null, null);
  }


// DSMConnector methods

  public Enumeration getDriverNames() // -> DsmTypeDef objects sorted by DSM Type label
  {
    // Returns DsmTypeDef objects, not strings, ordered case-insensitively by display name.
    Vector pairs = new Vector(typesById.values());
    Collections.sort(pairs);
    return pairs.elements();
  }


  public DSMSource getSource(String dsmTypeId)
  {
    return (DSMSource) typesById.get(dsmTypeId);
  }


  public DSMInvoker getInvoker(String dsmTypeId)
  throws DSMException
  {
    DsmTypeDef  dt = (DsmTypeDef) typesById.get(dsmTypeId);
    // An unknown id gives null. A known id creates and binds its DSM Type on the first call.
    return dt != null ? dt.getDsmType() : null;
  }


  public DSMModel selectType(String dsmTypeId)
  throws DSMException
  {
    if (StringUtils.isBlank(dsmTypeId))
      throw new DSMException("Null or empty DSM Type ID");

    DsmTypeDef type = (DsmTypeDef) typesById.get(dsmTypeId);

    if (type == null)
      throw new DSMException(StringUtils.format("Unknown DSM Type ID '%1%'", dsmTypeId));

    // currentTypeId changes only after getTypeContext succeeds, so a failure leaves the previous
    // current type in place.
    DSMModel docContext = type.getTypeContext();

    currentTypeId = dsmTypeId;
    return docContext;
  }


  public DsmTypeDef getCurrentType()
  {
    return currentTypeId != null ?
                (DsmTypeDef) typesById.get(currentTypeId) : null;
  }

}
