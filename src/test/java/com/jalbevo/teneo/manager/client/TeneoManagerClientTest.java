/*
 * Runs the manager jobs end to end through TeneoManagerClient and the REST clients it hands out,
 * against servers started with StandIns. It covers connecting with client credentials or a user
 * logon; refreshing, revoking and renewing tokens; and delegated login and server status. It also
 * runs the create, read, update and delete cycle of users, groups, log archives, LDSs, access
 * roles, OAuth2 clients, settings and discovery accounts. One StandIns and one client are started
 * before all tests and closed after them. Tests that disturb token state connect their own client,
 * and tests that need other server properties start a second StandIns in try-with-resources. Names
 * get a random UUID suffix because every test shares one server.
 */
package com.jalbevo.teneo.manager.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalbevo.teneo.manager.TeneoManager;
import com.jalbevo.teneo.manager.client.exception.IncompatibleVersionException;
import com.jalbevo.teneo.manager.client.exception.InvalidClientException;
import com.jalbevo.teneo.manager.client.exception.InvalidCredentialsException;
import com.jalbevo.teneo.manager.client.rest.CommonRest;
import com.jalbevo.teneo.manager.client.rest.DiscoveryRest;
import com.jalbevo.teneo.manager.client.rest.OAuth2Rest;
import com.jalbevo.teneo.manager.entity.Setting;
import com.jalbevo.teneo.manager.entity.common.Group;
import com.jalbevo.teneo.manager.entity.common.Lds;
import com.jalbevo.teneo.manager.entity.common.LdsAccessRole;
import com.jalbevo.teneo.manager.entity.common.LdsGroupAccessRoles;
import com.jalbevo.teneo.manager.entity.common.LdsUserAccessRoles;
import com.jalbevo.teneo.manager.entity.common.LogArchive;
import com.jalbevo.teneo.manager.entity.common.User;
import com.jalbevo.teneo.manager.entity.discovery.DiscoveryAccount;
import com.jalbevo.teneo.manager.entity.oauth2.AccessToken;
import com.jalbevo.teneo.manager.entity.oauth2.OAuth2Client;
import com.jalbevo.teneo.manager.exception.RestException;
import com.jalbevo.teneo.manager.misc.Settings;
import com.jalbevo.teneo.stubs.StandIns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The manager jobs, through TeneoManagerClient and the REST clients it hands out, against the
 * manager stand-in.
 */
public class TeneoManagerClientTest {

    /** Settings that end: one version probe, no endless retries. */
    public static final Settings SETTINGS = Settings.builder().put(Settings.CLIENT_APP_RETRY_ATTEMPTS, 1)
            .put(Settings.CLIENT_USER_RETRY_ATTEMPTS, 1).put(Settings.CLIENT_APP_RETRY_INTERVAL, 10).build();

    /**
     * Shared by every test; opened in start and closed in stop, so it lives for the whole class.
     */
    private static StandIns standIns;
    /**
     * Client-credentials client for the shared server; tests that refresh or revoke tokens use
     * their own client from connect so this one keeps its token.
     */
    private static TeneoManagerClient client;

    @BeforeAll
    static void start() throws Exception {
        // Empty Properties starts the server with its default settings, which other tests override
        // through startWith.
        standIns = StandIns.start(new Properties());
        client = connect(standIns);
    }

    @AfterAll
    static void stop() {
        standIns.close();
    }

    /**
     * Connects with client credentials and SETTINGS; a bad secret or an incompatible server
     * version fails right here in the constructor.
     */
    static TeneoManagerClient connect(StandIns pStandIns) throws Exception {
        return new TeneoManagerClient(pStandIns.managerUrl, pStandIns.clientId, pStandIns.clientSecret, SETTINGS);
    }

