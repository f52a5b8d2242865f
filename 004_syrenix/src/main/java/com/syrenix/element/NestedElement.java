/*
 * Base for template parts that hang under a parent parse context and take their owner template,
 * type, depth and name text from that parent. resolve caches the parent's owner template.
 * setParent clears that cache and the resolved flag, so lookups follow the new parent until
 * resolve runs again. Subclasses supply handleEvent, and both notifyResolved and dispatchEvent
 * route through it.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.Template;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.StringUtils;

public abstract class NestedElement extends com.syrenix.option.settings.DataBinding
    implements TemplateParseContext
{
    protected TemplateParseContext parent;
    protected DocTemplate cachedContext = null;
    boolean resolved = false;

    public NestedElement()
    {
    }

    public NestedElement(TemplateParseContext parent_)
    {
        super(parent_);
        parent = parent_;
    }

    public TemplateParseContext getParent()
    {
        return parent;
    }

    public void setParent(TemplateParseContext parent_)
    {
        setSource(parent_);
        parent = parent_;
        cachedContext = null;
        // Resetting here keeps getOwnerTemplate from returning a template cached under the old
        // parent.
        resolved = false;
    }

    /**
     * the template this element belongs to; the cached one once resolved,
     * otherwise the parent's
     */
    public final DocTemplate getOwnerTemplate()
    {
        // After resolve, the cached template wins until the parent changes. Before that,
        // the result is null when there is no parent.
        return (cachedContext != null)
            ? cachedContext
            : (parent != null) ? parent.getOwnerTemplate() : null;
    }

    public ElementType getType()
    {
        return (parent != null) ? parent.getType() : null;
    }

    public String toString()
    {
        return StringUtils.EMPTY;
    }

    public String getAuthor()
    {
        return StringUtils.EMPTY;
    }

    public String getTemplateName()
    {
        String containerName = toString();
        // With the default empty toString, the name comes straight from the parent. A subclass
        // returning "Sec" with an empty author yields "at Sec\n" followed by the parent's name.
        if (containerName.length() == 0)
            return parent.getTemplateName();

        String artibutionClause = getAuthor();
        if (artibutionClause.length() > 0)
            return StringUtils.format("at %1% -- %2%\n%3%",
                containerName, artibutionClause, parent.getTemplateName());
        else
            return StringUtils.format("at %1%\n%2%",
                containerName, parent.getTemplateName());
    }

    /**
     * the public version is simply wrapping the internal one
     */
    public Template getTemplate()
    {
        return getOwnerTemplate();
    }

    public int getDepth()
    {
        return parent.getDepth();
    }

    void notifyResolved()
    {
        DocTemplate targetContext = getOwnerTemplate();
        // Without a parent or an owner template, no event is sent.
        if (targetContext == null)
            return;

        // event 4: template resolved
        handleEvent(4, new Object[]{ targetContext });
    }

    public abstract void handleEvent(int type_, Object[] params_);

    public void dispatchEvent(int type_, Object param_)
    {
        handleEvent(type_, new Object[]{ param_ });
    }

    /**
     * True once resolve has run.
     */
    public boolean isResolved()
    {
        return resolved;
    }

    public void resolve() throws SyreNixException
    {
        // Requires a parent. The parent's template at this moment stays cached until setParent is
        // called.
        cachedContext = parent.getOwnerTemplate();
        resolved = true;
    }
}
