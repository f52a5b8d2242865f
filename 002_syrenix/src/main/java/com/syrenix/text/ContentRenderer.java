/*
 * Writes text runs and file references into plain text through the section's TextLayout. The
 * layout supplies the indent at the start of a line and after each embedded line feed. writeText
 * returns 1 when it writes and 0 for an empty string; writeFileRef returns 3 for a written path
 * and 0 when no file resolves.
 */
package com.syrenix.text;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.image.element.FileReference;
import com.syrenix.image.element.TextRenderer;

import java.io.File;

/**
 * Renders text runs of the TXT output.
 */
public final class ContentRenderer extends TextRenderer {
   private TextLayout layout;

   public ContentRenderer(TextGenerator generator) {
      super(generator);
   }

   protected void attach(QueryContext image, LayoutNode domElement) {
      super.attach(image, domElement);
      layout = (TextLayout) imageContext;
   }

   public int writeText(String value, boolean nbsp, boolean breaks) {
      if (value.length() > 0) {
         layout.ensureIndent(output);
         // escapeText replaces typographic characters unless raw text is set. writeMultiline then
         // re-indents each continuation line.
         layout.writeMultiline(output, layout.escapeText(value));
         return 1;
      }
      return 0;
   }

   public int writeLineBreak() {
      layout.endLine(output);
      return 1;
   }

   protected int writeFileRef() throws GeneratorException {
      FileReference ref = fileResolver.resolve(output, null);
      if (ref.file == null) return 0;
      String path = layout.resolvePath(ref.file);
      // Platform separators become forward slashes, so the written path has the same form on every
      // platform.
      path = path.replace(File.separatorChar, '/');
      layout.ensureIndent(output);
      output.write(path);
      return 3;
   }
}
