/*
 * A template block that wraps one AreaElement and forwards most work to it: matching, events,
 * resolution, reading its children and writing HTML. Each override calls the superclass first and
 * then the area, so block-level handling always runs before the area's own. Copying builds a new
 * block and then copies the area with the new block as its context. The type table maps a column
 * key to one of the ElementType type lists.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;

import java.io.IOException;

/** A template block holding an AREA. */
public class AreaBlock extends BaseControl {
  private AreaElement area;

  /**
   * The StyleSource builds the area for this block, so the block owns it from construction on.
   */
  public AreaBlock(StyleSource schema) {
    area = schema.createStyle(this);
  }

  /**
   * The superclass copy runs first; then the area is copied with the new block passed to copyFor,
   * so the copy's area is built against the copy rather than the source block.
   */
  private AreaBlock(AreaBlock source) {
    super(source);
    area = (AreaElement) source.area.copyFor(this);
  }

  public AreaElement getArea() {
    return area;
  }

  /**
   * True when any rule in the area reports the TABLE_ROW row count, found by AreaElement.hasBreak
   * scanning every child.
   */
  boolean isSpecial() {
    return area.hasBreak();
  }

  public int getTypeId() {
    return 7;
  }

  public int getKind() {
    return KIND_AREA_SECTION;
  }

  public TemplateComponent copy() {
    return new AreaBlock(this);
  }

  /**
   * Both the inherited check and the area's matchesAll must pass; a superclass refusal returns
   * before the area is asked.
   */
  public boolean acceptsMatch(ElementType et) {
    if (!super.acceptsMatch(et)) {
      return false;
    }
    return area.matchesAll(et);
  }

  /**
   * Delegates to AreaElement.hasContent, which is true only when the area's getType() is non-null.
   */
  public boolean hasMatchingEt() {
    return area.hasContent();
  }

  /**
   * Indexed by column key 0 to 20; the entries are fully qualified because the imported
   * com.syrenix.dsmtype.ElementType hides the same-package name. Key 2, for example, gives
   * CONTAINER_TYPES and key 8 gives TEXT_TYPES.
   */
  private static final int[][] typeTable = {
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.CONTAINER_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.TEXT_TYPES,
      com.syrenix.element.ElementType.ROWS_OR_PARS,
      com.syrenix.element.ElementType.ROWS_OR_PARS,
      com.syrenix.element.ElementType.TABLE_ROWS_TYPES,
      com.syrenix.element.ElementType.TABLE_ROWS_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ITEMS_AND_ITEM,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ITEMS_DELIM_AND_ITEM_DELIM,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
      com.syrenix.element.ElementType.ROOT_TYPES,
  };

  /**
   * No bounds check, so a key outside 0 to 20 throws ArrayIndexOutOfBoundsException.
   */
  public int[] getTypes(int columnKey) {
    return typeTable[columnKey];
  }

  public void handleEvent(int type, Object[] args) {
    super.handleEvent(type, args);
    area.handleEvent(type, args);
  }

  public void resolve() throws SyreNixException {
    super.resolve();
    area.resolve();
  }

  /**
   * Key 1780289173 hands the tokenizer to the area, which reads rules until it meets that key or
   * its own end token; every other key goes to the superclass.
   */
  public boolean readField(int key, TemplateTokenizer tokenizer)
      throws TemplateException, IOException {
    switch (key) {
      case 1780289173: {
        area.readChildren(tokenizer);
        return true;
      }
      default:
        return super.readField(key, tokenizer);
    }
  }

  public void writeContent(TemplateDumpWriter writer) {
    area.writeHtml(writer);
  }
}
