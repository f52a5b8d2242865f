/*
 * Creates one TextLayout per TXT section, and attach keeps it in a typed field so the package's
 * renderers can reach the layout without casting.
 */
package com.syrenix.text;

import com.syrenix.image.element.Container;
import com.syrenix.image.element.ImageContext;
import com.syrenix.image.element.Section;

/**
 * Output section of the TXT generator.
 */
public final class TextSection extends Section {
   TextLayout layout;

   TextSection(Container parent, TextGenerator generator, int sequence) {
      super(parent, generator, sequence);
   }

   protected void attach(ImageContext image) {
      super.attach(image);
      layout = (TextLayout) image;
   }

   protected ImageContext createLayout() {
      return new TextLayout(this);
   }
}
