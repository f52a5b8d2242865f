/*
 * Shared base for output formats that holds the encoding, layout flags, an option host and caches
 * of loaded resources. The constructor picks the platform default encoding and builds the option
 * host through the subclass's createEngine. Property files or the settings dialog then feed
 * options into that host, and finish is called after a full reload or an accepted dialog.
 * getResource caches resources under a type-and-location key. Subclasses supply the factories for
 * resources, content, renderer, document and formatter.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.element.Constants;
import com.syrenix.ui.UiUtils;
import com.syrenix.engine.FileUtils;
import com.syrenix.engine.ResourceCache;
import com.syrenix.engine.TemplateManager;
import com.syrenix.inspector.PropertyEvent;
import com.syrenix.inspector.PropertyInspector;
import com.syrenix.inspector.PropertyListener;
import com.syrenix.option.Option;
import com.syrenix.option.OptionHost;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;

public abstract class OutputFormatBase implements OutputFormat, PropertyListener {

   /**
    * Same object as the constructor's argument, kept under the TemplateManager type.
    */
   protected TemplateManager  context;
   protected OptionHost       engine;
   protected int              index;
   protected boolean          suppressOutput;
   protected boolean          ready;
   
   protected boolean          trimWhitespace;
   protected boolean          escapeText;

   protected String           defaultEncoding;
   protected String           encoding;
   protected boolean          headerWritten;
   public boolean             dirty;
   protected boolean          compact;

   protected String           title;
   protected boolean          inline;
   protected boolean          enabled;
   
   /**
    * Holds getResource results under keys such as the type name, a colon and a URL or location;
    * clearCaches empties it together with the six ResourceCache fields.
    */
   private HashMap            cache;

   ResourceCache         styles;
   ResourceCache         fonts;
   ResourceCache         colors;
   ResourceCache         borders;
   ResourceCache         images;
   ResourceCache         links; 

   public OutputFormatBase(SyreNixEngine context) {
      index = 0;
      suppressOutput = false;
      ready = false;
      title = null;
      inline = false;
      enabled = true;
      cache = new HashMap();
      trimWhitespace = false;
      escapeText = false;
      
      this.styles = new ResourceCache();
      this.fonts = new ResourceCache();
      this.colors = new ResourceCache();
      this.borders = new ResourceCache();
      this.images = new ResourceCache();
      this.links = new ResourceCache();

      // The context must be a TemplateManager; any other SyrenixContext implementation fails here
      // with a ClassCastException.
      this.context = (TemplateManager)context;
      // An OutputStreamWriter created without a charset uses the platform default, so its encoding
      // name becomes both the default and the current encoding.
      try {
         OutputStreamWriter writer = new OutputStreamWriter(new ByteArrayOutputStream());
         this.encoding = this.defaultEncoding = writer.getEncoding();
         writer.close();
      }
      catch (IOException e) {
      }
      // createEngine is a subclass method called from this constructor, so it runs before the
      // subclass's own field initializers and constructor body.
      engine = createEngine();
      engine.applyFlags(Option.FLAG_UPPERCASE);
   }

   protected void clearCaches() {
      cache.clear();
      styles.clear();
      fonts.clear();
      colors.clear();
      borders.clear();
      images.clear();
      links.clear();
   }

   public final SyreNixEngine getContext() {
      return context;
   }

   public String toString() {
      return getName();
   }

   public final String getEncoding() {
      return encoding;
   }

   public final boolean isUnicode() {
      // This is a case-insensitive prefix test: "utf-8" and "UTF-16" match, and so does a historical
      // name without the hyphen such as "UTF8".
      return encoding.toUpperCase().startsWith("UTF");
   }

   public boolean supportsPagination() {
      return false;
   }

   public boolean isCharacterFormat() {
      return false;
   }

   public final boolean isCompact() {
      return compact;
   }

   /**
    * Replaces rather than merges: resets the options, sets baseDir as the prefix, loads the
    * entries under prefix, then calls finish so the subclass applies them.
    */
   public void applyProperties(MultiValueProperties props, String prefix, String baseDir) {
      this.engine.resetOptions();
      this.engine.setPrefix(baseDir);
      this.engine.loadOptions(props, prefix);
      this.finish();
   }

   /**
    * The stream is closed even when loading fails, and options are applied with the file's parent
    * directory as base.
    */
   public void loadProperties(File file, String prefix) throws IOException {
      MultiValueProperties multivalueproperties = new MultiValueProperties();
      FileInputStream fileinputstream = null;

      try {
         fileinputstream = new FileInputStream(file);
         multivalueproperties.load(fileinputstream);
      }
      finally {
         if (fileinputstream != null) {
            fileinputstream.close();
         }
      }
      this.applyProperties(multivalueproperties, prefix, file.getAbsoluteFile().getParent());
   }

   /**
    * Merges into the current options without resetting them and without calling finish.
    */
   public void applyPropertiesNoRefresh(MultiValueProperties props, String prefix, String baseDir) {
      this.engine.setPrefix(baseDir);
      this.engine.mergeOptions(props, prefix);
   }

   /**
    * Sets the wait cursor on the window, then opens the dialog owned by the window when it is a
    * Frame or Dialog and unowned otherwise. finish runs only when the dialog's accepted flag is
    * set.
    */
   public boolean showDialog(Window window) {
      UiUtils.setWaitCursor((Component)window);
      GeneratorHelpDialog generatorhelpdialog;

      if (window instanceof Frame) {
         generatorhelpdialog = new GeneratorHelpDialog(this, (Frame)window);
      }
      else if (window instanceof Dialog) {
         generatorhelpdialog = new GeneratorHelpDialog(this, (Dialog)window);
      }
      else {
         generatorhelpdialog = new GeneratorHelpDialog(this);
      }
      generatorhelpdialog.show();

      if (generatorhelpdialog.accepted) {
         this.finish();
         return true;
      }
      else {
         return false;
      }
   }

   protected abstract OptionHost createEngine();

   protected abstract void finish();

   protected void onBegin(PropertyInspector propertyinspector) {
   }

   public void onElement(PropertyEvent propertyevent) {
   }

   public void onEnd(PropertyEvent propertyevent) {
   }

   public void onText(PropertyEvent propertyevent) {
   }

   /**
    * A cached entry is reused only while its parent is null; otherwise a new resource is created,
    * loaded and stored under the same key, replacing the old entry.
    */
   TemplateGenerator getResource(TemplateGenerator template, String location, int resType) throws SyreNixException,
         IOException {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(Constants.RESOURCE_TYPE_NAMES[resType]).append(':');

      if (template.template.isUrlBased()) {
         // When the URL does not resolve, the key is only the type prefix and loadFromUrl receives
         // null.
         URL url = FileUtils.resolveUrl(template.template.getUrl(), location, true);
         if (url != null)
            stringbuffer.append(url.toString());
         String key = stringbuffer.toString();
         TemplateGenerator resource = (TemplateGenerator)cache.get(key);

         if (resource == null || resource.parent != null) {
            resource = createResource(template.session, resType);
            resource.loadFromUrl(url);
            cache.put(key, resource);
         }
         return resource;
      }
      else {
         // For templates that are not URL-based, the location string is appended to the key and
         // passed to loadFromString.
         stringbuffer.append(location);
         String key = stringbuffer.toString();
         TemplateGenerator resource = (TemplateGenerator)cache.get(stringbuffer.toString());

         if (resource == null || resource.parent != null) {
            resource = createResource(template.session, resType);
            resource.loadFromString(location);
            cache.put(key, resource);
         }
         return resource;
      }
   }

   protected abstract TemplateGenerator createResource(GenerationContext context, int resType);

   protected abstract AbstractFlowContainer createContent();

   protected abstract ImageNode createRenderer();

   protected abstract ExprState createDocument();

   protected abstract AbstractSelectionNode createFormatter();
}
