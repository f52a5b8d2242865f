package com.syrenix.a.settings;

/**
 * A source of values looked up by item key. A null value means the source holds
 * no value for the key.
 */
public interface ParamValueSource
{	Object getValue2( int key );
}
