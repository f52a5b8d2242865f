/*
 * Provides the shared base for output formats: it keeps the engine settings and an option store
 * (`writer`), finds the platform's default character encoding at construction, loads option
 * properties into that store, and runs an options dialog. When the dialog reports a change, or
 * properties are imported, the `onSettingsChanged` hook fires; `applyProperties` loads values
 * without firing it. Subclasses supply generators, formatters and writers through the abstract
 * factory methods. `resolveElement` caches loaded elements under a scope-and-source key so
 * repeated references reuse one element until `clearCaches` empties every cache. `writer` is not
 * assigned in this class, so it must hold a store before any property method or the dialog is
 * used.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.template.TemplateConstants;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.Engine;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.ObjectPool;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;
import com.syrenix.inspector.InspectorRow;
import com.syrenix.inspector.PropertyDialog;
import com.syrenix.settings.DocumentSource;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JComponent;

public abstract 
class BaseOutputFormat implements OutputFormat {
//------------------------------------------------------------------------------
    protected Engine settings; 

    /**
     * Option store that the import, apply and load methods fill and that the options dialog edits.
     */
    protected DocumentSource writer; 
    protected int pageCount = 0;
    protected boolean wrapped = false, closed = false;

    protected boolean inline = false, embedded = false;
    /**
     * Both names start as the platform default encoding found in the constructor; `getEncoding`
     * and `isUnicode` report `encodingName`.
     */
    protected String defaultEncoding, encodingName;

    protected boolean multiPage = false;
    public boolean interactive = false;
    protected boolean paginated = false;
    protected String title = null;
    protected boolean trimmed = false, active = true;

    /**
     * Maps keys of the form "<scope name>:<source>" to loaded `KitGenerator` elements; only
     * `resolveElement` and `clearCaches` touch it.
     */
    private HashMap cache = new HashMap();

    /**
     * Pools emptied together with `cache` by `clearCaches`.
     */
    ObjectPool headerCache = new ObjectPool();
    ObjectPool footerCache = new ObjectPool();

    ObjectPool textCache = new ObjectPool();
    ObjectPool tableCache = new ObjectPool();

    ObjectPool imageCache = new ObjectPool();
//------------------------------------------------------------------------------
    public BaseOutputFormat(SyreNixEngine engine) {
        settings = (Engine)engine;
        // Nothing is written; a writer over an in-memory stream is created only to ask which
        // charset name it picked by default. If an `IOException` is caught, both encoding fields
        // stay null.
        try {
            OutputStreamWriter temp =   
                new OutputStreamWriter(new ByteArrayOutputStream());
            defaultEncoding = temp.getEncoding();
            encodingName = defaultEncoding;
            temp.close();
        } catch (IOException e) {}
    }
//------------------------------------------------------------------------------
    final void clearCaches() {
        cache.clear();

        headerCache.clear();
        footerCache.clear();

        textCache.clear();
        tableCache.clear();

        imageCache.clear();
    }
//------------------------------------------------------------------------------
    //---PUBLIC INTERFACE----------------------------------------------------
    public final SyreNixEngine getSettings() {
        return settings;
    }
//------------------------------------------------------------------------------
    public String toString() {
        return getName();
    }
//------------------------------------------------------------------------------
    public final String getEncoding() {
        return encodingName;
    }
//------------------------------------------------------------------------------
    public final boolean isUnicode() {
        // Case-insensitive prefix test: "UTF-8" or "utf-16" gives true, while "Cp1252" or
        // "ISO8859_1" gives false.
        return encodingName.toUpperCase().startsWith("UTF-");
    }
//------------------------------------------------------------------------------
    public boolean supportsPagination() {
        return false;
    }
//------------------------------------------------------------------------------
    public final boolean isPaginated() {
        return paginated;
    }
//------------------------------------------------------------------------------
    public void importProperties(
        Properties props, String dir, String name) {

        // Unlike `applyProperties`, this refreshes the store before loading and fires
        // `onSettingsChanged` afterwards. The `name` argument is used as the store's base path.
        writer.refresh();
        writer.setBasePath(name);        
        writer.loadValues(props, dir);
        onSettingsChanged();
    }
//------------------------------------------------------------------------------
    public void loadProperties(File f, String dir) throws IOException {
        // Reads the file with `java.util.Properties`, closing the stream in `finally` even when
        // loading fails. It then imports with the file's absolute parent directory as base path,
        // so "/opt/fmt/a.properties" gives "/opt/fmt".
        Properties properties = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            properties.load(in);
        } finally {
            if (in != null) in.close();
        }
        importProperties(
            properties, dir, f.getAbsoluteFile().getParent()); 
    }
//------------------------------------------------------------------------------
    public void applyProperties(
        Properties props, String dir, String name) {

        // Same loading as `importProperties`, but without the refresh and without notifying
        // `onSettingsChanged`.
        writer.setBasePath(name);        
        writer.loadValues(props, dir);
    }
//------------------------------------------------------------------------------
    public boolean showOptions(Dialog parent) {
        // The wait cursor is set before the dialog is built, because construction lays out the
        // whole property editor.
        SwingUtils.showWaitCursor(parent); 
        return runDialog(new OptionsDialog(parent));
    }
//------------------------------------------------------------------------------
    public boolean showOptions(Frame parent) {
        SwingUtils.showWaitCursor(parent);
        return runDialog(new OptionsDialog(parent));
    }
//------------------------------------------------------------------------------
    public boolean runDialog(OptionsDialog dlg) {
        dlg.show();
        if (!dlg.changed) return false; 

        onSettingsChanged();
        return true;
    }
