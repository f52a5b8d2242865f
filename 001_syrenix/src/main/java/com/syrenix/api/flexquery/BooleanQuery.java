/*
 * Marker query type adding nothing to FlexQuery, used for condition and filter parameters.
 */
package com.syrenix.api.flexquery;

public interface BooleanQuery extends FlexQuery {
}
