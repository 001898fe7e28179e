package com.jalbevo.teneo.inquire.client;

import java.util.LinkedHashMap;

/**
 * Represents a Json result object from the backend
 */
public class ProcessResult {

    /**
     * Stays null until a JSON mapper fills it, because nothing in this class assigns it.
     */
    private Iterable<LinkedHashMap<String, Object>> result;

    public ProcessResult() {
    }

    public Iterable<LinkedHashMap<String, Object>> getResult() {
        return result;
    }
}
