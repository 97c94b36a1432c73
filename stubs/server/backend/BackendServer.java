package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's backend (the game's server and the telemetry collector), not the real
 * service: one small HTTP server on this machine that answers the app's calls from what it holds
 * and was sent. Tests start it in-process; `main` runs it alone.
 */
public class BackendServer {

    /** Trips uploaded to the collector: the decoded trip JSON with the form fields beside it. */
    public final List<JsonObject> uploadedTrips = Collections.synchronizedList(new ArrayList<JsonObject>());

    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    /** Starts the server on the given port (0: any free one) with every part registered. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        Collector.register(server);
        GameApi.register(server);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's setting points at; every call path goes below it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/gamify/api";
    }

    /** Registers a handler for a call, by its path below the base URL ("/sendTrip"). */
    public void handle(String call, HttpHandler handler) {
        http.createContext("/gamify/api" + call, handler);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + server.baseUrl());
    }
}
