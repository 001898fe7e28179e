/*
 * Extends BoundValue, passing it the timestamp and value, and adds a fixed flag recording whether
 * nulls are excluded.
 */
package com.jalbevo.teneo.inquire.api.shared;

public class SelectionBoundValue extends BoundValue {

    private final boolean excludeNull;

    public SelectionBoundValue(Long timestamp, Object value, boolean excludeNull) {
        super(timestamp, value);
        this.excludeNull = excludeNull;
    }

    public boolean isExcludeNull() {
        return excludeNull;
    }
}
