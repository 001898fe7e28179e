package com.jalbevo.teneo.inquire.client;

import com.jalbevo.teneo.inquire.api.exceptions.InquireException;

import java.util.Map;

/**
 * Polls the status of an asynchronous query until it is finished.
 */
public interface QueryPoller extends QueryCancelable {

    /**
     * Returns the id of the query that was submitted to the backend.
     *
     * @return id of the query that was submitted to the backend
     */
    String getQueryId();

    /**
     * Determine if the query completed
     *
     * @return <code>true</code> if the query has completed
     */
    boolean isFinished();

    /**
     * Returns the result set specified in the QueryMessage.
     *
     * @return The result set specified in the QueryMessage
     */
    Iterable<Map<String, Object>> getResults();

    /***
     * Polls the backend for status information about the TQL statement that is currently executing.
     * Once the call has returned <code>true</code>, additional calls to this method will be a noop.
     *
     * @return <code>true</code> If the query has completed processing
     */
    boolean poll() throws InquireException;

}