    /** Creates a user with this logon and password. */
    public static User createUser(CommonRest common, String logon, String password, UUID... groupIds)
            throws RestException {
        // The e-mail is derived from the logon; with no group ids the varargs give an empty group
        // list.
        User user = common.createUser(new User(true, "User " + logon, logon, logon + "@example.org",
                Arrays.asList(groupIds)));
        // The password is set by a second call because the User constructor takes none; a user
        // without it could not log in.
        common.resetUserPassword(user.getId(), password);
        return user;
    }

    private static String unique(String prefix) {
        // The random suffix keeps names distinct across tests sharing one server and across
        // repeated runs.
        return prefix + "-" + UUID.randomUUID();
    }

    private static StandIns startWith(String... settings) {
        // The arguments must alternate key and value; an odd count makes the last settings[i + 1]
        // read past the end and throw.
        Properties properties = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        return StandIns.start(properties);
    }

    @Test
    void connectsWithClientCredentialsAndRefusesWrongSecretOrVersion() throws Exception {
        // The constructor has already obtained a token, so it is available without any request.
        assertNotNull(client.getAccessToken());
        assertThrows(InvalidClientException.class,
                () -> new TeneoManagerClient(standIns.managerUrl, standIns.clientId, "wrong", SETTINGS));
        // This server reports another version; copying SETTINGS and turning CLIENT_VERSION_CHECK
        // off lets the client connect, while the default settings refuse with
        // IncompatibleVersionException.
        try (StandIns other = startWith("manager.version", "0.0.1-other")) {
            assertNotNull(new TeneoManagerClient(other.managerUrl, other.clientId, other.clientSecret,
                    Settings.builder().put(SETTINGS).put(Settings.CLIENT_VERSION_CHECK, false).build()));
            assertThrows(IncompatibleVersionException.class, () -> connect(other));
        }
    }

    @Test
    void logsInAsUserAndRefusesEmptyUsernameOrWrongPassword() throws Exception {
        String logon = unique("ann");
        // The user is created through the shared client-credentials client before anyone logs in
        // as that user.
        createUser(client.getCommonClient(), logon, "secret");

        TeneoManagerClient user = new TeneoManagerClient(standIns.managerUrl, standIns.clientId,
                standIns.clientSecret, logon, "secret", SETTINGS);
        // getUserInfo describes the user the token belongs to, so the logon shows the login used
        // the user's credentials.
        assertEquals(logon, user.getCommonClient().getUserInfo().getLogon());

        // The URL points at port 1 rather than the manager, so the expected exception comes from
        // the empty username itself and not from a server reply.
        assertThrows(InvalidCredentialsException.class, () -> new TeneoManagerClient("http://localhost:1/",
                standIns.clientId, standIns.clientSecret, "", "secret", SETTINGS));
        assertThrows(InvalidCredentialsException.class, () -> new TeneoManagerClient(standIns.managerUrl,
                standIns.clientId, standIns.clientSecret, logon, "wrong", SETTINGS));
    }

    @Test
    void tokensAreRefreshedAndRevoked() throws Exception {
        // A separate client so refreshing and revoking do not change the shared client's token.
        TeneoManagerClient own = connect(standIns);
        String first = own.getAccessToken();
        own.forceRefreshTokens();
        String second = own.getAccessToken();
        assertNotEquals(first, second);

        // After revocation the next request still succeeds, and the client ends up with a third
        // token; the revoked second token no longer appears in the server's token list.
        own.revokeAccessToken();
        assertNotNull(own.getCommonClient().getUsers());
        String third = own.getAccessToken();
        assertNotEquals(second, third);
        assertFalse(own.getOAuth2Client().getAccessTokens().stream().anyMatch(t -> t.getToken().equals(second)));
    }

