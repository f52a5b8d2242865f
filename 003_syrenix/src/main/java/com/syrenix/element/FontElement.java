/*
 * A template element of type 7 whose constructor sets flag 32 and the integer value 1 on one
 * registry attribute. Its char, size and color getters read fixed registry ids. Its property state
 * answers the color id as always present, with gray as its value, before consulting the
 * superclass.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;

import java.awt.Color;

public class FontElement extends TemplateElement
{

    public FontElement()
    {
        ParamOption ag1 = (ParamOption)attrRegistry.lookupAttribute(0x4000003);
        ag1.setFlag(32, true);
        ag1.setValue(ArrayUtil.boxInt(1));
    }

    private FontElement(FontElement fontelement)
    {
        super(fontelement);
    }

    public int getChar()
    {
        return attrRegistry.getInt(0x10000001);
    }

    public float getSize()
    {
        return attrRegistry.getFloat(0x10000002);
    }

    public Color getColor()
    {
        return attrRegistry.getColor(0x10000003);
    }

    public int getType()
    {
        return 7;
    }

    public TemplateComponent copy()
    {
        return new FontElement(this);
    }

    /**
     * The argument is ignored, and every query gets the text parent type list.
     */
    public int[] getAllowedValues(int i)
    {
        return BlockTypes.PARENTS_OF_TEXT;
    }

    /**
     * Supplies the property state, and copies of that state are bound to the new element through
     * FontAttributes.copy.
     */
    protected SectionProperties createState()
    {
        return new FontAttributes(this);
    }

    private static final class FontAttributes extends ElementInfo
    {

		public FontAttributes(FontElement element)
        {
            super(element);
        }

        protected FontAttributes(FontElement element, FontAttributes fontstate)
        {
            super(element, fontstate);
        }

        public Object copy(Copyable b)
        {
            return new FontAttributes((FontElement)b, this);
        }

        public boolean hasProperty(int i)
        {
        	if (i == 0x10000003){
        		return true;
        	}
        	return super.hasProperty(i);
        }

        public Object getProperty(int fieldId)
        {
        	if (fieldId == 0x10000003){
        		return Color.gray;
        	}
        	
        	return super.getProperty(fieldId);
        }
    }
}
