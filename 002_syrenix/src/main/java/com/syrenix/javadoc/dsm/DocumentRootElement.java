package com.syrenix.javadoc.dsm;

import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;

/**
 * Root element of a document model. Instances are pooled and bound to a document through
 * setDocument.
 */
public final class DocumentRootElement extends CustomDSMElement {

	private DocumentModel document;

	void setDocument(DocumentModel doc) { document = doc; }
	
	/** Clears the element and returns it to the root pool. **/
	public void reset() {

		super.reset();

		// Cleared before release so a pooled instance never keeps the old document; getElementType
		// fails until setDocument runs again.
		this.document = null;
		DocumentModel.rootPool.release(this);
	}

	/** Returns the document associated with this element. **/
	public DSM getDSM() { return this.document; }

	/** Returns the type of this element. **/
	public DSMElementType getElementType() { return document.elementType; }
	
}
