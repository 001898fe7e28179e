package com.jalbevo.teneo.inquire.client;

import com.jalbevo.teneo.inquire.api.exceptions.InquireException;
import com.jalbevo.teneo.inquire.api.exceptions.PermissionException;
import com.jalbevo.teneo.inquire.api.models.SharedQuery;
import com.jalbevo.teneo.inquire.api.shared.ExecutionConfiguration;
import com.jalbevo.teneo.inquire.api.shared.messages.Failure;
import com.jalbevo.teneo.inquire.api.shared.messages.FinalResult;
import com.jalbevo.teneo.inquire.api.shared.messages.PartialUpdate;
import com.jalbevo.teneo.inquire.api.shared.messages.QueryResultMessage;
import com.jalbevo.teneo.inquire.api.shared.messages.StartExecution;
import com.jalbevo.teneo.manager.client.TeneoManagerClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.util.concurrent.FutureCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Inquire query client
 *
 * Responsible for submitting various forms of data queries to Inquire. <br>
 *
 */
public class QueryClient extends ClientApi {

    /**
     * Factories pass null for any setting they are not given.
     */
    private QueryClient(String backendUrl, TeneoManagerClient managerClient, ExecutorService executorService, String accessToken) {
        super(backendUrl, managerClient, executorService, accessToken);
    }

    /**
     * Takes a prebuilt target and leaves manager client, executor and token null.
     */
    QueryClient(WebTarget backendTarget) {
        super(backendTarget, null, null, null);
    }

    /***
     * Creates a QueryClient
     * @param backendUrl The backendUrl to use
     * @return A newly created QueryClient
     */
    public static QueryClient create(String backendUrl) {
        return new QueryClient(backendUrl, null, null, null);
    }

    /***
     * Creates a QueryClient using the supplied settings
     * @param backendUrl The backendUrl to use
     * @param managerClient The teneo-manager-client to use for authentication
     * @return A newly created QueryClient
     */
    public static QueryClient create(String backendUrl, TeneoManagerClient managerClient) {
        return new QueryClient(backendUrl, managerClient, null, null);
    }

    public static QueryClient create(String backendUrl, ExecutorService executorService) {
        return new QueryClient(backendUrl, null, executorService, null);
    }

    public static QueryClient create(String backendUrl, TeneoManagerClient managerClient, ExecutorService executorService) {
        return new QueryClient(backendUrl, managerClient, executorService, null);
    }

    public static QueryClient create(String backendUrl, String accessToken, ExecutorService executorService) {
        return new QueryClient(backendUrl, null, executorService, accessToken);
    }

    /**
     * Create an instance of QueryClient that uses preconfigured access token for authentication
     */
    public static QueryClient create(String backendUrl, String accessToken) {
        return new QueryClient(backendUrl, null, null, accessToken);
    }

    /**
     * Returns true for an administrator, otherwise only if the first user entry lists a process
     * with this id. Any exception while reading, casting or comparing yields false instead of
     * propagating.
     */
    private boolean canCancel(String lds, String processId) {
        try {
            Map<String, Object> queueInfo = getQueueInfo(lds);

            // We can cancel if we are administrator
            if (queueInfo.containsKey("admin") && (boolean) queueInfo.get("admin")) {
                return true;
            }

            // Otherwise, check we were the submitting user
            ArrayList<Map<String, Object>> users = (ArrayList<Map<String, Object>>) queueInfo.get("users");
            if (users.isEmpty()) {
                return false;
            }
            // Only the first element of "users" is examined.
            ArrayList<Map<String, Object>> process = (ArrayList<Map<String, Object>>) users.get(0).get("processes");
            // A process entry without an "id" throws here, and the catch turns that into false.
            return process.stream().anyMatch(processEntry -> processEntry.get("id").equals(processId));

        } catch (Exception e) {
            // If the queue info cannot be read or checked, cancelling is not allowed
            return false;
        }
    }

    /**
     * Reads queues/{lds}/info as an untyped map. canCancel relies on its "admin" and "users" keys.
     */
    private Map<String, Object> getQueueInfo(String lds) {
        Invocation.Builder webTargetBuilder = backendTarget.path("queues")
                .path(lds)
                .path("info")
                .request(MediaType.APPLICATION_JSON_TYPE)
                .header("Authorization", getBearerToken());

        Response response = doGet(webTargetBuilder);

        return response.readEntity(new GenericType<Map<String, Object>>() {
        });
    }

