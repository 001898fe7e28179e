package com.jalbevo.teneo.inquire.api.shared.messages;

import java.io.Serializable;

/**
 * Base of every query message. Each subclass fixes type through its own TYPE constant.
 */
public abstract class QueryMessage implements Serializable {

    /** Message type. */
    protected String type;

    /** Unique query ID. */
    protected String id;

    /** Linked data source name. */
    protected String lds;

    /** Query text. */
    protected String query;

    /** {@code true} if an error occurred. */
    protected boolean error = false;

    /** Execution time. */
    protected long time;

    /**
     * Constructor.
     * @param type message type
     * @param id query ID
     * @param lds Linked data source
     * @param query query text
     * @param time execution time
     */
    protected QueryMessage(String type, String id, String lds, String query, long time) {
        this.type = type;
        this.id = id;
        this.lds =  lds;
        this.query = query;
        this.time = time;
    }

    /**
     * Sets only the type. Other fields keep their defaults: null strings, error false and time 0.
     */
    protected QueryMessage(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getLds() {
        return lds;
    }

    public String getQuery() {
        return query;
    }

    public boolean isError() {
        return error;
    }

    public long getTime() {
        return time;
    }

    /**
     * Subclasses with results override this to list the rows as well.
     */
    @Override
    public String toString() {
        return "QueryMessage{" +
                "type=" + type +
                ", id=" + id +
                ", lds=" + lds +
                ", query=" + query +
                ", error=" + error +
                ", time=" + time +
                '}';
    }
}
