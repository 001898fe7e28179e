/*
 * Signals an authentication failure from the backend client; it carries only a message and no
 * cause.
 */
package com.jalbevo.teneo.inquire.api.exceptions;

/**
 * The caller is not logged in, or the login failed.
 */
public class AuthenticationException extends InquireException {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
