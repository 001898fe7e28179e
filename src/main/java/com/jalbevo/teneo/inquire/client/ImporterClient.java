package com.jalbevo.teneo.inquire.client;

import com.jalbevo.teneo.inquire.api.exceptions.InquireException;
import com.jalbevo.teneo.inquire.api.models.AdornerModel;
import com.jalbevo.teneo.inquire.api.models.AggregatorModel;
import com.jalbevo.teneo.inquire.api.models.AugmenterAction;
import com.jalbevo.teneo.manager.client.TeneoManagerClient;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.ws.rs.client.Invocation.Builder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Instances are made only through the static create methods. Each method passes null for the
 * arguments it does not take, which chooses the default pool or the access-token mode.
 */
public class ImporterClient extends ClientApi {

	private ImporterClient(String backendUrl, TeneoManagerClient managerClient, ExecutorService executorService,
			String accessToken) {
		super(backendUrl, managerClient, executorService, accessToken);
	}

	public static ImporterClient create(String backendUrl) {
		return new ImporterClient(backendUrl, null, null, null);
	}

	public static ImporterClient create(String backendUrl, TeneoManagerClient managerClient) {
		return new ImporterClient(backendUrl, managerClient, null, null);
	}

	public static ImporterClient create(String backendUrl, ExecutorService executorService) {
		return new ImporterClient(backendUrl, null, executorService, null);
	}

	public static ImporterClient create(String backendUrl, TeneoManagerClient managerClient, ExecutorService executorService) {
		return new ImporterClient(backendUrl, managerClient, executorService, null);
	}

	/**
	 * A null literal as the second argument would match both this method and the
	 * TeneoManagerClient overload, so such a call does not compile without a cast.
	 */
	public static ImporterClient create(String backendUrl, String accessToken, ExecutorService executorService) {
		return new ImporterClient(backendUrl, null, executorService, accessToken);
	}

	/**
	 * With no manager client, requests carry this token until login or logout replaces it.
	 */
	public static ImporterClient create(String backendUrl, String accessToken) {
		return new ImporterClient(backendUrl, null, null, accessToken);
	}

	/**
	 *	Start an importer using the provided configuration
	 *
	 * @param lds name of the Labeled Data Source that uses an importer
	 * @return the HTTP status code of the response
	 * @throws InquireException
	 */
	public int startImport(String lds) throws InquireException {
		// The run request is a POST with no entity. Non-2xx statuses throw in doPost, so the
		// returned code is a 2xx one.
		WebTarget path = backendTarget.path("import").path("ldss").path(lds).path("run");
		Builder webTargetBuilder = path.request().header(HttpHeaders.AUTHORIZATION, getBearerToken())
				.accept(MediaType.APPLICATION_JSON_TYPE);

		Response response = doPost(webTargetBuilder, null);
		return response.getStatus();
	}

	/**
	 * Cancel an import process
	 *
	 * @param lds name of the Labeled Data Source that uses an importer
	 * @return true if the import process has been cancelled successfully
	 * @throws InquireException
	 */
	public boolean cancelImport(String lds) throws InquireException {
		WebTarget path = backendTarget.path("import").path("ldss").path(lds).path("stop");
		Builder webTargetBuilder = path.request().header(HttpHeaders.AUTHORIZATION, getBearerToken())
				.accept(MediaType.APPLICATION_JSON_TYPE);

		Response response = doPost(webTargetBuilder, null);
		if (response.getStatus() / 100 == 2) {
			return true;
		}
		return false;
	}

	/**
	 *	Get the import status for the provided LDS
	 *
	 * @param lds name of the Labeled Data Source that uses an importer
	 * @return a map with the import status information
	 * @throws InquireException
	 */
	public Map<String, String> getImportStatus(String lds) throws InquireException {
		WebTarget path = backendTarget.path("import").path("ldss").path(lds).path("status");
		Builder webTargetBuilder = path.request().header(HttpHeaders.AUTHORIZATION, getBearerToken())
				.accept(MediaType.APPLICATION_JSON_TYPE);
		Response response = doGet(webTargetBuilder);

		return response.readEntity(new GenericType<Map<String, String>>() {});
	}

