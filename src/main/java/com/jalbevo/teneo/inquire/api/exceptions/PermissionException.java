/*
 * Raised, per the tests, when a user cancels a query that another user submitted.
 */
package com.jalbevo.teneo.inquire.api.exceptions;

/**
 * The caller lacks the rights for the operation.
 */
public class PermissionException extends InquireException {

    private static final long serialVersionUID = 1L;

    public PermissionException(String message) {
        super(message);
    }
}