//------------------------------------------------------------------------------
    protected void onSettingsChanged() {}
//------------------------------------------------------------------------------
    //---UTILITIES-----------------------------------------------------------
    KitGenerator resolveElement(KitGenerator info, String elemID, int type) 
        throws SyreNixException, IOException {

        // The key starts with the scope name for `type`. For URL-based templates `elemID` is
        // resolved against the template's URL and the full URL string is appended, so the same
        // file reached by different relative paths shares one entry. If resolution gives null, the
        // key is just the scope prefix.
        StringBuffer id = new StringBuffer();
        id.append(TemplateConstants.scopeNames[type]).append(':');      
        KitGenerator result;
        if (info.template.isFromUrl()) {
            URL baseUrl = info.template.getSourceUrl();
            URL url = FileUtil.resolveUrl(baseUrl, elemID);
            if (url != null) id.append(url.toString());
            String key = id.toString();
            result = (KitGenerator)cache.get(key);
            // A cached element is reused only while its `parent` is null; an element that already
            // has a parent is replaced by a newly created and loaded one, which then takes over
            // the cache slot.
            if (result == null || result.parent != null) {
                result = createElement(info.outputContext, type);           
                result.loadFromUrl(url);
                cache.put(key, result);            
            }
        } else {
            id.append(elemID);
            String key = id.toString();
            result = (KitGenerator)cache.get(key);
            if (result == null || result.parent != null) {
                result = createElement(info.outputContext, type);            
                result.loadFromSource(elemID);
                cache.put(key, result);            
            }
        }
        return result;
    }
//------------------------------------------------------------------------------
    //---INTERFACE EXTENSION-------------------------------------------------
    protected abstract KitGenerator createElement(GenerationState gc, int elemType);

    protected abstract ElementNode createFormatter();   
    protected abstract ElementRenderer createSectionWriter();   

    protected abstract BlockRenderer createCharWriter();    
    protected abstract FlowBox createTextStyle();   

//------------------------------------------------------------------------------
    //---LOCAL CLASSES---------------------------------------------------------
    private class OptionsDialog extends PropertyDialog {
        private URL helpUrl;
        private String colorHex;

    //------------------------------------------------------------------------------
        OptionsDialog(Dialog parent) {
            super(parent);
            initDialog();                                           
        }            
    //------------------------------------------------------------------------------
        OptionsDialog(Frame parent) {
            super(parent);
            initDialog();                                           
        }   
    //------------------------------------------------------------------------------
        private void initDialog() {
            // `propSource` supplies the editor's labels and the title text. `helpUrl` points at
            // the bundled properties resource and serves as the base URL of the documentation
            // pane.
            ButtonFactory propSource = BaseOutputFormat.this.settings.getGeneratorProperties();    
            helpUrl = FileUtil
                .getResource(this.getClass(), "/com/syrenix/resources/generator.properties");
            // The editor is built over the outer option store using the two key prefixes "option."
            // and "*.".
            buildUi(BaseOutputFormat.this.writer, propSource, new String[]{"option.", "*."});

            // The title comes from "option.inspector.title", defaulting to "%1% Options", with %1%
            // replaced by the format's name; a format named "RTF" gets "RTF Options".
            setTitle(StringUtils.format(
                propSource.lookupOrDefault(
                    "option.inspector.title", "%1% Options"), BaseOutputFormat.this.getName()));
            pack();
            // Width is fixed at 460; height is rows × row height + 250, with a minimum of 360.
            // With 10 rows of 18 px that is 430, while 4 rows give 322, which is raised to 360.
            int w0 = 460, w = w0, h = editor.getRowCount()*editor.getRowHeight() + 250;
            if (h < 360) h = 360;
            SwingUtils.fitWindowSize(this, w0, h, w, h);
            SwingUtils.centerWindow(this);        
        }
    //------------------------------------------------------------------------------
        protected void initEditor() {
            editor.setColumnWidths(new int[]{330, 400, 75});
        }
    //------------------------------------------------------------------------------
        protected JComponent createDocPane(Color color) {
            // Stores the hex border colour that `buildDocumentation` puts into its option-name
            // note, so this must run before any documentation is built.
            colorHex = SwingUtils.toHex(SwingUtils.pickBorderColor(color));
            return super.createDocPane(color);        
        }
    //------------------------------------------------------------------------------
        protected String buildDocumentation(InspectorRow elem) {
            //handle an unknown (not defined by descriptor) property case
            StringBuffer sb = new StringBuffer();

            // Options without a descriptor first get a small note showing their raw name. The
            // descriptor text follows, with `<br>` between them only when both are present.
            if (!elem.hasDescriptor()) {
                sb.append(StringUtils.format(
                      "<font size=\"-1\" color=\"#%1%\">Option&nbsp;Name:<tt>&nbsp;%2%</tt></font>", 
                    colorHex, elem.getName()));
            }
            String descr = super.buildDocumentation(elem);
            if (descr.length() > 0) {
                if (sb.length() > 0) sb.append("<br>");
                sb.append(descr);
            }
            return sb.toString();
        }
    //------------------------------------------------------------------------------
        protected boolean showsDocPane() {
            return true;
        }
    //------------------------------------------------------------------------------
        protected String getDocTitle() {
            return "Option Description";
        }
    //------------------------------------------------------------------------------
        protected URL getBaseUrl() {
            return helpUrl;
        }                
    //------------------------------------------------------------------------------
    } //class OptionsDialog
}
