/*
 * Stand-in for the backend, for running and testing the library. The real backend is a query
 * engine over stored conversation logs, which is not rebuilt: this one holds in memory what it
 * imported from the data folder and computes each answer from that and from what callers sent.
 * Its query language is only "la" (or "listAll") followed by comma-separated session fields
 * written s.<field>. It shares the users and tokens of the manager stand-in.
 */
package com.jalbevo.teneo.stubs;

import com.jalbevo.teneo.commons.utilities.Version;
import com.jalbevo.teneo.inquire.api.exceptions.InquireExceptionType;
import com.jalbevo.teneo.inquire.api.models.AdornerModel;
import com.jalbevo.teneo.inquire.api.models.AggregatorModel;
import com.jalbevo.teneo.inquire.api.models.AugmenterAction;
import com.jalbevo.teneo.inquire.api.shared.ExecutionConfiguration;
import com.jalbevo.teneo.inquire.api.shared.ExecutionConfiguration.TimeEstimate;
import com.jalbevo.teneo.inquire.api.shared.messages.Failure;
import com.jalbevo.teneo.inquire.api.shared.messages.FinalResult;
import com.jalbevo.teneo.inquire.api.shared.messages.QueryMessage;
import com.jalbevo.teneo.inquire.api.shared.messages.StartExecution;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * The backend's answers under "rest/". Every path but status/ping and auth/login needs a live
 * bearer token of the manager stand-in.
 */
@Singleton
@Path("rest")
public class BackendStandIn implements ContainerRequestFilter {

    private static final Pattern QUERY = Pattern.compile("\\s*(?:la|listAll)\\s+(s\\.\\w+(?:\\s*,\\s*s\\.\\w+)*)\\s*");

    /** What the import of one lds read. */
    private static final class Lds {
        final List<Map<String, Object>> sessions = new ArrayList<>();
        final List<Object> adorners = new ArrayList<>();
        final List<Object> aggregators = new ArrayList<>();
        final List<Object> actions = new ArrayList<>();
        final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        final Map<String, Map<String, Object>> sharedQueries = new ConcurrentHashMap<>();
        final Map<String, Solution> solutions = new ConcurrentHashMap<>();
        final Map<String, String> savedResults = new ConcurrentHashMap<>();
        volatile String state = "finished";
    }

    private static final class Solution {
        final byte[] content;
        final int revision;

        Solution(byte[] content, int revision) {
            this.content = content;
            this.revision = revision;
        }
    }

    /** A submitted query, open until it is polled to its end or cancelled. */
    private static final class Query {
        final String id = UUID.randomUUID().toString();
        final String lds;
        final String text;
        final List<String> fields;
        final String caller;

        Query(String lds, String text, List<String> fields, String caller) {
            this.lds = lds;
            this.text = text;
            this.fields = fields;
            this.caller = caller;
        }
    }

    private final ManagerStandIn manager;
    private final File dataFolder;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Lds> ldss = new ConcurrentHashMap<>();
    private final Map<String, Query> queries = new ConcurrentHashMap<>();

    public BackendStandIn(ManagerStandIn manager, File dataFolder) {
        this.manager = manager;
        this.dataFolder = dataFolder;
    }

    @Override
    public void filter(ContainerRequestContext request) {
        String path = request.getUriInfo().getPath();
        if (!path.equals("rest/status/ping") && !path.equals("rest/auth/login")
                && manager.token(request.getHeaderString(HttpHeaders.AUTHORIZATION)) == null) {
            request.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
        }
    }

