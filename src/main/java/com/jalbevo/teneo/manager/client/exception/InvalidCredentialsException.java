/*
 * A final checked exception that carries an optional message and cause; each of its four
 * constructors passes its arguments straight to the matching Exception constructor, so callers
 * must catch or declare it.
 */
package com.jalbevo.teneo.manager.client.exception;

import java.io.Serializable;

/**
 * User has failed to provide valid credentials during authentication.
 *
 */
public final class InvalidCredentialsException extends Exception implements Serializable {
    private static final long serialVersionUID = 1L;

    public InvalidCredentialsException() {
    }

    public InvalidCredentialsException(String message) {
        super(message);
    }

    public InvalidCredentialsException(Throwable e) {
        super(e);
    }

    public InvalidCredentialsException(String message, Throwable e) {
        super(message, e);
    }
}
