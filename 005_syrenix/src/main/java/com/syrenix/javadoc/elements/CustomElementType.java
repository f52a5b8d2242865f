package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElement;

/**
 * DSM element type of the custom elements, which are DocDsm instances.
 * <p>
 *@see JavadocDsm
 */
public final class CustomElementType extends BaseDocElement {

    public CustomElementType(RootDocDsm dsmType) {
		super(dsmType);
    }

    public String getIdentifier() {
		return "#CUSTOM";
	}

    @Override
    public int getKind() {
		return 13;
	}

    @Override
    public boolean isValidFor(DSMElement dsmElement) {
		return dsmElement instanceof DocDsm;  
	}

    @Override
    boolean matchesType(Object docValue) {
		return docValue instanceof DocDsm;
    }

    @Override
    DSMElement createElement(JavadocDsm dsm, Object docElement) {
        return (DocDsm) docElement;  // the element is already a DocDsm
	} 

}
