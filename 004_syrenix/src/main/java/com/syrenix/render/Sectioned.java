package com.syrenix.render;

/**
 * Implemented by blocks that carry a section object
 */
public interface Sectioned {
  /**
   * Returns the section object the block created in its constructor.
   */
  ElementQueryBase getSection();
}
