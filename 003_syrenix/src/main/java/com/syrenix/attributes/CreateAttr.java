package com.syrenix.attributes;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

/**
 * The function 'Attr'. Creates and returns an attribute
 * with the specified name and value.
 * Note that the function does not register the created attribute at the current element.
 * @see GetAttr
 * @see SetServiceAttr
*/

public final class CreateAttr extends FunctionBase {

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {

    CreateAttr f;
    
    f = new CreateAttr();
    
    // Registered under the name "Attr". The value may be any object, including null.
    funcReg.defineMethodWithDefault(f, "Attr",
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, OBJECT_TYPE },
        new String[] { "name", "value" });
   
}//register()
    
public Object evaluate(ExecutionContext ectx) throws SyreNixException {
    String attrname = (String) arguments[0].evaluate(ectx);
    Object val = arguments[1].evaluate(ectx);
    // The new attribute is attached to no element and exists only in the returned object.
    return new AttributeImpl(attrname, val);
}

/**
 * Minimal attribute that holds a fixed name and value. It has no DSM attribute behind it.
 */
private static final class AttributeImpl implements GOMAttribute {

    public AttributeImpl(String name, Object value) {
        this.name = name;
        this.value = value;
    }
    private String name;
    private Object value;
    
    // Naming
    
    public String getName() { return name; }
    /**
     * The display name is the plain name.
     */
    public String getDisplayName() { return name; }
    
    public int    getValueType() { return 13; }
    public String getPhysicalType() { return null; }
    public int    getValueMode() { return 0; }
    
    public DSMAttr getDSMAttr() { return null; }
    
    // Getting values
    
    public Object getValue(GOMContext ctx) { return value; }
    
    /**
     * The full value and the value are the same stored object.
     */
    public Object getFullValue(GOMContext ctx) { return value; }
    
    public Object[] getValues(GOMContext ctx) { 
		// A single value wrapped in a one-element array, even when that value is null.
		return new Object[] { value };
    }
    
}//class AttributeImpl

}//class CreateAttr
