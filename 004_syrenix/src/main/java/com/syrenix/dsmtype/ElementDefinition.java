/*
 * Holds one DSM type definition: an id, a display name that falls back to the id, a property map,
 * and one of three sources for the DSMType (a ready instance, a provider, or a class name).
 * Documentation comes from two places. getName reads "doc.url" or "doc" from the properties.
 * setLocation loads a separate properties file into docEntries, which lookupDoc and the key-based
 * getters then query with composed keys. resolveDsmType obtains the type lazily, then calls
 * loadFrom(this) until one call succeeds, and wraps failures in a DSMException that names the
 * display name.
 */
package com.syrenix.dsmtype;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Definition of a DSM Type: its id, display name, options and
 * documentation entries loaded from a properties file.
 * 
 */
public final class ElementDefinition implements DSMSource, Comparable {

	/**
	 * Registry that created this definition; it supplies the engine, the class loader and
	 * getLoader to resolveDsmType.
	 */
	private DsmTypeRegistry owner;
	private String elementId, displayName;
	/**
	 * Source options; getName reads its "doc.url" and "doc" entries.
	 */
	private MultiValueProperties properties = null;
	private DSMTypeProvider typeFactory = null;
	private String typeClassName = null;
	private DSMType dsmType = null;
	/**
	 * Set only after dsmType.loadFrom succeeds, so a failed load is attempted again on the next
	 * resolveDsmType call.
	 */
	private boolean typeResolved = false;
	private URL configUrl = null;
	/**
	 * Filled by setLocation: keys ending in ".doc.url" map to URL[], and every other key maps to a
	 * String.
	 */
	private HashMap docEntries = new HashMap();

	private DSMElementType elementType = null;
	private TypeRegistry resolver = null;

	// -------------------------------------------------------------------------

	ElementDefinition (DsmTypeRegistry _owner, String _id, String _name, MultiValueProperties _values, DSMType _type) {
		// A ready type skips creation in resolveDsmType, but loadFrom is still called on it.
		this (_owner, _id, _name, _values);
		dsmType = _type;
	}

	ElementDefinition (DsmTypeRegistry _owner, String _id, String _name, MultiValueProperties _values, DSMTypeProvider _type)
	{
		// The provider is asked for its type on the first resolveDsmType call.
		this (_owner, _id, _name, _values);
		typeFactory = _type;
	}

	ElementDefinition (DsmTypeRegistry _owner, String _id, String _name, MultiValueProperties _values, String _tc) {
		this (_owner, _id, _name, _values);
		// If this stays null, resolveDsmType fails with "DSM Type class not specified".
		typeClassName = StringUtils.trimToNull(_tc);
	}

	private ElementDefinition (DsmTypeRegistry _owner, String _id, String _name, MultiValueProperties _values) {
		owner = _owner;
		elementId = _id;
		// A null name, or one that is empty after trimming such as "  ", makes the display name
		// fall back to the id.
		if (_name != null) _name = _name.trim();
		displayName = (_name == null || _name.length() <= 0)
				? _id
				: _name;
		properties = _values;
	}

	// -------------------------------------------------------------------------

	void setConfigUrl(URL _config) { configUrl = _config; }

	// -------------------------------------------------------------------------

	public String toString() { return displayName; }

	/**
	 * Orders definitions case-insensitively by display name; an argument that is not an
	 * ElementDefinition throws ClassCastException.
	 */
	public int compareTo (Object o) {
		return toString().compareToIgnoreCase(((ElementDefinition) o).toString());
	}

	// -------------------------------------------------------------------------

	public String getSourceName() {
		return elementId;
	}

	public String getSourceContent() {
		return displayName;
	}

	/**
	 * A DSM type definition is a plain named entry, of kind 0.
	 */
	public int getKind() {
		return 0;
	}

	// -------------------------------------------------------------------------

	public String getName() {
		// Returns documentation text, not the name: the contents of the "doc.url" resources if any
		// are listed, otherwise the "doc" property.
		String doc;

		// Entries are separated by ';' and trimmed, so "a.htm; b.htm" gives two resources, each
		// resolved against configUrl.
		Vector resources = StringUtils.splitOnCharTrimmed (
				(String) properties.get("doc.url"), ';');

		if (!resources.isEmpty()) {
			try {
				URL[] urls = new URL [resources.size()];
				for (int i = 0; i < urls.length; i++) {
					// add resource to list
					urls[i] = FileUtils.resolveResource(configUrl, (String) resources.get(i), getClass(), false);
				}
				// combine all web pages from 'urls'
				doc = FileUtils.concatUrlContents(urls);
			} catch (IOException ex) {
				// A read failure does not propagate; the exception text becomes the documentation.
				doc = ex.toString();
			}
		} else {
			doc = (String) properties.get("doc");
			// A missing "doc" yields an empty string, so getHtmlSummary's length check never sees
			// null.
			if (doc == null) doc = StringUtils.EMPTY;
		}

		return doc;
	}

