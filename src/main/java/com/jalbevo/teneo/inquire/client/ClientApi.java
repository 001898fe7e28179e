package com.jalbevo.teneo.inquire.client;

import com.jalbevo.teneo.commons.utilities.AuthorizationUtil;
import com.jalbevo.teneo.inquire.api.exceptions.AuthenticationException;
import com.jalbevo.teneo.inquire.api.exceptions.InquireException;
import com.jalbevo.teneo.inquire.api.exceptions.InquireExceptionType;
import com.jalbevo.teneo.inquire.api.exceptions.NameNotUniqueException;
import com.jalbevo.teneo.inquire.api.exceptions.PermissionException;
import com.jalbevo.teneo.inquire.api.exceptions.ResourceNotFoundException;
import com.jalbevo.teneo.inquire.api.exceptions.TqlException;
import com.jalbevo.teneo.inquire.api.mapadapter.Session;
import com.jalbevo.teneo.inquire.api.mapadapter.SessionImpl;
import com.jalbevo.teneo.inquire.api.shared.ConfidentialUtil;
import com.jalbevo.teneo.inquire.client.support.TableDeserializer;
import com.jalbevo.teneo.inquire.client.support.TableSerializer;
import com.jalbevo.teneo.manager.client.TeneoManagerClient;
import com.jalbevo.teneo.manager.client.exception.InvalidClientException;
import com.jalbevo.teneo.manager.client.exception.InvalidCredentialsException;
import com.jalbevo.teneo.manager.entity.common.User;
import com.jalbevo.teneo.manager.exception.RestException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Table;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation.Builder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientApi implements Closeable {

	private static final Logger logger = LoggerFactory.getLogger(ClientApi.class);

	/**
	 * Static fields initialise in textual order, so objectMapper must stay above resultType and
	 * client, which both read it while being built.
	 */
	protected static final ObjectMapper objectMapper = createObjectMapper();
	/**
	 * A list of LinkedHashMap rows, so saved results keep their key order when parsed back.
	 */
	protected static final JavaType resultType = objectMapper.getTypeFactory()
			.constructCollectionType(ArrayList.class, objectMapper.getTypeFactory().constructMapType(
					LinkedHashMap.class, String.class, Object.class));

	protected static final javax.ws.rs.client.Client client = createClient();
	protected static final String PARAM_IDENTIFIER = "identifier";
	protected static final String PARAM_QUERY = "query";
	protected static final String PARAM_PROCESS_ID = "id";

	protected static final int PAGE_SIZE = 100;

	protected WebTarget backendTarget;
	protected final ExecutorService executorService;

	protected String accessToken;
	protected TeneoManagerClient managerClient;

	/**
	 * A null executorService gives the client its own thread pool. A null managerClient makes
	 * getBearerToken use accessToken instead.
	 */
	protected ClientApi(String backendUrl, TeneoManagerClient managerClient, ExecutorService executorService, String accessToken) {
		this(createWebTarget(backendUrl), managerClient, executorService, accessToken);
	}

	ClientApi(WebTarget backendTarget, TeneoManagerClient managerClient, ExecutorService executorService, String accessToken) {
		this.managerClient = managerClient;
		this.backendTarget = backendTarget;
		this.accessToken = accessToken;
		// The pool built here is shut down by a JVM shutdown hook. close() shuts down the executor
		// whichever way it was obtained, including one the caller supplied.
		if (executorService == null) {
			this.executorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
			Runtime.getRuntime().addShutdownHook(new Thread(() -> this.executorService.shutdown()));
		} else {
			this.executorService = executorService;
		}
	}

	/**
	 * Appends "rest/" unless the URL already ends in "/rest" or "/rest/". For example "x" and "x/"
	 * both become "x/rest/", while "x/rest" is kept as it is. A "/rest" segment in the middle does
	 * not count.
	 */
	private static WebTarget createWebTarget(String backendUrl) {
		if (!backendUrl.matches(".*/rest/?$")) {
			if (!backendUrl.endsWith("/")) {
				backendUrl += "/";
			}
			backendUrl += "rest/";
		}
		return client.target(backendUrl);
	}

	/**
	 * Registers the JSON provider with the shared objectMapper, so request and response bodies use
	 * the Table and Joda handling set up in createObjectMapper.
	 */
	private static javax.ws.rs.client.Client createClient() {
		JacksonJaxbJsonProvider jsonProvider = new JacksonJaxbJsonProvider();
		jsonProvider.setMapper(objectMapper);

		javax.ws.rs.client.Client client = ClientBuilder.newBuilder().build();
		client.register(jsonProvider);
		client.register(LoggingFilter.class);
		client.register(JacksonFeature.class);

		return client;
	}

	/**
	 * The Table serializer is bound to Table<Integer, String, ?>, while the deserializer is
	 * registered for any Table.
	 */
	private static ObjectMapper createObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		SimpleModule sm = new SimpleModule("SimpleModule", new Version(1, 0, 0, null, null, null))
		.addDeserializer(Table.class, new TableDeserializer())
		.addSerializer(new TableSerializer(mapper.getTypeFactory()
				.constructType(new TypeReference<Table<Integer, String, ? extends Object>>() {})));
		mapper.registerModule(sm);
		mapper.registerModule(new JodaModule());
		return mapper;
	}
	
	/**
	 * Replaces every whitespace character with an underscore, so "my results" becomes
	 * "my_results". Names that differ only in space versus underscore therefore address the same
	 * saved entry. A null name throws NullPointerException.
	 */
	protected String convertDataName(String dataname) {
		return dataname.replaceAll("\\s", "_");
	}

	/**
	 * Store Data related to a specific Processing ID in the backend
	 *
	 * @param lds name of the Labeled Data Source
	 * @param savedResultName name used to save the current data
	 * @param data the content to be stored
	 * @throws InquireException
	 */
	public void saveResults(String lds, String savedResultName, Object data) throws InquireException {
		String id = convertDataName(savedResultName);
		WebTarget builder = backendTarget.path("client-data")
				.path(lds)
				.path("save")
				.path(id);
		try {
			String jsonString = objectMapper.writeValueAsString(data);
			Entity<String> entity = Entity.entity(URLEncoder.encode(jsonString, "UTF-8"),
					MediaType.APPLICATION_JSON_TYPE);
			Builder webTargetBuilder = builder.request(MediaType.APPLICATION_JSON_TYPE)
					.header(HttpHeaders.AUTHORIZATION, getBearerToken());
			doPost(webTargetBuilder, entity).close();
		} catch (JsonProcessingException | UnsupportedEncodingException ex) {
			throw new InquireException("Unexpected error converting 'data'", ex);
		}
	}

	/**
	 * Checks whether there are exported results saved in the backend for a
	 * specific Processing ID
	 *
	 * @param lds name of the Labeled Data Source
	 * @param savedResultName name used to save the current data
	 * @return true if there are exported results saved in the backend with the provided name
	 * @throws InquireException
	 */
	public boolean containsSavedResults(String lds, String savedResultName) throws InquireException {
		Builder webTargetBuilder = backendTarget.path("client-data").path(lds).path("exists")
				.path(convertDataName(savedResultName))
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		// Only a not-found error means "absent". Authentication, permission and other errors still
		// propagate.
		try {
			doGet(webTargetBuilder).close();
			return true;
		} catch (ResourceNotFoundException e) {
			return false;
		}
	}

	/**
	 * Removes Data related to a specific Processing ID from the backend
	 *
	 * @param lds name of the Labeled Data Source
	 * @param savedResultName name used to save the current data
	 * @return true if the data could be removed from the backend
	 * @throws InquireException
	 */
	public boolean deleteSavedResults(String lds, String savedResultName) throws InquireException {
		// A not-found reply also returns true, so the result only says the entry is no longer
		// there. Other errors propagate.
		try {
			Builder webTargetBuilder = backendTarget.path("client-data").path(lds).path("delete")
					.path(convertDataName(savedResultName))
					.request(MediaType.APPLICATION_JSON_TYPE)
					.header(HttpHeaders.AUTHORIZATION, getBearerToken());
			doGet(webTargetBuilder);
			return true;
		} catch (ResourceNotFoundException e) {
			return true;
		}
	}

	/**
	 * Retrieve Data stored in the backend related to a specific Processing ID
	 *
	 * @param lds name of the Labeled Data Source
	 * @param savedResultName name used to save the current data
	 * @return the data if there is any
	 * @throws InquireException
	 */
	public Iterable<Map> loadSavedResults(String lds, String savedResultName) throws InquireException {
		String id = convertDataName(savedResultName);
		Builder webTargetBuilder = backendTarget.path("client-data").path(lds).path("export").path(id)
				.request("application/octet-stream")
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		// The body is read as raw bytes and decoded as UTF-8, so the decoding does not depend on
		// the charset in the response headers.
		Response response = doGet(webTargetBuilder);
		String jsonData = new String(response.readEntity(byte[].class), Charsets.UTF_8);
		try {
			return objectMapper.readValue(jsonData, resultType);
		} catch (IOException ex) {
			throw new InquireException("Unexpected error reading string", ex);
		}
	}

	/**
	 *	Returns the complete session associated with the given session id
	 *
	 * @param lds name of the Labeled Data Source
	 * @param id the session id
	 * @return the session associated with the provided ID
	 * @throws InquireException
	 */
	public Session retrieveSession(String lds, String id) throws InquireException {
		Builder webTargetBuilder = backendTarget.path("data").path(lds).path("session")
				.queryParam(PARAM_PROCESS_ID, id).request("application/json")
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response = doGet(webTargetBuilder);
		Map<String, Object> data = response.readEntity(new GenericType<Map<String, Object>>() {});
		return new SessionImpl(data);
	}

	/**
	 *	Get the list of labeled data sources
	 *
	 * @return a list of LDSs Available in backend
	 * @throws InquireException
	 */
	public List<String> getListOfLds() throws InquireException {
		WebTarget path = backendTarget.path("data").path("ldss");
		Builder webTargetBuilder = path.request().header(HttpHeaders.AUTHORIZATION, getBearerToken())
				.accept(MediaType.APPLICATION_JSON_TYPE);
		Response response = doGet(webTargetBuilder);

		return response.readEntity(new GenericType<List<String>>() {});
	}

	/**
	 *	Get a statistics and data information object
	 *
	 * @param lds name of the Labeled Data Source
	 * @return the overview as a map of names to counts
	 * @throws InquireException
	 */
	public Map<String, Long> getDataOverview(String lds) throws InquireException {
		Builder webTargetBuilder = backendTarget.path("data").path(lds).path("overview")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response = doGet(webTargetBuilder);
		return response.readEntity(new GenericType<Map<String, Long>>() {});
	}

	/**
	 * Login with backend and get a new access token
	 *
	 * @return new access token
	 * @throws InquireException
	 */
	public String login(String user, String pass) throws InquireException {
		// With a manager client set, getBearerToken ignores the token stored here.
		JSONObject payload = new JSONObject(ImmutableMap.of("user", user, "pass", pass));
		Builder webTargetBuilder = backendTarget.path("auth").path("login")
				.request(MediaType.APPLICATION_JSON_TYPE);
		Response response = doPost(webTargetBuilder, Entity.json(payload.toString()));

		String token = response.readEntity(String.class);
		this.accessToken = token;
		return token;
	}

	/**
	 * Logout for the backend and destroy access token
	 *
	 * @return the response message of the backend
	 * @throws InquireException
	 */
	public String logout() throws InquireException {
		// The token is cleared only after the backend accepts the logout. If doPost throws,
		// accessToken is kept.
		Builder webTargetBuilder = backendTarget.path("auth").path("logout")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response = doPost(webTargetBuilder, null);
		this.accessToken = null;
		return response.readEntity(String.class);
	}

	/**
	 *	Get the current access token for the logged in user
	 *
	 * @return the bearer token, or null if there is no access token
	 */
	public String getBearerToken() {
		// If the manager client throws, the error is logged and the initial value is passed to
		// addBearerToToken. Null is returned only when the chosen source yields null.
		String result = "";
		try {
			result = managerClient != null ? managerClient.getAccessToken() : accessToken;
		} catch (InvalidClientException | InvalidCredentialsException | RestException e) {
			logger.error("Error getting accessToken. User not logged in: " + e.getMessage(), e);

		}
		return result != null ? AuthorizationUtil.addBearerToToken(result) : result;
	}

	public User getUserInfo() throws InquireException {

		Builder webTargetBuilder = backendTarget.path("auth").path("me")
				.request(MediaType.APPLICATION_JSON_TYPE).header(HttpHeaders.AUTHORIZATION, getBearerToken());

		Response response = doGet(webTargetBuilder);

		String json = response.readEntity(String.class);

		try {
			return objectMapper.readValue(json, User.class);
		} catch (IOException ex) {
			throw new InquireException("Unexpected error reading string", ex);
		}
	}
	/**
	 *	Get the overall status of the backend application
	 *
	 * @return a status message
	 * @throws InquireException
	 */
	public String status() throws InquireException {
		Builder webTargetBuilder = backendTarget.path("status")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response = doGet(webTargetBuilder);

		return response.readEntity(String.class);
	}

	/**
	 * Ping the backend application
	 *
	 * @return http status code
	 * @throws InquireException
	 */
	public int ping() throws InquireException {
		// No authorization header is sent. Non-2xx replies throw in doGet, so the returned code is
		// always a 2xx one.
		Builder webTargetBuilder = backendTarget.path("status").path("ping")
				.request(MediaType.APPLICATION_JSON_TYPE);
		Response response = doGet(webTargetBuilder);
		response.close();
		return response.getStatus();
	}

	/**
	 *	Get a list of all the available Engine solutions for a given LDS
	 *
	 * @param lds Labeled Data Source
	 * @return a list of solutions in the form of maps
	 * @throws InquireException
	 */
	public List<Map<String, Object>> listSolutions(String lds) throws InquireException {
		Builder webTargetBuilder = backendTarget.path("engine").path(lds)
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response =  doGet(webTargetBuilder);
		return response.readEntity(new GenericType<List<Map<String, Object>>>() {});
	}

	/**
	 *	Add or update a solution on the backend by uploading a file
	 *
	 * @param solutionName name of the solution on the backend
	 * @param solution {@link File} Solution file to upload
	 * @param lds name of the Labeled Data Source
	 * @param overwrite Should a previous solution be overwritten
	 * @return success/failure
	 * @throws InquireException
	 */
	public boolean publishSolution(String solutionName, File solution, String lds, boolean overwrite)
			throws InquireException {
		// The form field and the content disposition both use the name "file". The uploaded file
		// name is taken from the given File.
		FileDataBodyPart filePart = new FileDataBodyPart("file", solution);
		filePart.setContentDisposition(FormDataContentDisposition.name("file")
				.fileName(solution.getName()).build());
		MultiPart multipartEntity = new FormDataMultiPart().bodyPart(filePart);
		this.backendTarget.register(MultiPartFeature.class);

		Builder webTargetBuilder = backendTarget.path("engine").path(lds)
				.path(solutionName)
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Entity<?> entity = Entity.entity(multipartEntity, "multipart/form-data");

		Response response;

		// overwrite selects PUT and otherwise POST, against the same path and with the same
		// multipart body.
		if (overwrite) {
			response = doPut(webTargetBuilder, entity);
		} else {
			response = doPost(webTargetBuilder, entity);
		}
		response.close();
		if (response.getStatus() / 100 == 2) {
			return true;
		}
		return false;
	}

	/**
	 *	Remove a solution from the backend
	 *
	 * @param solution name of the solution to delete
	 * @param lds name of the Labeled Data Source
	 * @return true if the solution could be removed from the backend
	 * @throws InquireException
	 */
	public boolean deleteSolution(String solution, String lds) throws InquireException {
		// Deletion is requested with GET, and the solution name is sent as a query parameter
		// rather than a path segment.
		Builder webTargetBuilder = backendTarget.path("engine").path(lds)
				.path("delete").queryParam("solution", solution)
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response =  doGet(webTargetBuilder);
		response.close();
		if (response.getStatus() / 100 == 2) {
			return true;
		}
		return false;
	}

	/**
	 *	Get the version of the backend
	 *
	 * @return the version info of the backend
	 * @throws InquireException
	 */
	public String getVersion() throws InquireException {
		Builder webTargetBuilder = backendTarget.path("version")
				.request("application/json")
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response = doGet(webTargetBuilder);

		return response.readEntity(String.class);
	}

	@Override
	public void close() throws IOException {
		executorService.shutdown();
	}

	/**
	 * Returns null when the body has no "type", so the caller can fall back to the HTTP status. A
	 * type that is not an InquireExceptionType constant, or a missing "message", throws here,
	 * which leads to the same fallback.
	 */
	private InquireException createInquireException(Map<String, Object> exceptionInfo) {

		Object exceptionType = exceptionInfo.get("type");
		if (exceptionType == null) {
			return null;			
		}

		InquireExceptionType type = InquireExceptionType.valueOf(exceptionType.toString());
		String message = exceptionInfo.get("message").toString();
		switch (type) {
		case INVALID_QUERY:
			return new TqlException(message);
		case NAME_NOT_UNIQUE:
			return new NameNotUniqueException(message);
		case AUTHENTICATION:
			return new AuthenticationException(message);
		case PERMISSION:
			return new PermissionException(message);
		case RESOURCE_NOT_FOUND:
			return new ResourceNotFoundException(message);
		default:
			// IP addresses are removed only from messages of unmapped types. The typed exceptions
			// above keep the message unchanged.
			message = ConfidentialUtil.removeIPs(message);
			return new InquireException(message);
		}
	}

	/**
	 * Check for Errors in response object and throw corresponding exception
	 */
	private void checkResponse(Response response) throws InquireException {
		// Any 2xx status passes, for example 204 / 100 == 2. The response is then left open for
		// the caller to read.
		if (response.getStatus() / 100 == 2) {
			return;
		}

		// Buffering lets the body be read a second time as plain text if parsing it as a map
		// fails.
		response.bufferEntity();
		InquireException inquireException;
		try {
			inquireException = createInquireException(response.readEntity(new GenericType<Map<String, Object>>() {}));
			if (inquireException == null) {
				// no exception type in the body: fall back to the HTTP status
				throw new IllegalStateException("No exception type in response");
			}
		} catch (Exception e) {
			String errorMessage = "";

			// Failure to read the body as text is ignored, so the status-based message below is
			// used instead.
			try {
				errorMessage = response.readEntity(String.class);
			} catch (Exception ignored) {
			}

			// An empty body produces a message such as "HTTP Error Code 404 (...)." built from the
			// status and its status info.
			if (Strings.isNullOrEmpty(errorMessage)) {
				errorMessage = "HTTP Error Code " + response.getStatus()
				+ " (" + response.getStatusInfo().toString() + ").";
			}

			// These status mappings match the typed exceptions in createInquireException. A 404
			// becomes ResourceNotFoundException either way, which containsSavedResults and
			// deleteSavedResults depend on.
			switch (response.getStatus()) {
			case 401: {
				inquireException = new AuthenticationException(errorMessage);
				break;
			}
			case 403: {
				inquireException = new PermissionException(errorMessage);
				break;
			}
			case 404: {
				inquireException = new ResourceNotFoundException(errorMessage);
				break;
			}
			default: {
				inquireException = new InquireException(errorMessage);
				break;
			}
			}
		} finally {
			// Every non-2xx response is closed here before the exception is thrown, on all paths.
			response.close();
		}
		throw inquireException;
	}

	/**
	 * Returns only responses with a 2xx status, and other statuses throw. The caller owns the
	 * returned response and reads its entity.
	 */
	protected Response doGet(Builder webTarget) {
		Response response = webTarget.get();
		checkResponse(response);
		return response;
	}

	protected Response doPost(Builder webTarget, Entity<?> entity) {
		Response response = webTarget.post(entity);
		checkResponse(response);
		return response;
	}

	protected Response doPut(Builder webTarget, Entity<?> entity) {
		Response response = webTarget.put(entity);
		checkResponse(response);
		return response;
	}

	protected Response doDelete(Builder webTarget) {
		Response response = webTarget.delete();
		checkResponse(response);
		return response;
	}
}
