/*
 * Query message of type "failure" whose error flag is always set. It carries an error message and
 * either an exception, whose stack trace is rendered to text at construction, or a ready-made
 * stack trace string.
 */
package com.jalbevo.teneo.inquire.api.shared.messages;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Failure extends QueryMessage {

    public static final String TYPE = "failure";

    private String errorMessage;
    private Exception exception;
    private String stacktrace;

    /**
     * The exception must not be null, because its stack trace is printed into the stacktrace field
     * immediately.
     */
    public Failure(String id, String lds, String query, long time, String errorMessage, Exception exception) {
        super(TYPE, id, lds, query, time);
        this.error = true;
        this.errorMessage = errorMessage;
        this.exception = exception;
        this.stacktrace = exceptionToStacktraceString(exception);
    }

    /**
     * Used when only the stack trace text is available, so getException returns null.
     */
    public Failure(String id, String lds, String query, long time, String errorMessage, String stacktrace) {
        super(TYPE, id, lds, query, time);
        this.error = true;
        this.errorMessage = errorMessage;
        this.exception = null;
        this.stacktrace = stacktrace;
    }

    public Failure() {
        super(TYPE);
        this.error = true;
    }

    /**
     * The last known error.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The last known error.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Stacktrace if provided.
     */
    public String getStacktrace() {
        return stacktrace;
    }

    /**
     * Prints the trace through a PrintWriter into an in-memory StringWriter and returns the
     * collected text.
     */
    private String exceptionToStacktraceString(Exception ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        stringWriter.flush();
        return stringWriter.toString();
    }
}
