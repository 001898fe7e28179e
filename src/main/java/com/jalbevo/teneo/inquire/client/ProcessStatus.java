/*
 * Holds the state of a backend process: its status, user, lds, query text, start and finish times,
 * timeout, time to live, a cleaned flag and a message. An instance is made either with the
 * no-argument constructor and setters, or with the nested Builder, which supplies its own
 * defaults. The two paths give different starting values for timeout and time to live.
 */
package com.jalbevo.teneo.inquire.client;

import java.util.Date;

public class ProcessStatus {

    /**
     * The constant names are lower case, so any conversion by name, such as Status.valueOf, must
     * match that case exactly.
     */
    public enum Status {
        waiting,
        running,
        finished,
        cancelled,
        error
    }

    private Status status;
    private String user;
    private String lds;
    private String query;
    private int timeout;
    private Date started;
    private Date finished;
    private int timeToLive;
    private boolean cleaned;

    /**
     * Starts as an empty string, not null. Neither constructor takes a message, so only setMessage
     * changes it, and every Builder-built instance keeps the empty string.
     */
    private String message = "";

    public ProcessStatus() {}

    /**
     * Called only from Builder.build. The two Date parameters come before the two int parameters
     * here, which is not the order the fields are declared in.
     */
    private ProcessStatus(Status status, String user, String lds, String query, Date started, Date finished, int timeout, int timeToLive,
                  boolean cleaned) {
        this.status = status;
        this.user = user;
        this.lds = lds;
        this.query = query;
        this.timeout = timeout;
        this.started = started;
        this.finished = finished;
        this.timeToLive = timeToLive;
        this.cleaned = cleaned;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLds() {
        return lds;
    }

    public void setLds(String lds) {
        this.lds = lds;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public Date getFinished() {
        return finished;
    }

    public void setFinished(Date finished) {
        this.finished = finished;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    public boolean isCleaned() {
        return cleaned;
    }

    public void setCleaned(boolean cleaned) {
        this.cleaned = cleaned;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each setter returns the same builder so calls can be chained. Every build call creates a new
     * ProcessStatus from the current values, so one builder can produce several instances.
     */
    public static class Builder {
        private Status status;
        private String user;
        private String lds;
        private String query;
        private Date started;
        private Date finished;
        /**
         * These defaults differ from the no-argument constructor. There, timeout and timeToLive
         * stay 0 and cleaned stays false.
         */
        private int timeout = -1;
        private int timeToLive = 1800;
        private boolean cleaned = false;

        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }

        public Builder setUser(String user) {
            this.user = user;
            return this;
        }

        public Builder setLds(String lds) {
            this.lds = lds;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setStarted(Date started) {
            this.started = started;
            return this;
        }

        public Builder setFinished(Date finished) {
            this.finished = finished;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setTimeToLive(int timeToLive) {
            this.timeToLive = timeToLive;
            return this;
        }

        public Builder setCleaned(boolean cleaned) {
            this.cleaned = cleaned;
            return this;
        }

        /**
         * The arguments must follow the constructor's order. started and finished are both Dates,
         * and timeout and timeToLive are both ints, so swapping either pair still compiles but
         * stores the values in the wrong fields.
         */
        public ProcessStatus build() {
            return new ProcessStatus(status, user, lds, query, started, finished, timeout, timeToLive, cleaned);
        }
    }

    /**
     * Each call returns a new Builder holding only the defaults above, with no state shared
     * between builders.
     */
    public static Builder builder() {
        return new Builder();
    }
}
