/*
 * Declares the client contract for users, groups, log archives, LDS records and the per-LDS access
 * roles of users and groups. Every method throws RestException on failure. Each operation has a
 * relative path under PATH, paired with the media types it produces or consumes. A brace segment
 * such as {userId} is named like the UUID parameter of the matching method. Every resource offers
 * list, fetch by id, create, update by id and delete by id, and users add a user-info read and a
 * password reset.
 */
package com.jalbevo.teneo.manager.rest;

import com.jalbevo.teneo.manager.entity.common.Group;
import com.jalbevo.teneo.manager.entity.common.Lds;
import com.jalbevo.teneo.manager.entity.common.LdsAccessRole;
import com.jalbevo.teneo.manager.entity.common.LdsGroupAccessRoles;
import com.jalbevo.teneo.manager.entity.common.LdsUserAccessRoles;
import com.jalbevo.teneo.manager.entity.common.LogArchive;
import com.jalbevo.teneo.manager.entity.common.User;
import com.jalbevo.teneo.manager.exception.RestException;

import java.util.List;
import java.util.UUID;

public interface Common {

    //-------------------------------------------------------------------------------------
    //                                     C O N S T A N T S
    //-------------------------------------------------------------------------------------

    //
    // path
    //
    String PATH = "common";


    //
    // GET /users
    //
    String GET_USERS_PATH    = "users";
    /**
     * Every JSON endpoint below declares the same "application/json" text, so changing the media
     * type means editing each constant.
     */
    String GET_USERS_PRODUCES = "application/json";


    //
    // GET /user-info
    //
    String GET_USER_INFO_PATH     = "user-info";
    /**
     * user-info has no identifier segment, unlike users/{userId}, and getUserInfo takes no
     * parameter to match.
     */
    String GET_USER_INFO_PRODUCES = "application/json";


    //
    // GET /users/:userId
    //
    String GET_USER_PATH      = "users/{userId}";
    /**
     * GET, PUT and DELETE share the template users/{userId}, and only the HTTP method in the
     * comment tells them apart, so these constants must change together.
     */
    String GET_USER_PRODUCES  = "application/json";

    //
    // POST /users
    //
    String POST_USER_PATH     = "users";
    /**
     * POST targets the bare collection path and both sends and returns JSON, matching createUser,
     * which takes a User and returns one.
     */
    String POST_USER_PRODUCES = "application/json";
    String POST_USER_CONSUMES = "application/json";


    //
    // PUT /user-password/:userId
    //
    String PUT_USER_PASSWORD_PATH     = "user-password/{userId}";
    /**
     * Consumes plain text and declares no produces type, matching resetUserPassword, which sends a
     * String and returns nothing.
     */
    String PUT_USER_PASSWORD_CONSUMES = "text/plain";


    //
    // PUT /users/:userId
    //
    String PUT_USER_PATH     = "users/{userId}";
    String PUT_USER_PRODUCES = "application/json";
    String PUT_USER_CONSUMES = "application/json";


    //
    // DELETE /users/:userId
    //
    String DELETE_USER_PATH  = "users/{userId}";


    //
    // GET /groups
    //
    String GET_GROUPS_PATH     = "groups";
    String GET_GROUPS_PRODUCES = "application/json";


    //
    // GET /groups/:groupId
    //
    String GET_GROUP_PATH     = "groups/{groupId}";
    String GET_GROUP_PRODUCES = "application/json";


    //
    // POST /groups
    //
    String POST_GROUP_PATH     = "groups";
    /**
     * Groups follow the user layout: POST on the collection, and GET, PUT and DELETE on the
     * templated path.
     */
    String POST_GROUP_PRODUCES = "application/json";
    String POST_GROUP_CONSUMES = "application/json";


    //
    // PUT /groups/:groupId
    //
    String PUT_GROUP_PATH     = "groups/{groupId}";
    String PUT_GROUP_PRODUCES = "application/json";
    String PUT_GROUP_CONSUMES = "application/json";


    //
    // DELETE /groups/:groupId
    //
    String DELETE_GROUP_PATH  = "groups/{groupId}";



    //
    // GET /log-archives
    //
    String GET_LOGARCHIVES_PATH     = "log-archives";
    String GET_LOGARCHIVES_PRODUCES = "application/json";


    //
    // GET /log-archives/:logArchiveId
    //
    String GET_LOGARCHIVE_PATH     = "log-archives/{logArchiveId}";
    /**
     * The path keeps the hyphen in log-archives while the constant names write LOGARCHIVE as one
     * word.
     */
    String GET_LOGARCHIVE_PRODUCES = "application/json";


    //
    // POST /log-archives
    //
    String POST_LOGARCHIVE_PATH     = "log-archives";
    String POST_LOGARCHIVE_PRODUCES = "application/json";
    String POST_LOGARCHIVE_CONSUMES = "application/json";


