package com.syrenix.element;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.template.Template;
import com.syrenix.target.Target;
import com.syrenix.util.TextUtil;
import com.syrenix.util.props.OwnedObject;

/**
 * Element nested in a Copyable parent. Its template and target come from the parent chain unless
 * prepare() has cached a template.
 */
public abstract class NestedElement extends OwnedObject implements Copyable {

    protected Copyable parent;
    protected SyrenixTemplate cachedTemplate = null;
    boolean cacheValid = false;

    public NestedElement() {
        super();
    }

    public NestedElement(Copyable parent) {
        super(parent);
        // Owner and parent start as the same object; setParent keeps them aligned.
        this.parent = parent;
    }

    public Copyable getParent() {
        return parent;
    }

    public void setParent(Copyable parent) {
        setOwner(parent);
        this.parent = parent;
        cachedTemplate = null;
        cacheValid = false;
    }

    public final SyrenixTemplate getOwnerTemplate() {
        // Once prepare() has run, the cached template wins. Otherwise the lookup walks up the
        // parents and yields null where no parent is set.
        return cachedTemplate != null ? cachedTemplate :
            (parent != null ? parent.getOwnerTemplate() : null);
    }

    /**
     * Returns the target provided by this element's parent.
     *
     * @return a target document instance, or null if there is no parent.
     */
    public Target getTarget() {
        return parent != null ? parent.getTarget() : null;
    }

    public String toString() {
        return TextUtil.EMPTY;
    }

    /**
     * Returns location text of this element.
     * @return location description text, or ""
     */
    public String getLocale() {
        return TextUtil.EMPTY;
    }

    /**
     * Builds the description of this element and its ancestors for
     * error messages.
     * @return description of this element and its ancestors.
     */
    public String getTemplateName() {
        String s = toString();
        // An empty toString() skips this level, so the text is just the parent's. Both branches
        // require a non-null parent.
        if (s.length() == 0)
            return parent.getTemplateName();
        String loc = getLocale();
        if (loc.length() > 0) {
            // For example, s "Label" and loc "row 2" give "at Label -- row 2", then a newline and
            // the parent's text.
            return TextUtil.format("at %1% -- %2%\n%3%",
                s, loc, parent.getTemplateName());
        } else {
            return TextUtil.format("at %1%\n%2%", s, parent.getTemplateName());
        }
    }

    /**
     * Returns a template to which this element belongs, as returned by
     * {@link #getOwnerTemplate}.
     * @return a template.
     */
    public Template getTemplate() {
        return getOwnerTemplate();
    }

    /**
     * Delegates to the parent element.
     * @return a parent element level value.
     */
    public int getParentLevel() {
        return parent.getParentLevel();
    }

    /**
     * Passes the template of this element, if any, to
     * {@link #notifyChildren}.
     */
    void notifyTemplate() {
        SyrenixTemplate t = getOwnerTemplate();
        // Nothing is sent when no template is found.
        if (t != null)
            notifyChildren(4, new Object[] { t });
    }

    public abstract void notifyChildren(int kind, Object[] args);

    public void notifyChild(int kind, Object object) {
        notifyChildren(kind, new Object[] { object });
    }

    public void prepare() throws SyrenixException {
        // Requires a parent. The parent's template is cached, so later getOwnerTemplate calls skip the
        // walk.
        cachedTemplate = parent.getOwnerTemplate();
        cacheValid = true;
    }

}