    @Test
    void requestWithTokenRevokedAtServerIsRenewedAndRepeated() throws Exception {
        TeneoManagerClient own = connect(standIns);
        CommonRest common = own.getCommonClient();
        String token = own.getAccessToken();
        // The token is revoked on the server behind the client's back, so the next request is
        // refused there; the client must renew its token and repeat the request for createGroup to
        // succeed.
        standIns.manager.revoke(token);

        Group group = common.createGroup(new Group(unique("group"), "renewed"));
        assertEquals(group, common.getGroup(group.getId()));
        // The changed token proves a renewal happened rather than the old token being accepted.
        assertNotEquals(token, own.getAccessToken());
    }

    @Test
    void expiredTokenOfUserIsRenewedWithTheRefreshToken() throws Exception {
        // With expiresIn set to 1, the token from login has expired after the 1100 ms sleep, as
        // the different token read afterwards shows.
        try (StandIns quick = startWith("manager.expiresIn", "1")) {
            String logon = unique("bob");
            createUser(connect(quick).getCommonClient(), logon, "pw");
            TeneoManagerClient user = new TeneoManagerClient(quick.managerUrl, quick.clientId, quick.clientSecret,
                    logon, "pw", SETTINGS);
            String first = user.getAccessToken();
            Thread.sleep(1100);

            // Asking for the token after expiry renews it with the refresh token rather than
            // logging in again.
            String renewed = user.getAccessToken();
            assertNotEquals(first, renewed);
            // a client-credentials token would belong to no user
            assertEquals(logon, user.getCommonClient().getUserInfo().getLogon());
        }
    }

    @Test
    void delegatedLogin() throws Exception {
        String token = unique("saml");
        // The start URL carries the token, which registers it on the server for the delegated
        // clients below.
        assertTrue(client.getStartDelegatedLoginUrl(token).toString().contains(token));

        TeneoManagerClient delegated = client.getDelegatedLoginClient(token);
        assertNotNull(delegated.getCommonClient().getUsers());

        String other = unique("saml");
        client.getStartDelegatedLoginUrl(other);
        // The static variant takes the manager URL and client credentials explicitly and works for
        // a token started on the server.
        assertNotNull(TeneoManagerClient.getDelegatedLoginClient(other, standIns.managerUrl, standIns.clientId,
                standIns.clientSecret).getAccessToken());
        // A token never passed to getStartDelegatedLoginUrl is refused with
        // InvalidCredentialsException.
        assertThrows(InvalidCredentialsException.class, () -> client.getDelegatedLoginClient("never-started"));
    }

    @Test
    void serverStatus() throws Exception {
        // The default server reports INTERNAL, so isDelegated is false; addPlatformProperties
        // copies that status entry into the given Properties.
        assertEquals("INTERNAL", client.getStatus().getProperty(TeneoManager.AUTHENTICATION_TYPE));
        assertFalse(client.isDelegated());
        Properties properties = new Properties();
        client.addPlatformProperties(properties);
        assertEquals("INTERNAL", properties.get(TeneoManager.AUTHENTICATION_TYPE));

        // Only a server started with the DELEGATED type makes isDelegated true.
        try (StandIns delegated = startWith("manager.authenticationType", TeneoManager.DELEGATED)) {
            assertTrue(connect(delegated).isDelegated());
        }
    }

    @Test
    void oauth2ClientsAndAccessTokens() throws Exception {
        OAuth2Rest oauth2 = client.getOAuth2Client();
        // The server generates the secret on creation; the client sent none.
        OAuth2Client created = oauth2.createClient(new OAuth2Client("app", "an app", OAuth2Client.Type.INQUIRE,
                true, true));
        assertNotNull(created.getSecret());
        assertEquals(created, oauth2.getClient(created.getId()));
        assertTrue(oauth2.getClients().contains(created));

        TeneoManagerClient app = new TeneoManagerClient(standIns.managerUrl, created.getId().toString(),
                created.getSecret(), SETTINGS);
        // The list is read before app.getAccessToken, but the app's constructor already obtained
        // its token, so the token is in the list.
        List<AccessToken> tokens = oauth2.getAccessTokens();
        String appToken = app.getAccessToken();
        assertTrue(tokens.stream().anyMatch(t -> t.getToken().equals(appToken) && "INQUIRE".equals(t.getClientType())));

        OAuth2Client updated = oauth2.updateClient(created.getId(), new OAuth2Client("renamed", "an app",
                OAuth2Client.Type.INQUIRE, true, true));
        assertEquals("renamed", updated.getName());
        // Updating the name keeps the original secret.
        assertEquals(created.getSecret(), updated.getSecret());

        oauth2.deleteClient(created.getId());
        assertThrows(RestException.class, () -> oauth2.getClient(created.getId()));
        // Once deleted, the client's old credentials can no longer connect.
        assertThrows(InvalidClientException.class, () -> new TeneoManagerClient(standIns.managerUrl,
                created.getId().toString(), created.getSecret(), SETTINGS));
    }

