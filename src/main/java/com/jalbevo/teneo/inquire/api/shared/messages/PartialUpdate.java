/*
 * Query result message of type "partial" that carries a batch of rows and, optionally, a progress
 * snapshot. It also carries the aggregation method that tells the receiver how to combine the
 * batch with rows it already holds.
 */
package com.jalbevo.teneo.inquire.api.shared.messages;

import com.jalbevo.teneo.inquire.api.shared.ExecutionProgress;

import java.util.Map;

/**
 * The message used to communicate execution results.
 */
public class PartialUpdate extends QueryResultMessage {

    public static final String TYPE = "partial";

    /** Some progress data if attached to the message. */
    private ExecutionProgress progress;

    /**
     * Append, Replace or Upsert, each optionally with order keys; it is null after the no-argument
     * constructor.
     */
    private AggregationMethod aggregationMethod;

    /**
     * Progress stays null here; use the longer constructor to attach one.
     */
    public PartialUpdate(String id, String lds, String query, long time, Iterable<Map<String, Object>> result,
                         AggregationMethod aggregationMethod) {
        super(TYPE, id, lds, query, time, result);
        this.aggregationMethod = aggregationMethod;
    }

    public PartialUpdate(String id, String lds, String query, long time, Iterable<Map<String, Object>> result,
                         ExecutionProgress progress, AggregationMethod aggregationMethod) {
        super(TYPE, id, lds, query, time, result);
        this.progress = progress;
        this.aggregationMethod = aggregationMethod;
    }

    public PartialUpdate() {
        super(TYPE);
    }

    public ExecutionProgress getProgress() {
        return progress;
    }

    public AggregationMethod getAggregationMethod() {
        return aggregationMethod;
    }
}
