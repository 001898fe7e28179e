/*
 * Integration tests that drive QueryClient and ImporterClient over HTTP against services started
 * by StandIns, with a manager client for OAuth2 and user setup. Setup writes one valid lds file
 * and one truncated file into a temporary folder and passes that folder as backend.dataDir. It
 * then creates two users, imports the valid lds and logs one user in. All tests share the static
 * clients and the imported data, and each test removes the saved results, solutions, shared
 * queries or errors it creates.
 */
package com.jalbevo.teneo.inquire.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalbevo.teneo.commons.utilities.Version;
import com.jalbevo.teneo.inquire.api.exceptions.AuthenticationException;
import com.jalbevo.teneo.inquire.api.exceptions.InquireException;
import com.jalbevo.teneo.inquire.api.exceptions.NameNotUniqueException;
import com.jalbevo.teneo.inquire.api.exceptions.PermissionException;
import com.jalbevo.teneo.inquire.api.exceptions.ResourceNotFoundException;
import com.jalbevo.teneo.inquire.api.exceptions.TqlException;
import com.jalbevo.teneo.inquire.api.models.AdornerModel;
import com.jalbevo.teneo.inquire.api.models.AggregatorModel;
import com.jalbevo.teneo.inquire.api.models.AugmenterAction;
import com.jalbevo.teneo.inquire.api.models.SharedQuery;
import com.jalbevo.teneo.manager.client.TeneoManagerClient;
import com.jalbevo.teneo.manager.client.TeneoManagerClientTest;
import com.jalbevo.teneo.stubs.StandIns;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The backend jobs, through QueryClient and ImporterClient as a caller builds them, against the
 * stand-ins, on data written to a temporary folder.
 */
class BackendJobsTest {

    /**
     * The data file is named after this lds, as LDS plus .json, and every import and query
     * addresses the lds by this name.
     */
    private static final String LDS = "calls";
    /**
     * Holds two complete sessions (s1 with three fields, s2 with two), one session without an id,
     * one entry that is not an object, five known actions and one unknown one. The tests expect 2
     * imported sessions and 3 errors, one each for the malformed sessions and the unknown action.
     */
    private static final String DATA = "{\"sessions\": ["
            + "{\"id\": \"s1\", \"userInput\": \"hello\", \"turns\": 2},"
            + "{\"id\": \"s2\", \"userInput\": \"bye\"},"
            + "{\"userInput\": \"no id\"}, \"not a session\"],"
            + "\"adorners\": [{\"id\": \"a1\", \"name\": \"Topic\"}],"
            + "\"aggregators\": [{\"id\": \"g1\", \"name\": \"Counts\"}],"
            + "\"actions\": ["
            + "{\"action\": \"create-adorner\", \"lds\": \"calls\", \"adorner\": {\"name\": \"Mood\"}},"
            + "{\"action\": \"delete-adorner\", \"lds\": \"calls\", \"adorner\": {\"id\": \"a1\", \"name\": \"Topic\"}},"
            + "{\"action\": \"save-aggregator\", \"lds\": \"calls\", \"aggregator\": {\"id\": \"g1\", \"name\": \"Counts\"}},"
            + "{\"action\": \"delete-aggregator\", \"lds\": \"calls\", \"aggregator\": {\"id\": \"g1\", \"name\": \"Counts\"}},"
            + "{\"action\": \"update-augmenters\", \"lds\": \"calls\"},"
            + "{\"action\": \"no-such-action\"}]}";

    @TempDir
    static Path data;

    private static StandIns standIns;
    private static TeneoManagerClient manager;
    private static String logon;
    private static String token;
    private static QueryClient queries;
    private static ImporterClient importer;

