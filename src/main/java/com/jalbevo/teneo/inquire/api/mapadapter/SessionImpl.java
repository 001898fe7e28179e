/*
 * Holds the given map by reference, not a copy, so get reads whatever that map holds at call time.
 */
package com.jalbevo.teneo.inquire.api.mapadapter;

import java.util.Map;

/**
 * A Session over the map the backend answered.
 */
public class SessionImpl implements Session {

    private final Map<String, Object> values;

    public SessionImpl(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public Object get(String name) {
        return values.get(name);
    }
}
