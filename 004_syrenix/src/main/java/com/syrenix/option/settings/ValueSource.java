/*
 * Extends the base value source with presence queries and a settable root source.
 */
package com.syrenix.option.settings;

public interface ValueSource extends com.syrenix.settings.ValueSource
{	boolean hasValue( int key );
	boolean isDefined( int key );
	boolean isBound( int key );
	
	ValueSource getRootSource();
	void setRootSource( ValueSource src );
}