    @BeforeAll
    static void start() throws Exception {
        Files.write(data.resolve(LDS + ".json"), DATA.getBytes(StandardCharsets.UTF_8));
        // This truncated JSON is imported in errorRepliesBecomeTypedExceptions to cause an
        // internal backend failure.
        Files.write(data.resolve("broken.json"), "{\"sessions\": [".getBytes(StandardCharsets.UTF_8));
        Properties settings = new Properties();
        settings.setProperty("backend.dataDir", data.toString());
        // The data folder must be in the settings before start, so the backend reads the files
        // written above.
        standIns = StandIns.start(settings);
        manager = new TeneoManagerClient(standIns.managerUrl, standIns.clientId, standIns.clientSecret,
                TeneoManagerClientTest.SETTINGS);
        logon = "eve";
        // Both users get the same password: eve owns the shared query client, and mallory is the
        // second user for the cancel-permission test.
        TeneoManagerClientTest.createUser(manager.getCommonClient(), logon, "pw");
        TeneoManagerClientTest.createUser(manager.getCommonClient(), "mallory", "pw");

        // The importer authenticates with the manager's access token, while the query client below
        // uses the token from eve's login.
        importer = ImporterClient.create(standIns.backendUrl, manager);
        // Imported once here so every test sees the lds; startImport returns the HTTP status.
        assertEquals(200, importer.startImport(LDS));
        // A client without a token exists only to log in; the token it returns builds the shared
        // query client.
        token = QueryClient.create(standIns.backendUrl).login(logon, "pw");
        queries = QueryClient.create(standIns.backendUrl, token);
    }

    @AfterAll
    static void stop() {
        // Stops what StandIns started; JUnit then removes the temporary folder.
        standIns.close();
    }

    /**
     * Copies an Iterable of rows into a List, so results compare by list equality whatever
     * Iterable type the client returns.
     */
    private static List<Map<String, Object>> rows(Iterable<Map<String, Object>> results) {
        return Lists.newArrayList(results);
    }

    /**
     * Expected rows for "la s.id, s.userInput": one map per session in file order, keyed by the
     * selected field names with their s. prefix.
     */
    private static final List<Map<String, Object>> USER_INPUTS = Arrays.asList(
            ImmutableMap.of("s.id", "s1", "s.userInput", "hello"), ImmutableMap.of("s.id", "s2", "s.userInput", "bye"));

    @Test
    void authentication() throws Exception {
        QueryClient client = QueryClient.create(standIns.backendUrl);
        String own = client.login(logon, "pw");
        // getBearerToken prefixes the token that login returned.
        assertEquals("Bearer " + own, client.getBearerToken());
        assertEquals(logon, client.getUserInfo().getLogon());
        assertNotNull(client.logout());
        // the token has ended: a bare 401
        assertThrows(AuthenticationException.class, () -> QueryClient.create(standIns.backendUrl, own).status());

        // The setup token still works after another client's logout, so logging out ends only that
        // client's own login.
        assertEquals(logon, QueryClient.create(standIns.backendUrl, token).getUserInfo().getLogon());
        assertEquals("Bearer " + manager.getAccessToken(), importer.getBearerToken());
        // A wrong password gives AuthenticationException carrying the backend's message unchanged.
        AuthenticationException refused = assertThrows(AuthenticationException.class,
                () -> client.login(logon, "wrong"));
        assertEquals("Wrong user or password", refused.getMessage());
    }

    @Test
    void backendState() {
        // status returns readable text; the test checks only that it reports imported ldss.
        assertTrue(queries.status().contains("ldss imported"));
        assertEquals(200, QueryClient.create(standIns.backendUrl).ping());
        // The backend's version must equal the one that Version reads through this test class's
        // loader.
        assertEquals(new Version(getClass()).getBuildVersion(), queries.getVersion());
    }

    @Test
    void data() {
        assertTrue(queries.getListOfLds().contains(LDS));
        // Overview counts come back as Long values: 2 sessions, s.id and s.userInput present in
        // both, s.turns only in s1. The session without an id and the non-object entry are not
        // counted.
        assertEquals(ImmutableMap.of("sessions", 2L, "s.id", 2L, "s.userInput", 2L, "s.turns", 1L),
                queries.getDataOverview(LDS));
        assertEquals("hello", queries.retrieveSession(LDS, "s1").get("userInput"));
        // An unknown session id and an unknown lds both map to ResourceNotFoundException.
        assertThrows(ResourceNotFoundException.class, () -> queries.retrieveSession(LDS, "s9"));
        assertThrows(ResourceNotFoundException.class, () -> queries.getDataOverview("unknown"));
    }

