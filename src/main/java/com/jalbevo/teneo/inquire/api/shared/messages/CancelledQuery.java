/*
 * Message of type "cancelled" with the query's id, lds, text and time; the no-argument form sets
 * only the type.
 */
package com.jalbevo.teneo.inquire.api.shared.messages;

public class CancelledQuery extends QueryMessage {

    public static final String TYPE = "cancelled";

    public CancelledQuery(String id, String lds, String query, long time) {
        super(TYPE, id, lds, query, time);
    }

    public CancelledQuery() {
        super(TYPE);
    }
}
