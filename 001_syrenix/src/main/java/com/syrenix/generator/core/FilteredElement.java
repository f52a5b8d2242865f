/*
 * Container frame set whose enabling condition is compiled once in validate and evaluated against
 * a context in prepare. When the condition passes, each child frame is prepared in turn, and the
 * container records whether any child turned out splittable, which its own isSplittable then
 * reports. validate must run before prepare for the filter to be applied, since filterQuery stays
 * null until then.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.FrameSet;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;

/**
 * interpreted Filterable Container Element.<br>
 */
public abstract class FilteredElement
    extends FrameSet
    implements PageBreakRule {
  protected KitGenerator owner;
  private FlexQuery filterQuery = null;
  private boolean hasVisibleChildren = true;

  public FilteredElement(KitGenerator generator) {
    this.owner = generator;
  }

  protected void validate()
      throws SyreNixException {
    if (isEnabledFlag()) {
      return;
    }
    this.filterQuery = this.owner.queryCompiler.compileEnablingCondition(this);
    super.validate();
  }

  public boolean isSplittable() {
    return this.hasVisibleChildren;
  }

  /**
   * Prepare container element for later rendering.<br>
   * Evaluate the filter condition, if any.<br>
   * Recursively prepare children frames.<br>
   */
  public void prepare(GeneratorContextImpl context)
      throws GeneratorException {
    // Cleared first so that a skipped or filtered-out container reports not splittable; it starts
    // true, so a container that was never prepared counts as splittable.
    this.hasVisibleChildren = false;
    if (isEnabledFlag()) {
      return;
    }

    if (this.filterQuery != null) {
      boolean enabled = context.checkEnablingCondition(this.filterQuery, this);
      if (!enabled) {
        return;
      }
    }

    Enumeration frames = getFrames();
    while (frames.hasMoreElements()) {
      PageBreakRule child = (PageBreakRule) frames.nextElement();
      child.prepare(context);
      if (child.isSplittable()) {
        this.hasVisibleChildren = true;
      }
    }
  }

  public String getLocation() {
    return StringUtils.format("at %1%", toString());
  }
}
