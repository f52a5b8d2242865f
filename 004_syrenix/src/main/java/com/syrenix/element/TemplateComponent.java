/*
 * Base of the template components. It keeps the settings they share: description, disabled flag,
 * condition, context-element expression, matching element type, and the checker, init and finish
 * expressions. It also holds an attribute container and two optional lists of child links.
 * Subclasses supply the kind, children and parent hooks, and the kind code indexes KIND_NAMES for
 * display. readProperty parses the common ids and hands the rest to readField. writeElement dumps
 * the body, attributes, child links and content in a fixed order, and subclass copy constructors
 * build on the protected copy constructor.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.UnionType;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.ValueSource;

import java.io.IOException;

public abstract class TemplateComponent extends NestedElement implements Renderable, ParamSettings {
    /**
     * Kind codes run from 0 to 17 with no gaps and double as indexes into KIND_NAMES, so a new
     * kind needs a name at the matching position.
     */
    public final static int KIND_AREA_SECTION =            0;
    public final static int KIND_FOLDER_SECTION =          1;
    public final static int KIND_ELEMENT_ITERATOR =        2;
    public final static int KIND_ATTRIBUTE_ITERATOR =      3;
    public final static int KIND_CALL_STOCK_SECTION =      4;
    public final static int KIND_CALL_TEMPLATE =         5;
    public final static int KIND_CONTROL_GROUP =         6;
    public final static int KIND_HORIZONTAL_RULE =       7;
    public final static int KIND_VERTICAL_SPACER =       8;
    public final static int KIND_LABEL_CONTROL =         9;
    public final static int KIND_TEXT_CONTROL =          10;
    public final static int KIND_DATA_CONTROL =          11;
    public final static int KIND_DELIMITER_CONTROL =     12;
    public final static int KIND_IMAGE_CONTROL =         13;
    public final static int KIND_PANEL_CONTROL =         14;
    public final static int KIND_CALL_STOCK_SECTION_CONTROL     =15;
    public final static int KIND_CALL_TEMPLATE_CONTROL      =16;
    public final static int KIND_INCLUDE_TEXT_CONTROL      =17;

    public final static String[] KIND_NAMES = {"Area Section", "Folder Section",
        "Element Iterator", "Attribute Iterator", "Call Stock-Section", "Call Template",
        "Control Group", "Horizontal Rule", "Vertical Spacer",
        "Label Control", "Text Control", "Data Control", "Delimiter Control", "Image Control",
        "Panel Control", "Call Stock-Section Control",
        "Call Template Control", "IncludeText Control"};

    public final static int[] ALL_KINDS = {KIND_AREA_SECTION, KIND_FOLDER_SECTION,
            KIND_ELEMENT_ITERATOR, KIND_ATTRIBUTE_ITERATOR, KIND_CALL_STOCK_SECTION, KIND_CALL_TEMPLATE,
            KIND_CONTROL_GROUP, KIND_HORIZONTAL_RULE, KIND_VERTICAL_SPACER,
            KIND_LABEL_CONTROL, KIND_TEXT_CONTROL, KIND_DATA_CONTROL, KIND_DELIMITER_CONTROL, KIND_IMAGE_CONTROL,
            KIND_PANEL_CONTROL, KIND_CALL_STOCK_SECTION_CONTROL, KIND_CALL_TEMPLATE_CONTROL, KIND_INCLUDE_TEXT_CONTROL};

    public final static int[] SECTION_KINDS = {KIND_AREA_SECTION, KIND_FOLDER_SECTION,
            KIND_ELEMENT_ITERATOR, KIND_ATTRIBUTE_ITERATOR, KIND_CALL_STOCK_SECTION, KIND_CALL_TEMPLATE};

    /**
     * Unlike SECTION_KINDS, this list leaves out KIND_CALL_STOCK_SECTION.
     */
    public final static int[] REPEAT_KINDS = {KIND_AREA_SECTION, KIND_FOLDER_SECTION,
            KIND_ELEMENT_ITERATOR, KIND_ATTRIBUTE_ITERATOR,
        KIND_CALL_TEMPLATE};

    public final static int[] FRAME_KINDS = {KIND_CONTROL_GROUP, KIND_VERTICAL_SPACER, KIND_HORIZONTAL_RULE};

    /**
     * KIND_LABEL_CONTROL is not among these.
     */
    public final static int[] CONTROL_KINDS = {KIND_TEXT_CONTROL, KIND_DATA_CONTROL, KIND_DELIMITER_CONTROL,
        KIND_IMAGE_CONTROL, KIND_PANEL_CONTROL,
        KIND_CALL_STOCK_SECTION_CONTROL, KIND_CALL_TEMPLATE_CONTROL};

    protected String description = StringUtils.EMPTY;
    private boolean disabled = false;
    private String condition = StringUtils.EMPTY;
    private String contextElementExpr = StringUtils.EMPTY;
    protected ElementType matchingEt = null;
    private String outputCheckerExpr = StringUtils.EMPTY;
    private String initExpr = StringUtils.EMPTY, finishExpr = StringUtils.EMPTY;

    /**
     * The copy constructor, setParent, handleEvent and FMT parsing all dereference this field, so
     * it must be non-null before any of them runs.
     */
    protected ValueResolver attributes;
    /**
     * Null means no links. Each list is created on first use and set back to null when given an
     * empty list, so writeElement can skip it.
     */
    private ObjectList textChildren = null;
    private ObjectList elementChildren = null;



    public TemplateComponent() {
    }

    protected TemplateComponent(TemplateComponent source) {
        description = source.description;
        disabled = source.disabled;
        condition = source.condition;
        contextElementExpr = source.contextElementExpr;
        // The element type is shared with the source, not cloned.
        matchingEt = source.matchingEt;
        outputCheckerExpr = source.outputCheckerExpr;
        initExpr = source.initExpr;
        finishExpr = source.finishExpr;

        // copyFor receives the new owner, so the copied attributes belong to this element rather
        // than to the source.
        attributes = (ValueResolver) source.attributes.copyFor(this);

        if(source.textChildren != null) {
            Object[] elements = source.textChildren.getElements();
            int count = source.textChildren.size();
            // Each link is cloned, so source and copy hold separate link objects; a null list in
            // the source stays null here.
            textChildren = new ObjectList(count);
            for(int i = 0; i < count; i++) {
                Hyperlink tc = (Hyperlink) elements[i];
                textChildren.add(tc.clone());
            }
        }

        if(source.elementChildren != null) {
            Object[] elements = source.elementChildren.getElements();
            int count = source.elementChildren.size();
            elementChildren = new ObjectList(count);
            for(int i = 0; i < count; i++) {
                // HyperTarget links are cloned the same way.
                HyperTarget tc = (HyperTarget) elements[i];
                elementChildren.add(tc.clone());
            }
        }
    }

    public abstract int getKind();

    public abstract TemplateComponent copy();

    public abstract void attachTo(ContainerElement frame);

    public abstract ContainerElement getParentContainer();

    public String toString() {
        String info;
        // For example, kind name N with a type labelled L gives "N for 'L'".
        if(matchingEt != null)
            info = StringUtils.format("%1% for '%2%'", getKindName(), matchingEt.getLabel(true));
        else
            info = getKindName();
        return info;
    }

    /**
     * Indexed by getKind(), so a kind outside 0 to 17 throws ArrayIndexOutOfBoundsException.
     */
    protected String getKindName() { return KIND_NAMES[getKind()]; }

    public String getAuthor() {
        return description;
    }

    /**
     * The name (description) of the element, as ParamSettings names it.
     */
    public String getDescriptionText() {
        return description;
    }

    public void setName(String name) {
        // A null name leaves the description unchanged, whereas the other setters turn null into
        // an empty string.
        if(name != null)
            this.description = name.trim();
    }

    public boolean isVisible() { return disabled; }

    public void setVisible(boolean disabled) { this.disabled = disabled; }

    public String getLabel() { return condition; }

    public void setLabel(String condition) {
        this.condition =  (condition != null)? condition.trim(): StringUtils.EMPTY;
    }

    public boolean isRepeating() {
        // True for any non-empty condition. setLabel trims its input, so whitespace-only text
        // passed there counts as empty.
        return (condition.length() > 0);
    }

    public String getHint() {
        return contextElementExpr;
    }

    public void setHint(String hint) {
        this.contextElementExpr =  (hint != null)? hint.trim(): StringUtils.EMPTY;
    }

    public boolean isReadOnly() {
        // True whenever the context-element expression is non-empty.
        return contextElementExpr.length() > 0;
    }

    public final String getOutputCheckerExpr() {
        return outputCheckerExpr;
    }

    public void setOutputCheckerExpr(String code) {
            this.outputCheckerExpr =  (code != null)? code.trim(): StringUtils.EMPTY;
    }

    public final String getInitExpr() {
        return initExpr;
    }

    public final void setInitExpr(String code) {
            this.initExpr =  (code != null)? code.trim(): StringUtils.EMPTY;
    }

    public final String getFinishExpr() {
        return finishExpr;
    }

    public final void setFinishExpr(String code) {
            this.finishExpr =  (code != null)? code.trim(): StringUtils.EMPTY;
    }

    public int getColumnCount() { return 1; }

    public abstract int getChildCount();

    public abstract int[] getTypes(int index);

    public abstract int getRowCount();

    public void onAttached() {
    }

    /** Return an attribute container for this element. */
    public ValueResolver getAttributes() { return attributes; }

    public ValueSource getRootSource() {
        return attributes.getSource();
    }

    public void setRootSource(ValueSource parentSource) {
        attributes.setSource(parentSource);
    }

    public void setParent(TemplateParseContext nesting) {
        super.setParent(nesting);
        // The new parent also becomes the attribute source, so it must implement ValueSource or
        // the cast throws ClassCastException.
        attributes.setSource((ValueSource) nesting);
    }

    /** Check if this element can output in the specified context.
      * By default this method always returns <code>true</code>.
      */
    public boolean matchesContext(ElementType contextElement) {
        return true;
    }

    public void setFormat(ElementType x) {
        this.matchingEt = x;
    }

    public ElementType getFormat() { return matchingEt; }

    public ElementType getType() {
        // Falls back to the inherited type when no matching type is set.
        return (matchingEt != null)? matchingEt: super.getType();
    }


    public boolean acceptsMatch(ElementType elementType) {
        // A non-empty context-element expression accepts every type. Otherwise a null matching
        // type accepts every type, and a set one accepts only the types it covers.
        return contextElementExpr.length() > 0
                || matchingEt == null || matchingEt.covers(elementType);
    }

    // ---------------------------------------------------------------------
    // Child hyperlinks

    public ObjectList getTextChildren() {
        // Returns the shared ObjectList.EMPTY rather than null when there are no links.
        return (textChildren != null)? textChildren: ObjectList.EMPTY;
    }

    public void setTextChildren(ObjectList textChildren) {
        // An empty list is stored as null. The argument itself must not be null, since isEmpty is
        // called on it.
        this.textChildren =  (textChildren.isEmpty())? null: textChildren;
    }

    public ObjectList getElementChildren() { return elementChildren != null? elementChildren : ObjectList.EMPTY; }
    public void setElementChildren(final ObjectList _elementLinks) { elementChildren = _elementLinks.isEmpty()? null : _elementLinks; }

    // ---------------------------------------------------------------------


    /** Return <code>true</code> if an element type is known for this element. */
    public boolean hasMatchingEt() { return (getType() != null);
    }

    // ---------------------------------------------------------------------

    public void handleEvent(int eventType, Object[] value) {
        // The attributes see the event before onAttached runs for event type 2.
        attributes.handleEvent(eventType, value);
        if(eventType == 2)
            onAttached();
    }

    /**
     * {@inheritDoc}
     * <p>This implementation returns <code>false</code>.
     */
    public boolean isContainer() { return false; }

    // ---------------------------------------------------------------------
    // Serialization

    public boolean readProperty(int index, TemplateTokenizer in)
            throws TemplateException, IOException {
        switch (index) {
        case AttributeIds.DESCR_ID:
            description = in.readExpression();
            return true;
        case AttributeIds.DISABLED_ID:
            disabled = in.readOptionalBoolean();
            return true;
        case AttributeIds.CONDITION_ID:
            condition = in.readExpression();
            return true;
        case AttributeIds.CONTEXT_ELEMENT_EXPR_ID:
            contextElementExpr = in.readExpression();
            return true;
        case AttributeIds.MATCHING_ETS_ID:
            // Both matching-type ids write the same field, so whichever comes later in the input
            // wins.
            matchingEt = in.readTypeAlternatives();
            return true;
        case AttributeIds.MATCHING_ET_ID:
            matchingEt = in.readType();
            return true;
        case AttributeIds.OUTPUT_CHECKER_ID:
            outputCheckerExpr = in.readExpression();
            return true;
        case AttributeIds.INIT_EXPR_ID:
            initExpr = in.readExpression();
            return true;
        case AttributeIds.FINISH_EXPR_ID:
            finishExpr = in.readExpression();
            return true;
        case AttributeIds.FMT_ID:
            // The block is read into the existing attribute container, not into a new one.
            in.readBlock(attributes);
            return true;
        case AttributeIds.TEXT_CHILD_ID: {
            // The schema supplies the link, which parses its own attributes before it is appended;
            // the list is created with the first link.
            Hyperlink tl = in.getSchema().getPosition();
            tl.readElement(in);
            if(textChildren == null)
                textChildren = new ObjectList();
            textChildren.add(tl);
            return true;
        }
        case AttributeIds.TEXT_CHILD_ALT_ID: { // alternate Text child link
            // Same as the case above, except the link comes from the schema's getRuns.
            Hyperlink tl = in.getSchema().getRuns();
            tl.readElement(in);
            if(textChildren == null)
                textChildren = new ObjectList();
            textChildren.add(tl);
            return true;
        }
        case AttributeIds.ELEMENT_CHILD_ID: {
            // Element links come from getWidow and go to the separate elementChildren list.
            HyperTarget tl = in.getSchema().getWidow();
            tl.readElement(in);
            if(elementChildren == null)
                elementChildren = new ObjectList();
            elementChildren.add(tl);
            return true;
        }
        default:
            // Ids not listed fall through to the subclass hook, and its result becomes this
            // method's result.
            return readField(index, in);
        }
    }

    /**
     * Hook for the fields of a subclass, tried for every keyword readProperty does not handle.
     * Overrides return true for the keywords they consume and pass the rest to super.
     */
    public boolean readField(int index, TemplateTokenizer in)
            throws TemplateException, IOException {
        return false;
    }

    public final void writeElement(TemplateDumpWriter out) {
        writeBody(out);

        // The FMT block is left out when getRowCount() equals ElementType.PROC.
        if(getRowCount() != com.syrenix.element.ElementType.PROC)
            out.writeElements(attributes, "FMT");
        // Text links are written before element links, each in list order, and subclass content
        // comes last.
        if(textChildren != null) {
            Object[] elements = textChildren.getElements();
            int count = textChildren.size();
            for(int i = 0; i < count; i++) {
                Hyperlink tlink = (Hyperlink) elements[i];
                tlink.writeElement(out);
            }
        }
        if(elementChildren != null) {
            Object[] elements = elementChildren.getElements();
            int count = elementChildren.size();
            for(int i = 0; i < count; i++) {
                HyperTarget tlink = (HyperTarget) elements[i];
                tlink.writeElement(out);
            }
        }
        writeContent(out);
    }

    protected void writeBody(TemplateDumpWriter out) {
        // Only non-default values are written, so a field left empty, false or null is absent from
        // the dump and reads back as its default.
        if(description.length() > 0)
            out.writeQuoted(description, "DESCR");
        if(disabled)
            out.writeBoolean(disabled, "DISABLED");
        if(condition.length() > 0)
            out.writeQuoted(condition, "COND");
        if(contextElementExpr.length() > 0)
            out.writeQuoted(contextElementExpr, "CONTEXT_ELEMENT_EXPR");

        if(matchingEt != null) {
            // A union type is written as the list of its members' global names under MATCHING_ETS,
            // and any other type as one name reference under MATCHING_ET. These match the two ids
            // readProperty accepts.
            if(matchingEt.isUnion()) {
                UnionType asu = (UnionType) matchingEt;
                out.writeEnumerationQuoted(asu.enumerateGlobalNames(), "MATCHING_ETS");
            }
            else out.writeNameRef(matchingEt.getGlobalName(), "MATCHING_ET");
        }
        if(outputCheckerExpr.length() > 0)
            out.writeQuoted(outputCheckerExpr, "OUTPUT_CHECKER_EXPR");
        if(initExpr.length() > 0)
            out.writeQuoted(initExpr, "INIT_EXPR");
        if(finishExpr.length() > 0)
            out.writeQuoted(finishExpr, "FINISH_EXPR");
    }


    /**
     * An empty hook that writeElement calls last; subclasses override it to append their own
     * content.
     */
    protected void writeContent(TemplateDumpWriter out) {
    }
}
