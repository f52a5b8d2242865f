/*
 * Loads and keeps DSM type definitions keyed by type id, read from property config files or
 * registered directly. File extensions are bound to type providers through ConfigEntry objects.
 * loadConfig parses a config file, adds each new type id and marks the file's URL as loaded so it
 * is not parsed again. The loadType methods look up an id, search for a file named after it when
 * the id is unknown, ask the definition for its resolver, and then record the id as current for
 * getCurrentType.
 */
package com.syrenix.dsmtype;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.datasource.any.AnyDataSourceType;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.SyreNixEngine;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class DsmTypeRegistry implements DSMRegistry
{
	private com.syrenix.api.SyreNixEngine environment;
	/**
	 * Config URLs already parsed, used as a set; a URL is added even when it contributed no new
	 * type.
	 */
	private HashMap loadedUrls = new HashMap();
	/**
	 * ConfigEntry objects keyed by extension; the wildcard entry is stored under the null key,
	 * which HashMap permits.
	 */
	private HashMap entries = new HashMap();
	private HashMap types = new HashMap();
	private HashMap loaderByClass = new HashMap();
	private String currentTypeId = null;

	public static final class ConfigEntry implements RegistryEntry
	{
		String id, pattern;
		DSMTypeProvider loader;

		ConfigEntry (String id, String pattern, DSMTypeProvider ldr) {
			// A blank id makes the wildcard entry; otherwise the pattern defaults from the
			// extension, so id 'xml' with no pattern gives '*.xml'.
			if (StringUtils.isBlank(id)) {
				this.id = null;
				this.pattern = null;
			}
			else {
				this.id = id;
				this.pattern = pattern!=null ? pattern : "*."+id;
			}
			loader = ldr;
		}

		public String getKey() {
			return id;
		}

		public String getLabel() {
			return pattern;
		}

		public DSMTypeProvider getProvider() {
			return loader;
		}

		boolean isWildcard() {
			return id == null;
		}
	}


	public DsmTypeRegistry(SyreNixEngine tplEng) {
		environment = tplEng;
		// The any-data-source type is registered up front, so config files cannot redefine that
		// id, because loadConfig skips known ids.
		AnyDataSourceType anyType = new AnyDataSourceType();
		String id = anyType.getIdentifier();
		ElementDefinition def = new ElementDefinition(this, id, anyType.getTitle(), anyType.getDocProperties(), anyType);
		types.put(id, def);
	}

	public SyreNixEngine getEngine() {
		return this.environment;
	}
	
	public void bindType(DSMTypeProvider loader, Class typeObjectClass) {
		loaderByClass.put(typeObjectClass, loader);
	}
	
	DSMTypeProvider getLoader(Class typeObjectClass) {
		return (DSMTypeProvider)loaderByClass.get(typeObjectClass);
	}


	public void registerElement(String typeId, String displayName, MultiValueProperties cfg, DSMTypeProvider loader)
	{
		// Copies the given properties and replaces any definition already held for the id.
		ElementDefinition def = new ElementDefinition(this, typeId, displayName, new MultiValueProperties(cfg), loader);
		this.types.put(typeId, def);
	}

	public void registerElementType(String typeId, String displayName, MultiValueProperties cfg, DSMType type)
	{
		ElementDefinition ettype = new ElementDefinition(this, typeId, displayName, new MultiValueProperties(cfg), type);
		types.put(typeId, ettype);
	}

	private Vector loadConfig(MultiValueProperties properties, URL url, DSMTypeProvider callerLoader)
	{
		MultiValueProperties persistent = new MultiValueProperties(this.environment.getProperties());
		// THIS_DIR lets config values refer to the folder holding the file; it is set on a copy,
		// so the engine's properties are left untouched.
		persistent.setProperty("THIS_DIR", new File(url.getFile()).getParent());
		properties.resolveReferences(persistent, true);

		Vector result = null;

		for (Enumeration enm=properties.rootKeys(); enm.hasMoreElements(); ) {
			String typeId = (String)enm.nextElement();
			// Known ids are skipped, so the first definition loaded for an id stays.
			if (types.containsKey(typeId))
				continue;

			String dispName = properties.getProperty(typeId + ".name");
			// Root keys without a '<id>.name' property are not treated as type entries.
			if (dispName == null)
				continue;
			
			ElementDefinition type;
			MultiValueProperties elProps = properties.subProperties(typeId);

			// A provider passed in by the caller takes precedence over the class named by
			// '<id>.class'.
			if (callerLoader != null) {
				type = new ElementDefinition(this, typeId, dispName, elProps, callerLoader);
			}
			else {
				String clrName = properties.getProperty(typeId + ".class");
				type = new ElementDefinition(this, typeId, dispName, elProps, clrName);
			}

			type.setConfigUrl(url);
			types.put(typeId, type);

			if (result == null)
				result = new Vector();

			result.add(type);
		}

		loadedUrls.put(url, url);

		// Null, not an empty vector, when the file added no new type.
		return result;
	}


	public Enumeration getRegisteredNames() {
		Vector v = new Vector(this.types.values());
		// Sorted by the natural order of the definitions.
		Collections.sort(v);
		return v.elements();
	}

	public Vector collectElements(String path, DSMTypeProvider loader) throws IOException
	{
		Vector v = null;

		URL url = FileUtils.resolveResource(null, path, this.getClass(), true);
		// An already loaded URL is not read again, and the result is then null.
		if (!loadedUrls.containsKey(url)) {
			MultiValueProperties cfg = new MultiValueProperties();
			cfg.loadFromUrl(url);
			v = loadConfig(cfg, url, loader);
		}

		return v;
	}

	public Vector findElements(String path) throws IOException
	{
		String ext = FileUtils.getExtension(path);
		ConfigEntry e = (ConfigEntry)entries.get(ext);
		// With no entry for the extension, the wildcard entry is used; with neither, the loader is
		// null and definitions fall back to the class named in the file.
		if (e==null)
			e = (ConfigEntry)entries.get(null);

		DSMTypeProvider loader = e != null ? e.getProvider() : null;
		return collectElements(path, loader);
	}

	public Vector listAll()
	{
		// Returns the loaded URLs, not type ids.
		return new Vector(this.loadedUrls.values());
	}

	public void bindElement(String ext, String dispName, DSMTypeProvider loader)
	{
		ConfigEntry e = new ConfigEntry(ext, dispName, loader);
		// A later binding for the same extension replaces the earlier one.
		entries.put(e.getKey(), e);
	}

	public Enumeration getEntries()
	{
		Vector v = new Vector(entries.size());
		for (Iterator it = entries.values().iterator(); it.hasNext();) {
			ConfigEntry e = (ConfigEntry)it.next();
			// The wildcard entry is left out.
			if (!e.isWildcard())
				v.add(e);
		}

		return v.elements();
	}

	public DSMSource getSource(String id)
	{	return (DSMSource)types.get(id);
	}

	public DSMType getType(String id) throws DSMException
	{	ElementDefinition etype = (ElementDefinition)types.get(id);
		// Null for an unknown id.
		return etype!=null ? etype.resolveDsmType() : null;
	}

	public TypeRegistry loadTypeDef(String id) throws DSMException
	{	
		if (StringUtils.isBlank(id))
			throw new DSMException("Null or empty DSM Type ID");

		ElementDefinition type = (ElementDefinition)types.get(id);
		if (type==null)
			throw new DSMException(StringUtils.format("Unknown DSM Type ID '%1%'", id));

		// The current id changes only after the resolver is obtained, so a failure leaves the
		// previous one in place.
		TypeRegistry r = type.getResolver();
		currentTypeId = id;
		return r;
	}

	public TypeRegistry loadTypeFromUrl(String id, URL baseUrl) throws DSMException
	{	
		if (StringUtils.isBlank(id))
			throw new DSMException("Null or empty DSM Type ID");

		ElementDefinition type = (ElementDefinition)types.get(id);
		if (type==null) {
			MultiValueProperties props = null;
			StringBuffer buf = new StringBuffer();
			URL url;

			// try a config file named <id>.<ext> for each bound extension
			for (Iterator it = entries.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				String ext = (String)entry.getKey();
				// The wildcard entry has no extension to build a file name from.
				if (ext == null)
					continue;

				buf.setLength(0);
				// For id 'orders' and extension 'xml' this tries 'orders.xml' relative to the base
				// URL; extensions are tried in HashMap iteration order, which is not fixed.
				buf.append(id).append('.').append(ext);
				url = FileUtils.resolveUrl(baseUrl, buf.toString(), true);
				if (url!=null && !loadedUrls.containsKey(url)) {
					if (props == null)
						props = new MultiValueProperties();
					else
						props.clear();

					try {
						props.loadFromUrl(url);
					}
					catch (IOException ignore) {
						// A file that cannot be read just moves the search on to the next
						// extension; any other failure stops the search.
						continue;
					}
					catch (Throwable ex) {
						String msg = StringUtils.format("Error when loading DSM Type config file:\n%1%", url.toString());
						throw new DSMException(msg, ex);
					}

					DSMTypeProvider loader = ((ConfigEntry)entry.getValue()).getProvider();
					loadConfig(props, url, loader);

					type = (ElementDefinition)types.get(id);
					// A file may define other ids, so the search ends only once the wanted id
					// appears.
					if (type != null)
						break;
				}
			}

			if (type == null) {
				throw new DSMException(StringUtils.format("Unknown DSM Type ID '%1%'", id));
			}
		}

		TypeRegistry r = type.getResolver();
		currentTypeId = id;
		return r;
	}

	public TypeRegistry loadTypeFromDir(String id, String dirPath) throws DSMException
	{	
		if (StringUtils.isBlank(id))
			throw new DSMException("Null or empty DSM Type ID");

		ElementDefinition type = (ElementDefinition)types.get(id);
		if (type==null) {
			MultiValueProperties props = null;
			StringBuffer buf = new StringBuffer();
			File f;

			// try a config file named <id>.<ext> in the directory for each bound extension
			for (Iterator it = entries.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				String ext = (String)entry.getKey();
				if (ext == null)
					continue;

				buf.setLength(0);
				buf.append(id).append('.').append(ext);
				f = new File(dirPath, buf.toString());
				// fileUrl gives null when the file cannot form a URL, and such a file is never
				// treated as loaded.
				if (!loadedUrls.containsKey(fileUrl(f))) {
					if (props == null)
						props = new MultiValueProperties();
					else
						props.clear();

					try {
						props.loadFromFile(f);
						ConfigEntry e = (ConfigEntry)entry.getValue();
						// Here loadConfig sits inside the try, so an IOException while registering
						// also just moves on to the next extension.
						loadConfig(props, f.toURL(), e.getProvider());
					}
					catch (IOException ignore) {
						continue;
					}
					catch (Throwable ex) {
						String msg = StringUtils.format("Error when loading DSM Type config file:\n%1%", f.toString());
						throw new DSMException(msg, ex);
					}

					type = (ElementDefinition)types.get(id);
					if (type != null)
						break;
				}
			}

			if (type == null)
				throw new DSMException(StringUtils.format("Unknown DSM Type ID '%1%'", id));
		}

		TypeRegistry r = type.getResolver();
		currentTypeId = id;
		return r;
	}

	private static URL fileUrl(File f) {
		try {
			return f.toURL();
		}
		catch (IOException e) {
			return null;
		}
	}

	public ElementDefinition getCurrentType() {
		// Null until some loadType call has succeeded.
		return this.currentTypeId!=null ? (ElementDefinition)this.types.get(this.currentTypeId) : null;
	}

}