    /** An error reply in the form ClientApi reads: the body's type and message. */
    private static WebApplicationException fail(Response.Status status, InquireExceptionType type, String message) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("type", type.name());
        body.put("message", message);
        return new WebApplicationException(Response.status(status).type(MediaType.APPLICATION_JSON).entity(body).build());
    }

    private static WebApplicationException notFound(String what) {
        return fail(Response.Status.NOT_FOUND, InquireExceptionType.RESOURCE_NOT_FOUND, what + " not found");
    }

    private Lds lds(String name) {
        Lds lds = name == null ? null : ldss.get(name);
        if (lds == null) {
            throw notFound("Lds " + name);
        }
        return lds;
    }

    private ManagerStandIn.Token caller(HttpHeaders headers) {
        return manager.token(headers.getHeaderString(HttpHeaders.AUTHORIZATION));
    }

    /** Whom a token stands for: its user, or for a client's own token, its client. */
    private String callerKey(HttpHeaders headers) {
        ManagerStandIn.Token token = caller(headers);
        return token.userId != null ? "user:" + token.userId : "client:" + token.clientId;
    }

    // ---------------------------------------------------------------- auth and state

    @POST
    @Path("auth/login")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON})
    public String login(Map<String, String> credentials) {
        Map<String, Object> user = manager.userByLogin(credentials.get("user"), credentials.get("pass"));
        if (user == null) {
            throw fail(Response.Status.UNAUTHORIZED, InquireExceptionType.AUTHENTICATION, "Wrong user or password");
        }
        return manager.issue(null, user.get("id").toString()).token;
    }

    @POST
    @Path("auth/logout")
    @Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON})
    public String logout(@Context HttpHeaders headers) {
        ManagerStandIn.Token token = caller(headers);
        manager.revoke(token.token);
        return "Logged out";
    }

    @GET
    @Path("auth/me")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> me(@Context HttpHeaders headers) {
        String userId = caller(headers).userId;
        if (userId == null) {
            throw notFound("The user of this token");
        }
        return manager.user(userId);
    }

    @GET
    @Path("status")
    @Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON})
    public String status() {
        return "Backend stand-in: " + ldss.size() + " ldss imported, "
                + ldss.values().stream().mapToInt(lds -> lds.sessions.size()).sum() + " sessions, "
                + queries.size() + " open queries";
    }

    @GET
    @Path("status/ping")
    @Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON})
    public String ping() {
        return "pong";
    }

    @GET
    @Path("version")
    @Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON})
    public String version() {
        return new Version(BackendStandIn.class).getBuildVersion();
    }

    // ---------------------------------------------------------------- imports

    /**
     * Reads the lds's data file, <lds>.json in the data folder: an object with "sessions",
     * "adorners", "aggregators" and "actions" lists. Entries it cannot read become the import's
     * errors.
     */
    @POST
    @Path("import/ldss/{lds}/run")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, String> runImport(@PathParam("lds") String name, @Context UriInfo uriInfo) {
        File file = new File(dataFolder, name + ".json");
        if (!file.isFile()) {
            throw notFound("Data file of lds " + name);
        }
        Map<String, List<Object>> data;
        try {
            data = mapper.readValue(file, mapper.getTypeFactory().constructMapType(Map.class,
                    mapper.getTypeFactory().constructType(String.class),
                    mapper.getTypeFactory().constructCollectionType(List.class, Object.class)));
        } catch (IOException e) {
            throw fail(Response.Status.INTERNAL_SERVER_ERROR, InquireExceptionType.INTERNAL, "Node "
                    + uriInfo.getBaseUri().getAuthority() + " could not read the data file of " + name + ": "
                    + e.getMessage());
        }
        Lds lds = new Lds();
        read(data, "sessions", Map.class, lds.sessions, lds.errors);
        read(data, "adorners", AdornerModel.class, lds.adorners, lds.errors);
        read(data, "aggregators", AggregatorModel.class, lds.aggregators, lds.errors);
        read(data, "actions", AugmenterAction.class, lds.actions, lds.errors);
        lds.sessions.removeIf(session -> {
            if (session.get("id") == null) {
                lds.errors.add("sessions: an entry without id: " + session);
                return true;
            }
            return false;
        });
        Lds old = ldss.put(name, lds);
        if (old != null) {
            lds.sharedQueries.putAll(old.sharedQueries);
            lds.solutions.putAll(old.solutions);
            lds.savedResults.putAll(old.savedResults);
        }
        return importStatus(name);
    }

    /** Keeps each entry of the list that reads as the given type, as it stands in the file. */
    @SuppressWarnings("unchecked")
    private <T> void read(Map<String, List<Object>> data, String list, Class<?> type, List<T> into, List<String> errors) {
        for (Object entry : data.getOrDefault(list, Collections.emptyList())) {
            try {
                mapper.convertValue(entry, type);
                into.add((T) entry);
            } catch (IllegalArgumentException e) {
                errors.add(list + ": " + e.getMessage().split("\n")[0]);
            }
        }
    }

    @GET
    @Path("import/ldss/{lds}/status")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, String> importStatus(@PathParam("lds") String name) {
        Lds lds = lds(name);
        Map<String, String> status = new LinkedHashMap<>();
        status.put("state", lds.state);
        status.put("sessions", String.valueOf(lds.sessions.size()));
        status.put("errors", String.valueOf(lds.errors.size()));
        return status;
    }

    @POST
    @Path("import/ldss/{lds}/stop")
    public void stopImport(@PathParam("lds") String name) {
        lds(name).state = "stopped";
    }

    @GET
    @Path("import/ldss/{lds}/errors")
    @Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON})
    public String errors(@PathParam("lds") String name, @QueryParam("offset") int offset,
            @QueryParam("limit") int limit) {
        List<String> errors = lds(name).errors;
        synchronized (errors) {
            return errors.stream().skip(offset).limit(limit).collect(Collectors.joining("\n"));
        }
    }

    @DELETE
    @Path("import/ldss/{lds}/errors")
    public void deleteErrors(@PathParam("lds") String name) {
        lds(name).errors.clear();
    }

    // ---------------------------------------------------------------- data

    @GET
    @Path("data/ldss")
    @Produces(MediaType.APPLICATION_JSON)
    public List<String> ldsNames() {
        return new ArrayList<>(new TreeMap<>(ldss).keySet());
    }

    /** The number of sessions, and for each field the number of sessions that have it. */
    @GET
    @Path("data/{lds}/overview")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Long> overview(@PathParam("lds") String name) {
        Lds lds = lds(name);
        Map<String, Long> overview = new TreeMap<>();
        overview.put("sessions", (long) lds.sessions.size());
        for (Map<String, Object> session : lds.sessions) {
            for (String field : session.keySet()) {
                overview.merge("s." + field, 1L, Long::sum);
            }
        }
        return overview;
    }

    @GET
    @Path("data/{lds}/session")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> session(@PathParam("lds") String name, @QueryParam("id") String id) {
        return lds(name).sessions.stream().filter(session -> session.get("id").toString().equals(id)).findFirst()
                .orElseThrow(() -> notFound("Session " + id));
    }

    // ---------------------------------------------------------------- queries

    @POST
    @Path("tql/submit")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public QueryMessage submit(@QueryParam("lds") String name, @FormParam("query") String text,
            @Context HttpHeaders headers) {
        lds(name);
        Matcher matcher = QUERY.matcher(text == null ? "" : text);
        if (!matcher.matches()) {
            throw fail(Response.Status.BAD_REQUEST, InquireExceptionType.INVALID_QUERY,
                    "Not a query of the form 'la s.<field>, ...': " + text);
        }
        List<String> fields = new ArrayList<>();
        for (String field : matcher.group(1).split(",")) {
            fields.add(field.trim());
        }
        Query query = new Query(name, text, fields, callerKey(headers));
        queries.put(query.id, query);
        return new StartExecution(query.id, name, text, System.currentTimeMillis(), null, "la",
                new ExecutionConfiguration(TimeEstimate.deferred));
    }

    /** Runs the query to its end: its rows, or a failure when a selected field is in no session. */
    @GET
    @Path("tql/poll")
    @Produces(MediaType.APPLICATION_JSON)
    public QueryMessage poll(@QueryParam("id") String id) {
        Query query = id == null ? null : queries.remove(id);
        if (query == null) {
            throw notFound("Query " + id);
        }
        List<Map<String, Object>> sessions = lds(query.lds).sessions;
        long now = System.currentTimeMillis();
        for (String field : query.fields) {
            String name = field.substring("s.".length());
            if (sessions.stream().noneMatch(session -> session.containsKey(name))) {
                return new Failure(query.id, query.lds, query.text, now, "No session has the field " + field,
                        (String) null);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> session : sessions) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : query.fields) {
                row.put(field, session.get(field.substring("s.".length())));
            }
            rows.add(row);
        }
        return new FinalResult(query.id, query.lds, query.text, now, rows);
    }

    @GET
    @Path("tql/cancel")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, String> cancel(@QueryParam("id") String id) {
        if (id == null || queries.remove(id) == null) {
            throw notFound("Query " + id);
        }
        return Collections.singletonMap("cancelled", id);
    }

    /** The caller's own open queries on the lds. */
    @GET
    @Path("queues/{lds}/info")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> queueInfo(@PathParam("lds") String name, @Context HttpHeaders headers) {
        lds(name);
        String caller = callerKey(headers);
        List<Map<String, Object>> processes = queries.values().stream()
                .filter(query -> query.lds.equals(name) && query.caller.equals(caller))
                .map(query -> Collections.<String, Object>singletonMap("id", query.id)).collect(Collectors.toList());
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("user", caller);
        user.put("processes", processes);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("admin", false);
        info.put("users", Collections.singletonList(user));
        return info;
    }

    /** Answered at once: the lds's published solutions with their revisions. */
    @POST
    @Path("tql/solution-revisions")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public QueryMessage solutionRevisions(@QueryParam("lds") String name) {
        List<Map<String, Object>> rows = solutions(name);
        return new StartExecution(UUID.randomUUID().toString(), name, null, System.currentTimeMillis(), null,
                "solution-revisions", new ExecutionConfiguration(TimeEstimate.immediate), rows);
    }

    // ---------------------------------------------------------------- shared queries

    @GET
    @Path("tql/{lds}/shared-queries")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, Object>> sharedQueries(@PathParam("lds") String name) {
        return new ArrayList<>(new TreeMap<>(lds(name).sharedQueries).values());
    }

    @POST
    @Path("tql/{lds}/shared-queries")
    @Consumes(MediaType.APPLICATION_JSON)
    public void saveSharedQuery(@PathParam("lds") String name, Map<String, Object> query) {
        Object identifier = query.get("identifier");
        if (identifier == null || lds(name).sharedQueries.putIfAbsent(identifier.toString(), query) != null) {
            throw fail(Response.Status.CONFLICT, InquireExceptionType.NAME_NOT_UNIQUE,
                    "A shared query " + identifier + " exists already");
        }
    }

    @DELETE
    @Path("tql/{lds}/shared-queries")
    public void deleteSharedQuery(@PathParam("lds") String name, @QueryParam("identifier") String identifier) {
        if (identifier == null || lds(name).sharedQueries.remove(identifier) == null) {
            throw notFound("Shared query " + identifier);
        }
    }

    @POST
    @Path("tql/{lds}/shared-queries/submit")
    @Produces(MediaType.APPLICATION_JSON)
    public QueryMessage submitSharedQuery(@PathParam("lds") String name, @QueryParam("identifier") String identifier,
            @Context HttpHeaders headers) {
        Map<String, Object> query = identifier == null ? null : lds(name).sharedQueries.get(identifier);
        if (query == null) {
            throw notFound("Shared query " + identifier);
        }
        return submit(name, (String) query.get("query"), headers);
    }

    // ---------------------------------------------------------------- solutions

    @GET
    @Path("engine/{lds}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, Object>> solutions(@PathParam("lds") String name) {
        List<Map<String, Object>> list = new ArrayList<>();
        new TreeMap<>(lds(name).solutions).forEach((solutionName, solution) -> {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("solution", solutionName);
            entry.put("revision", solution.revision);
            entry.put("size", solution.content.length);
            list.add(entry);
        });
        return list;
    }

    @POST
    @Path("engine/{lds}/{solution}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public void publish(@PathParam("lds") String name, @PathParam("solution") String solution,
            @FormDataParam("file") InputStream file) throws IOException {
        if (lds(name).solutions.putIfAbsent(solution, new Solution(file.readAllBytes(), 1)) != null) {
            throw fail(Response.Status.CONFLICT, InquireExceptionType.NAME_NOT_UNIQUE,
                    "A solution " + solution + " exists already");
        }
    }

    @PUT
    @Path("engine/{lds}/{solution}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public void republish(@PathParam("lds") String name, @PathParam("solution") String solution,
            @FormDataParam("file") InputStream file) throws IOException {
        byte[] content = file.readAllBytes();
        lds(name).solutions.compute(solution,
                (key, old) -> new Solution(content, old == null ? 1 : old.revision + 1));
    }

    @GET
    @Path("engine/{lds}/delete")
    public void deleteSolution(@PathParam("lds") String name, @QueryParam("solution") String solution) {
        if (solution == null || lds(name).solutions.remove(solution) == null) {
            throw notFound("Solution " + solution);
        }
    }

    // ---------------------------------------------------------------- saved results

    /** The body is the URL-encoded JSON of the results. */
    @POST
    @Path("client-data/{lds}/save/{id}")
    @Consumes(MediaType.WILDCARD)
    public void saveResults(@PathParam("lds") String name, @PathParam("id") String id, String body) {
        lds(name).savedResults.put(id, URLDecoder.decode(body, StandardCharsets.UTF_8));
    }

    private String savedResults(String name, String id) {
        String json = lds(name).savedResults.get(id);
        if (json == null) {
            throw notFound("Saved results " + id);
        }
        return json;
    }

    @GET
    @Path("client-data/{lds}/exists/{id}")
    public void savedResultsExist(@PathParam("lds") String name, @PathParam("id") String id) {
        savedResults(name, id);
    }

    @GET
    @Path("client-data/{lds}/export/{id}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public byte[] exportResults(@PathParam("lds") String name, @PathParam("id") String id) {
        return savedResults(name, id).getBytes(StandardCharsets.UTF_8);
    }

    @GET
    @Path("client-data/{lds}/delete/{id}")
    public void deleteResults(@PathParam("lds") String name, @PathParam("id") String id) {
        savedResults(name, id);
        lds(name).savedResults.remove(id);
    }

    // ---------------------------------------------------------------- augmenters

    @GET
    @Path("augmenters/{lds}/{kind: adorners|aggregators|actions}/list")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Object> augmenters(@PathParam("lds") String name, @PathParam("kind") String kind) {
        Lds lds = lds(name);
        return kind.equals("adorners") ? lds.adorners : kind.equals("aggregators") ? lds.aggregators : lds.actions;
    }
}
