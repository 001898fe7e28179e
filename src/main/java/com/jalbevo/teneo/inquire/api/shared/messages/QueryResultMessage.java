package com.jalbevo.teneo.inquire.api.shared.messages;

import com.google.common.base.Joiner;

import java.util.Map;

public abstract class QueryResultMessage extends QueryMessage {

    /** If empty then the query didn't return any results. */
    protected Iterable<Map<String, Object>> result;

    public QueryResultMessage(String type, String id, String lds, String query, long time,
                              Iterable<Map<String, Object>> result) {
        super(type, id, lds, query, time);
        this.result = result;
    }

    public QueryResultMessage(String type) {
        super(type);
    }

    public Iterable<Map<String, Object>> getResult() {
        return result;
    }

    /**
     * A null result, as after the type-only constructor, and null rows are both written as "null".
     */
    @Override
    public String toString() {
        return "QueryResultMessage{" +
                "type=" + type +
                ", id=" + id +
                ", lds=" + lds +
                ", query=" + query +
                ", error=" + error +
                ", time=" + time +
                ", result=" + (result == null ? null : Joiner.on(", ").useForNull("null").join(result)) +
                '}';
    }
}
