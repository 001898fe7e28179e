/*
 * Adds no calls of its own. It only fixes the logger and roots the inherited web target at the
 * studio sub-path, logging with the given marker.
 */
package com.jalbevo.teneo.manager.client.rest;

import javax.ws.rs.client.WebTarget;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * REST client for the calls under "studio".
 *
 */
public class StudioRest extends AbstractRest
{
    /**
     * Constructor.
     *
     * @param pWebTarget
     *            web target
     * @param pMarker
     *            marker to use for logging
     */
    public StudioRest( WebTarget pWebTarget, Marker pMarker )
    {
        super( LoggerFactory.getLogger( StudioRest.class ), pWebTarget.path( "studio" ), pMarker );
    }
}