	public String getHtmlSummary() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" valign=\"top\">");
		// %1% is the row label and %2% is the value; each row is appended by filling these
		// placeholders.
		String textFrame = "<tr><td style=\"white-space:nowrap\"><font size=\"-1\"><b>%1%&nbsp;</b></font></td><td style=\"white-space:nowrap\"><code>&nbsp;</code></td><td>%2%</td></tr>";
		// Wraps the value placeholder in <code> and keeps %1% unchanged, so frame is still a
		// template with both placeholders.
		String frame = StringUtils.format(textFrame, "%1%", "<code>%2%</code>");

		// The display-name row uses the same template but shows its value in italics.
		StringUtils.substitutePlaceholders (buffer, StringUtils.format(textFrame, "%1%", "<i>%2%</i>"), "DSM Type:", StringUtils.escapeHtml(displayName));
		StringUtils.substitutePlaceholders (buffer, frame, "ID:", StringUtils.escapeHtml(elementId));
		if (configUrl != null) {
			// A URL that maps to a local file is shown as a file path; otherwise the URL text is
			// shown.
			File file = FileUtils.toFile(configUrl);
			StringUtils.substitutePlaceholders(buffer, frame, "Config File:",
					(file != null) ? file.toString() : configUrl.toString());
		}

		buffer.append("</table>");

		String doc = getName();
		// The documentation follows the table after a paragraph break, and only when it is
		// non-empty.
		if (doc.length() > 0) buffer.append("<p>").append(doc);

		return buffer.toString();
	}

	// -------------------------------------------------------------------------

	public MultiValueProperties getSourceOptions() { return properties; }

	public URL getLocation() { return configUrl; }

	/**
	 * Adds doc entries from the file at url into docEntries without changing configUrl; values are
	 * trimmed, and relative doc URLs resolve against url.
	 */
	public void setLocation (URL url) throws IOException {
		MultiValueProperties map = new MultiValueProperties();
		map.loadFromUrl(url);

		for (Enumeration en = map.propertyNames(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			String value = map.getResolvedProperty (key, map).trim();
			// A non-empty "*.doc.url" value is split on ';', and each entry becomes a URL relative
			// to the loaded file.
			if (key.endsWith(".doc.url") && value.length() > 0) {
				Vector resources = StringUtils.splitOnCharTrimmed (value, ';');
				if (!resources.isEmpty()) {
					try {
						URL[] urls = new URL [resources.size()];
						// resolve resource strings relative to the loaded configuration file
						for (int i = 0; i < urls.length; i++) {
							// add resource to list
							urls[i] = new URL (url, (String) resources.get(i));
						}
						docEntries.put (key, urls);
					} catch (MalformedURLException ex) {
						// Turns "x.doc.url" into "x.doc" (length minus 8 plus 4), so the error
						// text is shown with the inline docs for x.
						key = key.substring (0, key.length() - ".doc.url".length() + ".doc".length());
						String previous = (String) docEntries.get(key);
						if (previous != null && previous.length() > 0)
							previous = new StringBuffer().append(previous).append("<p>").append(ex.toString()).toString();
						else previous = ex.toString();
						docEntries.put (key, previous);
					}
				}
			} else {
				// An empty "*.doc.url" value is ignored.
				if (key.endsWith(".doc.url")) continue;
				// non-empty *.doc values are put before an earlier entry
				if (key.endsWith(".doc")) {
					// A non-empty "*.doc" value is placed before an earlier value for the same
					// key, joined with "<p>"; an empty one is dropped.
					if (value.length() > 0) {
						String previous = (String) docEntries.get(key);
						if (previous != null && previous.length() > 0)
							value = new StringBuffer().append(value).append("<p>").append(previous).toString();
					} else continue;
				}
				// Other keys, such as "*.show.containingTypes", overwrite any earlier value.
				docEntries.put (key, value);
			}
		}
	}

	// -------------------------------------------------------------------------

	private String lookupDoc (final String key) {
		// Joins the inline "key.doc" text with the contents of the "key.doc.url" resources, added
		// as paragraphs; returns an empty string when neither exists.
		String result = (String) docEntries.get (key + ".doc");
		URL[] urls = (URL[]) docEntries.get (key + ".doc.url");
		if (urls != null) {
			StringBuffer sb = new StringBuffer();
			if (result != null) sb.append (result);
			sb = FileUtils.appendUrlContentsParagraphs (sb, urls);
			result = sb.toString();
		}
		return (result != null) ? result : StringUtils.EMPTY;
	}

	String getDocByKey (String key) {
		String result = lookupDoc (key);
		// Only for "#CUSTOM" with no configured docs, two bundled HTML references are used
		// instead.
		if (result.length() == 0 && key.equals("#CUSTOM"))
			result = FileUtils.concatResourceList (
					getClass(), "/com/syrenix/resources/doc/refs/custom_et.htm;" +
							"/com/syrenix/resources/doc/refs/custom_elements.htm");
		return result;
	}

	/**
	 * With a current type named "list", the key "item" becomes "list.child.item".
	 */
	String getChildDoc (String key, ElementType current) {
		// add current ContextType prefix if supplied
		if (current != null)
			key = StringUtils.format("%1%.child.%2%", current.getName(), key);

		return lookupDoc(key);
	}

	boolean showsContainingTypes (String key) {
		key = StringUtils.format("%1%.show.containingTypes", key);
		// Shows containing types by default when no "key.show.containingTypes" entry exists.
		return ArrayUtil.parseBoolean ((String) docEntries.get(key), true);
	}

	// -------------------------------------------------------------------------

	String getAttributeDoc (String key, ElementType current) {
		// Without a current type, the key uses "*" as its prefix, e.g. "*.attr.id".
		key = StringUtils.format("%1%.attr.%2%", (current != null) ? current.getName() : "*", key);
		return lookupDoc(key);
	}

	// -------------------------------------------------------------------------

	public DSMElementType getRootType() {
		// Created lazily as a wildcard descriptor and reused afterwards.
		if (elementType == null)
			elementType = new WildcardType.WildcardDescriptor();

		return elementType;
	}

	public DSMRegistry getRegistry() { return owner; }

	public SyreNixEngine getEngine() { return owner.getEngine(); }

	// -------------------------------------------------------------------------

	DSMType resolveDsmType() throws DSMException {
		// Resolution order: the ready type, then the provider, then the named class loaded through
		// the engine's class loader.
		if (dsmType == null) {
			if (typeFactory != null)
				dsmType = typeFactory.getType();
			else {
				if (typeClassName == null)
					throw newException("DSM Type class not specified");

				Class typeClass;
				try {
					typeClass = owner.getEngine().getClassLoader().loadClass(typeClassName);
				} catch (ClassNotFoundException cnfex) {
					throw newException(StringUtils.format("Cannot load DSM Type class.\nClass not found: %1%", typeClassName));
				}
				// The registry may supply a provider for the loaded class; only without one is the
				// class instantiated directly.
				typeFactory = owner.getLoader (typeClass);
				if (typeFactory != null) dsmType = typeFactory.getType();
				else {
					// load as simple class
					Object obj;
					try {
						// Needs an accessible no-argument constructor; any Throwable here is
						// wrapped with the class name.
						obj = typeClass.newInstance();
					} catch (Throwable t) {
						throw buildException (StringUtils.format("Cannot create an instance of DSM Type class: %1%",
								typeClass.getName()), t);
					}
					try {
						// An instance that does not implement DSMType fails this cast and gets a
						// dedicated message.
						dsmType = (DSMType) obj;
					} catch (ClassCastException ccex) {
						throw newException(StringUtils.format(
							"The provided DSM Type class '%1%'\nis not an implemention com.syrenix.api.dsm.DSMType interface !",
							typeClass.getName()
						));
					}
				}
			}
		}

		// loadFrom receives this definition, so the type can read its options and documentation
		// from it.
		if (!typeResolved) {
			try {
				// load DSM Type with reference to the definition
				dsmType.loadFrom (this);
				typeResolved = true;
			} catch (Throwable t) { throw buildException (null, t); }
		}
		return dsmType;
	}

	// -------------------------------------------------------------------------

	TypeRegistry getResolver () throws DSMException {
		// note: the resolver is created on demand, even if DSMType is not resolved yet
		if (resolver == null) resolver = new TypeRegistry (this);
		return resolver;
	}

	// -------------------------------------------------------------------------

	private DSMException buildException (String details, Throwable cause) {
		// Every message starts with the display name; details follow on a new line.
		String text = StringUtils.format ("Cannot initialize DSM Type '%1%'", displayName);
		if (details != null) text = new StringBuffer().append(text) .append('\n').append(details).toString();
		// SyreNixException causes go to their own constructor; any other cause goes through the
		// general one.
		if (cause instanceof SyreNixException)
			return new DSMException (text, (SyreNixException) cause);

		return new DSMException (text, cause);
	}

	private DSMException newException (String msg) {
		return buildException (msg, null);
	}

}
