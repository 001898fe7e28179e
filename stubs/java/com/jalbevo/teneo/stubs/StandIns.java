/*
 * Starts the stand-ins for the manager server and the backend, for running and testing the
 * library, on loopback ports given by settings. Tests call start; main runs them until stopped.
 */
package com.jalbevo.teneo.stubs;

import com.jalbevo.teneo.commons.utilities.Version;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URI;
import java.util.Properties;
import java.util.UUID;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;

/**
 * Start settings (system properties for main, a Properties for start), each with its default:
 * manager.port (0: any free port), manager.version (the library's own build version),
 * manager.authenticationType (INTERNAL), manager.expiresIn (3600 seconds), manager.clientId and
 * manager.clientSecret (random), backend.port (0) and backend.dataDir (stubs/data: the folder of
 * the lds data files).
 */
public final class StandIns implements AutoCloseable {

    public final ManagerStandIn manager;
    public final String managerUrl;
    public final String backendUrl;
    public final String clientId;
    public final String clientSecret;
    private final HttpServer managerServer;
    private final HttpServer backendServer;

    private StandIns(Properties settings) {
        clientId = settings.getProperty("manager.clientId", UUID.randomUUID().toString());
        clientSecret = settings.getProperty("manager.clientSecret", UUID.randomUUID().toString());
        manager = new ManagerStandIn(
                settings.getProperty("manager.version", new Version(StandIns.class).getBuildVersion()),
                settings.getProperty("manager.authenticationType", "INTERNAL"),
                Long.parseLong(settings.getProperty("manager.expiresIn", "3600")), clientId, clientSecret);
        managerServer = serve(settings.getProperty("manager.port", "0"), manager);
        managerUrl = "http://127.0.0.1:" + managerServer.getAddress().getPort() + "/";
        backendServer = serve(settings.getProperty("backend.port", "0"),
                new BackendStandIn(manager, new File(settings.getProperty("backend.dataDir", "stubs/data"))));
        backendUrl = "http://127.0.0.1:" + backendServer.getAddress().getPort() + "/";
    }

    private static HttpServer serve(String port, Object resource) {
        return JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"),
                new ResourceConfig().register(resource).register(JacksonFeature.class)
                        .register(MultiPartFeature.class)
                        .property(ServerProperties.WADL_FEATURE_DISABLE, true));
    }

    public static StandIns start(Properties settings) {
        return new StandIns(settings);
    }

    @Override
    public void close() {
        managerServer.stop(0);
        backendServer.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StandIns standIns = start(System.getProperties());
        System.out.println("Manager stand-in: " + standIns.managerUrl);
        System.out.println("Backend stand-in: " + standIns.backendUrl);
        System.out.println("OAuth2 client id: " + standIns.clientId);
        System.out.println("OAuth2 client secret: " + standIns.clientSecret);
        Thread.currentThread().join();
    }
}