    /**
     * Submits the given TQL statement for asynchronous processing by the Inquire backend.
     *
     * @param lds           LDS identifier
     * @param tql           TQL statement to execute
     * @param parameters    Additional query parameters to add to the query's URL
     * @return A newly started QueryPoller
     * @throws InquireException If there was a problem executing the query
     */
    public QueryPoller submitQuery(String lds, String tql, Map<String, Object> parameters) throws InquireException {

        WebTarget builder = backendTarget.path("tql").path("submit");

        // A null map is replaced with a fresh one. A map passed in is modified: "lds" is put into
        // it, overwriting any earlier value.
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("lds", lds);

        QueryResultMessage startMessage = submitQueryByTQLStringOrName(builder, parameters, tql);
        // The poller keeps lds so cancel() can run the queue permission check.
        return new QueryPollerImpl(startMessage, lds);
    }

    /**
     * Submits the solution revisions query for the given LDS

     * @param lds           LDS identifier
     * @param parameters    Additional query parameters to add to the query's URL
     * @return A newly started QueryPoller
     * @throws InquireException If there was a problem executing the query
     */
    public QueryPoller submitSolutionRevisionQuery(String lds, Map<String, Object> parameters) throws InquireException {
        WebTarget builder = backendTarget.path("tql").path("solution-revisions");
        if (parameters == null) parameters = new HashMap<>();
        parameters.put("lds", lds);

        // No TQL is sent; the endpoint alone defines this query.
        QueryResultMessage startMessage = submitQueryByTQLStringOrName(builder, parameters, null);
        return new QueryPollerImpl(startMessage, lds);
    }

    /**
     * Executes the named shared query immediate on the given LDS.  This call will block until
     * the results are available.
     *
     * @param lds           LDS identifier
     * @param sharedQueryName Name of the shared query to execute
     * @param parameters    Additional query parameters to add to the query's URL
     * @return The results of the query
     * @throws InquireException If there was a problem submitting the query or the query was cancelled
     */
    public Iterable<Map<String, Object>> executeSharedQuery(String lds, String sharedQueryName, Map<String, Object> parameters) throws InquireException {

        // poll() is called in a loop with no delay, one HTTP request per iteration, until a final
        // result or an immediate start arrives. A failure message ends the loop with
        // InquireException.
        QueryPoller queryPoller = submitSharedQuery(lds, sharedQueryName, parameters);

        while (!queryPoller.poll());

        return queryPoller.getResults();
    }


    /**
     * Submits the named shared query for remote processing on the given LDS.
     * @param lds            LDS identifier
     * @param identifier The identifier for the named Shared Query to submit
     * @param parameters     Additional query parameters to add to the query's URL
     * @return A newly started QueryPoller
     */
    public QueryPoller submitSharedQuery(String lds, String identifier, Map<String, Object> parameters) throws InquireException {
        // Here lds goes into the path rather than the parameters, and "identifier" is put into the
        // caller's map.
        WebTarget builder = backendTarget.path("tql").path(lds).path("shared-queries").path("submit");
        if (parameters == null) parameters = new HashMap<>();
        parameters.put("identifier", identifier);
        QueryResultMessage startMessage = submitQueryByTQLStringOrName(builder, parameters, null);
        return new QueryPollerImpl(startMessage, lds);
    }

    private QueryResultMessage submitQueryByTQLStringOrName(WebTarget builder, Map<String, Object> queryParams,
                                                       String tqlQuery) throws InquireException {

        // Add additional query parameters as query parameters
        if (queryParams != null) {
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                // queryParam returns a new WebTarget, so the result must be reassigned or the
                // parameter is lost.
                builder = builder.queryParam(entry.getKey(), entry.getValue());
            }
        }

        Invocation.Builder webTargetBuilder = builder.request(MediaType.APPLICATION_JSON_TYPE)
                .header("Authorization", getBearerToken());

        // The form is posted even when empty, so requests without TQL still carry a form-encoded
        // body.
        Form formData = new Form();
        if (tqlQuery != null) {
            formData = formData.param("query", tqlQuery);
        }

