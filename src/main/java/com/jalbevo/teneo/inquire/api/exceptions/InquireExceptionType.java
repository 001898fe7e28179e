/*
 * Error kinds a backend reply can name; in the tests, internal failures surface as a plain
 * InquireException.
 */
package com.jalbevo.teneo.inquire.api.exceptions;

/**
 * The "type" of an error reply of the backend. INTERNAL stands for any other failure of the
 * backend itself.
 */
public enum InquireExceptionType {
    INVALID_QUERY,
    NAME_NOT_UNIQUE,
    AUTHENTICATION,
    PERMISSION,
    RESOURCE_NOT_FOUND,
    INTERNAL
}
