/*
 * Message-only subclass that the tests expect when the submitted text is not valid TQL.
 */
package com.jalbevo.teneo.inquire.api.exceptions;

/**
 * The backend refused a TQL query as invalid.
 */
public class TqlException extends InquireException {

    private static final long serialVersionUID = 1L;

    public TqlException(String message) {
        super(message);
    }
}