    @Test
    void adminInquireAndDiscoverySettings() throws Exception {
        // Any setting name is accepted. The admin, inquire and discovery clients all return the
        // list last written through the admin client.
        List<Setting> settings = Arrays.asList(new Setting("CLIENT_READ_TIMEOUT_MS", "1000"), new Setting("x", "y"));
        List<Setting> updated = client.getAdminClient().updateSettings(settings);
        assertEquals(settings, updated);
        assertEquals(settings, client.getAdminClient().getSettings());
        assertEquals(settings, client.getInquireClient().getSettings());
        assertEquals(settings, client.getDiscoveryClient().getSettings());
    }

    @Test
    void users() throws Exception {
        CommonRest common = client.getCommonClient();
        User user = createUser(common, unique("cy"), "pw");
        assertEquals(user, common.getUser(user.getId()));
        assertTrue(common.getUsers().contains(user));

        // Same id with enabled set to false and a new name; updateUser must return exactly this
        // state.
        User changed = new User(user.getId(), false, "Renamed", user.getLogon(), user.getEmail(), user.getGroupIds());
        assertEquals(changed, common.updateUser(user.getId(), changed));

        common.deleteUser(user.getId());
        assertThrows(RestException.class, () -> common.getUser(user.getId()));
        // A deleted user is gone for every call: get, a second delete and a password reset all
        // throw RestException.
        assertThrows(RestException.class, () -> common.deleteUser(user.getId()));
        assertThrows(RestException.class, () -> common.resetUserPassword(user.getId(), "pw"));
    }

    @Test
    void groups() throws Exception {
        CommonRest common = client.getCommonClient();
        Group group = common.createGroup(new Group(unique("g"), "first"));
        assertTrue(common.getGroups().contains(group));
        assertEquals("second", common.updateGroup(group.getId(), new Group(group.getName(), "second")).getDescription());
        assertEquals("second", common.getGroup(group.getId()).getDescription());
        common.deleteGroup(group.getId());
        assertThrows(RestException.class, () -> common.getGroup(group.getId()));
    }

    @Test
    void logArchives() throws Exception {
        CommonRest common = client.getCommonClient();
        LogArchive archive = common.createLogArchive(new LogArchive(unique("a"), "first"));
        assertTrue(common.getLogArchives().contains(archive));
        assertEquals("second",
                common.updateLogArchive(archive.getId(), new LogArchive(archive.getName(), "second")).getDescription());
        assertEquals("second", common.getLogArchive(archive.getId()).getDescription());
        common.deleteLogArchive(archive.getId());
        assertThrows(RestException.class, () -> common.getLogArchive(archive.getId()));
    }

    @Test
    void ldss() throws Exception {
        CommonRest common = client.getCommonClient();
        // getWeeks reads back the third constructor argument, 4 here and 8 after the update.
        Lds lds = common.createLds(new Lds(unique("lds"), "first", 4, null, 1, 0, "en", null));
        assertEquals(4, lds.getWeeks());
        assertTrue(common.getLdss().contains(lds));
        Lds updated = common.updateLds(lds.getId(), new Lds(lds.getName(), "second", 8, null, 2, 1, "en", null));
        assertEquals(updated, common.getLds(lds.getId()));
        assertEquals(8, updated.getWeeks());
        common.deleteLds(lds.getId());
        assertThrows(RestException.class, () -> common.getLds(lds.getId()));
    }

