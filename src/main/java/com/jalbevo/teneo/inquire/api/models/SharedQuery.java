/*
 * Immutable identifier and query text, read from JSON through the creator constructor and written
 * back by the getters under the same field names.
 */
package com.jalbevo.teneo.inquire.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A TQL query saved on the backend under an identifier, which is the key that submitting and
 * deleting it send.
 */
public class SharedQuery {

    /**
     * Unique within an lds: in the tests, a second save under an existing identifier is refused
     * with NameNotUniqueException, even when the query text differs.
     */
    private final String identifier;
    private final String query;

    @JsonCreator
    public SharedQuery(@JsonProperty("identifier") String identifier,
                       @JsonProperty("query") String query) {
        this.identifier = identifier;
        this.query = query;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getQuery() {
        return query;
    }
}
