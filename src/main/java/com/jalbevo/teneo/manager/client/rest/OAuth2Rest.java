/*
 * Calls the manager's OAuth2 resource to list access tokens and clients, and to read, create,
 * update or delete one client by UUID. Each method logs its sub-path at debug level with the
 * shared marker and sends one JAX-RS request from the target rooted at PATH. It turns any
 * Throwable into whatever handleAndThrow returns and throws that. The paths, media types, logger,
 * marker and handleAndThrow come from the supertypes.
 */
package com.jalbevo.teneo.manager.client.rest;

import com.jalbevo.teneo.manager.entity.oauth2.AccessToken;
import com.jalbevo.teneo.manager.entity.oauth2.OAuth2Client;
import com.jalbevo.teneo.manager.exception.RestException;
import com.jalbevo.teneo.manager.rest.OAuth2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.UriBuilder;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Implementaion of {@link OAuth2}.
 *
 */
public class OAuth2Rest extends AbstractRest implements OAuth2
{
    /**
     * Constructor.
     *
     * @param pWebTarget
     *            web target
     * @param pMarker
     *            marker to use for logging
     */
    public OAuth2Rest( WebTarget pWebTarget, Marker pMarker )
    {
        // The target is narrowed to PATH once here, so each method resolves its own sub-path
        // beneath it.
        super( LoggerFactory.getLogger( OAuth2Rest.class ), pWebTarget.path( PATH ), pMarker );
    }

    @Override
    public List<AccessToken> getAccessTokens() throws RestException
    {
        logger.debug( marker, "{} called", GET_ACCESS_TOKENS_PATH );

        try
        {
            // The anonymous GenericType keeps the List element type at run time, so entries are
            // read as AccessToken. The result is copied into a new ArrayList that the caller owns.
            return new ArrayList<>( webTarget
                    .path( GET_ACCESS_TOKENS_PATH ).request( GET_ACCESS_TOKENS_PRODUCES )
                    .get( new GenericType<List<AccessToken>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            // Catching Throwable routes JAX-RS errors for failed statuses, processing failures and
            // unchecked exceptions alike through handleAndThrow. The throw statement ends the
            // method for the compiler.
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public List<OAuth2Client> getClients() throws RestException
    {
        logger.debug( marker, "{} called", GET_CLIENTS_PATH );

        try
        {
            return new ArrayList<>( webTarget
                    .path( GET_CLIENTS_PATH ).request( GET_CLIENTS_PRODUCES )
                    .get( new GenericType<List<OAuth2Client>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public OAuth2Client getClient( UUID pClientId ) throws RestException
    {
        logger.debug( marker, "{} called", GET_CLIENT_PATH );

        try
        {
            // UriBuilder.build puts the UUID's text into the template variable of GET_CLIENT_PATH
            // before the path is appended to the target.
            return webTarget
                    .path( UriBuilder.fromPath( GET_CLIENT_PATH ).build( pClientId ).toString() )
                    .request( GET_CLIENT_PRODUCES )
                    .get( OAuth2Client.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public OAuth2Client createClient( OAuth2Client pClient ) throws RestException
    {
        logger.debug( marker, "{} called", POST_CLIENT_PATH );

        try
        {
            return webTarget
                    .path( POST_CLIENT_PATH ).request( POST_CLIENT_PRODUCES )
                    .post( Entity.entity( pClient, POST_CLIENT_CONSUMES ), OAuth2Client.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public OAuth2Client updateClient( UUID pClientId, OAuth2Client pClient ) throws RestException
    {
        logger.debug( marker, "{} called", PUT_CLIENT_PATH );

        try
        {
            // The id travels in the path and the full client in the body; the reply is read back
            // as the updated client.
            return webTarget
                    .path( UriBuilder.fromPath( PUT_CLIENT_PATH ).build( pClientId ).toString() )
                    .request( PUT_CLIENT_PRODUCES )
                    .put( Entity.entity( pClient, PUT_CLIENT_CONSUMES ), OAuth2Client.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public void deleteClient( UUID pClientId ) throws RestException
    {
        logger.debug( marker, "{} called", DELETE_CLIENT_PATH );

        try
        {
            // The reply body is read as a String and then discarded. Asking for a response type
            // makes JAX-RS throw on a non-success status, which the catch below handles.
            webTarget
                    .path( UriBuilder.fromPath( DELETE_CLIENT_PATH ).build( pClientId ).toString() )
                    .request()
                    .delete( String.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }
}
