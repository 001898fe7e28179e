/*
 * Message-only subclass that the tests also expect for a bare not-found HTTP status with no typed
 * reply.
 */
package com.jalbevo.teneo.inquire.api.exceptions;

/**
 * The addressed lds, query, solution or saved data does not exist.
 */
public class ResourceNotFoundException extends InquireException {

    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
