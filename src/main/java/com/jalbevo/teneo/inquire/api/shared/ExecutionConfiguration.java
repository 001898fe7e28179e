/*
 * Holds a single immutable setting, timeEstimate, which Jackson fills from the JSON field of that
 * name through the creator constructor.
 */
package com.jalbevo.teneo.inquire.api.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How the backend runs a submitted query.
 */
public class ExecutionConfiguration implements Serializable {

    /**
     * immediate: the start message carries the results already; deferred: they are to be polled.
     */
    public enum TimeEstimate {
        /**
         * Jackson matches enum text to constant names, so the JSON values must be exactly
         * immediate or deferred, in lower case.
         */
        immediate, deferred
    }

    private final TimeEstimate timeEstimate;

    @JsonCreator
    public ExecutionConfiguration(@JsonProperty("timeEstimate") TimeEstimate timeEstimate) {
        this.timeEstimate = timeEstimate;
    }

    public TimeEstimate getTimeEstimate() {
        return timeEstimate;
    }
}
