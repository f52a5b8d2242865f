package com.syrenix.rtf;

import com.syrenix.generator.HtmlOutput;

/**
 * Writes the header and footer of a document section.
 * 
 */

final class SectionBreak {
  private RtfContext owner;
  String header = null;
  String footer = null;

  SectionBreak(RtfContext owner) {
    this.owner = owner;
  }

  /**
   * The copy shares the same header and footer objects, so the reference comparison in write sees
   * them as unchanged.
   */
  SectionBreak(SectionBreak instance) {
    owner = instance.owner;
    header = instance.header;
    footer = instance.footer;
  }

  void write(HtmlOutput out) {
    SectionBreak last = owner.currentSection;
    if (last != null) { // not the first section?
      // Headers and footers are compared by reference; equal text in distinct strings still starts
      // a new section.
      if (header != last.header || footer != last.footer) {
        // Issue a break to start a new section
        out.write("\\sect\\sectd");
        if (owner.hasSectionBreak()) {
          owner.writeSectionBreak();
        } else {
          // \sbknone makes the new section continue without a page break.
          out.write("\\sbknone");
        }
        // Add only what differs from the previous section
        if (header != last.header) {
          out.writeLine(header);
        }
        if (footer != last.footer) {
          out.writeLine(footer);
        }
      }
    } else {
      // first section: write header and footer as they are
      out.writeLine(header);
      out.writeLine(footer);
    }
    // This section becomes current and clears any pending one.
    owner.currentSection = this;
    owner.pendingSection = null;
  }
}
