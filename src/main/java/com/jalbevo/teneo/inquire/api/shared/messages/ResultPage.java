package com.jalbevo.teneo.inquire.api.shared.messages;

import java.util.Map;

/**
 * The message used to communicate project page execution.
 */
public class ResultPage extends QueryResultMessage {

    public static final String TYPE = "page";
    /**
     * A fixed serialVersionUID keeps Java-serialized pages readable. Changing it makes earlier
     * serialized pages fail to deserialize.
     */
    private static final long serialVersionUID = -3418334546030123466L;

    /** Tasks completed so far. */
    private int finishedTasks;

    /** Total number of tasks. */
    private int numTasks;

    /** Page execution completion status. */
    private String status;

    /** The timestamp of the data set. */
    private String timestamp;

    /** Data set version. */
    private long version;

    /** Number of results in this message. */
    private int numResults;

    public ResultPage(String id, String lds, String query, long version, String timestamp, Long elapsed, String status,
                      int numTasks, int finishedTasks, int numResults, Iterable<Map<String, Object>> result) {
        // elapsed is unboxed into the long time parameter, so a null elapsed throws
        // NullPointerException.
        super(TYPE, id, lds, query, elapsed, result);
        this.version = version;
        this.timestamp = timestamp;
        this.status = status;
        this.numTasks = numTasks;
        this.finishedTasks = finishedTasks;
        this.numResults = numResults;
    }

    /**
     * Type-only constructor; result stays null and the counters stay 0.
     */
    public ResultPage() {
        super(TYPE);
    }

    public int getFinishedTasks() {
        return finishedTasks;
    }

    public int getNumTasks() {
        return numTasks;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getVersion() {
        return version;
    }

    public int getNumResults() {
        return numResults;
    }
}
