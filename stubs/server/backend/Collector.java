// Stand-in for the telemetry collector (trip upload, trip status, debug upload, UDP notices, event stream), not the real service.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * The collector's calls on the backend stand-in:
 * POST /sendTrip keeps the decoded trip in server.uploadedTrips and answers its details with the
 * server's trip id; POST /getTripStatus answers 409 to the first poll of a trip, which counts as
 * processing it, then 200 (404 for an unknown trip); POST /telemetryhighrate.php keeps a debug
 * upload. The UDP notices and the event stream frames arrive on the ports named by the system
 * properties telemetry.udp.port and telemetry.stream.port (defaults 7101 and 7100, on this
 * machine's loopback); "0" takes any free port and writes the port taken back into the property,
 * for a client in the same JVM. The two listeners are opened once per JVM and shared by every
 * server, and so are the lists of what they received.
 */
public class Collector {

    /** UDP datagrams received, as text. */
    public static final List<String> datagrams = Collections.synchronizedList(new ArrayList<String>());
    /** Event stream frames received, one per line. */
    public static final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
    /** Debug uploads: device_trip_id, user_id and the decoded data. */
    public static final List<JsonObject> debugUploads = Collections.synchronizedList(new ArrayList<JsonObject>());

    private static DatagramSocket udp;
    private static ServerSocket stream;
    private static final AtomicInteger nextTripId = new AtomicInteger(1);

    public static void register(final BackendServer server) {
        listen();
        server.handle("/sendTrip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                JsonObject trip;
                try {
                    trip = new JsonParser().parse(gunzip(form.get("gz64events"))).getAsJsonObject();
                    trip.addProperty("device_trip_id", form.get("device_trip_id").toString());
                    trip.addProperty("user_id", form.get("user_id"));
                    trip.addProperty("start", Long.parseLong(form.get("start")));
                    trip.addProperty("end", Long.parseLong(form.get("end")));
                    if (form.containsKey("extra_data")) {
                        trip.add("extra_data", new JsonParser().parse(gunzip(form.get("extra_data"))));
                    }
                } catch (Exception e) {
                    answer(exchange, 400, "{\"status\":\"ERROR\",\"message\":\"unreadable trip: " + e + "\"}");
                    return;
                }
                String tripId = String.valueOf(nextTripId.getAndIncrement());
                trip.addProperty("trip_id", tripId);
                server.uploadedTrips.add(trip);

                // The details counted from the events: distance is the last odometer reading (km).
                JsonObject details = new JsonObject();
                int[] counts = new int[3];
                double distance = 0;
                if (trip.has("events")) {
                    for (JsonElement event : trip.getAsJsonArray("events")) {
                        String code = event.getAsJsonObject().get("EV").getAsString();
                        counts[0] += code.equals("6006") ? 1 : 0;
                        counts[1] += code.equals("6001") ? 1 : 0;
                        counts[2] += code.equals("6007") ? 1 : 0;
                        distance = Math.max(distance, event.getAsJsonObject().get("MI").getAsDouble());
                    }
                }
                details.addProperty("status", "OK");
                details.addProperty("trip_id", tripId);
                details.addProperty("server_trip_id", tripId);
                details.addProperty("device_trip_id", form.get("device_trip_id"));
                details.addProperty("distance", distance);
                details.addProperty("hac_count", counts[0]);
                details.addProperty("hturn_count", counts[1]);
                details.addProperty("hbr_count", counts[2]);
                answer(exchange, 200, details.toString());
            }
        });
        server.handle("/getTripStatus", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = readForm(exchange).get("trip_id");
                synchronized (server.uploadedTrips) {
                    for (JsonObject trip : server.uploadedTrips) {
                        if (trip.get("trip_id").getAsString().equals(id) || trip.get("device_trip_id").getAsString().equals(id)) {
                            boolean processed = trip.has("processed");
                            trip.addProperty("processed", true);
                            // Processing is only a count of polls here: nothing is done to the
                            // trip between the 409 and the 200.
                            answer(exchange, processed ? 200 : 409, "");
                            return;
                        }
                    }
                }
                answer(exchange, 404, "");
            }
        });
        server.handle("/telemetryhighrate.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                JsonObject upload = new JsonObject();
                upload.addProperty("device_trip_id", form.get("device_trip_id"));
                upload.addProperty("user_id", form.get("user_id"));
                try {
                    upload.addProperty("data", gunzip(form.get("gz64data")));
                } catch (Exception e) {
                    answer(exchange, 400, "");
                    return;
                }
                debugUploads.add(upload);
                answer(exchange, 200, "");
            }
        });
    }

    /** Opens the UDP and stream listeners, each once per JVM (tried again by the next server if it failed). */
    private static synchronized void listen() {
        if (udp == null) {
            try {
                final DatagramSocket socket = new DatagramSocket(port("telemetry.udp.port", "7101"), InetAddress.getLoopbackAddress());
                System.setProperty("telemetry.udp.port", String.valueOf(socket.getLocalPort()));
                udp = socket;
                daemon(new Runnable() {
                    public void run() {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            try {
                                socket.receive(packet);
                            } catch (IOException e) {
                                return;
                            }
                            datagrams.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                        }
                    }
                });
            } catch (IOException e) {
                System.err.println("Collector: no UDP listener: " + e);
            }
        }
        if (stream == null) {
            try {
                final ServerSocket socket = new ServerSocket(port("telemetry.stream.port", "7100"), 50, InetAddress.getLoopbackAddress());
                System.setProperty("telemetry.stream.port", String.valueOf(socket.getLocalPort()));
                stream = socket;
                daemon(new Runnable() {
                    public void run() {
                        while (true) {
                            try (Socket connection = socket.accept()) {
                                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                                String line;
                                while ((line = in.readLine()) != null) {
                                    frames.add(line);
                                }
                            } catch (IOException e) {
                                if (socket.isClosed()) {
                                    return;
                                }
                            }
                        }
                    }
                });
            } catch (IOException e) {
                System.err.println("Collector: no stream listener: " + e);
            }
        }
    }

    private static int port(String property, String fallback) {
        return Integer.parseInt(System.getProperty(property, fallback));
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "collector");
        thread.setDaemon(true);
        thread.start();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Base64 (line breaks allowed) then gunzip, as text. */
    private static String gunzip(String gz64) throws IOException {
        byte[] zipped = Base64.getMimeDecoder().decode(gz64);
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
