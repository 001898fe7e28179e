package com.jalbevo.teneo.inquire.client;

import com.jalbevo.teneo.inquire.api.exceptions.InquireException;

/**
 * Represents a query that can be cancelled on request.
 */
public interface QueryCancelable {
    /**
     * Cancels the query
     * @throws InquireException If there was a problem cancelling
     */
    void cancel() throws InquireException ;
}
