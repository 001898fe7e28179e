/*
 * Checked exception declared by every method of the REST interfaces below; its four constructors
 * only hand an optional message and an optional cause to Exception.
 */
package com.jalbevo.teneo.manager.exception;

import java.io.Serializable;

public final class RestException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    public RestException() {
        super();
    }

    public RestException(String pMessage) {
        super(pMessage);
    }

    public RestException(Throwable pThrowable) {
        super(pThrowable);
    }

    public RestException(String pMessage, Throwable pThrowable) {
        super(pMessage, pThrowable);
    }

}
