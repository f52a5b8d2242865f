package com.syrenix.api.util;

/**
 * An object that stands for an application context. A context can be
 * replaced by a parent context, which is then returned in its place.
 */
public interface ContextProvider
{
}
