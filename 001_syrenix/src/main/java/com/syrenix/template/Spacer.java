/*
 * Describes a section of kind 7 and component type 0 that wraps an Area of child components
 * created by the model factory. Events, initialization, reading and writing go first to the
 * superclass and then to the area. isLocked, isMatching and isResolved each ask the area, and
 * getChildTypes looks up the child types allowed for a layout code in a fixed table.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;

import java.io.IOException;

/**
* Section holding an {@link Area} of child components.
*/
public class Spacer extends StockSection {

  /**
   * Holds the same value as Spacer.class. The throwaway instance comes from the private no-arg
   * constructor, so its area is null.
   */
  public static final Class SPACER_CLASS = new Spacer().getClass();

  private Area area;

  public Spacer(ModelFactory factory) {
    // The factory creates the area bound to this spacer.
    this.area = factory.createWrapper(this);
  }

    private Spacer(Spacer prototype) {
    super(prototype);
    // The copy gets its own clone of the prototype's area, created for this spacer, so the two
    // don't share children.
    this.area = (Area)prototype.area.cloneFor(this);
  }

  private Spacer() {
  }

  public Area getArea() {
    return area;
  }

  boolean isLocked() {
    // Locked when any child in the area has layout 12.
    return area.containsLayout12();
  }

  public int getKind() {
    return Child.KIND_7;
  }

  public int getComponentType() {
    return 0;
  }

  public TemplateComponent copy() {
    return new Spacer(this);
  }

  public boolean isMatching(ElementType targetType) {
    // The superclass check runs first, and the area is consulted only when that check passes.
    if (!super.isMatching(targetType))
      return false;

    if (!area.matchesAll(targetType))
      return false;

    return true;
  }

  public boolean isResolved() {
    return area.hasParams();
  }

  /**
   * Indexed by layout code 0 to 19. Code 1 allows containers, 7 text, 8 and 9 table rows or
   * paragraphs, 10 and 11 table rows, 14 list items, and 16 list item delimiters; every other code
   * allows none.
   */
  private static final int[][] CHILD_TYPES = {
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_CONTAINERS,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_TEXT,
    ElementTypes.TYPES_TABLE_ROWS_OR_PARS,
    ElementTypes.TYPES_TABLE_ROWS_OR_PARS,
    ElementTypes.TYPES_TABLE_ROWS,
    ElementTypes.TYPES_TABLE_ROWS,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_LIST_ITEMS_OR_ITEM,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_LIST_ITEMS_DELIM_OR_ITEM_DELIM,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_NONE,
    ElementTypes.TYPES_NONE
  };

  /**
  * Returns the child types allowed for the given layout.
  */
  public int[] getChildTypes(int layout) {
    // Layout codes outside 0 to 19 throw ArrayIndexOutOfBoundsException.
    return CHILD_TYPES[layout];
  }

  public void handleEvent(int type, Object[] data) {
    super.handleEvent(type, data);
    area.handleEvent(type, data);
  }

  public void initialize() throws SyreNixException {
    super.initialize();
    area.initialize();
  }

  public boolean readAttribute(int id, TemplateTokenizer tokenizer) throws TemplateException, IOException {
    // This code is also one of the two terminators in Area.readChildren, which reads children
    // until a closing token.
    if (id == 1780289173) {
      area.readChildren(tokenizer);
      return true;
    }
    return super.readAttribute(id, tokenizer);
  }

  public void writeFields(AttributeWriter writer) {
    // The section's own fields are written before the area, matching the order used when reading.
    super.writeFields(writer);
    area.writeTo(writer);
  }

}
