/*
 * Client-side proxy for the Inquire interface with one call that GETs the settings list under the
 * inquire path, returns a modifiable copy and converts any failure through handleAndThrow.
 */
package com.jalbevo.teneo.manager.client.rest;

import com.jalbevo.teneo.manager.entity.Setting;
import com.jalbevo.teneo.manager.exception.RestException;
import com.jalbevo.teneo.manager.rest.Inquire;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Implementaion of {@link Inquire}.
 *
 */
public class InquireRest extends AbstractRest implements Inquire, SettingsRest
{
    /**
     * Constructor.
     *
     * @param pWebTarget
     *            web target
     * @param pMarker
     *            marker to use for logging
     */
    public InquireRest( WebTarget pWebTarget, Marker pMarker )
    {
        // Narrows the caller's target to inquire without changing it, so getSettings reads
        // inquire/settings.
        super( LoggerFactory.getLogger( InquireRest.class ), pWebTarget.path( "inquire" ), pMarker );
    }

    /**
     * Copies the decoded list into a new ArrayList; the debug line logs only the fixed path name.
     */
    @Override
    public List<Setting> getSettings() throws RestException
    {
        logger.debug( marker, "{} called", "settings" );

        try
        {
            return new ArrayList<>( webTarget
                    .path( "settings" ).request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<Setting>>() {} ) );
        }
        catch ( Throwable t )
        {
            throw handleAndThrow( t );
        }
    }
}
