/*
 * Query result message of type "final" that carries the result rows. The longer constructor can
 * also attach a progress snapshot.
 */
package com.jalbevo.teneo.inquire.api.shared.messages;

import com.jalbevo.teneo.inquire.api.shared.ExecutionProgress;

import java.util.Map;

/**
 * The final result message.
 */
public class FinalResult extends QueryResultMessage {

    public static final String TYPE = "final";

    /** Some progress data if attached to the message. */
    private ExecutionProgress progress;

    /**
     * Leaves progress null, so readers of getProgress must allow for a missing snapshot.
     */
    public FinalResult(String id, String lds, String query, long time, Iterable<Map<String, Object>> result) {
        super(TYPE, id, lds, query, time, result);
    }

    public FinalResult(String id, String lds, String query, long time, Iterable<Map<String, Object>> result,
                       ExecutionProgress progress) {
        super(TYPE, id, lds, query, time, result);
        this.progress = progress;
    }

    /**
     * Sets only the type, and every other field stays null or zero.
     */
    public FinalResult() {
        super(TYPE);
    }

    public ExecutionProgress getProgress() {
        return progress;
    }
}
