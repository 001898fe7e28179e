/*
 * Stand-in for the manager server, for running and testing the library. It holds everything in
 * memory and computes each answer from what callers sent it; it does what the client's calls need
 * and no more. The sign-in service behind a delegated login is not rebuilt: start-login-url and
 * notification stand in for its round trip.
 */
package com.jalbevo.teneo.stubs;

import com.jalbevo.teneo.manager.TeneoManager;
import com.jalbevo.teneo.manager.entity.common.LdsAccessRole;
import com.jalbevo.teneo.manager.rest.OAuth2;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The manager server's answers under its base URL: version and status beside "rest/", and the
 * REST paths below it. Every REST path but the token, revoke and delegated ones needs a bearer
 * token that this stand-in issued, that is unexpired and unrevoked.
 */
@Singleton
@Path("/")
public class ManagerStandIn implements ContainerRequestFilter {

    /** An issued access token: its client, its user (null for a client's own token), its deadline. */
    static final class Token {
        final String token = UUID.randomUUID().toString();
        final String clientId;
        final String userId;
        final long expiresAt;

        Token(String clientId, String userId, long expiresAt) {
            this.clientId = clientId;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static final String REST = TeneoManager.REST_PATH + "/";
    private static final String COLLECTIONS =
            "common/users|common/groups|common/log-archives|common/ldss|discovery/accounts|oauth2/clients"
                    + "|common/ldss/[^/]+/user-access-roles|common/ldss/[^/]+/group-access-roles";
    /** Fields that the stand-in sets itself: an update keeps them. */
    private static final String[] ASSIGNED = {"id", "secret", "ldsId", "userId", "groupId"};

    private final String version;
    private final String authenticationType;
    private final long expiresInSeconds;

    /** Collection path, e.g. "common/users", to its items by id. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** Refresh token to the access token it came with. */
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private final Set<String> delegatedTokens = ConcurrentHashMap.newKeySet();
    private volatile List<Map<String, Object>> settings = new ArrayList<>();

    public ManagerStandIn(String version, String authenticationType, long expiresInSeconds, String clientId,
            String clientSecret) {
        this.version = version;
        this.authenticationType = authenticationType;
        this.expiresInSeconds = expiresInSeconds;
        Map<String, Object> client = new LinkedHashMap<>();
        client.put("id", clientId);
        client.put("name", "first client");
        client.put("secret", clientSecret);
        items("oauth2/clients").put(clientId, client);
    }

    private Map<String, Map<String, Object>> items(String collection) {
        return collections.computeIfAbsent(collection, c -> new ConcurrentHashMap<>());
    }

    private Map<String, Object> item(String collection, String id) {
        Map<String, Object> item = items(collection).get(id);
        if (item == null) {
            throw new NotFoundException(collection + "/" + id);
        }
        return item;
    }

    // ---------------------------------------------------------------- tokens, shared with the backend

    /** The live token named by an Authorization header value "Bearer <token>", or null. */
    Token token(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Token token = tokens.get(authorization.substring("Bearer ".length()));
        return token != null && token.expiresAt > System.currentTimeMillis() ? token : null;
    }

    public void revoke(String token) {
        tokens.remove(token);
    }

    /** The user whose logon and password these are, or null. */
    Map<String, Object> userByLogin(String logon, String password) {
        for (Map<String, Object> user : items("common/users").values()) {
            if (logon != null && logon.equals(user.get("logon"))
                    && password != null && password.equals(passwords.get(user.get("id").toString()))) {
                return user;
            }
        }
        return null;
    }

    Map<String, Object> user(String userId) {
        return item("common/users", userId);
    }

    Token issue(String clientId, String userId) {
        Token token = new Token(clientId, userId, System.currentTimeMillis() + expiresInSeconds * 1000);
        tokens.put(token.token, token);
        return token;
    }

    @Override
    public void filter(ContainerRequestContext request) {
        String path = request.getUriInfo().getPath();
        boolean open = !path.startsWith(REST) || path.equals(REST + "oauth2/token")
                || path.equals(REST + "oauth2/revoke") || path.startsWith(REST + "oauth2/delegated/");
        if (!open && token(request.getHeaderString(HttpHeaders.AUTHORIZATION)) == null) {
            request.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
        }
    }

    private Token caller(HttpHeaders headers) {
        return token(headers.getHeaderString(HttpHeaders.AUTHORIZATION));
    }

    // ---------------------------------------------------------------- beside rest/

    @GET
    @Path("version")
    @Produces(MediaType.TEXT_PLAIN)
    public String version() {
        return version;
    }

    @GET
    @Path("status")
    @Produces(MediaType.TEXT_PLAIN)
    public String status() {
        return TeneoManager.AUTHENTICATION_TYPE + "=" + authenticationType + "\nVersion=" + version + "\nUsers="
                + items("common/users").size() + "\n";
    }

    // ---------------------------------------------------------------- oauth2

    @POST
    @Path(REST + OAuth2.PATH + "/" + OAuth2.POST_TOKEN_PATH)
    @Consumes(OAuth2.POST_TOKEN_CONSUMES)
    @Produces(OAuth2.POST_TOKEN_PRODUCES)
    public Response token(@FormParam(OAuth2.GRANT_TYPE) String grantType, @FormParam(OAuth2.CLIENT_ID) String clientId,
            @FormParam(OAuth2.CLIENT_SECRET) String secret, @FormParam(OAuth2.USERNAME) String username,
            @FormParam(OAuth2.PASSWORD) String password, @FormParam(OAuth2.REFRESH_TOKEN) String refreshToken) {
        Map<String, Object> client = clientId == null ? null : items("oauth2/clients").get(clientId);
        if (client == null || !client.get("secret").equals(secret)) {
            return error(Response.Status.UNAUTHORIZED, OAuth2.ErrorType.INVALID_CLIENT, "Unknown client or wrong secret");
        }
        if (OAuth2.GrantType.CLIENT_CREDENTIALS.toString().equals(grantType)) {
            return granted(issue(clientId, null), false);
        }
        if (OAuth2.GrantType.PASSWORD.toString().equals(grantType)) {
            Map<String, Object> user = userByLogin(username, password);
            if (user == null) {
                return error(Response.Status.BAD_REQUEST, OAuth2.ErrorType.INVALID_GRANT, "Wrong logon or password");
            }
            return granted(issue(clientId, user.get("id").toString()), true);
        }
        if (OAuth2.GrantType.REFRESH_TOKEN.toString().equals(grantType)) {
            Token previous = refreshToken == null ? null : refreshTokens.remove(refreshToken);
            if (previous == null || !previous.clientId.equals(clientId)) {
                return error(Response.Status.BAD_REQUEST, OAuth2.ErrorType.INVALID_GRANT, "Unknown refresh token");
            }
            return granted(issue(clientId, previous.userId), true);
        }
        return error(Response.Status.BAD_REQUEST, OAuth2.ErrorType.INVALID_REQUEST, "Unknown grant type " + grantType);
    }

    private Response granted(Token token, boolean withRefreshToken) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put(OAuth2.ACCESS_TOKEN, token.token);
        body.put(OAuth2.EXPIRES_IN, String.valueOf(expiresInSeconds));
        if (withRefreshToken) {
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, token);
            body.put(OAuth2.REFRESH_TOKEN, refreshToken);
        }
        return Response.ok(body, MediaType.APPLICATION_JSON).build();
    }