        Response response = doPost(webTargetBuilder, Entity.entity(formData, MediaType.APPLICATION_FORM_URLENCODED));
        return parseResponse(response);
    }

    private QueryResultMessage parseResponse(Response response) throws InquireException {

        // A 204 response means the user lacks the rights for the operation
        if (response.getStatus() == Response.Status.NO_CONTENT.getStatusCode()) {
            throw new PermissionException("User does not have sufficient rights to perform this operation");
        }

        String responseString = response.readEntity(String.class);

        try {
            JsonNode tree = objectMapper.readTree(responseString);
            // findValue returns the first "type" field anywhere in the tree, not only at the top
            // level.
            String type = tree.findValue("type").asText();

            switch (type) {
                case "start":
                    return objectMapper.readValue(responseString, StartExecution.class);
                case "final":
                    return objectMapper.readValue(responseString, FinalResult.class);
                case "failure":
                    Failure f = objectMapper.readValue(responseString, Failure.class);
                    // A backend failure becomes an exception carrying its error text. Pollers
                    // therefore stop by throwing, not by returning.
                    throw new InquireException(f.getErrorMessage());
                case "partial":
                    return objectMapper.readValue(responseString, PartialUpdate.class);
                default:
                    throw new InquireException("Unknown QueryMessage type[" + type + "]");
            }
        } catch (IOException ex) {
            // Only the parser's message is kept; the IOException is not attached as the cause.
            throw new InquireException("Unexpected error parsing a string: " + ex.getMessage());
        }
    }

    /**
     * Submits the given TQL statement on the given LDS for lazy processing
     * by the Inquire backend.  The TQL will be executed on a separate thread and
     * the results will be passed to the provided callback object.
     *
     * @param tql      TQL statement to execute
     * @param lds      LDS identifier
     * @param parameters          Additional query parameters to add to the query's URL
     * @param callback A callback to process the results of the query
     * @return A QueryCancelable that can be used to cancel the query
     * @throws InquireException If there was a problem executing the query
     */
    public QueryCancelable submitQuery(String lds, String tql, Map<String, Object> parameters,
                                       final FutureCallback<Iterable<Map<String, Object>>> callback)
            throws InquireException {

        // Submission runs on the calling thread, so submit errors are thrown to the caller rather
        // than sent to the callback.
        QueryPoller queryPoller = submitQuery(lds, tql, parameters);

        // Polling and the callback run on executorService. Any Throwable, including one thrown by
        // onSuccess itself, is passed to onFailure.
        Future<?> future = executorService.submit(() -> {
            try {
                while (!queryPoller.poll());

                // Parse the results of the QueryMessage
                callback.onSuccess(queryPoller.getResults());

            } catch (Throwable t) {
                callback.onFailure(t);
            }
        });

        // Return a QueryCanceleable
        return () -> {
            // The local task is interrupted before the backend cancel. If the permission check
            // then fails, the local task stays cancelled.
            future.cancel(true);
            queryPoller.cancel();
        };
    }

    /**
     * Submits the named shared query for processing on the given LDS.
     *
     * The TQL will be executed on a separate thread and the results will be passed to the provided callback object.
     *
     * @param lds            LDS identifier
     * @param sharedQueryName The name of the named shared query to execute
     * @param parameters     Additional query parameters to add to the query's URL
     * @param callback       A callback to process the results of the query
     * @return The task status which can be used to cancel the sharedQuery execution.
     * @throws InquireException If there was a problem executing the query
     */
    public QueryCancelable submitSharedQuery(String lds, String sharedQueryName,
                                             Map<String, Object> parameters,
                                             final FutureCallback<Iterable<Map<String, Object>>> callback)
            throws InquireException {

        // Same pattern as the TQL overload: submit synchronously, then poll and report on
        // executorService.
        QueryPoller queryPoller = submitSharedQuery(lds, sharedQueryName, parameters);

        Future<?> future = executorService.submit(() -> {
            try {
                while (!queryPoller.poll());

                // Parse the results of the QueryMessage
                callback.onSuccess(queryPoller.getResults());

            } catch (Throwable t) {
                callback.onFailure(t);
            }
        });

        // Return a QueryCanceleable
        return () -> {
            // As above, the local task is cancelled before the backend cancel can fail.
            future.cancel(true);
            queryPoller.cancel();
        };
    }

    /**
     * Executes the given TQL statement on the given LDS.  This call will block until
     * the results are available.
     *
     * @param tql           TQL statement to execute
     * @param lds           LDS identifier
     * @param parameters    Additional query parameters to add to the query's URL
     * @return The results of the query
     * @throws InquireException If there was a problem submitting the query or the query was cancelled
     */
    public Iterable<Map<String, Object>> executeQuery(String lds, String tql, Map<String, Object> parameters)
            throws InquireException {

        QueryPoller queryPoller = submitQuery(lds, tql, parameters);

        while (!queryPoller.poll());

        return queryPoller.getResults();
    }

    /**
     * Executes the solution revisions query for the given LDS.  This call will block until
     * the results are available.
     *
     * @param lds           LDS identifier
     * @param parameters    Additional query parameters to add to the query's URL
     * @return The solution revision details
     * @throws InquireException If there was a problem submitting the query or the query was cancelled
     */
    public Iterable<Map<String, Object>> getSolutionRevisions(String lds, Map<String, Object> parameters)
            throws InquireException {

        QueryPoller queryPoller = submitSolutionRevisionQuery(lds, parameters);

        while (!queryPoller.poll());

        return queryPoller.getResults();
    }

    /***
     * Retrieves a list of named shared queries from the backend.
     *
     * @param lds  LDS identifier
     * @return  A list of SharedQueries associated with the LDS
     */
    public List<SharedQuery> getSharedQueries(String lds) throws InquireException {

        Invocation.Builder webTargetBuilder = backendTarget.path("tql")
                .path(lds)
                .path("shared-queries")
                .request(MediaType.APPLICATION_JSON_TYPE)
                .header("Authorization", getBearerToken());

        Response response = doGet(webTargetBuilder);
        return response.readEntity(new GenericType<List<SharedQuery>>(){});
    }

    /***
     * Stores a named shared query at the server.
     *
     * @param lds  LDS identifier
     * @param query  A named shared query to save
     */
    public void saveSharedQuery(String lds, SharedQuery query) throws InquireException {
        Invocation.Builder webTargetBuilder = backendTarget.path("tql")
                .path(lds)
                .path("shared-queries")
                .request(MediaType.APPLICATION_JSON_TYPE)
                .header("Authorization", getBearerToken());

        String json;
        try {
            // Serialized here and posted as a JSON string. Serialization errors surface as
            // InquireException before any request is sent.
            json = objectMapper.writeValueAsString(query);
        } catch (JsonProcessingException ex) {
            throw new InquireException("Unable to convert SharedQuery to JSON", ex);
        }

        doPost(webTargetBuilder, Entity.json(json));
    }

    /***
     * Deletes the named shared query from the backend
     *
     * @param lds  LDS identifier
     * @param identifier    The identifier used to identify the query
     */
    public void deleteSharedQuery(String lds, String identifier) {
        Invocation.Builder webTargetBuilder = backendTarget.path("tql")
                .path(lds)
                .path("shared-queries")
                .queryParam("identifier", identifier)
                .request()
                .header("Authorization", getBearerToken());

        doDelete(webTargetBuilder);
    }

    /**
     * Holds the most recent backend message. Every successful poll replaces it, so the id and the
     * results reflect the latest response.
     */
    class QueryPollerImpl implements QueryPoller {

        private QueryResultMessage lastMessage;
        private final String lds;

        public QueryPollerImpl(QueryResultMessage startMessage, String lds) {
            this.lastMessage = startMessage;
            this.lds = lds;
        }

        @Override
        public String getQueryId() {
            // Read from the latest message rather than stored once, so each poll uses the id the
            // last response carried.
            return lastMessage.getId();
        }

        @Override
        public void cancel() throws InquireException {

            // Costs an extra queue-info request. When it returns false, PermissionException is
            // thrown and no cancel request is sent.
            if (!canCancel(lds, getQueryId())) {
                throw new PermissionException("call to canCancel() failed");
            }

            Invocation.Builder webTargetBuilder = backendTarget.path("tql").path("cancel")
                    .queryParam("id", getQueryId())
                    .request(MediaType.APPLICATION_JSON_TYPE)
                    .header("Authorization", getBearerToken());

            // The cancel response body is not read.
            doGet(webTargetBuilder);
        }

        @Override
        public boolean isFinished() {
            // A final result, or a start message whose time estimate is immediate, counts as
            // finished. In the immediate case getResults reads results from the start message
            // itself. Partial updates count as unfinished.
            if (lastMessage instanceof FinalResult) {
                return true;
            } else if (lastMessage instanceof StartExecution) {
                StartExecution se = (StartExecution) lastMessage;
                return se.getExecutionConfiguration().getTimeEstimate().equals(ExecutionConfiguration.TimeEstimate.immediate);
            }

            return false;
        }

        @Override
        public Iterable<Map<String, Object>> getResults() {
            return lastMessage.getResult();
        }

        @Override
        public boolean poll() throws InquireException {
            // Once finished, no request is sent, which keeps repeated calls free of side effects.
            if (isFinished()) {
                return true;
            }

            Invocation.Builder webTargetBuilder = backendTarget.path("tql").path("poll")
                    .queryParam("id", getQueryId())
                    .request(MediaType.APPLICATION_JSON_TYPE)
                    .header("Authorization", getBearerToken());

            Response pollResponse = doGet(webTargetBuilder);
            // parseResponse throws on a 204 or a failure message, leaving lastMessage as it was.
            lastMessage = parseResponse(pollResponse);

            return isFinished();
        }
    }
}
