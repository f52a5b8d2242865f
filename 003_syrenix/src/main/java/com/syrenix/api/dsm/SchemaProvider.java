/*
 * Supplies the DataModel for a registered schema or template.
 */
package com.syrenix.api.dsm;

public interface SchemaProvider{

	DataModel getSchema();

}