    @Test
    void userAccessRolesAndFinalRolesOfTheTokensUser() throws Exception {
        CommonRest common = client.getCommonClient();
        Lds lds = common.createLds(new Lds(unique("lds"), null, 1, null, 1, 0, "en", null));
        Group group = common.createGroup(new Group(unique("g"), null));
        String logon = unique("dee");
        // The user is put in the group so the group's roles also apply to the user.
        User user = createUser(common, logon, "pw", group.getId());

        // The user gets the second and sixth flags, and the group below gets the third.
        LdsUserAccessRoles roles = common.createLdsUserAccessRoles(lds.getId(), user.getId(),
                new LdsUserAccessRoles(false, true, false, false, false, true));
        assertEquals(user.getId(), roles.getUserId());
        assertEquals(roles, common.getLdsUserAccessRoles(lds.getId(), user.getId()));
        assertEquals(Collections.singletonList(roles), common.getLdsUsersAccessRoles(lds.getId()));
        common.createLdsGroupAccessRoles(lds.getId(), group.getId(),
                new LdsGroupAccessRoles(false, false, true, false, false, false));

        // Logs in as the user, so the "ForToken" roles are that user's.
        CommonRest asUser = new TeneoManagerClient(standIns.managerUrl, standIns.clientId, standIns.clientSecret,
                logon, "pw", SETTINGS).getCommonClient();
        // Final roles combine the user's and the group's: the user's two flags plus the group's
        // third give DATA, EXPORT and TQL.
        assertEquals(Arrays.asList(LdsAccessRole.DATA, LdsAccessRole.EXPORT, LdsAccessRole.TQL),
                asUser.getFinalLdsUserAccessRolesForToken(lds.getId()));

        LdsUserAccessRoles changed = common.updateLdsUserAccessRoles(lds.getId(), user.getId(),
                new LdsUserAccessRoles(true, false, false, false, false, false));
        // Only the first flag is set, and it reads back as isAugmenter.
        assertTrue(changed.isAugmenter());
        assertEquals(user.getId(), changed.getUserId());
        common.deleteLdsUserAccessRoles(lds.getId(), user.getId());
        assertThrows(RestException.class, () -> common.getLdsUserAccessRoles(lds.getId(), user.getId()));
        // After the user's own roles are deleted, only the group's role remains: EXPORT.
        assertEquals(Collections.singletonList(LdsAccessRole.EXPORT),
                asUser.getFinalLdsUserAccessRolesForToken(lds.getId()));
    }

    @Test
    void groupAccessRoles() throws Exception {
        CommonRest common = client.getCommonClient();
        Lds lds = common.createLds(new Lds(unique("lds"), null, 1, null, 1, 0, "en", null));
        Group group = common.createGroup(new Group(unique("g"), null));

        LdsGroupAccessRoles roles = common.createLdsGroupAccessRoles(lds.getId(), group.getId(),
                new LdsGroupAccessRoles(false, false, false, true, false, false));
        assertEquals(group.getId(), roles.getGroupId());
        assertEquals(roles, common.getLdsGroupAccessRoles(lds.getId(), group.getId()));
        assertEquals(Collections.singletonList(roles), common.getLdsGroupsAccessRoles(lds.getId()));
        // Only the fifth flag is set, and it reads back as isSysadmin.
        assertTrue(common.updateLdsGroupAccessRoles(lds.getId(), group.getId(),
                new LdsGroupAccessRoles(false, false, false, false, true, false)).isSysadmin());
        common.deleteLdsGroupAccessRoles(lds.getId(), group.getId());
        assertThrows(RestException.class, () -> common.getLdsGroupAccessRoles(lds.getId(), group.getId()));
    }

