/*
 * Describes one DSM type by id, display name and configuration properties, and builds its
 * DataModel lazily from one of three sources: a ready instance, a factory, or a class name loaded
 * through the engine's class loader. The model is initialized once with this descriptor, and a
 * lazily created ElementTypeRegistry is built over it. Documentation comes from two places:
 * type-level text or URLs in the properties, and per-element, per-child and per-attribute entries
 * that loadProperties reads from a separate configuration URL into a shared map. The getters then
 * look up that map by composed keys.
 */
package com.syrenix.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMTypeDescriptor;
import com.syrenix.api.dsm.DSMTypeFactory;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.dsm.DataModel;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class TypeDefinition implements DSMTypeDescriptor, Comparable
{
    private DsmTypeRegistry registry;
    private String typeId;    // id of referenced DSM Type
    private String typeName;  // name of referenced DSM Type
    /**
     * Type-level settings; the "doc" and "doc.url" entries feed getDocumentation.
     */
    private MultiValueProperties properties = null;

    private DSMTypeFactory dsmTypeFactory = null;
    private String dsmTypeClassName = null;
    private DataModel dsmType = null;
    private boolean initialized = false;

    private URL configUrl = null; // URL of the configuration file
    /**
     * Filled by loadProperties; each key maps to a String, except keys ending ".doc.url", which
     * map to URL arrays.
     */
    private HashMap documentation = new HashMap();

    private DSMElementType elementType = null;
    private ElementTypeRegistry node = null;

    /**
     * A blank or whitespace-only class name is stored as null, so getDsmType reports that no class
     * was specified.
     */
    TypeDefinition(final DsmTypeRegistry registry, final String type_id, String type_name, final MultiValueProperties properties, final String type_class_name)
    {
        this(registry, type_id, type_name, properties);
        this.dsmTypeClassName = StringUtils.trimToNull(type_class_name);
    }

    TypeDefinition(final DsmTypeRegistry registry, final String type_id, String type_name, final MultiValueProperties properties, final DSMTypeFactory type_factory)
    {
        this(registry, type_id, type_name, properties);
        dsmTypeFactory = type_factory;
    }

    TypeDefinition(final DsmTypeRegistry registry, final String type_id, String type_name, final MultiValueProperties properties, final DataModel type)
    {
        this(registry, type_id, type_name, properties);
        dsmType = type;
    }


    private TypeDefinition(final DsmTypeRegistry registry, final String type_id, String type_name, final MultiValueProperties properties)
    {
        this.registry = registry;
        typeId = type_id;
        if (type_name != null) type_name = type_name.trim();
        // A null or blank name falls back to the id; for example, a name of "  " with id "xml"
        // gives the display name "xml".
        typeName = (type_name != null && type_name.length() > 0) ? type_name : type_id;
        this.properties = properties;
    }

    void setConfigUrl(final URL url)
    {
        configUrl = url;
    }

    public String toString() { return typeName; }

    /**
     * Sorts case-insensitively by display name; the argument must be another TypeDefinition, or
     * the cast fails.
     */
    public int compareTo(final Object obj)
    {
        return toString().compareToIgnoreCase(((TypeDefinition) obj).toString());
    }

    public String getTypeId() { return typeId; }

    public String getTypeName() { return typeName; }

    public String getDocumentation()
    {
        String doc;
        // "doc.url" may list several URLs separated by ';'; when it lists at least one, it takes
        // precedence over the plain "doc" text.
        Vector urls = StringUtils.splitOnCharTrimmed((String) properties.get("doc.url"), ';');
        if (!urls.isEmpty())
        {
            try
            {
                URL[] docUrls = new URL[urls.size()];
                for (int i = 0; i < docUrls.length; i++)
                {
                    // Relative URLs resolve against the configuration file when one is set;
                    // without it each entry must be an absolute URL.
                    docUrls[i] = (configUrl != null) ? new URL(configUrl, (String) urls.get(i)) : new URL((String) urls.get(i));
                }
                doc = FileUtils.readUrls(docUrls);
            }
            catch (MalformedURLException mfx)
            {
                // A malformed URL does not fail the call; the exception text becomes the
                // documentation that is shown.
                doc = mfx.toString();
            }
        }
        else
        {
            doc = (String) properties.get("doc");
            if (doc == null) doc = StringUtils.EMPTY;
        }
        return doc;
    }

    public String getDocumentationHtml()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("<table border=0 cellpadding=0 cellspacing=0 valign=top>");
        // Row template with %1% for the label and %2% for the value; h2 wraps the value in code
        // tags, and the name row wraps it in italics instead.
        String h1 = "<tr><td style=\"white-space:nowrap\"><font size=\"-1\"><b>%1%&nbsp;</b></font></td><td style=\"white-space:nowrap\"><code>&nbsp;</code></td><td>%2%</td></tr>";
        String h2 = StringUtils.format(h1, "%1%", "<code>%2%</code>");
        StringUtils.substitutePlaceholders(buff, StringUtils.format(h1, "%1%", "<i>%2%</i>"), "DSM Type:", StringUtils.escapeHtml(typeName));
        StringUtils.substitutePlaceholders(buff, h2, "ID:", StringUtils.escapeHtml(typeId));
        if (configUrl != null)
        {
            String path = configUrl.toString();
            if (path.startsWith("file:/"))
            {
                // Turns a file URL into a local path: where the separator is '/', only "file:" is
                // dropped, so the leading slash stays; on Windows "file:/C:/cfg/x.props" loses six
                // characters and becomes "C:\cfg\x.props".
                path = path.substring(File.separatorChar == '/' ? 5 : 6).replace('/', File.separatorChar);
            }
            StringUtils.substitutePlaceholders(buff, h2, "Config File:", path);
        }
        buff.append("</table>");
        String doc = getDocumentation();
        // The paragraph break is added only when there is documentation text to follow the header
        // table.
        if (doc.length() > 0)
        {
            buff.append("<p>").append(doc);
        }
        return buff.toString();
    }

    public MultiValueProperties getProperties() { return properties; }

    /**
     * Reads per-element documentation; URLs listed under ".doc.url" keys resolve against the given
     * config_url, not against configUrl.
     */
    public void loadProperties(final URL config_url) throws IOException
    {
        MultiValueProperties p = new MultiValueProperties();
        p.loadFromUrl(config_url);
        Enumeration keys = p.propertyNames();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            // Values are resolved against the same property set and trimmed before being
            // classified by key suffix.
            String val = p.getResolvedProperty(key, p).trim();
            if (key.endsWith(".doc.url") && val.length() > 0)
            {
                Vector urls = StringUtils.splitOnCharTrimmed(val, ';');
                if (!urls.isEmpty())
                {
                    try
                    {
                        URL[] docUrls = new URL[urls.size()];
                        for (int i = 0; i < docUrls.length; i++)
                            docUrls[i] = new URL(config_url, (String) urls.get(i));
                        documentation.put(key, docUrls);
                    }
                    catch (MalformedURLException mfx)
                    {
                        // Strips the trailing ".url", so "para.doc.url" becomes "para.doc", and
                        // the error text is appended to any text already under that key.
                        key = key.substring(0, key.length() - ".doc.url".length() + ".doc".length());
                        String old = (String) documentation.get(key);
                        documentation.put(key, (old != null && old.length() > 0) ? old + "<p>" + mfx.toString() : mfx.toString());
                    }
                }
            }
            else if (key.endsWith(".doc"))
            {
                if (val.length() > 0)
                {
                    String old = (String) documentation.get(key);
                    // A new ".doc" value goes before earlier text for the same key, joined by a
                    // paragraph break.
                    if (old != null && old.length() > 0) val += "<p>" + old;
                    documentation.put(key, val);
                }
            }
            else if (!key.endsWith(".doc.url"))
            {
                // Keys ending ".doc.url" with an empty value fall through all branches and are
                // dropped.
                documentation.put(key, val);
            }
        }
    }

    /**
     * Combines the text under key + ".doc" with the content of the URLs under key + ".doc.url",
     * and gives an empty string when neither exists.
     */
    private String getDocFor(final String key)
    {
        String doc = (String) documentation.get(key + ".doc");
        URL[] docUrls = (URL[]) documentation.get(key + ".doc.url");
        if (docUrls != null)
        {
            StringBuffer buff = new StringBuffer();
            if (doc != null) buff.append(doc);
            // The buffer already holds any plain text, so the URL content is read after it.
            doc = FileUtils.readUrlsInto(docUrls, buff);
        }
        return (doc != null) ? doc : StringUtils.EMPTY;
    }

    String getDocForElement(final String name)
    {
        String s = getDocFor(name);
        // Bundled help is used only for the "#CUSTOM" element, and only when the configuration
        // gave it no documentation.
        if (s.length() == 0 && name.equals("#CUSTOM"))
        {
            s = FileUtils.readResourceList(getClass(),
                    "/com/syrenix/resources/doc/refs/custom_et.htm;" +
                            "/com/syrenix/resources/doc/refs/custom_elements.htm");
        }
        return s;
    }

    String getChildDoc(final String name, final DocElementType parent)
    {
        // With a parent, the key is "<parent>.child.<name>", for example "section.child.title";
        // without one the bare element name is used.
        return getDocFor((parent != null) ? StringUtils.format("%1%.child.%2%", parent.getName(), name) : name);
    }

    boolean showsContainingTypes(final String name)
    {
        String key = StringUtils.format("%1%.show.containingTypes", name);
        // Defaults to true when the "<name>.show.containingTypes" entry is missing.
        return ArrayUtil.parseBoolean((String) documentation.get(key), true);
    }

    String getAttrDoc(final String name, final DocElementType parent)
    {
        // Attributes without a parent use "*" in place of the parent name, giving keys such as
        // "*.attr.id".
        return getDocFor(StringUtils.format("%1%.attr.%2%", (parent != null) ? parent.getName() : "*", name));
    }

    public DSMElementType getElementType()
    {
        // Created once and reused, so every caller gets the same wildcard descriptor.
        if (elementType == null)
            elementType = new AnyType.WildcardElementType();
        return elementType;
    }

    public DSMTypeProvider getRegistry()
    {
        return registry;
    }

    public SyreNixEngine getConfig()
    {
        return registry.getConfig();
    }

    /**
     * Looks for the model in this order: cached instance, factory, then class name. A class the
     * registry knows yields a factory; any other class is created through its no-argument
     * constructor and cast to DataModel. Every failure is raised as a DSMException carrying the
     * type name.
     */
    DataModel getDsmType() throws DSMException
    {
        if (dsmType == null)
        {
            if (dsmTypeFactory != null) dsmType = dsmTypeFactory.createType();
            else if (dsmTypeClassName == null)
            {
                throw createError("DSM Type class not specified");
            }
            else
            {
                Class cls;
                try
                {
                    cls = registry.getConfig().getClassLoader().loadClass(dsmTypeClassName);
                }
                catch (ClassNotFoundException cx)
                {
                    throw createError(StringUtils.format("Cannot load DSM Type class.\nClass not found: %1%", dsmTypeClassName));
                }
                dsmTypeFactory = registry.getOwnerClass(cls);
                if (dsmTypeFactory != null)
                {
                    dsmType = dsmTypeFactory.createType();
                }
                else
                {
                    Object x;
                    try
                    {
                        x = cls.newInstance();
                    }
                    catch (Throwable tx)
                    {
                        throw wrapError(StringUtils.format("Cannot create an instance of DSM Type class: %1%", cls.getName()), tx);
                    }
                    try
                    {
                        dsmType = (DataModel) x;
                    }
                    catch (ClassCastException cx)
                    {
                        throw createError(StringUtils.format("The provided DSM Type class '%1%'\nis not an implemention com.syrenix.api.dsm.DSMType interface !", cls.getName()));
                    }
                }
            }
        }
        // The flag is set only after initialize returns, so after a failure the next call runs
        // initialize again on the same cached instance.
        if (!initialized)
        {
            try
            {
                dsmType.initialize(this);
                initialized = true;
            }
            catch (Throwable tx)
            {
                throw wrapError(null, tx);
            }
        }
        return dsmType;
    }

    ElementTypeRegistry getNode() throws DSMException
    {
        if (node == null)
        {
            // Built once per descriptor, on first request, from this definition.
            node = new ElementTypeRegistry(this);
        }
        return node;
    }

    private DSMException wrapError(final String msg, final Throwable tx)
    {
        String text = StringUtils.format("Cannot initialize DSM Type '%1%'", typeName);
        if (msg != null) text += '\n' + msg;
        // A SyreNixException cause goes through its own constructor overload; a null cause, as
        // createError passes, goes through the Throwable one.
        return (tx instanceof SyreNixException) ?
                new DSMException(text, (SyreNixException) tx) :
                new DSMException(text, tx);
    }

    private DSMException createError(final String msg)
    {
        return wrapError(msg, null);
    }
}