    //
    // PUT /log-archives/:logArchiveId
    //
    String PUT_LOGARCHIVE_PATH     = "log-archives/{logArchiveId}";
    String PUT_LOGARCHIVE_PRODUCES = "application/json";
    String PUT_LOGARCHIVE_CONSUMES = "application/json";


    //
    // DELETE /log-archives/:logArchiveId
    //
    String DELETE_LOGARCHIVE_PATH  = "log-archives/{logArchiveId}";




    //
    // GET /ldss
    //
    String GET_LDSS_PATH     = "ldss";
    /**
     * ldss is the collection segment for every LDS route, including the nested access-role routes
     * further down.
     */
    String GET_LDSS_PRODUCES = "application/json";


    //
    // GET /ldss/:ldsId
    //
    String GET_LDS_PATH     = "ldss/{ldsId}";
    String GET_LDS_PRODUCES = "application/json";


    //
    // POST /ldss
    //
    String POST_LDS_PATH     = "ldss";
    String POST_LDS_PRODUCES = "application/json";
    String POST_LDS_CONSUMES = "application/json";


    //
    // PUT /ldss/:ldsId
    //
    String PUT_LDS_PATH     = "ldss/{ldsId}";
    String PUT_LDS_PRODUCES = "application/json";
    String PUT_LDS_CONSUMES = "application/json";


    //
    // DELETE /ldss/:ldsId
    //
    String DELETE_LDS_PATH  = "ldss/{ldsId}";



    //
    // GET /ldss/:ldsId/user-access-roles/:userId
    //
    String GET_LDS_USER_ACCESS_ROLES_PATH     = "ldss/{ldsId}/user-access-roles/{userId}";
    /**
     * With a {userId} segment this returns one LdsUserAccessRoles; the same path without it, just
     * below, returns the list for the LDS.
     */
    String GET_LDS_USER_ACCESS_ROLES_PRODUCES = "application/json";


    //
    // GET /ldss/:ldsId/user-access-roles
    //
    String GET_LDS_USERS_ACCESS_ROLES_PATH     = "ldss/{ldsId}/user-access-roles";
    String GET_LDS_USERS_ACCESS_ROLES_PRODUCES = "application/json";


    //
    // GET /ldss/:ldsId/final-user-access-roles
    //
    String GET_LDS_FINAL_USER_ACCESS_ROLES_FOR_TOKEN_PATH     = "ldss/{ldsId}/final-user-access-roles";
    /**
     * This path has no user segment, and its method returns LdsAccessRole items rather than
     * LdsUserAccessRoles.
     */
    String GET_LDS_FINAL_USER_ACCESS_ROLES_FOR_TOKEN_PRODUCES = "application/json";


    //
    // POST /ldss/:ldsId/user-access-roles/:userId
    //
    String POST_LDS_USER_ACCESS_ROLES_PATH     = "ldss/{ldsId}/user-access-roles/{userId}";
    /**
     * Unlike the top-level resources, POST here uses the full path with both identifiers, so
     * createLdsUserAccessRoles takes both UUIDs.
     */
    String POST_LDS_USER_ACCESS_ROLES_PRODUCES = "application/json";
    String POST_LDS_USER_ACCESS_ROLES_CONSUMES = "application/json";


    //
    // PUT /ldss/:ldsId/user-access-roles/:userId
    //
    String PUT_LDS_USER_ACCESS_ROLES_PATH     = "ldss/{ldsId}/user-access-roles/{userId}";
    String PUT_LDS_USER_ACCESS_ROLES_PRODUCES = "application/json";
    String PUT_LDS_USER_ACCESS_ROLES_CONSUMES = "application/json";


    //
    // DELETE /ldss/:ldsId/user-access-roles/:userId
    //
    String DELETE_LDS_USER_ACCESS_ROLES_PATH  = "ldss/{ldsId}/user-access-roles/{userId}";


    //
    // GET /ldss/:ldsId/group-access-roles/:groupId
    //
    String GET_LDS_GROUP_ACCESS_ROLES_PATH     = "ldss/{ldsId}/group-access-roles/{groupId}";
    /**
     * Group access roles mirror the user routes, with {groupId} in place of {userId}.
     */
    String GET_LDS_GROUP_ACCESS_ROLES_PRODUCES = "application/json";


    //
    // GET /ldss/:ldsId/group-access-roles
    //
    String GET_LDS_GROUPS_ACCESS_ROLES_PATH     = "ldss/{ldsId}/group-access-roles";
    String GET_LDS_GROUPS_ACCESS_ROLES_PRODUCES = "application/json";


    //
    // POST /ldss/:ldsId/group-access-roles/:groupId
    //
    String POST_LDS_GROUP_ACCESS_ROLES_PATH     = "ldss/{ldsId}/group-access-roles/{groupId}";
    /**
     * As with user access roles, POST names both identifiers in the path instead of posting to a
     * collection.
     */
    String POST_LDS_GROUP_ACCESS_ROLES_PRODUCES = "application/json";
    String POST_LDS_GROUP_ACCESS_ROLES_CONSUMES = "application/json";


