package com.jalbevo.teneo.manager.client.exception;

import java.io.Serializable;

/**
 * Used when the client (user agent) generating the authentication request fails to incorporate a proper app token.
 *
 */
public final class InvalidClientException extends Exception implements Serializable {
    /**
     * Fixed so serialized instances still deserialize after the class is recompiled, as long as
     * its fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    public InvalidClientException() {
    }

    public InvalidClientException(String message) {
        super(message);
    }

    public InvalidClientException(Throwable e) {
        super(e);
    }

    public InvalidClientException(String message, Throwable e) {
        super(message, e);
    }
}
