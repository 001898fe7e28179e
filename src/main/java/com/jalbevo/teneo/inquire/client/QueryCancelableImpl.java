package com.jalbevo.teneo.inquire.client;

import com.jalbevo.teneo.inquire.api.exceptions.InquireException;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Represents a query that can be cancelled.  Refer to {@see QueryCancelable}
 */
class QueryCancelableImpl implements QueryCancelable {
    private final QueryPoller queryPoller;
    final ListenableFuture<?> future;

    QueryCancelableImpl(ListenableFuture<?> future, QueryPoller queryPoller) {
        this.future = future;
        this.queryPoller = queryPoller;
    }

    /**
     * The future is cancelled first, with interruption. The local task therefore stops even if
     * queryPoller.cancel() then throws InquireException.
     */
    @Override
    public void cancel() throws InquireException {
        // Cancel the listenable future
        future.cancel(true);
        queryPoller.cancel();
    }
}
