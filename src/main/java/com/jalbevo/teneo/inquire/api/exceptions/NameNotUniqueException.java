/*
 * Raised when saving under a name already in use, as the tests show for solutions and shared
 * queries.
 */
package com.jalbevo.teneo.inquire.api.exceptions;

/**
 * A name that must be unique is taken already.
 */
public class NameNotUniqueException extends InquireException {

    private static final long serialVersionUID = 1L;

    public NameNotUniqueException(String message) {
        super(message);
    }
}
