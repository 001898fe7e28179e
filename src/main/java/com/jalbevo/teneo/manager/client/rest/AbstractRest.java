/*
 * Base for the REST resource clients: it holds the logger, marker and base WebTarget that
 * subclasses use, and it turns any failure into a RestException through one shared logging
 * routine.
 */
package com.jalbevo.teneo.manager.client.rest;

import com.jalbevo.teneo.manager.exception.RestException;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.Marker;

public abstract class AbstractRest {

    protected final Logger logger;
    protected final Marker marker;
    protected final WebTarget webTarget;

    protected AbstractRest(Logger pLogger, WebTarget pWebTarget, Marker pMarker) {
        this.logger = pLogger;
        this.webTarget = pWebTarget;
        this.marker = pMarker;
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw handleAndThrow(e).
     * Bad-request and not-authorized failures are always logged at warn level, and the trace check
     * only decides whether the stack trace is attached. Forbidden is not logged at all, and
     * anything else is logged as an error.
     */
    protected RestException handleAndThrow(Throwable e) {
        if (e instanceof BadRequestException) {
            if (logger.isTraceEnabled(marker)) {
                logger.warn(marker, "Invalid token for request", e);
            } else {
                logger.warn(marker, "Invalid token for request");
            }
        } else if (e instanceof ForbiddenException) {
            // No access to resource.
        } else if (e instanceof NotAuthorizedException) {
            if (logger.isTraceEnabled(marker)) {
                logger.warn(marker, "User not logged in", e);
            } else {
                logger.warn(marker, "User not logged in");
            }
        } else {
            logger.error(marker, "Error", e);
        }
        return new RestException(e);
    }
}