	/**
	 * Get the error messages from the processing of the import of the provided LDS
	 *
	 * @param lds name of the Labeled Data Source that uses an importer
	 * @param offset starting part of the logs
	 * @param limit an upper bound for how many messages to fetch
	 * @return the error messages
	 * @throws InquireException
	 */
	public String getErrors(String lds, String offset, int limit) throws InquireException {
		WebTarget path = backendTarget.path("import").path("ldss").path(lds).path("errors");

		// offset is sent exactly as given in the query string, and limit is sent as its decimal
		// text.
		Builder webTargetBuilder = path.queryParam("offset", offset)
				.queryParam("limit", limit).request()
				.header(HttpHeaders.AUTHORIZATION, getBearerToken()).accept(MediaType.APPLICATION_JSON_TYPE);
		Response response = doGet(webTargetBuilder);

		return response.readEntity(String.class);
	}

	/**
	 * Delete the error logs for current process
	 *
	 * @param lds name of the Labeled Data Source that uses an importer
	 * @return true if deletion is successful
	 * @throws InquireException
	 */
	public boolean deleteErrors(String lds) throws InquireException {
		// This is the same path as getErrors, but with DELETE instead of GET.
		WebTarget path = backendTarget.path("import").path("ldss").path(lds).path("errors");

		Builder webTargetBuilder = path.request()
				.header(HttpHeaders.AUTHORIZATION, getBearerToken()).accept(MediaType.APPLICATION_JSON_TYPE);
		Response response = doDelete(webTargetBuilder);

		if (response.getStatus() / 100 == 2) {
			return true;
		}
		return false;
	}

	/**
	 *	Removes LDS from the backend
	 *
	 * @param lds name of the Labeled Data Source that uses an importer
	 * @return true if deletion of lds was successful
	 */
	private boolean deleteLds(String lds) {
		WebTarget path = backendTarget.path("import").path("ldss").path(lds);
		Builder webTargetBuilder = path.request()
				.header(HttpHeaders.AUTHORIZATION, getBearerToken()).accept(MediaType.APPLICATION_JSON_TYPE);
		Response response = doDelete(webTargetBuilder);
		if (response.getStatus() / 100 == 2) {
			return true;
		}
		return false;
	}

	/**
	 *	Returns the list of available Adorners for the provided Labeled Data Source
	 *
	 * @param lds the given Labeled Data Source
	 * @return list of AdornerModels of provided LDS
	 * @throws InquireException
	 */
	public List<AdornerModel> getAdorners(String lds) throws InquireException {
		Builder webTargetBuilder = backendTarget.path("augmenters")
				.path(lds).path("adorners").path("list")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response = doGet(webTargetBuilder);

		// A body that deserialises to null gives an empty, unmodifiable list. Callers therefore
		// never get null but cannot add to the result.
		List<AdornerModel> results = response.readEntity(new GenericType<List<AdornerModel>>() {});
		return results == null ? Collections.emptyList() : results;
	}

	/**
	 *	Returns the list of available Aggregators for the provided Labeled Data Source
	 *
	 * @param lds the given Labeled Data Source
	 * @return list of AggregatorModels of provided LDS
	 * @throws InquireException
	 */
	public List<AggregatorModel> getAggregators(String lds) throws InquireException {
		Builder webTargetBuilder = backendTarget.path("augmenters")
				.path(lds).path("aggregators").path("list")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response = doGet(webTargetBuilder);

		// Like getAdorners, this returns an empty, unmodifiable list when the body deserialises to
		// null.
		List<AggregatorModel> results = response.readEntity(new GenericType<List<AggregatorModel>>() {});
		return results == null ? Collections.emptyList() : results;
	}

	/**
	 * Returns the list of available Actions for the provided Labeled Data Source
	 *
	 * @param lds the given Labeled Data Source
	 * @return list of AugmenterActions of provided LDS
	 * @throws InquireException
	 */
	public List<AugmenterAction> getActions(String lds) throws InquireException {
		Builder webTargetBuilder = backendTarget.path("augmenters")
				.path(lds).path("actions").path("list")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.header(HttpHeaders.AUTHORIZATION, getBearerToken());
		Response response = doGet(webTargetBuilder);

		// Like getAdorners, this returns an empty, unmodifiable list when the body deserialises to
		// null.
		List<AugmenterAction> results = response.readEntity(new GenericType<List<AugmenterAction>>() {});
		return results == null ? Collections.emptyList() : results;
	}
}
