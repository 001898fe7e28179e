package com.jalbevo.teneo.manager.client;

import com.jalbevo.teneo.commons.utilities.Version;
import com.jalbevo.teneo.manager.TeneoManager;
import com.jalbevo.teneo.manager.client.exception.IncompatibleVersionException;
import com.jalbevo.teneo.manager.client.exception.InvalidClientException;
import com.jalbevo.teneo.manager.client.exception.InvalidCredentialsException;
import com.jalbevo.teneo.manager.client.filter.AuthorizationFilter;
import com.jalbevo.teneo.manager.client.filter.RetryFilter;
import com.jalbevo.teneo.manager.client.rest.AdminRest;
import com.jalbevo.teneo.manager.client.rest.CommonRest;
import com.jalbevo.teneo.manager.client.rest.DiscoveryRest;
import com.jalbevo.teneo.manager.client.rest.InquireRest;
import com.jalbevo.teneo.manager.client.rest.OAuth2Rest;
import com.jalbevo.teneo.manager.client.rest.StudioRest;
import com.jalbevo.teneo.manager.exception.RestException;
import com.jalbevo.teneo.manager.misc.Settings;
import com.jalbevo.teneo.manager.rest.OAuth2;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Teneo Manager REST Web Services Client.
 * 
 * <p>
 * The purpose of this class is to provide access to Teneo Manager Server State REST Web Services.
 * 
 * <p>
 * This class acts basically as a deployment factory for different service APIs. Different APIs include
 * <ul>
 * <li>OAuth2
 * <li>Common
 * <li>Admin
 * <li>Discovery
 * <li>Inquire
 * <li>Studio
 * </ul>
 * 
 * @see OAuth2Rest
 * @see AdminRest
 * @see CommonRest
 * @see InquireRest
 * 
 */
