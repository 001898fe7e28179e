/*
 * Client-side proxy for the Discovery interface that sends each call as an HTTP request under the
 * discovery path and decodes the JSON reply. It covers global settings, create, read, update and
 * delete of discovery accounts, and each account's settings, built like the other clients here: a
 * debug line with the marker, the request in a try block, and any Throwable passed to
 * handleAndThrow and thrown. getAccountSettingsAsSettingsByAccountId is layered on
 * getAccountSettings, so it makes the same single request and shares its error handling.
 */
package com.jalbevo.teneo.manager.client.rest;

import com.jalbevo.teneo.manager.entity.Setting;
import com.jalbevo.teneo.manager.entity.discovery.DiscoveryAccount;
import com.jalbevo.teneo.manager.exception.RestException;
import com.jalbevo.teneo.manager.misc.Settings;
import com.jalbevo.teneo.manager.rest.Discovery;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Implementaion of {@link Discovery}.
 *
 */
public class DiscoveryRest extends AbstractRest implements Discovery, SettingsRest
{
    /**
     * Constructor.
     *
     * @param pWebTarget
     *            web target
     * @param pMarker
     *            marker to use for logging
     */
    public DiscoveryRest( WebTarget pWebTarget, Marker pMarker )
    {
        // path returns a new target, so requests go to discovery/settings, discovery/accounts and
        // so on, while the caller's target stays unchanged.
        super( LoggerFactory.getLogger( DiscoveryRest.class ), pWebTarget.path( "discovery" ), pMarker );
    }

    /**
     * GETs the global discovery settings and copies them into a new ArrayList so the caller can
     * change the list.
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

    /**
     * The decoded list is returned as is, without the ArrayList copy used by getSettings, so the
     * caller gets whichever List the JSON reader built.
     */
    @Override
    public List<DiscoveryAccount> getAccounts() throws RestException
    {
        logger.debug( marker, "{} called", "accounts" );

        try
        {
            return webTarget
                    .path( "accounts" ).request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<DiscoveryAccount>>() {} );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * UriBuilder fills {accountId} with the UUID's text; a null ID makes build throw before any
     * request, and the catch converts that.
     */
    @Override
    public DiscoveryAccount getAccount( UUID pAccountId ) throws RestException
    {
        logger.debug( marker, "{} called", "accounts/{accountId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "accounts/{accountId}" ).build( pAccountId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( DiscoveryAccount.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * POSTs the account as JSON to the collection path and returns the server's reply as a new
     * DiscoveryAccount.
     */
    @Override
    public DiscoveryAccount createAccount( DiscoveryAccount pAccount ) throws RestException
    {
        logger.debug( marker, "{} called", "accounts" );

        try
        {
            return webTarget
                    .path( "accounts" )
                    .request( MediaType.APPLICATION_JSON )
                    .post( Entity.entity( pAccount, "application/json" ), DiscoveryAccount.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }

    }

    /**
     * PUT to the account's ID path; the ID in the URL and the object in the body are sent
     * separately and not compared.
     */
    @Override
    public DiscoveryAccount updateAccount( UUID pAccountId, DiscoveryAccount pAccount ) throws RestException
    {
        logger.debug( marker, "{} called", "accounts/{accountId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "accounts/{accountId}" ).build( pAccountId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .put( Entity.entity( pAccount, "application/json" ), DiscoveryAccount.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public void deleteAccount( UUID pAccountId ) throws RestException
    {
        logger.debug( marker, "{} called", "accounts/{accountId}" );

        try
        {
            // The reply is read as String and dropped, so an error status still throws into the
            // catch.
            webTarget
                    .path( UriBuilder.fromPath( "accounts/{accountId}" ).build( pAccountId ).toString() )
                    .request()
                    .delete( String.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * Reads the settings of one account from accounts/{accountId}/settings and returns a
     * modifiable copy.
     */
    @Override
    public List<Setting> getAccountSettings( UUID pAccountId ) throws RestException
    {
        logger.debug( marker, "{} called", "accounts/{accountId}/settings" );

        try
        {
            return new ArrayList<>( webTarget
                    .path( UriBuilder.fromPath( "accounts/{accountId}/settings" ).build( pAccountId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<Setting>>() {} ) );
        }
        catch ( Throwable t )
        {
            throw handleAndThrow( t );
        }
    }

    /**
     * Returns all provided account's settings as an instance of {@link Settings}.
     *
     * @param pAccountId
     *            account's ID
     * @return settings
     * @throws RestException
     *             thrown on any error
     */
    public Settings getAccountSettingsAsSettingsByAccountId( UUID pAccountId ) throws RestException
    {
        // Makes one request through getAccountSettings and feeds the whole list into a fresh
        // Settings builder; any RestException from the fetch passes through unchanged.
        return Settings.builder().putAll( getAccountSettings(pAccountId) ).build();
    }
}