    @Test
    void discoveryAccountsAndTheirSettings() throws Exception {
        DiscoveryRest discovery = client.getDiscoveryClient();
        // A setting with a null value is kept in the account's list but left out of getAsMap.
        List<Setting> settings = Arrays.asList(new Setting("region", "north"), new Setting("empty", null));
        DiscoveryAccount account = discovery.createAccount(new DiscoveryAccount(unique("acc"), "first", settings));
        assertEquals(account, discovery.getAccount(account.getId()));
        assertTrue(discovery.getAccounts().contains(account));
        assertEquals(settings, discovery.getAccountSettings(account.getId()));
        assertEquals(Collections.singletonMap("region", "north"),
                discovery.getAccountSettingsAsSettingsByAccountId(account.getId()).getAsMap());

        DiscoveryAccount updated = discovery.updateAccount(account.getId(),
                new DiscoveryAccount(account.getName(), "second", Collections.emptyList()));
        assertEquals("second", updated.getDescription());
        assertTrue(discovery.getAccountSettings(account.getId()).isEmpty());
        discovery.deleteAccount(account.getId());
        assertThrows(RestException.class, () -> discovery.getAccount(account.getId()));
        assertThrows(RestException.class, () -> discovery.deleteAccount(account.getId()));
    }

    @Test
    void studioClientIsHandedOutWithFreshTokens() throws Exception {
        TeneoManagerClient own = connect(standIns);
        String token = own.getAccessToken();
        // Revoking first shows that getStudioClient renews the token before handing out the
        // client.
        own.revokeAccessToken();
        assertNotNull(own.getStudioClient());
        assertNotEquals(token, own.getAccessToken());
    }

    @Test
    void staticFactoriesSendTheGivenToken() throws Exception {
        String token = client.getAccessToken();
        // The static factories take a raw token and send it as given; nothing obtains or renews a
        // token for them.
        CommonRest common = TeneoManagerClient.getCommonClient(standIns.managerUrl, token, SETTINGS);
        Group group = common.createGroup(new Group(unique("g"), null));
        assertEquals(group, TeneoManagerClient.getCommonClient(standIns.managerUrl, token).getGroup(group.getId()));
        assertNotNull(TeneoManagerClient.getOAuth2Client(standIns.managerUrl, token).getClients());
        assertNotNull(TeneoManagerClient.getAdminClient(standIns.managerUrl, token).getSettings());
        assertNotNull(TeneoManagerClient.getDiscoveryClient(standIns.managerUrl, token).getAccounts());
        assertNotNull(TeneoManagerClient.getInquireClient(standIns.managerUrl, token).getSettings());
        assertNotNull(TeneoManagerClient.getStudioClient(standIns.managerUrl, token));

        // An unknown token makes the request fail with a RestException whose cause is the JAX-RS
        // NotAuthorizedException.
        RestException refused = assertThrows(RestException.class,
                () -> TeneoManagerClient.getCommonClient(standIns.managerUrl, "not-a-token").getUsers());
        assertInstanceOf(javax.ws.rs.NotAuthorizedException.class, refused.getCause());
    }

    @Test
    void serializedClientGoesOnWithItsToken() throws Exception {
        // An own client so the token stored in the serialized copy is not changed by other tests.
        TeneoManagerClient own = connect(standIns);
        String token = own.getAccessToken();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(own);
        }
        TeneoManagerClient read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (TeneoManagerClient) in.readObject();
        }
        // The deserialized client keeps the same token and makes requests with it without logging
        // in again.
        assertEquals(token, read.getAccessToken());
        Group group = read.getCommonClient().createGroup(new Group(unique("g"), null));
        assertTrue(read.getCommonClient().getGroups().stream().map(Group::getId).collect(Collectors.toList())
                .contains(group.getId()));
    }
}
