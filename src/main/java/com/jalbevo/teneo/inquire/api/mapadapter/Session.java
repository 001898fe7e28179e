package com.jalbevo.teneo.inquire.api.mapadapter;

/**
 * A stored session as the backend answers it.
 */
public interface Session {

    /**
     * @param name a field of the session, e.g. "id"
     * @return the field's value, or null if the session has no such field
     */
    Object get(String name);
}
