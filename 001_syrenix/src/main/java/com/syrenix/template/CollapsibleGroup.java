/*
 * Holds a group of template children with its own description, disabled flag, condition text and
 * collapsed state, and, for kinds other than 3 and 0, a private format binding set that answers
 * property queries in place of the superclass. Sections added through insertChild or appendChild
 * first receive event 9 carrying the template type; when the group itself handles event 9 with a
 * nonzero value it removes its Spacer children. parseSpecial reads the attributes from tokenizer
 * tokens and writeOpen writes back only those that differ from their defaults. The nested
 * GroupFormat lets some properties fall back to a base property and ties certain enabled states to
 * related properties.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;

public class CollapsibleGroup extends GroupElement implements Child, OptionHolder
{
	/**
	 * Kind of group; getLocation and toString depend on it, and kinds 3 and 0 get no format of
	 * their own.
	 */
	private int type;
	private boolean collapsed = false;
	private String description = StringUtils.EMPTY;
	private boolean disabled = false;
	private String condition = StringUtils.EMPTY;
	/**
	 * Stays null for kinds 3 and 0; when set, it receives events and answers all four property
	 * queries below.
	 */
	private BindingSet format = null;
	/**
	 * Single marker reused by every getState call.
	 */
	private ListMarker state = null;

    public CollapsibleGroup(TemplateContext context, int type, String name, String desc, int flags)
    {
        super(context, name, desc, flags);

		this.type = type;
		// Kinds 3 and 0 skip the format, so their property queries go to the superclass.
		if (type!=3
		&&  type!=0)
		{
			format	= new GroupFormat();
			format.setParent(context);
		}
    }

    public CollapsibleGroup(TemplateContext context, String name, String desc, int flags)
    {
        super(context, name, desc, flags);
        // This constructor always builds a kind 3 group, which has no format.
        type = 3;
    }

    protected CollapsibleGroup(TemplateContext context, CollapsibleGroup element)
    {
        super(context, element);
		type = element.type;
		collapsed = element.collapsed;
		description = element.description;
        disabled = element.disabled;
        condition = element.condition;
		if (element.format!=null)
		{
        	// The format is cloned, so the copy gets its own format object, and it is then
        	// parented to the new context rather than the original's.
        	format = (BindingSet)element.format.clone();
        	format.setParent(context);
        }
    }

    /**
     * Returns a new Group object with parent/context attached to it.
     *
     * @param parent the new parent Context to which this context is
     *          attached
     * @return a new Group object with parent/context attached to it.
     */
    public GroupElement cloneFor(TemplateContext parent)
    {
        // The copy constructor does not take the state marker; the copy creates its own on first
        // getState.
        return new CollapsibleGroup(parent,this);
    }

    public SortableVector getElements()
    {
        return children;
    }

    public int getElementCount()
    {
        return children.size();
    }

	/**
	 * Returns true if a section can be added into this group
	 *
	 * @return true if a section can be added into this group
	 */
	public boolean acceptsSection(StockSection section)
	{
		return acceptsChild(section);
	}

	/**
	 * Passes the template type to the section before inserting it.
	 */
	public boolean insertChild(StockSection section, int editingOptions)
	{
		// Event 9 carries the template type as an Integer, and it is sent before insertion so the
		// section is updated before it joins the group.
		section.dispatchEvent(9, new Integer(getTemplate().getTemplateType()));
		return super.insertChild(section, editingOptions);
	}

	/**
	 * Passes the template type to the section before appending it.
	 */
	public boolean appendChild(StockSection section)
	{
		section.dispatchEvent(9, new Integer(getTemplate().getTemplateType()));
		return super.addChild(section);
	}

	/**
	 * Returns true if there is a locked section of layout 11 in the given index range.
	 *
	 * @return true if such a section is found
	 */
	public boolean hasItemInRange(int start, int end)
	{
		// Clamps the range to valid indices, so hasItems can pass Integer.MAX_VALUE to scan
		// everything; with no children end becomes -1 and the loop is skipped, giving false.
		start = Math.max(start, 0);
		end = Math.min(end, children.size()-1);

		// Reads the backing array directly and casts each child in range to StockSection.
		Object[] data = children.getElementData();
		for (int i=start; i<=end; i++)
		{
			StockSection section = (StockSection)data[i];
			if (section.getLayout()==11
			&&  section.isLocked())
			{
				return true;
			}
		}

		return false;
	}

	public boolean hasItems()
	{
		return hasItemInRange(0, Integer.MAX_VALUE);
	}

    public void handleEvent(int eventCode, Object[] data)
    {
    	// The format sees the event first, then local handling, then the superclass.
    	if (format!=null)
    	{
    		format.onEvent(eventCode, data);
    	}

    	if (eventCode==9)
    	{
    		// data[0] must be an Integer; a value of 0 keeps the spacers.
    		if ( ((Integer)data[0]).intValue()!=0)
    		{
    			// remove all spacer children
    			int i = children.size();
    			// Walks backwards so a removal never shifts an element that is still to be
    			// checked; with [A, Spacer, Spacer] it removes index 2, then index 1, then checks
    			// A.
    			while (--i>=0)
    			{
    				if (children.get(i) instanceof Spacer)
    				{
    					children.remove(i);
    				}
    			}
    		}
    	}

        super.handleEvent(eventCode, data);
    }

    public boolean parseSpecial(int token, TemplateTokenizer tz)
        throws TemplateException, IOException
    {
        // Returning false hands an unknown token back to the caller; true means the token was
        // handled here.
        switch (token)
        {
        default:
            return false;
        case 69741:
        	if (format!=null)
        	{
            	// Groups without a format read nothing here.
            	tz.readInto(format);
        	}
            return true;
        case 64936929:
            description = tz.readStringValue();
            return true;
		case 1053567612:
			disabled = tz.readOptionalBoolean();
	        return true;
		case 2074402:
			// Trimmed on read, as setLabel does, so values read and values set compare the same
			// way.
			condition = tz.readStringValue().trim();
	        return true;
		case 371810871:
        	collapsed = tz.readOptionalBoolean();
            return true;
        }
    }

    public void writeOpen(AttributeWriter writer)
    {
        // Each attribute is written only when it differs from its field initializer, so a
        // read-then-write keeps the text unchanged.
        if (description.length()>0)
        {
            writer.writeString(description, "DESCR");
        }

        if (disabled)
        {
            writer.writeFlag(disabled, "DISABLED");
        }

		if (condition.length()>0)
		{
			writer.writeString(condition, "COND");
		}

		if (collapsed)
		{
			writer.writeFlag(collapsed, "COLLAPSED");
		}

		if (format!=null)
		{
			writer.writeAttributeSet(format, "FMT");
		}
    }

	public Object getProperty(int key)
	{
		// With a format, all four property queries go to it; isPropertySet also answers through
		// format.isEnabled.
		return (format!=null? format.getValue(key) :super.getProperty(key));
	}

	public boolean hasProperty(int key)
	{
		return (format!=null? format.isAvailable(key) :super.hasProperty(key));
	}

	public boolean isPropertyEnabled(int key)
	{
		return (format!=null? format.isEnabled(key) :super.isPropertyEnabled(key));
	}

    public boolean isPropertySet(int key)
    {
        return (format!=null? format.isEnabled(key) :super.isPropertySet(key));
    }

	public BindingSet getFormat()
	{
		return format;
	}

    public ListMarker getState()
    {
        // The marker is created once and reset to this group on every call, so each call discards
        // whatever state an earlier caller left in it.
        if (state==null)
        {
            // Created on first request
            state = new ListMarker();
        }

        state.reset(this);

        return state;
    }

	public int getKind()
	{
		return type;
	}

	public String toString()
	{
		// The kind indexes DISPLAY_NAMES; inside a StockSection the parent's kind name comes
		// first, e.g. "<parent name> <group name>".
		String title = DISPLAY_NAMES[getKind()];

		if (parent instanceof StockSection)
		{
        	title = StringUtils.format("%1% %2%", DISPLAY_NAMES[((Child)parent).getKind()], title);
		}

		return title;
	}

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        if (description!=null)
        {
            this.description = description.trim();
        }
    }

    /**
     * Both methods read and write the disabled field that is stored under the DISABLED token.
     */
    public boolean isEnabledFlag()
    {
        return disabled;
    }

    public void setEnabledFlag(boolean value)
    {
        disabled = value;
    }

	public String getLabel()
	{
		return condition;
	}

	public void setLabel(String condition)
	{
		// Null clears the condition; other values are trimmed.
		this.condition = (condition==null? StringUtils.EMPTY : condition.trim());
	}

	public boolean isHidden()
	{
		// A group counts as hidden whenever it has a nonblank condition.
		return condition.length()>0;
	}

	public String getLocation()
	{
		if (type==0)
		{
			// For kind 0, when the section differs from the parent's template, the result is the
			// section's location, a newline, then the parent's location.
			if (section!=parent.getTemplate())
			{
				return new StringBuffer()
					.append(section.getLocation())
					.append('\n')
					.append(parent.getLocation())
					.toString();
			}

			return parent.getLocation();
		}
		else if (type==3)
		{
			return parent.getLocation();
		}
		else
		{
			return super.getLocation();
		}
	}

	public boolean isCollapsed()
	{
		return collapsed;
	}

	public void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;
	}

	public Child getParentSection()
	{
		return (Child)parent;
	}

	public Enumeration getChildSections()
	{
		return children.elements();
	}

	public boolean removeElement(Child child)
	{
		return removeChild((TemplateComponent)child);
	}

	/**
	 * Creates a clone of this group attached to the same parent.
	 *
	 * @return clone
	 */
	public Object clone()
	{
		// Same as cloneFor with the current parent, so the clone keeps this group's parent.
		return cloneFor(parent);
	}

    /**
     * Format of a group, built from the section-sub and text-group descriptor arrays; its copy
     * constructor backs clone.
     */
    private static final class GroupFormat extends BindingSet
    {
        GroupFormat()
        {
            super(StyleConstants.secSubDescriptors, StyleConstants.txtGroupDescriptors);
        }

        private GroupFormat(GroupFormat prototype)
        {
            super(prototype);
        }

        public Object clone()
        {
            return new GroupFormat(this);
        }

        // A property with any of the 0xf00 bits set falls back to the same property with those bits cleared
        public boolean isParentAvailable(int pid)
        {
            // Example: pid 0x04200300 has bits of 0xf00 set and its high bits match 0x04200000, so
            // it falls back to 0x04200000 when that value is set. This must stay in step with
            // getParentValue.
            switch (pid & 0x7f000000)
            {
            // 0x04000000 and 0x04200000 in hex; the second case uses 0x07000000 and 0x07400000.
            case 67108864:
                if ((pid & 0x7ff00000)==69206016
                    && (pid & 0xf00)!=0
                    && isAvailable(pid & ~0xf00))
                {
                    return true;
                }
                break;
            case 117440512:
                if ((pid & 0x7ff00000)==121634816
                    && (pid & 0xf00)!=0
                    && isAvailable(pid & ~0xf00))
                {
                    return true;
                }
                break;
            default:
                break;
            }
            // Anything not handled by the fallback goes to the normal parent lookup.
            return super.isParentAvailable(pid);
        }

        public Object getParentValue(int pid)
        {
            switch (pid & 0x7f000000)
            {
            case 67108864:
                if ((pid & 0x7ff00000)==69206016
                    && (pid & 0xf00)!=0)
                {
                    // Clears the 0xf00 bits, e.g. 0x07400500 becomes 0x07400000; the base value is
                    // returned only when it is set.
                    int basePid = pid & ~0xf00;
                    if (isAvailable(basePid))
                    {
                        return getValue(basePid);
                    }
                }
                break;
            case 117440512:
                if ((pid & 0x7ff00000)==121634816
                    && (pid & 0xf00)!=0)
                {
                    int basePid = pid & ~0xf00;
                    if (isAvailable(basePid))
                    {
                        return getValue(basePid);
                    }
                }
                break;
            default:
                break;
            }
            return super.getParentValue(pid);
        }

		public boolean isEnabled(int pid)
		{
			// Only pids in 0x074xxxxx are special; others go straight to the superclass.
			if ((pid & 0x7ff00000)==121634816)
			{
				boolean hasBackColor = isAvailable(121634817);

				switch (pid)
				{
				// Each of these pids is enabled when property 121634817 or its paired property is
				// set; for example 0x07400100 is enabled when 0x07400101 is set.
				case 121635072:
					if (hasBackColor
					|| isAvailable(121635073))
					{
						return true;
					}
					break;

				case 121635328:
					if (hasBackColor
					|| isAvailable(121635329))
					{
						return true;
					}
					break;

				case 121639680:
					// For the last two pids, property 121636097 being set forces false, and it is
					// checked before the other two conditions.
					if (isAvailable(121636097))
					{
						return false;
					}
					if (hasBackColor
					|| isAvailable(121635585))
					{
						return true;
					}
					break;

				case 121639936:
					if (isAvailable(121636097))
					{
						return false;
					}
					if (hasBackColor
					|| isAvailable(121635841))
					{
						return true;
					}
					break;
				}
			}

			return super.isEnabled(pid);
		}
    }
}