public class TeneoManagerClient implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(TeneoManagerClient.class);
	/**
	 * Built from teneoManagerURI in initialize; the debug lines of this client carry it.
	 */
	private transient Marker marker;

	/**
	 * OAuth2 client_id
	 */
	private final String clientId;

	/**
	 * OAuth2 client_secret
	 */
	private final String clientSecret;

	/**
	 * Teneo Manager URI to target
	 */
	private final URI teneoManagerURI;

	/**
	 * Teneo Manager request retry count
	 */
	private int requestRetryCount = 2;

	/**
	 * Teneo Manager request retry delay
	 */
	private long requestRetryDelay = 500;

	/**
	 * Version check
	 */
	private final boolean versionCheck;

	/**
	 * A token response fetched ahead of time by getDelegatedLoginClient. When set, refreshTokens
	 * uses it instead of calling oauth2/token, then sets it to null so it serves only once.
	 */
	private Map<String, String> response;

	/**
	 * accessTokenTimeout is an absolute deadline in epoch milliseconds. It stays null until the
	 * first token response, which is how refreshTokens tells a first login from a renewal.
	 */
	private volatile String refreshToken;
	private volatile Long accessTokenTimeout;
	private volatile String accessToken;
	/**
	 * A Jersey web target can't be serialized, so readObject rebuilds it.
	 */
	private transient WebTarget webTarget;

	/**
	 * Timeouts are in milliseconds: 10 s to connect, 5 min to read. The APP pair applies to
	 * client-credentials and delegated clients, the USER pair to password clients. An attempt
	 * count of 0 makes getServerVersion keep trying until the server answers, 30 s apart by
	 * default.
	 */
	private final static int DEFAULT_CLIENT_CONNECT_TIMEOUT_MS = 10000;
	private final static int DEFAULT_CLIENT_READ_TIMEOUT_MS = 300000;
	private final static int DEFAULT_CLIENT_APP_RETRY_INTERVAL = 30000;
	private final static int DEFAULT_CLIENT_APP_RETRY_ATTEMPTS = 0;
	private final static int DEFAULT_CLIENT_USER_RETRY_INTERVAL = 1000;
	private final static int DEFAULT_CLIENT_USER_RETRY_ATTEMPTS = 3;

	/**
	 * These only govern the server version probe in getServerVersion during construction.
	 * Per-request retry values are requestRetryCount and requestRetryDelay, which a token response
	 * can overwrite.
	 */
	private final int retryInterval;
	private final int retryAttemps;

	/**
	 * The defaults in settings with the settings given to this client put over them. It is not
	 * serialized, so a restored client uses the defaults.
	 */
	private final transient Settings clientSettings;

	private static final Settings settings = Settings.builder()
	        .put(Settings.CLIENT_CONNECT_TIMEOUT_MS, DEFAULT_CLIENT_CONNECT_TIMEOUT_MS)
	        .put(Settings.CLIENT_READ_TIMEOUT_MS, DEFAULT_CLIENT_READ_TIMEOUT_MS)
	        .put(Settings.CLIENT_APP_RETRY_INTERVAL, DEFAULT_CLIENT_APP_RETRY_INTERVAL)
	        .put(Settings.CLIENT_APP_RETRY_ATTEMPTS, DEFAULT_CLIENT_APP_RETRY_ATTEMPTS)
	        .put(Settings.CLIENT_USER_RETRY_INTERVAL, DEFAULT_CLIENT_USER_RETRY_INTERVAL)
	        .put(Settings.CLIENT_USER_RETRY_ATTEMPTS, DEFAULT_CLIENT_USER_RETRY_ATTEMPTS).put(Settings.CLIENT_VERSION_CHECK, true)
	        .build();

	/**
	 * Creates new Teneo Manager Client.
	 * 
	 * <p>
	 * Creates new Teneo Manager Client using {@code client_credentials} grant type.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pClientId
	 *            client_id for the OAuth2 service
	 * @param pClientSecret
	 *            client_secret for the OAuth2 service
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws IncompatibleVersionException
	 *             if server is not compatible with client. Incompatibility implies that the version numbers of the
	 *             server and client need to match
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 * @see TeneoManagerClient#TeneoManagerClient(String, String, String, String, String)
	 */
	public TeneoManagerClient(String pTeneoManagerURL, String pClientId, String pClientSecret)
	        throws InvalidClientException, InvalidCredentialsException, IncompatibleVersionException, RestException,
	        URISyntaxException {

		this(pTeneoManagerURL, pClientId, pClientSecret, settings);
	}

	/**
	 * Creates new Teneo Manager Client.
	 * 
	 * <p>
	 * Creates new Teneo Manager Client using {@code client_credentials} grant type.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pClientId
	 *            client_id for the OAuth2 service
	 * @param pClientSecret
	 *            client_secret for the OAuth2 service
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws IncompatibleVersionException
	 *             if server is not compatible with client. Incompatibility implies that the version numbers of the
	 *             server and client need to match
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 * @see TeneoManagerClient#TeneoManagerClient(String, String, String, String, String)
	 */
	public TeneoManagerClient(String pTeneoManagerURL, String pClientId, String pClientSecret, Settings pSettings)
	        throws InvalidClientException, InvalidCredentialsException, IncompatibleVersionException, RestException,
	        URISyntaxException {

		// A null response makes refreshTokens post to oauth2/token rather than use a
		// delegated-login response.
		this(pTeneoManagerURL, pClientId, pClientSecret, pSettings, null);
	}

	/**
	 * Only getDelegatedLoginClient passes a non-null pResponse. This path reads the APP retry
	 * pair.
	 */
	private TeneoManagerClient(String pTeneoManagerURL, String pClientId, String pClientSecret, Settings pSettings,
	        Map<String, String> pResponse) throws InvalidClientException, InvalidCredentialsException,
	        IncompatibleVersionException,
	        RestException, URISyntaxException {

		clientId = pClientId;
		clientSecret = pClientSecret;
		// A malformed URL fails here, before any network call.
		teneoManagerURI = new URI(pTeneoManagerURL);
		clientSettings = pSettings != null ? Settings.builder().put(settings).put(pSettings).build() : settings;
		versionCheck = clientSettings.getAsBoolean(Settings.CLIENT_VERSION_CHECK, true);
		retryInterval = clientSettings.getAsInt(Settings.CLIENT_APP_RETRY_INTERVAL, DEFAULT_CLIENT_APP_RETRY_INTERVAL);
		retryAttemps = clientSettings.getAsInt(Settings.CLIENT_APP_RETRY_ATTEMPTS, DEFAULT_CLIENT_APP_RETRY_ATTEMPTS);
		response = pResponse;

		initialize();
	}

	/**
	 * Creates new Teneo Manager Client.
	 * 
	 * <p>
	 * Creates new Teneo Manager Client using {@code password} grant type.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pClientId
	 *            client_id for the OAuth2 service
	 * @param pClientSecret
	 *            client_secret for the OAuth2 service
	 * @param pUsername
	 *            username to be used when accessing Teneo Manager REST Web Services
	 * @param pPassword
	 *            password to be used when accessing Teneo Manager REST Web Services
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws IncompatibleVersionException
	 *             if server is not compatible with client. Incompatibility implies that the version numbers of the
	 *             server and client need to match
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public TeneoManagerClient(String pTeneoManagerURL, String pClientId, String pClientSecret, String pUsername,
	        String pPassword) throws InvalidClientException, InvalidCredentialsException, IncompatibleVersionException,
	        RestException, URISyntaxException {

		this(pTeneoManagerURL, pClientId, pClientSecret, pUsername, pPassword, settings);
	}

	/**
	 * Creates new Teneo Manager Client.
	 * 
	 * <p>
	 * Creates new Teneo Manager Client using {@code password} grant type.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pClientId
	 *            client_id for the OAuth2 service
	 * @param pClientSecret
	 *            client_secret for the OAuth2 service
	 * @param pUsername
	 *            username to be used when accessing Teneo Manager REST Web Services
	 * @param pPassword
	 *            password to be used when accessing Teneo Manager REST Web Services
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws IncompatibleVersionException
	 *             if server is not compatible with client. Incompatibility implies that the version numbers of the
	 *             server and client need to match
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public TeneoManagerClient(String pTeneoManagerURL, String pClientId, String pClientSecret, String pUsername,
	        String pPassword, Settings pSettings) throws URISyntaxException, InvalidClientException,
	        InvalidCredentialsException, RestException,
	        IncompatibleVersionException {

		// The username must be non-empty, but the password is only checked for null, so an empty
		// password reaches the server.
		if (Strings.isNullOrEmpty(pUsername)) {
			throw new InvalidCredentialsException("Username cannot be null or empty string");

		} else if (pPassword == null) {
			throw new InvalidCredentialsException("Password cannot be null");
		}

		clientId = pClientId;
		clientSecret = pClientSecret;
		teneoManagerURI = new URI(pTeneoManagerURL);
		clientSettings = pSettings != null ? Settings.builder().put(settings).put(pSettings).build() : settings;
		versionCheck = clientSettings.getAsBoolean(Settings.CLIENT_VERSION_CHECK, true);
		// Password logins read the USER retry pair: by default 3 tries, 1 s apart, then the
		// failure is thrown.
		retryInterval = clientSettings.getAsInt(Settings.CLIENT_USER_RETRY_INTERVAL, DEFAULT_CLIENT_USER_RETRY_INTERVAL);
		retryAttemps = clientSettings.getAsInt(Settings.CLIENT_USER_RETRY_ATTEMPTS, DEFAULT_CLIENT_USER_RETRY_ATTEMPTS);
		response = null;

		initialize(pUsername, pPassword);
	}

	/**
	 * Order matters. The target is built first, then the server version is fetched and compared,
	 * and only after that are tokens requested, so no credentials are sent once the version is
	 * rejected. A null pUsername selects client_credentials, or the stored delegated response when
	 * one is set.
	 */
	private void initialize(String pUsername, String pPassword)
	        throws InvalidClientException, InvalidCredentialsException, RestException,
	        IncompatibleVersionException {

		marker = MarkerFactory.getMarker(teneoManagerURI.toString());

		logger.debug(marker, "Initializing TeneoManagerClient...");
		// AccessTokenRef returns the current accessToken from toString each time it is called, not
		// a value fixed now; before refreshTokens runs it yields null.
		webTarget = createWebTarget(createClient(new AccessTokenRef(), clientSettings, this), teneoManagerURI);

		Version version = new Version(getClass());

		logger.debug(marker, "Checking Teneo Manager Server...");
		String clientVersion = version.getBuildVersion();
		String serverVersion;
		// Any IOException left after getServerVersion's retries becomes
		// IncompatibleVersionException, even with versionCheck off, so the server must answer
		// before a client can be built.
		try {
			serverVersion = getServerVersion();
		} catch (IOException ioException) {

			throw new IncompatibleVersionException("Could not determine server version");
		}

		// With versionCheck off only this comparison is skipped. The versions must be exactly
		// equal strings.
		if (versionCheck && !serverVersion.equals(clientVersion)) {
			logger.debug(marker,
			        "Could not connect to the server. Versions do not match. Client version: {}, Server version: {}",
			        clientVersion, serverVersion);
			throw new IncompatibleVersionException(
			        String.format("Incompatible version found!, Client version: %s, Server version: %s", clientVersion,
			                serverVersion));
		}

		refreshTokens(pUsername, pPassword);

		logger.debug(marker,
		        "Teneo Manager Client version: {} buildCommit: {} buildTimestamp: {} Connected to Teneo Manager Server version {}",
		        clientVersion, version.getBuildCommit(), version.getBuildTimestamp(),
		        serverVersion);
	}

	private void initialize() throws InvalidClientException, InvalidCredentialsException, RestException,
	        IncompatibleVersionException {

		initialize(null, null);
	}

	/**
	 * Token fields come back from the stream, and the restored client keeps its stored token until
	 * that token's deadline. The client's settings are not part of the stream, so the rebuilt
	 * target takes the default timeouts held in settings.
	 */
	private void readObject(ObjectInputStream pObjectInputStream) throws IOException, ClassNotFoundException {

		pObjectInputStream.defaultReadObject();
		marker = MarkerFactory.getMarker(teneoManagerURI.toString());
		webTarget = createWebTarget(createClient(new AccessTokenRef(), settings, this), teneoManagerURI);
	}

	/**
	 * Locks on the enclosing client, so a token read never overlaps the synchronized refresh,
	 * revoke or getter methods.
	 */
	private class AccessTokenRef {
		@Override
		public String toString() {
			synchronized (TeneoManagerClient.this) {
				return accessToken;
			}
		}
	}

	/**
	 * Instance clients pass an AccessTokenRef and themselves. The static factories pass a fixed
	 * token string, or null, and no TeneoManagerClient.
	 */
	private static Client createClient(Object pAccessToken, Settings pSettings,
	        TeneoManagerClient pTeneoManagerClient) {

		Settings clientSettings = pSettings != null ? Settings.builder().put(settings).put(pSettings).build() : settings;
		ClientConfig clientConfig = new ClientConfig()
		        .property(ClientProperties.CONNECT_TIMEOUT,
		                clientSettings.getAsInt(Settings.CLIENT_CONNECT_TIMEOUT_MS, DEFAULT_CLIENT_CONNECT_TIMEOUT_MS))
		        .property(ClientProperties.READ_TIMEOUT,
		                clientSettings.getAsInt(Settings.CLIENT_READ_TIMEOUT_MS, DEFAULT_CLIENT_READ_TIMEOUT_MS));
		Client client = ClientBuilder.newClient(clientConfig).register(new JacksonFeature());
		client.register(new AuthorizationFilter(pAccessToken));
		client.register(new RetryFilter(pTeneoManagerClient));
		return client;
	}

	/**
	 * Creates new OAuth2 REST Client.
	 * 
	 * @return {@link OAuth2Rest}
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 */
	public OAuth2Rest getOAuth2Client() throws InvalidClientException, InvalidCredentialsException, RestException {

		checkRefreshTokens();
		// Tokens are checked only when the wrapper is handed out. The wrapper shares webTarget and
		// its AccessTokenRef, so a token renewed by a later getter call is seen through it as
		// well.
		return new OAuth2Rest(webTarget, marker);
	}

	/**
	 * Creates new OAuth2 REST Client.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * 
	 * @return {@link OAuth2Rest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static OAuth2Rest getOAuth2Client(String pTeneoManagerURL, String pAccessToken) throws URISyntaxException {

		return getOAuth2Client(pTeneoManagerURL, pAccessToken, settings);
	}

	/**
	 * Creates new OAuth2 REST Client.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * 
	 * @return {@link OAuth2Rest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static OAuth2Rest getOAuth2Client(String pTeneoManagerURL, String pAccessToken, Settings pSettings)
	        throws URISyntaxException {

		// The token is fixed for the life of this wrapper; nothing here renews it after it
		// expires.
		return new OAuth2Rest(createNewWebTarget(pTeneoManagerURL, pAccessToken, pSettings),
		        MarkerFactory.getMarker(pTeneoManagerURL));
	}

	/**
	 * Gets REST Client for {@code Admin} API.
	 * 
	 * @return {@link AdminRest}
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 */
	public AdminRest getAdminClient() throws InvalidClientException, InvalidCredentialsException, RestException {

		checkRefreshTokens();
		return new AdminRest(webTarget, marker);
	}

	/**
	 * Gets REST Client for {@code Admin} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * 
	 * @return {@link AdminRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static AdminRest getAdminClient(String pTeneoManagerURL, String pAccessToken) throws URISyntaxException {

		return getAdminClient(pTeneoManagerURL, pAccessToken, settings);
	}

	/**
	 * Gets REST Client for {@code Admin} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * 
	 * @return {@link AdminRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static AdminRest getAdminClient(String pTeneoManagerURL, String pAccessToken, Settings pSettings)
	        throws URISyntaxException {

		return new AdminRest(createNewWebTarget(pTeneoManagerURL, pAccessToken, pSettings),
		        MarkerFactory.getMarker(pTeneoManagerURL));
	}

	/**
	 * Gets REST Client for {@code Common} API.
	 * 
	 * @return {@link CommonRest}
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 */
	public CommonRest getCommonClient() throws InvalidClientException, InvalidCredentialsException, RestException {

		checkRefreshTokens();
		return new CommonRest(webTarget, marker);
	}

	/**
	 * Gets REST Client for {@code Common} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * 
	 * @return {@link CommonRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static CommonRest getCommonClient(String pTeneoManagerURL, String pAccessToken) throws URISyntaxException {

		return getCommonClient(pTeneoManagerURL, pAccessToken, settings);
	}

	/**
	 * Gets REST Client for {@code Common} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * 
	 * @return {@link CommonRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static CommonRest getCommonClient(String pTeneoManagerURL, String pAccessToken, Settings pSettings)
	        throws URISyntaxException {

		return new CommonRest(createNewWebTarget(pTeneoManagerURL, pAccessToken, pSettings),
		        MarkerFactory.getMarker(pTeneoManagerURL));
	}

	/**
	 * Gets REST Client for {@code Discovery} API.
	 * 
	 * @return {@link DiscoveryRest}
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 */
	public DiscoveryRest getDiscoveryClient() throws InvalidClientException, InvalidCredentialsException, RestException {

		checkRefreshTokens();
		return new DiscoveryRest(webTarget, marker);
	}

	/**
	 * Gets REST Client for {@code Discovery} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * 
	 * @return {@link DiscoveryRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static DiscoveryRest getDiscoveryClient(String pTeneoManagerURL, String pAccessToken)
	        throws URISyntaxException {

		return getDiscoveryClient(pTeneoManagerURL, pAccessToken, settings);
	}

	/**
	 * Gets REST Client for {@code Discovery} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * 
	 * @return {@link DiscoveryRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static DiscoveryRest getDiscoveryClient(String pTeneoManagerURL, String pAccessToken, Settings pSettings)
	        throws URISyntaxException {

		return new DiscoveryRest(createNewWebTarget(pTeneoManagerURL, pAccessToken, pSettings),
		        MarkerFactory.getMarker(pTeneoManagerURL));
	}

	/**
	 * Gets REST Client for {@code Inquire} API.
	 * 
	 * @return {@link InquireRest}
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 */
	public InquireRest getInquireClient() throws InvalidClientException, InvalidCredentialsException, RestException {

		checkRefreshTokens();
		return new InquireRest(webTarget, marker);
	}

	/**
	 * Gets REST Client for {@code Inquire} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * 
	 * @return {@link InquireRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static InquireRest getInquireClient(String pTeneoManagerURL, String pAccessToken) throws URISyntaxException {

		return getInquireClient(pTeneoManagerURL, pAccessToken, settings);
	}

	/**
	 * Gets REST Client for {@code Inquire} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * 
	 * @return {@link InquireRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static InquireRest getInquireClient(String pTeneoManagerURL, String pAccessToken, Settings pSettings)
	        throws URISyntaxException {

		return new InquireRest(createNewWebTarget(pTeneoManagerURL, pAccessToken, pSettings),
		        MarkerFactory.getMarker(pTeneoManagerURL));
	}

	/**
	 * Gets REST Client for {@code Studio} API.
	 * 
	 * @return {@link StudioRest}
	 * 
	 * @throws InvalidClientException
	 *             if {@code pClientId} and/or {pClientSecret} is not valid client
	 * @throws InvalidCredentialsException
	 *             throws in case of authentication failure if username or password is missing or is not valid
	 * @throws RestException
	 *             in any other REST exception like no permissions, invalid paramaters etc.
	 */
	public StudioRest getStudioClient() throws InvalidClientException, InvalidCredentialsException, RestException {

		checkRefreshTokens();
		return new StudioRest(webTarget, marker);
	}

	/**
	 * Gets REST Client for {@code Studio} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * 
	 * @return {@link StudioRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static StudioRest getStudioClient(String pTeneoManagerURL, String pAccessToken)
	        throws URISyntaxException {

		return getStudioClient(pTeneoManagerURL, pAccessToken, settings);
	}

	/**
	 * Gets REST Client for {@code Studio} API.
	 * 
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pAccessToken
	 *            Valid accress_token that was created during user authentication
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * 
	 * @return {@link StudioRest}
	 * 
	 * @throws URISyntaxException
	 *             Can be thrown if {@code pTeneoManagerURL} is incorrecly formatted
	 */
	public static StudioRest getStudioClient(String pTeneoManagerURL, String pAccessToken, Settings pSettings)
	        throws URISyntaxException {

		return new StudioRest(createNewWebTarget(pTeneoManagerURL, pAccessToken, pSettings),
		        MarkerFactory.getMarker(pTeneoManagerURL));
	}

	/**
	 * Revoke access_token.
	 */
	public synchronized void revokeAccessToken() {

		// The token goes into the form before it is cleared. A zero deadline makes the next
		// checkRefreshTokens fetch a new token through the renewal branch.
		Form form = new Form().param("token", accessToken);
		accessToken = null;
		accessTokenTimeout = 0L;

		webTarget.path("oauth2").path("revoke").request()
		        .post(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED));
	}

	private static WebTarget createNewWebTarget(String pTeneoManagerURL, String pAccessToken, Settings pSettings)
	        throws URISyntaxException {
		return createWebTarget(createClient(pAccessToken, pSettings, null), new URI(pTeneoManagerURL));
	}

	private static WebTarget createWebTarget(Client pClient, URI pTeneoManagerURL) {

		return pClient.target(pTeneoManagerURL).path(TeneoManager.REST_PATH);
	}

	/**
	 * Refreshes only once the deadline has passed, with no margin. Callers hold the client lock,
	 * and that lock also covers refreshTokens, which has none of its own.
	 */
	private synchronized void checkRefreshTokens()
	        throws InvalidClientException, InvalidCredentialsException, RestException {

		if (accessTokenTimeout < System.currentTimeMillis()) {
			refreshTokens();
		}
	}

	/**
	 * Grant choice: a stored delegated response skips the request entirely. When a deadline exists
	 * and has passed, refresh_token is used if one is held, otherwise client_credentials. A
	 * password login whose response had no refresh_token therefore renews with client_credentials.
	 * Otherwise, as on the first login, the grant is password when pUsername is given and
	 * client_credentials when not.
	 */
	private void refreshTokens(String pUsername, String pPassword)
	        throws InvalidClientException, InvalidCredentialsException, RestException {

		Form form = new Form();

		if (response == null) {
			form.param("client_id", clientId);
			form.param("client_secret", clientSecret);

			if (accessTokenTimeout != null && accessTokenTimeout < System.currentTimeMillis()) {
				if (refreshToken != null) {
					form.param("grant_type", OAuth2.GrantType.REFRESH_TOKEN.toString());
					form.param("refresh_token", refreshToken);

				} else {
					form.param("grant_type", OAuth2.GrantType.CLIENT_CREDENTIALS.toString());
				}

			} else {
				if (pUsername == null) {
					form.param("grant_type", OAuth2.GrantType.CLIENT_CREDENTIALS.toString());

				} else {

					form.param("grant_type", OAuth2.GrantType.PASSWORD.toString());
					form.param("username", pUsername);
					form.param("password", pPassword);

				}
			}
			// Cleared first, so if the post throws no old token remains. The old deadline stays,
			// so the next check tries again.
			accessToken = null;

			// The skip property is set on this token request only, not on webTarget.
			response = webTarget.path("oauth2").path("token").request(MediaType.APPLICATION_JSON)
			        .property(RetryFilter.SKIP_RETRY_RESPONSE_FILTER, "true")
			        .post(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED))
			        .readEntity(new GenericType<Map<String, String>>() {});
		}

		final String error;
		// Error codes are upper-cased with Locale.ENGLISH so the enum lookup doesn't depend on the
		// default locale. A code with no OAuth2.ErrorType constant makes valueOf throw
		// IllegalArgumentException. The description falls back to the code itself.
		if ((error = response.get("error")) != null) {
			String description = response.get("error_description") != null ?
			        response.get("error_description") : response.get("error");
			logger.error("Error: {}, Description: {}", error, description);
			switch (OAuth2.ErrorType.valueOf(error.toUpperCase(Locale.ENGLISH))) {
				case INVALID_CLIENT: {
					throw new InvalidClientException(description);
				}
				case INVALID_GRANT: {
					throw new InvalidCredentialsException(description);
				}
				default: {
					throw new RestException(description);
				}
			}
		}

		// expires_in is in seconds: 3600 received at time T gives a deadline of T + 3,600,000 ms.
		// A missing or non-numeric value throws NumberFormatException.
		accessTokenTimeout = Long.parseLong(response.get("expires_in")) * 1000 + System.currentTimeMillis();
		accessToken = response.get("access_token");
		// A response without refresh_token keeps the earlier one.
		if (response.get("refresh_token") != null) {
			refreshToken = response.get("refresh_token");
		}

		// Overwritten only when the server sends a non-empty value; otherwise the last values, or
		// the defaults of 2 and 500, remain.
		if (!Strings.isNullOrEmpty(response.get("request_retry_count"))) {
			requestRetryCount = Integer.parseInt(response.get("request_retry_count"));
		}

		if (!Strings.isNullOrEmpty(response.get("request_retry_delay"))) {
			requestRetryDelay = Long.parseLong(response.get("request_retry_delay"));
		}

		// Cleared so a delegated response serves once and later refreshes post to oauth2/token.
		response = null;
	}

	private void refreshTokens()
	        throws InvalidClientException, InvalidCredentialsException, RestException {

		refreshTokens(null, null);
	}

	/**
	 * Force refresh access_token.
	 */
	public synchronized void forceRefreshTokens()
	        throws InvalidClientException, InvalidCredentialsException, RestException {

		// A zero deadline sends refreshTokens into the renewal branch. The username isn't kept, so
		// this never uses the password grant.
		accessTokenTimeout = 0L;
		refreshTokens(null, null);
	}

	/**
	 * Get access_token.
	 */
	public synchronized String getAccessToken() throws InvalidClientException, InvalidCredentialsException,
	        RestException {

		// Refreshes when the deadline has passed, so the returned token's deadline is still ahead
		// at the time of the call.
		checkRefreshTokens();
		return accessToken;
	}

	/**
	 * Get request retry count.
	 * 
	 * @return request retry count
	 */
	public int getRequestRetryCount() {

		return requestRetryCount;
	}

	/**
	 * Get request retry delay.
	 * 
	 * @return request retry delay
	 */
	public long getRequestRetryDelay() {

		return requestRetryDelay;
	}

	/**
	 * Get start delegated login url.
	 * 
	 * @param pToken
	 *            token that has been retrieved from the delegation service
	 * @return start delegated login url
	 * @throws MalformedURLException
	 */
	public URL getStartDelegatedLoginUrl(String pToken) throws MalformedURLException {

		// The server answers with the URL as plain text; text that isn't a URL raises
		// MalformedURLException.
		return new URL(webTarget.path("oauth2").path("delegated/start-login-url").queryParam("token", pToken)
		        .request("text/plain").get(String.class));
	}

	/**
	 * Get delegated login client using credentials set in current TeneoManagerClient
	 * 
	 * @param pToken
	 *            token that has been retrieved from the delegation service
	 * @return delegated login teneo manager client using credentials set in current TeneoManagerClient
	 * @throws InvalidClientException
	 * @throws RestException
	 * @throws IncompatibleVersionException
	 * @throws InvalidCredentialsException
	 * @throws URISyntaxException
	 */
	public TeneoManagerClient getDelegatedLoginClient(String pToken)
	        throws InvalidClientException, RestException, IncompatibleVersionException, InvalidCredentialsException,
	        URISyntaxException {

		// The new client reuses this client's URL, client id and secret, but its token comes from
		// the delegated notification, not from this client.
		return getDelegatedLoginClient(pToken, teneoManagerURI.toString(), clientId, clientSecret, clientSettings);
	}

	/**
	 * Get delegated login client
	 * 
	 * @param pToken
	 *            token that has been retrieved from the delegation service
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pClientId
	 *            client_id for the OAuth2 service
	 * @param pClientSecret
	 *            client_secret for the OAuth2 service
	 * @return delegated login teneo manager client
	 * @throws InvalidClientException
	 * @throws RestException
	 * @throws IncompatibleVersionException
	 * @throws InvalidCredentialsException
	 * @throws URISyntaxException
	 */
	public static TeneoManagerClient getDelegatedLoginClient(String pToken, String pTeneoManagerURL, String pClientId,
	        String pClientSecret)
	        throws InvalidClientException, RestException, IncompatibleVersionException, InvalidCredentialsException,
	        URISyntaxException {

		return getDelegatedLoginClient(pToken, pTeneoManagerURL, pClientId, pClientSecret, settings);
	}

	/**
	 * Get delegated login client
	 * 
	 * @param pToken
	 *            token that has been retrieved from the delegation service
	 * @param pTeneoManagerURL
	 *            {@link URL} to Teneo Manager REST Web Services
	 * @param pClientId
	 *            client_id for the OAuth2 service
	 * @param pClientSecret
	 *            client_secret for the OAuth2 service
	 * @param pSettings
	 *            client instance specific {@link Settings}
	 * @return delegated login teneo manager client
	 * @throws InvalidClientException
	 * @throws RestException
	 * @throws IncompatibleVersionException
	 * @throws InvalidCredentialsException
	 * @throws URISyntaxException
	 */
	public static TeneoManagerClient getDelegatedLoginClient(String pToken, String pTeneoManagerURL, String pClientId,
	        String pClientSecret, Settings pSettings)
	        throws InvalidClientException, RestException, IncompatibleVersionException, InvalidCredentialsException,
	        URISyntaxException {

		Settings clientSettings = pSettings != null ? Settings.builder().put(settings).put(pSettings).build() : settings;
		// No access token or TeneoManagerClient is attached; the query token is the only
		// identification this request sends.
		WebTarget webTarget = createWebTarget(createClient(null, clientSettings, null), new URI(pTeneoManagerURL));
		// This map goes to the private constructor, where refreshTokens reads it exactly like an
		// oauth2/token response, error keys included.
		Map<String, String> responseMap = webTarget.path("oauth2")
		        .path("delegated/notification").queryParam("token", pToken).request(MediaType.APPLICATION_JSON)
		        .get(new GenericType<Map<String, String>>() {});

		// The version check still runs before this response is applied.
		return new TeneoManagerClient(pTeneoManagerURL, pClientId, pClientSecret, clientSettings, responseMap);
	}

	/**
	 * Get status.
	 * 
	 * @return properties
	 */
	public Properties getStatus() throws IOException {

		Properties properties = new Properties();
		for (String s : Resources.toString(webTarget.getUri().resolve("status?verbose").toURL(), Charsets.UTF_8)
		        .split("\n")) {
			// Only the text between the first and second '=' is kept, so a=b=c gives a -> b. A
			// line with no '=' maps its text to an empty value. trim also strips a trailing \r.
			String[] keyValue = s.split("=");
			if (keyValue.length > 1) {
				properties.setProperty(keyValue[0].trim(), keyValue[1].trim());

			} else {
				properties.setProperty(keyValue[0].trim(), "");
			}
		}

		return properties;
	}

	/**
	 * Add <em>platform</em> spesific properties
	 * 
	 * @param pProperties
	 *            to be modified
	 * @throws IOException
	 */
	public void addPlatformProperties(Properties pProperties) throws IOException {
		// UNKNOWN when the status output has no Authentication-Type line.
		pProperties.put(TeneoManager.AUTHENTICATION_TYPE,
		        getStatus().getOrDefault(TeneoManager.AUTHENTICATION_TYPE, "UNKNOWN"));
	}

	/**
	 * Is delegated login.
	 * 
	 * @return true of delegated login
	 * @throws IOException
	 */
	public boolean isDelegated() throws IOException {
		// False when the status has no Authentication-Type line or its value is anything other
		// than exactly DELEGATED.
		return TeneoManager.DELEGATED.equals(getStatus().getProperty(TeneoManager.AUTHENTICATION_TYPE));
	}

	/**
	 * Reads the version text from the resolved version URL, outside the Jersey client as in
	 * getStatus. A retryAttemps of 0 means unbounded tries. Otherwise it is the total number of
	 * tries: 3 gives three tries with two sleeps of retryInterval between them, and then the last
	 * exception is thrown.
	 */
	private String getServerVersion() throws IOException {

		int remainingManagerClientRetryAttempts = retryAttemps;
		// Under the unbounded setting the counter goes negative, and only the retryAttemps == 0
		// term keeps the loop running.
		while (retryAttemps == 0 || remainingManagerClientRetryAttempts > 0) {
			--remainingManagerClientRetryAttempts;
			try {
				return Resources.toString(webTarget.getUri().resolve("version").toURL(), Charsets.UTF_8);

			} catch (Exception ex) {

				logger.error("Unable to create TeneoManagerClient: " + ex.getMessage());

				if (retryAttemps != 0 && remainingManagerClientRetryAttempts == 0) {

					logger.info("No more TeneoManagerClient creation attempts will be made.");
					throw ex;
				}

				logger.info(String.format("Trying to create TeneoManagerClient in %d ms.", retryInterval));
				try {

					Thread.sleep(retryInterval);

				} catch (InterruptedException ie) {

					// An interrupt during the sleep ends the retries at once with the last
					// exception.
					throw ex;
				}

			}
		}

		return null;
	}
}
