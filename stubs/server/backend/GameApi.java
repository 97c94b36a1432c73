// Stand-in for the game's server (accounts, profiles, trips, scores, leagues, badges, documents), not the real service.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The game's calls on the backend stand-in, one path per BaselineClient method, answered from what
 * it holds: the data file (stubs/server/data.json, or the file the system property backend.data
 * names) with the contests, rankings, achievements, locales, documents and seeded accounts; the
 * accounts added since; the trips uploaded to the collector. Every call but login, loginFacebook,
 * locales and the documents needs the Authorization header the app's client sends ("Basic" or
 * "Facebook", then base64 of email:password or facebookId:accessToken). A failure answers
 * {"errorId","apiErrorCode","message"} on one line.
 */
public class GameApi {

    interface Call {
        Object answer(JsonObject account, JsonObject body) throws Failure;
    }

    static class Failure extends Exception {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final Map<BackendServer, GameApi> instances = Collections.synchronizedMap(new HashMap<BackendServer, GameApi>());
    private static final String[] PROFILE = {"id", "email", "pseudo", "firstName", "lastName", "facebookId", "language", "created",
            "modified", "level", "level_name", "experience", "gains", "departement"};

    private final BackendServer server;
    private final JsonObject data;
    private final JsonArray accounts;
    private final List<String> anonymised = new ArrayList<>();
    private int nextAccountId = 1000;
    private int nextEventId = 1000;

    private GameApi(BackendServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        this.accounts = data.getAsJsonArray("accounts");
    }