    @Test
    void savedResults() {
        // ImmutableMap equality ignores key order, so the round trip must keep the row contents
        // but not the b-then-a order.
        List<Map<String, Object>> results = ImmutableList.of(ImmutableMap.of("b", 1, "a", "x"));
        queries.saveResults(LDS, "my results", results);
        // A lookup under my_results finds what was saved as "my results", so the saved name
        // matches with its space written as an underscore.
        assertTrue(queries.containsSavedResults(LDS, "my_results"));
        assertEquals(results, Lists.newArrayList(queries.loadSavedResults(LDS, "my results")));
        assertTrue(queries.deleteSavedResults(LDS, "my results"));
        assertFalse(queries.containsSavedResults(LDS, "my results"));
        // Once deleted, containsSavedResults returns false while loadSavedResults throws
        // ResourceNotFoundException.
        assertThrows(ResourceNotFoundException.class, () -> queries.loadSavedResults(LDS, "my results"));
    }

    @Test
    void solutionsAndTheirRevisions() throws Exception {
        // A three-byte file serves as the solution archive; its size, 3, reappears in the
        // listSolutions row.
        File solution = Files.write(data.resolve("bot.zip"), new byte[] {1, 2, 3}).toFile();
        assertTrue(queries.publishSolution("bot", solution, LDS, false));
        // With false, publishing under a taken name is refused. With true, the archive is replaced
        // and the revision rises to 2.
        assertThrows(NameNotUniqueException.class, () -> queries.publishSolution("bot", solution, LDS, false));
        assertTrue(queries.publishSolution("bot", solution, LDS, true));
        assertEquals(ImmutableList.of(ImmutableMap.of("solution", "bot", "revision", 2, "size", 3)),
                queries.listSolutions(LDS));

        QueryPoller revisions = queries.submitSolutionRevisionQuery(LDS, null);
        // The revision poller is already finished on return, so its results can be read without
        // polling.
        assertTrue(revisions.isFinished());
        assertEquals(2, rows(revisions.getResults()).get(0).get("revision"));
        // The blocking call and the poller must return the same rows.
        assertEquals(rows(revisions.getResults()), rows(queries.getSolutionRevisions(LDS, null)));

        assertTrue(queries.deleteSolution("bot", LDS));
        assertTrue(queries.listSolutions(LDS).isEmpty());
        // A second delete of the same solution throws ResourceNotFoundException instead of
        // returning false.
        assertThrows(ResourceNotFoundException.class, () -> queries.deleteSolution("bot", LDS));
    }

    @Test
    void queryIsSubmittedAndPolled() {
        QueryPoller poller = queries.submitQuery(LDS, "la s.id, s.userInput", null);
        assertNotNull(poller.getQueryId());
        // Submission returns before results exist: isFinished stays false until poll returns true,
        // and then getResults holds the rows. Polling again still returns true.
        assertFalse(poller.isFinished());
        assertTrue(poller.poll());
        assertEquals(USER_INPUTS, rows(poller.getResults()));
        assertTrue(poller.poll());

        // A field missing from a session comes back as a null entry, hence singletonMap, since
        // ImmutableMap rejects null values.
        assertEquals(Arrays.asList(ImmutableMap.of("s.turns", 2), Collections.singletonMap("s.turns", null)),
                rows(queries.executeQuery(LDS, "listAll s.turns", null)));
    }

    @Test
    void failingAndInvalidQueries() {
        // A field that no session has is valid TQL but fails at run time, giving a plain
        // InquireException with the backend's message. Malformed text fails already at submission
        // as TqlException.
        InquireException failed = assertThrows(InquireException.class,
                () -> queries.executeQuery(LDS, "la s.id, s.mood", null));
        assertEquals("No session has the field s.mood", failed.getMessage());
        assertThrows(TqlException.class, () -> queries.submitQuery(LDS, "select everything", null));
        // An unknown lds is also rejected at submission.
        assertThrows(ResourceNotFoundException.class, () -> queries.submitQuery("unknown", "la s.id", null));
    }

