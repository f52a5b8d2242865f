/*
 * A hypertarget element read from and written to HTARGET tags, holding a trimmed or
 * expression-read name and an optional array of NamedFlags keys. Copying clones each key, while
 * setTargets stores the array it is given. On writing, the keys and name are emitted only when
 * present.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/** A hypertarget element, read from and written to HTARGET tags. */
public class HyperTarget extends ElementBase {
  /**
   * Stays null until keys are read or set; getTargetCount treats null as zero.
   */
  protected NamedFlags[] targets = null;
  private String targetName = StringUtils.EMPTY;

  public HyperTarget() {
  }

  /**
   * A new array is made and each entry is cloned, so editing a copy's keys leaves the source's
   * keys alone.
   */
  private HyperTarget(HyperTarget source) {
    super(source);
    if (source.targets != null) {
      targets = new NamedFlags[source.targets.length];
      int i = targets.length;
      while (--i >= 0) {
        targets[i] = (NamedFlags) source.targets[i].clone();
      }
    }
    targetName = source.targetName;
  }

  public Object clone() {
    return new HyperTarget(this);
  }

  public NamedFlags[] getTargets() {
    return targets;
  }

  public void setTargets(NamedFlags[] bookmarks) {
    this.targets = bookmarks;
  }

  public int getTargetCount() {
    return (targets != null) ? targets.length : 0;
  }

  public String getTargetName() {
    return targetName;
  }

  /**
   * The name is trimmed on the way in; a null name throws NullPointerException from trim.
   */
  public void setTargetName(String targetName) {
    this.targetName = targetName.trim();
  }

  protected String getOpenTag() {
    return "<HTARGET>";
  }

  protected String getCloseTag() {
    return "</HTARGET>";
  }

  protected int getEndToken() {
    return -2143891464;
  }

  /**
   * Two ids load the keys the same way, each replacing any earlier array; the name id reads an
   * expression, which is stored untrimmed.
   */
  protected boolean readAttribute(int id, TemplateTokenizer tokenizer)
      throws TemplateException, IOException {
    switch (id) {
      case -245377239:
        targetName = tokenizer.readExpression();
        return true;
      case 68796988:
      case 97668066:
        targets = tokenizer.readKeys();
        return true;
    }
    return super.readAttribute(id, tokenizer);
  }

  /**
   * Inherited attributes come first; keys are skipped when null or empty and the name when blank.
   */
  protected void writeAttributes(TemplateDumpWriter writer) {
    super.writeAttributes(writer);
    if (targets != null && targets.length > 0) {
      writer.writeHostKeys(targets);
    }
    if (StringUtils.isNotBlank(targetName)) {
      writer.writeQuoted(targetName, "NAME_EXPR");
    }
  }
}
