/*
 * Describes the data source type with identifier #any, whose model is built around a root element
 * type taken from a DSMSource. loadFrom must run first: it sets the element type that the DSM
 * constructor and getRootTypeName read, and the custom type that getElementTypes returns and that
 * AnyElement reports as its type. create builds one AnyDataSourceDsm on its first call and returns
 * that same instance afterwards, ignoring its parameters and progress indicator.
 */
package com.syrenix.datasource.any;

import com.syrenix.api.dsm.AbstractDSMType;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.util.MultiValueProperties;

public class AnyDataSourceType extends AbstractDSMType {
    private static final String DOC_URL =
        "res:/com/syrenix/resources/doc/refs/any_model_type.htm";

    DSMElementType elementType;
    AnyCustomType customType;
    /**
     * Created lazily by create and shared by every later caller; a later loadFrom does not replace
     * it, so its root element keeps the root type it was built with.
     */
    private AnyDataSourceDsm cachedDsm = null;

    //--------------------------------------------------------------------------

    public String getIdentifier() {
        return "#any";
    }

    //--------------------------------------------------------------------------

    public String getTitle() {
        return "Any Data Source";
    }

    //--------------------------------------------------------------------------

    public MultiValueProperties getDocProperties() {
        MultiValueProperties p = new MultiValueProperties();
        p.put("doc.url", DOC_URL);

        return p;
    }

    //--------------------------------------------------------------------------

    public void loadFrom(DSMSource source) {
        // getRootTypeName dereferences elementType, so loadFrom has to run before it.
        this.elementType = source.getRootType();
        this.customType = new AnyCustomType();
    }

    //--------------------------------------------------------------------------

    public String getRootTypeName() {
        return elementType.getDisplayName();
    }

    //--------------------------------------------------------------------------

    public DSMElementType[] getElementTypes() {
        return new DSMElementType[] { customType };
    }

    //--------------------------------------------------------------------------

    public DSM create(Object[] params, ProgressIndicator progressIndicator) {
        if (cachedDsm == null) {
            cachedDsm = new AnyDataSourceDsm(this);
        }
        return cachedDsm;
    }
}
