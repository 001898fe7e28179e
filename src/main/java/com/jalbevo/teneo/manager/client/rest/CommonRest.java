/*
 * Client-side proxy that turns each call of the Common interface into one HTTP request under the
 * server's common path and decodes the JSON reply into entity objects. The constructor narrows the
 * given target to common, and every method appends its own relative path, often filled from UUID
 * arguments, then issues GET, POST, PUT or DELETE. Each method first writes a debug line tagged
 * with the shared marker, then runs the request in a try block whose catch passes any Throwable to
 * handleAndThrow and throws what comes back. The class declares no fields of its own and uses only
 * the logger, target and marker handed to the superclass.
 */
package com.jalbevo.teneo.manager.client.rest;

import com.jalbevo.teneo.manager.entity.common.Group;
import com.jalbevo.teneo.manager.entity.common.Lds;
import com.jalbevo.teneo.manager.entity.common.LdsAccessRole;
import com.jalbevo.teneo.manager.entity.common.LdsGroupAccessRoles;
import com.jalbevo.teneo.manager.entity.common.LdsUserAccessRoles;
import com.jalbevo.teneo.manager.entity.common.LogArchive;
import com.jalbevo.teneo.manager.entity.common.User;
import com.jalbevo.teneo.manager.exception.RestException;
import com.jalbevo.teneo.manager.rest.Common;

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
 * Implementaion of {@link Common}.
 *
 */
public class CommonRest extends AbstractRest implements Common
{
    /**
     * Constructor.
     *
     * @param pWebTarget
     *            web target
     * @param pMarker
     *            marker to use for logging
     */
    public CommonRest( WebTarget pWebTarget, Marker pMarker )
    {
        // WebTarget.path returns a new target instead of changing the one passed in, so the
        // caller's target is left as it was and every request below resolves under common, e.g.
        // log-archives becomes common/log-archives relative to the given base.
        super( LoggerFactory.getLogger( CommonRest.class ), pWebTarget.path( "common" ), pMarker );
    }

