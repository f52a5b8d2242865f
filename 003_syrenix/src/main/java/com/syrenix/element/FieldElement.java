/*
 * A composite block in a section tree whose kind, fixed at construction, decides whether it owns a
 * FieldAttributes format object. When the format is present, it alone answers attribute,
 * visibility and enabled queries and receives actions before the children do; otherwise the
 * superclass answers. Children added through either add method are stamped with the owner
 * template's version under property 8. Description, condition and two boolean flags are read from
 * tokens and written back only when they differ from their defaults.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.ActionHandler;

import java.io.IOException;
import java.util.Enumeration;

public class FieldElement extends CompositeBlock
    implements ElementKind, FlagHolder
{
    /**
     * Kinds 0 and 3 get no format. toString uses the kind as an index into KIND_NAMES, so it must
     * lie within that array.
     */
    private int kind;
    private boolean collapsed = false;
    private String description = StringUtils.EMPTY;
    private boolean disabled = false;
    private String condition = StringUtils.EMPTY;
    /**
     * Null for kinds 0 and 3 and non-null otherwise. Copies get their own format bound to the
     * copy.
     */
    private SectionProperties format = null;
    /**
     * Created on first use and reloaded from this element on every getLayout call.
     */
    private ListMarker layout = null;

    /**
     * When the kind is neither 3 nor 0, the parent must be an ActionHandler, because the new
     * format's handler is cast from it.
     */
    public FieldElement(Copyable parent, int newKind, String refId, String name, int pos)
    {
        super(parent, refId, name, pos);
        kind = newKind;
        if(kind != 3 && kind != 0)
        {
            format = new FieldAttributes(this);
            format.setHandler((ActionHandler)parent);
        }
    }

    /**
     * Kind 3 gets no format, so every format-based query goes to the superclass.
     */
    public FieldElement(Copyable parent, String refId, String name, int pos)
    {
        super(parent, refId, name, pos);
        kind = 3;
    }

    /**
     * Scalar fields are shared. The format is copied through its own copy method with this element
     * as owner and the new parent as handler. Layout stays null and is rebuilt on demand.
     */
    protected FieldElement(Copyable newParent, FieldElement from)
    {
        super(newParent, from);
        kind = from.kind;
        collapsed = from.collapsed;
        description = from.description;
        disabled = from.disabled;
        condition = from.condition;
        if(from.format != null)
        {
            SectionProperties ai = (SectionProperties)from.format.copy(this);
            ai.setHandler((ActionHandler)newParent);
            format = ai;
        }
    }

    public CompositeBlock copyWith(Copyable parent)
    {
        return new FieldElement(parent, this);
    }

    public SortableVector getItems()
    {
        return children;
    }

    public int getChildCount()
    {
        return children.size();
    }

    public boolean acceptsChild(Section eg1)
    {
        return isAcceptable(eg1);
    }

    /**
     * Both add paths stamp property 8 with the owner template's version, so getOwnerTemplate must
     * be non-null whenever a child is added.
     */
    public void addChild(Section child, int index)
    {
        super.addChild(child, index);
        child.setProperty(8, ArrayUtil.boxInt(getOwnerTemplate().getVersion()));
    }

    public void appendChild(Section ed1)
    {
        super.addChild(ed1);
        ed1.setProperty(8, ArrayUtil.boxInt(getOwnerTemplate().getVersion()));
    }

    /**
     * The bounds are clamped to the child list, so out-of-range values do not throw. For example,
     * (-5, 100) over 3 children checks indexes 0 to 2. With no children the upper bound is -1 and
     * the loop does not run. Returns true at the first top-level child whose current type is 12.
     */
    public boolean hasFlaggedInRange(int from, int to)
    {
        int i = Math.max(from, 0);
        int l = Math.min(to, children.size() - 1);
        Object a[] = children.toArray();
        for(int i1 = i; i1 <= l; i1++)
        {
            Section ed1 = (Section)a[i1];
            if(ed1.getCurrentType() == 12 && ed1.isTopLevel())
                return true;
        }

        return false;
    }

    public boolean containsFlagged()
    {
        // Integer.MAX_VALUE as the upper bound makes the clamp cover every child.
        return hasFlaggedInRange(0, 0x7fffffff);
    }

    public void notifyChildren(int i, Object aobj[])
    {
        // The format receives the action first, then the superclass passes it on to the children.
        if(format != null)
            format.applyAction(i, aobj);
        super.notifyChildren(i, aobj);
    }

    /**
     * Unknown tokens return false without calling any superclass parser, so the caller must handle
     * them.
     */
    public boolean parseToken(int i, ElementReader templateparser)
        throws TemplateException, IOException
    {
        switch(i)
        {
        case 69741: 
            if(format != null)
                templateparser.readProperties(format);
            return true;

        case 64936929: 
            description = templateparser.readLiteral();
            return true;

        case 1053567612: 
            disabled = templateparser.readBoolean();
            return true;

        case 2074402: 
            condition = templateparser.readLiteral();
            return true;

        case 371810871: 
            collapsed = templateparser.readBoolean();
            return true;
        }
        return false;
    }

    /**
     * Only non-default values are written: empty strings and false flags are omitted, and the FMT
     * block appears only when this kind has a format.
     */
    public void writeAttributes(ConfigWriter templatewriter)
    {
        if(description.length() > 0)
            templatewriter.writeRefAttr(description, "DESCR");
        if(disabled)
            templatewriter.writeBoolAttr(disabled, "DISABLED");
        if(condition.length() > 0)
            templatewriter.writeRefAttr(condition, "COND");
        if(collapsed)
            templatewriter.writeBoolAttr(collapsed, "COLLAPSED");
        if(format != null)
            templatewriter.writeAttrs(format, "FMT");
    }

    /**
     * With a format present, the format alone answers, and the superclass is not consulted even if
     * the format lacks the attribute.
     */
    public Object getAttribute(int i)
    {
        if(format != null)
            return format.getAttribute(i);
        else
            return super.getAttribute(i);
    }

    public boolean hasAttribute(int i)
    {
        if(format != null)
            return format.hasAttribute(i);
        else
            return super.hasAttribute(i);
    }

    public boolean isEnabled(int i)
    {
        if(format != null)
            return format.isEnabled(i);
        else
            return super.isEnabled(i);
    }

    public boolean isVisible(int i)
    {
        if(format != null)
            return format.isVisible(i);
        else
            return super.isVisible(i);
    }

    public SectionProperties getFormat()
    {
        return format;
    }

    /**
     * Reuses one ListMarker and reloads it from this element on each call, so a returned layout
     * reflects the state at the most recent call.
     */
    public ListMarker getLayout()
    {
        if(layout == null)
            layout = new ListMarker();
        layout.reload(this);
        return layout;
    }

    public int getKindId()
    {
        return kind;
    }

    public String toString()
    {
        // When the parent is a Section, it must also be an ElementKind, and its kind name is
        // prefixed. For example, kind 3 under a kind-1 parent gives KIND_NAMES[1], a space, then
        // KIND_NAMES[3].
        String s = KIND_NAMES[getKindId()];
        if(parent instanceof Section)
            s = StringUtils.format("%1% %2%", KIND_NAMES[((ElementKind)parent).getKindId()], s);
        return s;
    }

    /**
     * Returns the description text, which setDescription trims and which ignores null.
     */
    public String getLocale()
    {
        return description;
    }

    public void setDescription(String s)
    {
        if(s != null)
            description = s.trim();
    }

    /**
     * Returns the flag stored by setEnabled, which writeAttributes writes as DISABLED.
     */
    public boolean isEnabled()
    {
        return disabled;
    }

    public void setEnabled(boolean flag)
    {
        disabled = flag;
    }

    /**
     * Returns the condition text stored by setCondition.
     */
    public String getDescription()
    {
        return condition;
    }

    public void setCondition(String s)
    {
        // Null becomes empty and other input is trimmed, so isRequired treats a whitespace-only
        // condition as absent.
        condition = s == null ? StringUtils.EMPTY : s.trim();
    }

    public boolean isRequired()
    {
        return condition.length() > 0;
    }

    /**
     * Kind 0 takes the name from cachedTemplate when that differs from the parent's owner
     * template, and otherwise from the parent. Kind 3 always uses the parent, and other kinds use
     * the superclass.
     */
    public String getTemplateName()
    {
        if(kind == 0)
            if(cachedTemplate != parent.getOwnerTemplate())
            {
                return cachedTemplate.getTemplateName();
            } else
            {
                return parent.getTemplateName();
            }
        if(kind == 3)
        {
            return parent.getTemplateName();
        } else
        {
            return super.getTemplateName();
        }
    }

    /**
     * The flagged state is the collapsed field, written as COLLAPSED.
     */
    public boolean isFlagged()
    {
        return collapsed;
    }

    public void setFlagged(boolean flag)
    {
        collapsed = flag;
    }

    public ElementKind getParentSection()
    {
        return (ElementKind)parent;
    }

    public Enumeration getChildren()
    {
        return children.elements();
    }

    public boolean isCompatibleWith(ElementKind item)
    {
        return isCompatible((TemplateComponent)item);
    }

    public Object clone()
    {
        // The clone keeps the same parent and gets its own format through copyWith.
        return copyWith(parent);
    }
    
    /**
     * Format object for fields. In two id families, ids with any of the 0xf00 bits set are
     * redirected to the attribute with those bits cleared, but only when that attribute is set.
     */
    private static final class FieldAttributes extends SectionProperties{
    	private FieldElement owner;
    	
    	FieldAttributes(FieldElement owner){
    		super(FormatConstants.COMMON_SPEC_SETS, FormatConstants.CONTROL_GROUPS_ROW);
    		this.owner = owner;
    	}
    	private FieldAttributes(FieldElement owner, FieldAttributes source){
    		super(source);
    		this.owner = owner;
    	}

    	public Object copy(Copyable source){
    		return new FieldAttributes((FieldElement)source, this);
    	}
    	/**
    	 * Example: id 0x4200300 has family 0x4000000, masks to 0x4200000 under 0x7ff00000 and has
    	 * 0x300 in 0xf00. It therefore reports true when attribute 0x4200000 is set, and otherwise
    	 * falls to the superclass.
    	 */
    	public boolean hasProperty(int id){
            switch (id & 0x7f000000){
            	case 0x4000000:
            		if ((id & 0x7ff00000) == 0x4200000 && (id & 0xf00) != 0){
            			int fieldId = id & ~0xf00;
        	            if (hasAttribute(fieldId)){
            				return true;
            			}
            		}
            	break;
            	case 0x7000000:
            		if ((id & 0x7ff00000) == 0x7400000 && (id & 0xf00) != 0){
            			int fieldId = id & ~0xf00;
        	            if (hasAttribute(fieldId)){
            				return true;
            			}
            		}
                break;
            }
	        return super.hasProperty(id);
    	}
        /**
         * Uses the same redirection as hasProperty but returns the attribute's value. Ids that are
         * not redirected, or whose attribute is unset, fall to the superclass.
         */
        public Object getProperty(int id){
            switch (id & 0x7f000000){
            	case 0x4000000:
                    if ((id & 0x7ff00000) == 0x4200000 && (id & 0xf00) != 0){
                        int fieldId = id & ~0xf00;
                        if (hasAttribute(fieldId)){
                            return getAttribute(fieldId);
                        }
                    }
            	break;
            	case 0x7000000:
		            if ((id & 0x7ff00000) == 0x7400000 && (id & 0xf00) != 0){
		                int fieldId = id & ~0xf00;
		                if (hasAttribute(fieldId)){
		                    return getAttribute(fieldId);
		                }
		            }
		        break;
            }
	        return super.getProperty(id);
        }
    	/**
    	 * In the 0x74 family, four ids are enabled when attribute 0x7400001 or their own paired
    	 * attribute is set. For the last two, attribute 0x7400501 being set disables them first
    	 * and takes priority. Any case that reaches no decision goes to the superclass.
    	 */
    	public boolean isEnabled(int id){
    		if ((id & 0x7ff00000) == 0x7400000){
    			boolean tableFit = hasAttribute(0x7400001);
    			switch (id){
    			case 0x7400100:
    				if (tableFit || hasAttribute(0x7400101)){
    					return true;
    				}
    				break;
    			case 0x7400200:
    				if (tableFit || hasAttribute(0x7400201)){
    					return true;
    				}
    				break;
    			case 0x7401300:
    				if (hasAttribute(0x7400501)){
    					return false;
    				}
    				if (tableFit || hasAttribute(0x7400301)){
    					return true;
    				}
    				break;
    			case 0x7401400:
    				if (hasAttribute(0x7400501)){
    					return false;
    				}
    				if (tableFit || hasAttribute(0x7400401)){
    					return true;
    				}
    				break;
    			}
    		}
    		return super.isEnabled(id);
    	}
    }
}
