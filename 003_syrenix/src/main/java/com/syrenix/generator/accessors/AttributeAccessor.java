package com.syrenix.generator.accessors;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.ValueTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.PropertyAccessor;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.PropertyInfo;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.generator.TemplateConstants;

/**
 * Exposes a GOMAttribute's names, type information, values and DSM attribute.
 */
public final class AttributeAccessor extends PropertyAccessor {

	private static final int PROP_NAME				= 0;
	private static final int PROP_DISPLAY_NAME		= 1;
	private static final int PROP_VALUE_TYPE		= 2;
	private static final int PROP_PHYSICAL_TYPE		= 3;
	private static final int PROP_MULTI_VALUED		= 4;
	private static final int PROP_VALUE				= 5;
	private static final int PROP_VALUES			= 6;
	private static final int PROP_FULL_VALUE		= 7;
	private static final int PROP_DSM_ATTR			= 8;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.registerProperties(
				new AttributeAccessor(),
				
				GOMAttribute.CLASS, new PropertyInfo[] {
				
				new PropertyInfo(PROP_NAME, "name", TYPE_STRING),
				new PropertyInfo(PROP_DISPLAY_NAME, "displayName", TYPE_STRING),
				new PropertyInfo(PROP_VALUE_TYPE, "valueType", TYPE_STRING),
				new PropertyInfo(PROP_PHYSICAL_TYPE, "physicalType", TYPE_STRING),
				new PropertyInfo(PROP_MULTI_VALUED, "multiValued", TYPE_BOOLEAN),
				new PropertyInfo(PROP_VALUE, "value", TYPE_OBJECT),
				new PropertyInfo(PROP_VALUES, "values", TYPE_ARRAY),
				new PropertyInfo(PROP_FULL_VALUE, "fullValue", TYPE_OBJECT),
				new PropertyInfo(PROP_DSM_ATTR, "dsmAttr", DSMAttr.CLASS)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object getProperty(EvaluationContext ctx, Object object, PropertyInfo property)
		throws SyrenixException
	{
		GOMAttribute attr = (GOMAttribute) object;
		
		switch (property.id) {
			
		case PROP_NAME:
			
			return attr.getName();
			
		case PROP_DISPLAY_NAME:
			
			// displayName is returned as it is, with no fallback to the name as in
			// ElementTypeAccessor.
			return attr.getDisplayName();

		// The value type is an index into ValueTypes.NAMES. An out-of-range type code throws
		// instead of returning null.
		case PROP_VALUE_TYPE:
			
			return ValueTypes.NAMES

					[attr.getValueType()];
			
		case PROP_PHYSICAL_TYPE:
			
			return attr.getPhysicalType();
			
		case PROP_MULTI_VALUED:
			
			// bit 1 of the value mode marks a multi-valued attribute
			return
				(attr.getValueMode() & 1) != 0 ?
				Boolean.TRUE : Boolean.FALSE;
			
		// value, values and fullValue are read against the evaluation's context object, which must
		// be a GOMContext or the cast throws.
		case PROP_VALUE:
			
			return attr.getValue(

					(GOMContext) ctx.getContextObject());
			
		case PROP_VALUES:
			
			return attr.getValues(

					(GOMContext) ctx.getContextObject());
						
		case PROP_FULL_VALUE:
			
			return attr.getFullValue(

					(GOMContext) ctx.getContextObject());
			
		case PROP_DSM_ATTR:
			
			return attr.getDSMAttr();

		}
		
		return null;
	}
}
