/*
 * Plain-text output format, named TXT with MIME type text/plain. It declares two settings, an
 * encoding chosen from the available encodings with a default and a flag for rendering embedded
 * HTML, and loadSettings copies them into generator state. The factory methods return the TXT
 * section, list, content, block and bullet renderers, each bound to this generator. The constants
 * set the indent step in columns, the tab width that converts indent widths to columns, the line
 * feed used to split text and the width of drawn rules.
 */
package com.syrenix.text;

import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.image.element.BlockRenderer;
import com.syrenix.image.element.BulletListRenderer;
import com.syrenix.image.element.Container;
import com.syrenix.image.element.GeneratorBase;
import com.syrenix.image.element.ListRenderer;
import com.syrenix.image.element.Section;
import com.syrenix.image.element.TextRenderer;
import com.syrenix.units.property.PropertyDescriptor;
import com.syrenix.units.property.PropertyEditor;
import com.syrenix.units.property.PropertyGroup;

/**
 * TXT is a plain text document generator that outputs plain-text files.
 */
public final class TextGenerator extends GeneratorBase implements TextOutputFormat {
   /**
    * Number of space characters in an indentation step.
    */
   static final int INDENT_STEP = 2;
   /**
    * Number of space characters in a tab.
    */
   static final int TAB_WIDTH = 8;
   /**
    * Linefeed used as line separator.
    */
   static final int LINE_FEED = '\n';
   /**
    * The default line width.
    */
   static final int LINE_WIDTH = 80;

   public TextGenerator(com.syrenix.api.SyreNixEngine settings) {
      super(settings);
   }

   public String getName() {
      return "TXT";
   }

   public String getMimeType() {
      return "text/plain";
   }

   protected PropertyGroup createSettings() {
      // Setting keys declared here must match the ones read back in loadSettings.
      PropertyGroup settings = new PropertyGroup();
      PropertyDescriptor encoding =
         new PropertyDescriptor("txt.encoding", 1);
      encoding.setEditor(new PropertyEditor(3,
         getEncodings()));
      encoding.setDefaultValue(getDefaultEncoding());
      settings.add(encoding);
      settings.add(new PropertyDescriptor(
         "txt.renderEmbeddedHTML",
         5));
      return settings;
   }

   protected void loadSettings() {
      setEncoding(properties.getString("txt.encoding"));
      renderEmbeddedHtml = properties
         .getBoolean("txt.renderEmbeddedHTML");
   }

   public Generator createGenerator() {
      // The root generator is a section with no parent and sequence 0; createSection builds child
      // sections.
      return new TextSection(null, this, 0);
   }

   protected Section createSection(Container parent, int sequence) {
      return new TextSection(parent, this, sequence);
   }

   protected ListRenderer createListRenderer() {
      return new ListItemRenderer(this);
   }

   protected TextRenderer createContentRenderer() {
      return new ContentRenderer(this);
   }

   protected BlockRenderer createBlockRenderer() {
      return new IndentRenderer(this);
   }

   protected BulletListRenderer createBulletRenderer() {
      return new BulletRenderer(this);
   }
}
