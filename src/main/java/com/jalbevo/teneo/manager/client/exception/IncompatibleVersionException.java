package com.jalbevo.teneo.manager.client.exception;

import java.io.Serializable;

/**
 * Indicates that the library version of the service is not compatible with the client library.
 *
 */
public final class IncompatibleVersionException extends Exception implements Serializable {
    /**
     * Fixed so serialized instances still deserialize after the class is recompiled, as long as
     * its fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    public IncompatibleVersionException() {
    }

    public IncompatibleVersionException(String message) {
        super(message);
    }

    public IncompatibleVersionException(Throwable e) {
        super(e);
    }

    public IncompatibleVersionException(String message, Throwable e) {
        super(message, e);
    }
}