    private static Response error(Response.Status status, OAuth2.ErrorType error, String description) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put(OAuth2.ERROR, error.toString());
        body.put(OAuth2.ERROR_DESCRIPTION, description);
        return Response.status(status).type(MediaType.APPLICATION_JSON).entity(body).build();
    }

    @POST
    @Path(REST + OAuth2.PATH + "/" + OAuth2.POST_REVOKE_PATH)
    @Consumes(OAuth2.POST_REVOKE_CONSUMES)
    public void revokeForm(@FormParam(OAuth2.TOKEN) String token) {
        // Only access tokens are dropped here, and the caller's client is never checked. A refresh
        // token passed in stays in refreshTokens and can still be exchanged. An OAuth2 revocation
        // endpoint, by contrast, authenticates the client and also revokes refresh tokens.
        if (token != null) {
            revoke(token);
        }
    }

    @GET
    @Path(REST + OAuth2.PATH + "/" + OAuth2.GET_DELEGATED_START_LOGIN_URL_PATH)
    @Produces(OAuth2.GET_DELEGATED_START_LOGIN_URL_PRODUCES)
    public String startLoginUrl(@QueryParam(OAuth2.TOKEN) String token, @Context UriInfo uriInfo) {
        delegatedTokens.add(token);
        return uriInfo.getBaseUriBuilder().path(REST + OAuth2.PATH + "/" + OAuth2.GET_DELEGATED_SAML2_PATH)
                .queryParam(OAuth2.TOKEN, token).build().toString();
    }

    @GET
    @Path(REST + OAuth2.PATH + "/" + OAuth2.GET_DELEGATED_NOTIFICATION_PATH)
    @Produces(OAuth2.GET_DELEGATED_NOTIFICATION_PRODUCES)
    public Response notification(@QueryParam(OAuth2.TOKEN) String token) {
        // The client reads this answer as a token response, error keys included, so a refusal is
        // answered as such with status 200.
        if (token == null || !delegatedTokens.remove(token)) {
            return error(Response.Status.OK, OAuth2.ErrorType.INVALID_GRANT, "No delegated login for this token");
        }
        // The issued token has neither a client nor a user. So user-info answers not found for it,
        // and access-tokens lists it as a client-credentials token, whereas a delegated sign-in
        // stands for the user who signed in.
        return granted(issue(null, null), false);
    }

    @GET
    @Path(REST + OAuth2.PATH + "/" + OAuth2.GET_ACCESS_TOKENS_PATH)
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, Object>> accessTokens() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Token token : tokens.values()) {
            Map<String, Object> client = token.clientId == null ? null : items("oauth2/clients").get(token.clientId);
            Map<String, Object> user = token.userId == null ? null : items("common/users").get(token.userId);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("token", token.token);
            entry.put("type", token.userId == null ? OAuth2.GrantType.CLIENT_CREDENTIALS.toString()
                    : OAuth2.GrantType.PASSWORD.toString());
            entry.put("clientType", client == null ? null : client.get("type"));
            entry.put("userLogon", user == null ? null : user.get("logon"));
            entry.put("expiresAtDate", Instant.ofEpochMilli(token.expiresAt).toString());
            list.add(entry);
        }
        return list;
    }

    // ---------------------------------------------------------------- settings

    @GET
    @Path(REST + "{area: admin|inquire|discovery}/settings")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, Object>> settings() {
        return settings;
    }

    @PUT
    @Path(REST + "admin/settings")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, Object>> updateSettings(List<Map<String, Object>> pSettings) {
        settings = new ArrayList<>(pSettings);
        return settings;
    }

    @GET
    @Path(REST + "discovery/accounts/{id}/settings")
    @Produces(MediaType.APPLICATION_JSON)
    public Object accountSettings(@PathParam("id") String id) {
        Object accountSettings = item("discovery/accounts", id).get("settings");
        return accountSettings == null ? new ArrayList<>() : accountSettings;
    }

    // ---------------------------------------------------------------- users and roles

    @GET
    @Path(REST + "common/user-info")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> userInfo(@Context HttpHeaders headers) {
        String userId = caller(headers).userId;
        if (userId == null) {
            throw new NotFoundException("This token belongs to no user");
        }
        return user(userId);
    }

    @PUT
    @Path(REST + "common/user-password/{id}")
    @Consumes(MediaType.TEXT_PLAIN)
    public void resetPassword(@PathParam("id") String id, String password) {
        user(id);
        passwords.put(id, password);
    }

    @GET
    @Path(REST + "common/ldss/{lds}/final-user-access-roles")
    @Produces(MediaType.APPLICATION_JSON)
    public List<String> finalRoles(@PathParam("lds") String lds, @Context HttpHeaders headers) {
        item("common/ldss", lds);
        List<String> roles = new ArrayList<>();
        String userId = caller(headers).userId;
        if (userId == null) {
            return roles;
        }
        List<Map<String, Object>> grants = new ArrayList<>();
        grants.add(items("common/ldss/" + lds + "/user-access-roles").get(userId));
        Object groupIds = user(userId).get("groupIds");
        if (groupIds instanceof List) {
            for (Object groupId : (List<?>) groupIds) {
                grants.add(items("common/ldss/" + lds + "/group-access-roles").get(groupId.toString()));
            }
        }
        for (LdsAccessRole role : LdsAccessRole.values()) {
            if (grants.stream().anyMatch(grant -> grant != null && Boolean.TRUE.equals(grant.get(role.getName())))) {
                roles.add(role.name());
            }
        }
        return roles;
    }

    // ---------------------------------------------------------------- collections

    @GET
    @Path(REST + "{collection: " + COLLECTIONS + "}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, Object>> list(@PathParam("collection") String collection) {
        return new ArrayList<>(items(collection).values());
    }

    @GET
    @Path(REST + "{collection: " + COLLECTIONS + "}/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> get(@PathParam("collection") String collection, @PathParam("id") String id) {
        return item(collection, id);
    }

    /** Creates an item under an id the stand-in assigns; an OAuth2 client also gets its secret. */
    @POST
    @Path(REST + "{collection: " + COLLECTIONS + "}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> create(@PathParam("collection") String collection, Map<String, Object> body) {
        String id = UUID.randomUUID().toString();
        body.put("id", id);
        if (collection.equals("oauth2/clients")) {
            body.put("secret", UUID.randomUUID().toString());
        }
        items(collection).put(id, body);
        return body;
    }

    /** Creates access roles under the lds and the user or group that the path names. */
    @POST
    @Path(REST + "common/ldss/{lds}/{kind: user|group}-access-roles/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> createRoles(@PathParam("lds") String lds, @PathParam("kind") String kind,
            @PathParam("id") String id, Map<String, Object> body) {
        item("common/ldss", lds);
        item("common/" + kind + "s", id);
        body.put("ldsId", lds);
        body.put(kind + "Id", id);
        items("common/ldss/" + lds + "/" + kind + "-access-roles").put(id, body);
        return body;
    }

    @PUT
    @Path(REST + "{collection: " + COLLECTIONS + "}/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> update(@PathParam("collection") String collection, @PathParam("id") String id,
            Map<String, Object> body) {
        Map<String, Object> old = item(collection, id);
        for (String field : ASSIGNED) {
            if (old.containsKey(field)) {
                body.put(field, old.get(field));
            }
        }
        items(collection).put(id, body);
        return body;
    }

    @DELETE
    @Path(REST + "{collection: " + COLLECTIONS + "}/{id}")
    public void delete(@PathParam("collection") String collection, @PathParam("id") String id) {
        item(collection, id);
        items(collection).remove(id);
    }
}