    public static void register(BackendServer server) throws IOException {
        String file = System.getProperty("backend.data", "stubs/server/data.json");
        // Accounts and every change live only in this in-memory JSON tree and are never written
        // back to the file, so each new server starts again from the file.
        GameApi api = new GameApi(server, new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
        instances.put(server, api);
        api.calls();
    }

    public static GameApi of(BackendServer server) {
        return instances.get(server);
    }

    /** Adds an account that logs in with this email and password; it starts in the first contest. */
    public synchronized JsonObject addAccount(String email, String password, String displayName) {
        JsonObject account = new JsonObject();
        account.addProperty("id", String.valueOf(nextAccountId++));
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("pseudo", displayName);
        account.addProperty("created", now("yyyy-MM-dd HH:mm:ss"));
        account.addProperty("modified", now("yyyy-MM-dd HH:mm:ss"));
        account.addProperty("gains", "0");
        account.addProperty("contest", data.getAsJsonArray("contests").get(0).getAsJsonObject().get("id").getAsString());
        account.addProperty("points", 0);
        accounts.add(account);
        return account;
    }

    private void calls() {
        open("/login", (account, body) -> {
            JsonObject user = body.getAsJsonObject("user");
            JsonObject found = find("email", text(user, "email"));
            if (found == null || !text(found, "password").equals(text(user, "password"))) {
                throw new Failure(401, 1028, "Invalid username or password");
            }
            return signedIn("displayName", found);
        });
        open("/loginFacebook", (account, body) -> {
            JsonObject login = body.getAsJsonObject("login");
            String facebookId = text(login, "facebookId");
            if (facebookId.isEmpty() || text(login, "accessToken").isEmpty()) {
                throw new Failure(400, 400, "Facebook id and access token needed");
            }
            JsonObject found = find("facebookId", facebookId);
            if (found == null) {
                found = addAccount(null, null, text(login, "displayName"));
                found.addProperty("facebookId", facebookId);
            }
            // A stand-in for Facebook's check: the token last signed in with is the one later calls carry.
            found.addProperty("facebookToken", text(login, "accessToken"));
            return signedIn("display_name", found);
        });
        call("GET /logout", (account, body) -> new JsonObject());
        call("GET /user/profile", (account, body) -> {
            JsonObject user = new JsonObject();
            for (String key : PROFILE) {
                if (account.has(key)) {
                    user.add(key, account.get(key));
                }
            }
            // The full name, which the app stores in a column that takes no null.
            user.addProperty("name", (text(account, "firstName") + " " + text(account, "lastName")).trim());
            return object("user", user);
        });
        call("GET /user/personalProfile", (account, body) -> object("PersonalProfile", account.has("personalProfile") ? account.get("personalProfile") : new JsonObject()));
        call("PUT /user/personalProfile", (account, body) -> modified(account, "personalProfile", body.get("PersonalProfile")));
        call("GET /user/generalProfile", (account, body) -> {
            JsonObject answer = object("user", object("metadata", account.get("metadata")));
            answer.add("generalProfile", account.has("generalProfile") ? account.get("generalProfile") : new JsonObject());
            return answer;
        });
        call("PUT /user/generalProfile", (account, body) -> modified(account, "generalProfile", body.get("generalProfile")));
        call("PUT /user/metadata", (account, body) -> {
            account.add("metadata", body.get("param"));
            return new JsonObject();
        });
        call("GET /user/championshipStatus", (account, body) -> object("championshipStatus", account.has("championshipStatus") ? account.get("championshipStatus") : 0));
        call("PUT /user/championshipStatus", (account, body) -> {
            modified(account, "championshipStatus", body.get("championshipStatus"));
            return body;
        });
        call("GET /user/currentLeague", (account, body) -> {
            JsonObject contest = contest(text(account, "contest"));
            if (contest == null) {
                return new JsonObject();
            }
            JsonObject answer = new JsonObject();
            for (JsonElement ranked : ranking(contest)) {
                if (account.get("id").equals(ranked.getAsJsonObject().get("id"))) {
                    answer.add("userContest", ranked.getAsJsonObject().get("userContest"));
                }
            }
            answer.add("contest", contestAnswer(contest));
            return answer;
        });
        call("GET /user/score", (account, body) -> {
            List<JsonObject> trips = trips(account, "");
            JsonObject score = new JsonObject();
            String[] keys = {"scoreAcceleration", "scoreBraking", "scoreTurn", "scoreSpeed", "scoreAverage"};
            double distance = 0;
            for (String key : keys) {
                int sum = 0;
                for (JsonObject trip : trips) {
                    sum += trip.get(key).getAsInt();
                }
                score.addProperty(key, trips.isEmpty() ? 0 : Math.round((float) sum / trips.size()));
            }
            for (JsonObject trip : trips) {
                distance += trip.get("distance").getAsDouble();
            }
            score.addProperty("start", trips.isEmpty() ? "" : text(trips.get(0), "startTime"));
            score.addProperty("end", trips.isEmpty() ? "" : text(trips.get(trips.size() - 1), "endTime"));
            score.addProperty("distance", distance);
            score.addProperty("totalTripCount", trips.size());
            return score;
        });
        call("GET /user/achievements", (account, body) -> {
            JsonArray answer = new JsonArray();
            JsonObject progress = account.has("achievements") ? account.getAsJsonObject("achievements") : new JsonObject();
            for (JsonElement achievement : data.getAsJsonArray("achievements")) {
                String id = text(achievement.getAsJsonObject(), "id");
                JsonObject userAchievement = object("id", account.get("id").getAsString() + "-" + id);
                userAchievement.addProperty("progress", progress.has(id) ? progress.get(id).getAsInt() : 0);
                JsonObject entry = object("userAchievement", userAchievement);
                entry.add("achievement", achievement);
                answer.add(entry);
            }
            return answer;
        });
        call("POST /user/history", (account, body) -> {
            List<JsonObject> events = new ArrayList<>();
            for (JsonElement event : account.has("history") ? account.getAsJsonArray("history") : new JsonArray()) {
                if (text(event.getAsJsonObject(), "date").compareTo(text(body, "startDate")) >= 0) {
                    JsonObject copy = event.getAsJsonObject().deepCopy();
                    copy.add("user_id", account.get("id"));
                    events.add(copy);
                }
            }
            // Newest first: the app takes the first events past the count it saved as the new ones.
            events.sort((a, b) -> (text(b, "date") + text(b, "time")).compareTo(text(a, "date") + text(a, "time")));
            JsonArray answer = new JsonArray();
            events.forEach(answer::add);
            return answer;
        });
        call("POST /user/delete", (account, body) -> {
            if (!account.get("id").getAsString().equals(text(body, "userId"))) {
                throw new Failure(403, 403, "Only the signed-in account can be deleted");
            }
            accounts.remove(account);
            return signedIn("displayName", account);
        });
        call("POST /user/password", (account, body) -> {
            if (!text(account, "password").equals(text(body, "oldPassword"))) {
                throw new Failure(400, 1009, "Wrong old password");
            }
            // The app's password rule: 8 or more letters and digits, with a digit, a lower and an upper case letter.
            if (!text(body, "newPassword").matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[0-9a-zA-Z]{8,}$")) {
                throw new Failure(400, 1008, "Password security not met");
            }
            account.add("password", body.get("newPassword"));
            return new JsonObject();
        });
        call("GET /trips", (account, body) -> object("trips", new Gson().toJsonTree(trips(account, ""))));
        call("POST /trips", (account, body) -> object("trips", new Gson().toJsonTree(trips(account, text(body, "startDate")))));
        call("POST /trips/anonymise", (account, body) -> {
            boolean found = false;
            for (JsonObject trip : trips(account, "")) {
                if (text(body, "trip").equals("all") || text(trip, "serverTripId").equals(text(body, "trip"))) {
                    anonymised.add(text(trip, "serverTripId"));
                    found = true;
                }
            }
            if (!found && !text(body, "trip").equals("all")) {
                throw new Failure(404, 404, "No such trip");
            }
            return new JsonObject();
        });
        call("GET /contests", (account, body) -> {
            JsonArray answer = new JsonArray();
            for (JsonElement contest : data.getAsJsonArray("contests")) {
                answer.add(contestAnswer(contest.getAsJsonObject()));
            }
            return answer;
        });
        call("POST /contests/ranking", (account, body) -> {
            JsonObject contest = contest(text(body, "contestId"));
            if (contest == null) {
                throw new Failure(404, 404, "No such contest");
            }
            JsonArray answer = new JsonArray();
            for (JsonElement ranked : ranking(contest)) {
                int rank = ranked.getAsJsonObject().getAsJsonObject("userContest").get("rank").getAsInt();
                if (rank >= body.get("startRange").getAsInt() && rank <= body.get("endRange").getAsInt()) {
                    ranked.getAsJsonObject().remove("id");
                    answer.add(ranked);
                }
            }
            return answer;
        });
        call("POST /socialShare", (account, body) -> {
            JsonObject event = object("id", String.valueOf(nextEventId++));
            event.add("date", body.get("date"));
            event.addProperty("time", text(body, "time").replace('h', ':') + ":00");
            event.add("category", body.get("category"));
            event.addProperty("points_obtained", "0");
            JsonObject information = object("shared_on", body.get("sharedOn"));
            information.add("shared_data", body.get("sharedData"));
            event.add("information", information);
            if (!account.has("history")) {
                account.add("history", new JsonArray());
            }
            account.getAsJsonArray("history").add(event);
            JsonObject contest = contest(text(account, "contest"));
            return contest == null ? new JsonObject() : contestAnswer(contest);
        });
        open("/locales", (account, body) -> data.get("locales"));
        for (final String document : new String[]{"faq", "confidentiality", "rules"}) {
            open("/documents/" + document, (account, body) -> object("document", data.getAsJsonObject("documents").get(document)));
        }
    }

    /** A call that needs no credentials (one method per path). */
    private void open(String path, Call call) {
        server.handle(path, exchange -> serve(exchange, call, false));
    }

    /** Signed-in calls by "METHOD /path"; the methods of one path share its handler. */
    private final Map<String, Call> signedInCalls = new HashMap<>();

    private void call(String route, Call call) {
        final String path = route.substring(route.indexOf(' ') + 1);
        if (signedInCalls.keySet().stream().noneMatch(r -> r.endsWith(" " + path))) {
            server.handle(path, exchange -> serve(exchange, signedInCalls.get(exchange.getRequestMethod() + " " + path), true));
        }
        signedInCalls.put(route, call);
    }

    private void serve(HttpExchange exchange, Call call, boolean signedIn) throws IOException {
        int status = 200;
        Object answer;
        synchronized (this) {
            try {
                if (call == null || !exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
                    throw new Failure(404, 404, "No such call");
                }
                JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                answer = call.answer(signedIn ? signedIn(exchange) : null, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            } catch (Failure failure) {
                status = failure.status;
                JsonObject error = object("errorId", "E" + failure.code);
                error.addProperty("apiErrorCode", failure.code);
                error.addProperty("message", failure.getMessage());
                answer = error;
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The account the Authorization header names, or 401. */
    private JsonObject signedIn(HttpExchange exchange) throws Failure {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.indexOf(' ') > 0) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(header.indexOf(' ') + 1)), StandardCharsets.UTF_8).split(":", 2);
            boolean facebook = header.startsWith("Facebook ");
            JsonObject account = find(facebook ? "facebookId" : "email", credentials[0]);
            if (account != null && credentials.length == 2 && credentials[1].equals(text(account, facebook ? "facebookToken" : "password"))) {
                return account;
            }
        }
        throw new Failure(401, 401, "Not logged in");
    }

    private JsonObject find(String key, String value) {
        for (JsonElement account : accounts) {
            if (!value.isEmpty() && value.equalsIgnoreCase(text(account.getAsJsonObject(), key))) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject signedIn(String nameKey, JsonObject account) {
        JsonObject answer = object(nameKey, account.get("pseudo"));
        answer.add("accountId", account.get("id"));
        return answer;
    }

    private JsonObject modified(JsonObject account, String key, JsonElement value) {
        account.add(key, value);
        account.addProperty("modified", now("yyyy-MM-dd HH:mm:ss"));
        return signedIn("displayName", account);
    }

    private JsonObject contest(String id) {
        for (JsonElement contest : data.getAsJsonArray("contests")) {
            if (text(contest.getAsJsonObject(), "id").equals(id)) {
                return contest.getAsJsonObject();
            }
        }
        return null;
    }

    /** The contest with its counts: the ranked users, those with points, and the kilometres driven. */
    private JsonObject contestAnswer(JsonObject contest) {
        JsonObject answer = contest.deepCopy();
        answer.remove("ranking");
        int active = 0;
        double kms = contest.get("totalKms").getAsDouble();
        JsonArray ranking = ranking(contest);
        for (JsonElement ranked : ranking) {
            active += ranked.getAsJsonObject().getAsJsonObject("userContest").get("userPoints").getAsDouble() > 0 ? 1 : 0;
        }
        for (JsonElement account : accounts) {
            if (text(account.getAsJsonObject(), "contest").equals(text(contest, "id"))) {
                for (JsonObject trip : trips(account.getAsJsonObject(), "")) {
                    kms += trip.get("distance").getAsDouble();
                }
            }
        }
        answer.addProperty("totalKms", kms);
        answer.addProperty("totalUsers", ranking.size());
        answer.addProperty("activeUsers", active);
        return answer;
    }

    /**
     * The contest's ranking, best first: its seeded drivers and the accounts in it, whose points are
     * their seeded points plus the average score of each of their trips. Each entry is
     * {"id", "userContest":{"rank","userPoints"}, "user":{"displayName"}}.
     */
    private JsonArray ranking(JsonObject contest) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement driver : contest.getAsJsonArray("ranking")) {
            entries.add(entry(null, driver.getAsJsonArray().get(0).getAsString(), driver.getAsJsonArray().get(1).getAsDouble()));
        }
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (text(account, "contest").equals(text(contest, "id"))) {
                double points = account.get("points").getAsDouble();
                for (JsonObject trip : trips(account, "")) {
                    points += trip.get("scoreAverage").getAsInt();
                }
                entries.add(entry(account.get("id").getAsString(), text(account, "pseudo"), points));
            }
        }
        entries.sort((a, b) -> Double.compare(points(b), points(a)));
        JsonArray ranking = new JsonArray();
        for (JsonObject entry : entries) {
            entry.getAsJsonObject("userContest").addProperty("rank", ranking.size() + 1);
            ranking.add(entry);
        }
        return ranking;
    }

    private static JsonObject entry(String id, String displayName, double points) {
        JsonObject entry = object("id", id);
        entry.add("userContest", object("userPoints", points));
        entry.add("user", object("displayName", displayName));
        return entry;
    }

    private static double points(JsonObject entry) {
        return entry.getAsJsonObject("userContest").get("userPoints").getAsDouble();
    }

    /** The account's trips uploaded to the collector and not anonymised, started on or after the date, oldest first. */
    private List<JsonObject> trips(JsonObject account, String startDate) {
        List<JsonObject> trips = new ArrayList<>();
        synchronized (server.uploadedTrips) {
            for (JsonObject uploaded : server.uploadedTrips) {
                if (text(account, "id").equals(text(uploaded, "user_id")) && !anonymised.contains(text(uploaded, "trip_id"))) {
                    JsonObject trip = Trips.served(uploaded);
                    if (text(trip, "startTime").compareTo(startDate) >= 0) {
                        trips.add(trip);
                    }
                }
            }
        }
        trips.sort((a, b) -> text(a, "startTime").compareTo(text(b, "startTime")));
        return trips;
    }

    static String text(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return object;
    }

    static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
