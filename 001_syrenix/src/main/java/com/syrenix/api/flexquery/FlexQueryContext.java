/*
 * Empty marker type for the objects an evaluation environment holds as contexts.
 */
package com.syrenix.api.flexquery;

public interface FlexQueryContext {

}