    /**
     * Lists all log archives with a GET on log-archives. The decoded list is copied into a new
     * ArrayList, so the caller gets a modifiable list of its own. If the reader ever produced
     * null, the copy constructor would throw NullPointerException, and the catch would route that
     * through handleAndThrow too.
     */
    @Override
    public List<LogArchive> getLogArchives() throws RestException
    {
        // Only the path template is logged, not the arguments, so the line reads the same for
        // every ID; the marker is the one given to the constructor.
        logger.debug( marker, "{} called", "log-archives" );

        // Catching Throwable sends every failure through one conversion path: connection errors,
        // error statuses raised by get, decoding problems and runtime exceptions from building the
        // path.
        try
        {
            return new ArrayList<>( webTarget
                    .path( "log-archives" ).request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<LogArchive>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            // The result of handleAndThrow is thrown here, so the compiler sees that the catch
            // never falls through and no return is needed after it.
            throw handleAndThrow( throwable );
        }
    }

    /**
     * Fetches one archive. UriBuilder puts the UUID's text in place of {logArchiveId}, e.g.
     * common/log-archives/123e4567-e89b-12d3-a456-426614174000, and an error status makes get
     * throw, which the catch converts.
     */
    @Override
    public LogArchive getLogArchive( UUID pLogArchiveId ) throws RestException
    {
        logger.debug( marker, "{} called", "log-archives/{logArchiveId}" );

        try
        {
            // A null ID makes build throw IllegalArgumentException before any request is sent; the
            // catch converts it like any other failure.
            return webTarget
                    .path( UriBuilder.fromPath( "log-archives/{logArchiveId}" ).build( pLogArchiveId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<LogArchive>() {} );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * POSTs the archive as a JSON body to the collection path and returns the server's reply
     * decoded as a new LogArchive; the argument object is not updated from the reply.
     */
    @Override
    public LogArchive createLogArchive( LogArchive pLogArchive ) throws RestException
    {
        logger.debug( marker, "{} called", "log-archives" );

        try
        {
            return webTarget
                    .path( "log-archives" ).request( MediaType.APPLICATION_JSON )
                    .post( Entity.entity( pLogArchive, "application/json" ), LogArchive.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * PUTs the archive to its ID path. The ID travels in the URL and the object in the body, and
     * this method does not check that the two agree.
     */
    @Override
    public LogArchive updateLogArchive( UUID pLogArchiveId, LogArchive pLogArchive ) throws RestException
    {
        logger.debug( marker, "{} called", "log-archives/{logArchiveId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "log-archives/{logArchiveId}" ).build( pLogArchiveId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .put( Entity.entity( pLogArchive, "application/json" ), LogArchive.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public void deleteLogArchive( UUID pLogArchiveId ) throws RestException
    {
        logger.debug( marker, "{} called", "log-archives/{logArchiveId}" );

        try
        {
            // No body is expected, so request() sets no Accept type. The reply is read as text and
            // dropped, which closes it, and an error status throws.
            webTarget
                    .path( UriBuilder.fromPath( "log-archives/{logArchiveId}" ).build( pLogArchiveId ).toString() )
                    .request()
                    .delete( String.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * The Lds methods follow the log-archive pattern on the ldss path: list with a copied result,
     * get by ID, POST to create, PUT to update and DELETE with the reply dropped.
     */
    @Override
    public List<Lds> getLdss() throws RestException
    {
        logger.debug( marker, "{} called", "ldss" );

        try
        {
            return new ArrayList<>( webTarget
                    .path( "ldss" ).request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<Lds>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public Lds getLds( UUID pLdsId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}" );

        try
        {
            // An anonymous GenericType of a non-generic class decodes the same as passing
            // Lds.class, which getGroup does instead.
            return webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}" ).build( pLdsId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<Lds>() {} );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public Lds createLds( Lds pLds ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss" );

        try
        {
            return webTarget
                    .path( "ldss" ).request( MediaType.APPLICATION_JSON )
                    .post( Entity.entity( pLds, "application/json" ), Lds.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public Lds updateLds( UUID pLdsId, Lds pLds ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}" ).build( pLdsId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .put( Entity.entity( pLds, "application/json" ), Lds.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public void deleteLds( UUID pLdsId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}" );

        try
        {
            // As in deleteLogArchive, reading the reply as String and discarding it is what ends
            // the call, so an error status still reaches the catch.
            webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}" ).build( pLdsId ).toString() )
                    .request()
                    .delete( String.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * The user methods repeat the same pattern on the users path, plus user-info and a password
     * reset on a path of its own.
     */
    @Override
    public List<User> getUsers() throws RestException
    {
        logger.debug( marker, "{} called", "users" );

        try
        {
            return new ArrayList<>( webTarget
                    .path( "users" ).request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<User>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * No user ID is sent: the fixed path user-info is fetched, so which user comes back is chosen
     * by the server from the request itself.
     */
    @Override
    public User getUserInfo() throws RestException
    {
        logger.debug( marker, "{} called", "user-info" );

        try
        {
            return webTarget
                    .path( "user-info" ).request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<User>() {} );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public User getUser( UUID pUserId ) throws RestException
    {
        logger.debug( marker, "{} called", "users/{userId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "users/{userId}" ).build( pUserId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<User>() {} );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public User createUser( User pUser ) throws RestException
    {
        logger.debug( marker, "{} called", "users" );

        try
        {
            return webTarget
                    .path( "users" ).request( MediaType.APPLICATION_JSON )
                    .post( Entity.entity( pUser, "application/json" ), User.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * Unlike the other writes, no Accept type is set and nothing is returned, since the reply is
     * not decoded into a User.
     */
    @Override
    public void resetUserPassword( UUID pUserId, String pPassword ) throws RestException
    {
        logger.debug( marker, "{} called", "user-password/{userId}" );

        try
        {
            // The password travels in the request body as text/plain, not in the URL. Only the
            // path template is logged, so the password appears in neither the path nor the debug
            // line. The reply is read as text and dropped, and an error status throws.
            webTarget
                    .path( UriBuilder.fromPath( "user-password/{userId}" ).build( pUserId ).toString() )
                    .request()
                    .put( Entity.entity( pPassword, MediaType.TEXT_PLAIN ), String.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public User updateUser( UUID pUserId, User pUser ) throws RestException
    {
        logger.debug( marker, "{} called", "users/{userId}" );

        try
        {
            // Any User fields decoded from the reply come from the server, so a caller should keep
            // the returned object rather than pUser.
            return webTarget
                    .path( UriBuilder.fromPath( "users/{userId}" ).build( pUserId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .put( Entity.entity( pUser, "application/json" ), User.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public void deleteUser( UUID pUserId ) throws RestException
    {
        logger.debug( marker, "{} called", "users/{userId}" );

        try
        {
            webTarget
                    .path( UriBuilder.fromPath( "users/{userId}" ).build( pUserId ).toString() )
                    .request()
                    .delete( String.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * The group methods follow the same list, get, create, update and delete shape on the groups
     * path.
     */
    @Override
    public List<Group> getGroups() throws RestException
    {
        logger.debug( marker, "{} called", "groups" );

        try
        {
            return new ArrayList<>( webTarget
                    .path( "groups" ).request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<Group>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public Group getGroup( UUID pGroupId ) throws RestException
    {
        logger.debug( marker, "{} called", "groups/{groupId}" );

        try
        {
            // Group.class is passed directly here; for a non-generic type this is equivalent to
            // the GenericType form used elsewhere.
            return webTarget
                    .path( UriBuilder.fromPath( "groups/{groupId}" ).build( pGroupId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( Group.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public Group createGroup( Group pGroup ) throws RestException
    {
        logger.debug( marker, "{} called", "groups" );

        try
        {
            return webTarget
                    .path( "groups" ).request( MediaType.APPLICATION_JSON )
                    .post( Entity.entity( pGroup, "application/json" ), Group.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public Group updateGroup( UUID pGroupId, Group pGroup ) throws RestException
    {
        logger.debug( marker, "{} called", "groups/{groupId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "groups/{groupId}" ).build( pGroupId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .put( Entity.entity( pGroup, "application/json" ), Group.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    @Override
    public void deleteGroup( UUID pGroupId ) throws RestException
    {
        logger.debug( marker, "{} called", "groups/{groupId}" );

        try
        {
            // The group ID goes only into the path; the DELETE carries no body and sets no Accept
            // type.
            webTarget
                    .path( UriBuilder.fromPath( "groups/{groupId}" ).build( pGroupId ).toString() )
                    .request()
                    .delete( String.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * Lists the user role entries of one LDS. The collection sits below the LDS path, so only
     * pLdsId fills the template, e.g. ldss/{ldsId}/user-access-roles.
     */
    @Override
    public List<LdsUserAccessRoles> getLdsUsersAccessRoles( UUID pLdsId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/user-access-roles" );

        try
        {
            return new ArrayList<>( webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/user-access-roles" ).build( pLdsId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<LdsUserAccessRoles>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * build fills template values in order of appearance: pLdsId for {ldsId}, then pUserId for
     * {userId}. Swapping the arguments would address another resource without any error from the
     * builder.
     */
    @Override
    public LdsUserAccessRoles getLdsUserAccessRoles( UUID pLdsId, UUID pUserId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/user-access-roles/{userId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/user-access-roles/{userId}" ).build( pLdsId, pUserId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( LdsUserAccessRoles.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * The POST goes to a path that already names both the LDS and the user, so the pair is picked
     * by the URL and pLdsUserAccessRoles supplies only the body.
     */
    @Override
    public LdsUserAccessRoles createLdsUserAccessRoles(
            UUID pLdsId,
            UUID pUserId,
            LdsUserAccessRoles pLdsUserAccessRoles )
            throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/user-access-roles/{userId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/user-access-roles/{userId}" ).build( pLdsId, pUserId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .post( Entity.entity( pLdsUserAccessRoles, "application/json" ), LdsUserAccessRoles.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * Same URL as the create above, but with PUT; the IDs in the path and any in the body are not
     * compared here.
     */
    @Override
    public LdsUserAccessRoles updateLdsUserAccessRoles(
            UUID pLdsId,
            UUID pUserId,
            LdsUserAccessRoles pLdsUserAccessRoles )
            throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/user-access-roles/{userId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/user-access-roles/{userId}" ).build( pLdsId, pUserId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .put( Entity.entity( pLdsUserAccessRoles, "application/json" ), LdsUserAccessRoles.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * Removes the role entry for the given LDS and user pair; a null in either ID fails in build
     * before a request is made.
     */
    @Override
    public void deleteLdsUserAccessRoles( UUID pLdsId, UUID pUserId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/user-access-roles/{userId}" );

        try
        {
            webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/user-access-roles/{userId}" ).build( pLdsId, pUserId ).toString() )
                    .request()
                    .delete( String.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }

    }

    /**
     * Reads a flat list of LdsAccessRole for one LDS from final-user-access-roles. Only the LDS ID
     * is sent, so whose roles are returned is decided by the server.
     */
    @Override
    public List<LdsAccessRole> getFinalLdsUserAccessRolesForToken( UUID pLdsId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/final-user-access-roles" );

        try
        {
            return new ArrayList<>( webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/final-user-access-roles" ).build( pLdsId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<LdsAccessRole>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * The group role methods mirror the user role ones, with {groupId} taking the second template
     * position and group-access-roles as the segment.
     */
    @Override
    public List<LdsGroupAccessRoles> getLdsGroupsAccessRoles( UUID pLdsId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/group-access-roles" );

        try
        {
            return new ArrayList<>( webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/group-access-roles" ).build( pLdsId ).toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( new GenericType<List<LdsGroupAccessRoles>>() {} ) );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * Path e.g. ldss/{ldsId}/group-access-roles/{groupId}, with pLdsId filled first and pGroupId
     * second.
     */
    @Override
    public LdsGroupAccessRoles getLdsGroupAccessRoles( UUID pLdsId, UUID pGroupId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/group-access-roles/{groupId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/group-access-roles/{groupId}" ).build( pLdsId, pGroupId )
                            .toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .get( LdsGroupAccessRoles.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * As with user roles, the LDS and group are chosen by the URL and the body carries only the
     * role data.
     */
    @Override
    public LdsGroupAccessRoles createLdsGroupAccessRoles(
            UUID pLdsId,
            UUID pGroupId,
            LdsGroupAccessRoles pLdsGroupAccessRoles )
            throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/group-access-roles/{groupId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/group-access-roles/{groupId}" ).build( pLdsId, pGroupId )
                            .toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .post( Entity.entity( pLdsGroupAccessRoles, "application/json" ), LdsGroupAccessRoles.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * PUT to the same URL as the create; the reply is decoded into a new LdsGroupAccessRoles.
     */
    @Override
    public LdsGroupAccessRoles updateLdsGroupAccessRoles( UUID pLdsId, UUID pGroupId, LdsGroupAccessRoles pLdsGroupAccessRoles )
            throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/group-access-roles/{groupId}" );

        try
        {
            return webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/group-access-roles/{groupId}" ).build( pLdsId, pGroupId )
                            .toString() )
                    .request( MediaType.APPLICATION_JSON )
                    .put( Entity.entity( pLdsGroupAccessRoles, "application/json" ), LdsGroupAccessRoles.class );
        }
        catch ( Throwable throwable )
        {
            throw handleAndThrow( throwable );
        }
    }

    /**
     * Deletes the role entry for one LDS and group pair; no body is sent and the reply is read as
     * text and dropped.
     */
    @Override
    public void deleteLdsGroupAccessRoles( UUID pLdsId, UUID pGroupId ) throws RestException
    {
        logger.debug( marker, "{} called", "ldss/{ldsId}/group-access-roles/{groupId}" );

        try
        {
            webTarget
                    .path( UriBuilder.fromPath( "ldss/{ldsId}/group-access-roles/{groupId}" ).build( pLdsId, pGroupId )
                            .toString() )
                    .request()
                    .delete( String.class );
        }
        catch ( Throwable throwable )
        {
            // Last conversion point of this class; like every method above, it leaves either
            // normally or by throwing what handleAndThrow returns.
            throw handleAndThrow( throwable );
        }
    }
}
