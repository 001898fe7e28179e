/*
 * Offers two constructors: message only, or message plus the underlying cause so a wrapped failure
 * keeps its stack trace. Subclasses here use only the message form.
 */
package com.jalbevo.teneo.inquire.api.exceptions;

/**
 * Unchecked base of every error the backend client reports. ClientApi maps the backend's error
 * replies onto its subclasses by InquireExceptionType or, failing that, by HTTP status.
 */
public class InquireException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InquireException(String message) {
        super(message);
    }

    public InquireException(String message, Throwable cause) {
        super(message, cause);
    }
}