    @Test
    void queryIsCancelledByItsSubmitterOnly() {
        QueryPoller poller = queries.submitQuery(LDS, "la s.id", null);
        poller.cancel();
        // After its submitter cancels the query, polling finds it gone.
        assertThrows(ResourceNotFoundException.class, poller::poll);

        QueryClient switching = QueryClient.create(standIns.backendUrl);
        switching.login(logon, "pw");
        QueryPoller other = switching.submitQuery(LDS, "la s.id", null);
        // The poller other acts through switching, so its cancel runs under mallory's login and is
        // refused, then succeeds once eve logs in again.
        switching.login("mallory", "pw");
        assertThrows(PermissionException.class, other::cancel);
        switching.login(logon, "pw");
        other.cancel();
    }

    /**
     * Bridges a Guava FutureCallback to a CompletableFuture, so the outcome of an asynchronous
     * submit can be awaited with a timeout.
     */
    private static FutureCallback<Iterable<Map<String, Object>>> into(
            CompletableFuture<Iterable<Map<String, Object>>> future) {
        return new FutureCallback<Iterable<Map<String, Object>>>() {
            @Override
            public void onSuccess(Iterable<Map<String, Object>> result) {
                future.complete(result);
            }

            @Override
            public void onFailure(Throwable t) {
                future.completeExceptionally(t);
            }
        };
    }

    @Test
    void queryWithCallback() throws Exception {
        CompletableFuture<Iterable<Map<String, Object>>> success = new CompletableFuture<>();
        queries.submitQuery(LDS, "la s.id, s.userInput", null, into(success));
        assertEquals(USER_INPUTS, rows(success.get(10, TimeUnit.SECONDS)));

        CompletableFuture<Iterable<Map<String, Object>>> failure = new CompletableFuture<>();
        queries.submitQuery(LDS, "la s.mood", null, into(failure));
        Exception thrown = assertThrows(Exception.class, () -> failure.get(10, TimeUnit.SECONDS));
        // get wraps the callback's failure in an ExecutionException, so the InquireException is
        // its cause.
        assertInstanceOf(InquireException.class, thrown.getCause());
    }

    @Test
    void queryWithCallbackIsCancelled() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CountDownLatch busy = new CountDownLatch(1);
        // The single worker thread is blocked on the latch, so no work for the submitted query can
        // run before it is cancelled.
        executor.submit(() -> {
            busy.await();
            return null;
        });
        QueryClient client = QueryClient.create(standIns.backendUrl, token, executor);
        CompletableFuture<Iterable<Map<String, Object>>> result = new CompletableFuture<>();