    //
    // PUT /ldss/:ldsId/group-access-roles/:groupId
    //
    String PUT_LDS_GROUP_ACCESS_ROLES_PATH     = "ldss/{ldsId}/group-access-roles/{groupId}";
    String PUT_LDS_GROUP_ACCESS_ROLES_PRODUCES = "application/json";
    String PUT_LDS_GROUP_ACCESS_ROLES_CONSUMES = "application/json";


    //
    // DELETE /ldss/:ldsId/group-access-roles/:groupId
    //
    String DELETE_LDS_GROUP_ACCESS_ROLES_PATH  = "ldss/{ldsId}/group-access-roles/{groupId}";


    //-------------------------------------------------------------------------------------
    //                                   I N T E R F A C E
    //-------------------------------------------------------------------------------------

    //
    // users
    //
    List<User> getUsers() throws RestException;

    /**
     * Paired with GET_USER_INFO_PATH, which has no identifier segment.
     */
    User getUserInfo() throws RestException;

    User getUser(UUID pUserId) throws RestException;

    User createUser(User pUser) throws RestException;

    /**
     * Returns nothing; paired with the text/plain PUT on user-password/{userId}.
     */
    void resetUserPassword(UUID pUserId, String pPassword) throws RestException;

    /**
     * The identifier comes separately from the body, so the path id and any id carried inside
     * pUser are distinct inputs.
     */
    User updateUser(UUID pUserId, User pUser) throws RestException;

    void deleteUser(UUID pUserId) throws RestException;



    List<Group> getGroups() throws RestException;

    /**
     * Group reads and writes have the same shape as the user methods: id and body are passed
     * separately on update.
     */
    Group getGroup(UUID pGroupId) throws RestException;

    Group createGroup(Group pGroup) throws RestException;

    Group updateGroup(UUID pGroupId, Group pGroup) throws RestException;

    void deleteGroup(UUID pGroupId) throws RestException;



    List<LogArchive> getLogArchives() throws RestException;

    /**
     * The log archive methods pair with the log-archives constants in the same order as the user
     * methods.
     */
    LogArchive getLogArchive(UUID pLogArchiveId) throws RestException;

    LogArchive createLogArchive(LogArchive pLogArchive) throws RestException;

    LogArchive updateLogArchive(UUID pLogArchiveId, LogArchive pLogArchive) throws RestException;

    void deleteLogArchive(UUID pLogArchiveId) throws RestException;



    List<Lds> getLdss() throws RestException;

    /**
     * The single-record LDS methods pair with the ldss/{ldsId} template.
     */
    Lds getLds(UUID pLdsId) throws RestException;

    Lds createLds(Lds pLds) throws RestException;

    Lds updateLds(UUID pLdsId, Lds pLds) throws RestException;

    void deleteLds(UUID pLdsId) throws RestException;



    /**
     * Returns the entries for all users of one LDS; getLdsUserAccessRoles below narrows to one
     * user through the second UUID.
     */
    List<LdsUserAccessRoles> getLdsUsersAccessRoles(UUID pLdsId) throws RestException;

    LdsUserAccessRoles getLdsUserAccessRoles(UUID pLdsId, UUID pUserId) throws RestException;

    /**
     * Takes only the LDS id and returns a flat list of LdsAccessRole, paired with the
     * final-user-access-roles path.
     */
    List<LdsAccessRole> getFinalLdsUserAccessRolesForToken(UUID pLdsId) throws RestException;

    /**
     * Create and update take the same three arguments and map to POST and PUT on one template.
     */
    LdsUserAccessRoles createLdsUserAccessRoles(UUID pLdsId, UUID pUserId, LdsUserAccessRoles pLdsUserAccessRoles) throws RestException;

    LdsUserAccessRoles updateLdsUserAccessRoles(UUID pLdsId, UUID pUserId, LdsUserAccessRoles pLdsUserAccessRoles) throws RestException;

    void deleteLdsUserAccessRoles(UUID pLdsId, UUID pUserId) throws RestException;


    /**
     * The group access-role methods mirror the user ones with a group id as the second UUID.
     */
    List<LdsGroupAccessRoles> getLdsGroupsAccessRoles(UUID pLdsId) throws RestException;

    LdsGroupAccessRoles getLdsGroupAccessRoles(UUID pLdsId, UUID pGroupId) throws RestException;

    LdsGroupAccessRoles createLdsGroupAccessRoles(UUID pLdsId, UUID pGroupId, LdsGroupAccessRoles pLdsGroupAccessRoles) throws RestException;

    LdsGroupAccessRoles updateLdsGroupAccessRoles(UUID pLdsId, UUID pGroupId, LdsGroupAccessRoles pLdsGroupAccessRoles) throws RestException;

    /**
     * Void, like the other deletes; a failure can only surface as RestException.
     */
    void deleteLdsGroupAccessRoles(UUID pLdsId, UUID pGroupId) throws RestException;


}
