/*
 * Immutable id and name pair built by Jackson through the creator constructor from JSON fields id
 * and name. An absent field leaves its value null, as for an aggregator not yet saved.
 */
package com.jalbevo.teneo.inquire.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An aggregator of an lds. A null or empty id marks one that is not saved yet.
 */
public class AggregatorModel {

    private final String id;
    private final String name;

    @JsonCreator
    public AggregatorModel(@JsonProperty("id") String id,
                       @JsonProperty("name") String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