        QueryCancelable cancelable = client.submitQuery(LDS, "la s.id", null, into(result));
        cancelable.cancel();
        busy.countDown();
        // The first cancel already removed the query, and a second cancel is refused with
        // PermissionException.
        assertThrows(PermissionException.class, cancelable::cancel);
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // Once the executor has drained, the callback has still not fired: a cancelled query
        // completes the future neither way.
        assertFalse(result.isDone());
    }

    @Test
    void sharedQueries() throws Exception {
        queries.saveSharedQuery(LDS, new SharedQuery("inputs", "la s.id, s.userInput"));
        // A second save under the same identifier is refused even with different text, and the
        // first text is kept.
        assertThrows(NameNotUniqueException.class,
                () -> queries.saveSharedQuery(LDS, new SharedQuery("inputs", "la s.id")));
        List<SharedQuery> saved = queries.getSharedQueries(LDS);
        assertEquals(1, saved.size());
        assertEquals("la s.id, s.userInput", saved.get(0).getQuery());

        // The shared query runs by identifier in all three forms (blocking, poller and callback),
        // each giving the same rows.
        assertEquals(USER_INPUTS, rows(queries.executeSharedQuery(LDS, "inputs", null)));
        QueryPoller poller = queries.submitSharedQuery(LDS, "inputs", null);
        assertTrue(poller.poll());
        assertEquals(USER_INPUTS, rows(poller.getResults()));
        CompletableFuture<Iterable<Map<String, Object>>> result = new CompletableFuture<>();
        queries.submitSharedQuery(LDS, "inputs", null, into(result));
        assertEquals(USER_INPUTS, rows(result.get(10, TimeUnit.SECONDS)));

        queries.deleteSharedQuery(LDS, "inputs");
        assertTrue(queries.getSharedQueries(LDS).isEmpty());
        assertThrows(ResourceNotFoundException.class, () -> queries.deleteSharedQuery(LDS, "inputs"));
        // After deletion, both deleting and executing by that identifier throw
        // ResourceNotFoundException.
        assertThrows(ResourceNotFoundException.class, () -> queries.executeSharedQuery(LDS, "inputs", null));
    }

    @Test
    void imports() {
        ImporterClient own = ImporterClient.create(standIns.backendUrl, token);
        // This importer uses eve's login token instead of the manager's; re-importing the same lds
        // also returns 200.
        assertEquals(200, own.startImport(LDS));
        // Status values are strings, so the 2 sessions and 3 errors come back as "2" and "3".
        assertEquals(ImmutableMap.of("state", "finished", "sessions", "2", "errors", "3"), own.getImportStatus(LDS));
        String errors = own.getErrors(LDS, "0", 10);
        assertEquals(3, errors.split("\n").length);
        assertTrue(errors.contains("no-such-action"));
        // Errors come one per line. The second argument is the start, as a string, and the third
        // the count, so start 1 with count 1 gives exactly the second line.
        assertEquals(errors.split("\n")[1], own.getErrors(LDS, "1", 1));

        assertTrue(own.deleteErrors(LDS));
        // After deleteErrors, the error text is empty rather than null.
        assertEquals("", own.getErrors(LDS, "0", 10));
        assertTrue(own.cancelImport(LDS));
        // Cancelling a finished import still returns true and sets the state to stopped. The
        // following startImport imports the lds again for the other tests.
        assertEquals("stopped", own.getImportStatus(LDS).get("state"));
        assertEquals(200, own.startImport(LDS));
        assertThrows(ResourceNotFoundException.class, () -> own.startImport("unknown"));
    }

    @Test
    void augmenters() {
        // Adorners and aggregators are read back from the imported file with their ids and names.
        assertEquals(Arrays.asList("a1:Topic"), Lists.transform(importer.getAdorners(LDS),
                (AdornerModel adorner) -> adorner.getId() + ":" + adorner.getName()));
        assertEquals(Arrays.asList("g1:Counts"), Lists.transform(importer.getAggregators(LDS),
                (AggregatorModel aggregator) -> aggregator.getId() + ":" + aggregator.getName()));
        // Actions keep file order, and the unknown action is not among them.
        assertEquals(Arrays.asList("create-adorner", "delete-adorner", "save-aggregator", "delete-aggregator",
                "update-augmenters"), Lists.transform(importer.getActions(LDS), AugmenterAction::getAction));
        // The description is computed from the action and the name of its adorner, Mood.
        assertEquals("Create adorner Mood", importer.getActions(LDS).get(0).getDescription());
    }

    @Test
    void errorRepliesBecomeTypedExceptions() {
        // untyped: the backend's own failure, its address scrubbed
        InquireException internal = assertThrows(InquireException.class, () -> importer.startImport("broken"));
        // Comparing the exact class shows that an untyped failure is not mapped to any subclass.
        assertEquals(InquireException.class, internal.getClass());
        // The node's address and port arrive already masked with the xxx and ppp patterns.
        assertTrue(internal.getMessage().startsWith("Node xxx.xxx.xxx.xxx:ppp could not read"), internal.getMessage());
        // by bare status
        assertThrows(ResourceNotFoundException.class,
                () -> QueryClient.create(standIns.managerUrl + "nothing").ping());
        // A client that never logged in gets AuthenticationException from status.
        assertThrows(AuthenticationException.class, () -> QueryClient.create(standIns.backendUrl).status());
    }
}
