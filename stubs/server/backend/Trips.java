// Part of the stand-in for the game's server, not the real service: how it scores an uploaded trip.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns a trip uploaded to the collector (its events with the form fields) into the trip the game
 * serves: times in UTC ("yyyy-MM-dd HH:mm:ss", to which the app adds the "Z" it reads them with), distance as the last odometer reading (km), the
 * path of the located events as an encoded polyline, and per category a score of 100 less 10 per
 * event (acceleration 6006, braking 6007, turn 6001, speed: a located event above 130 km/h), each
 * event a map point ("HAC", "HBR", "HCO", "OSP") besides "START" and "STOP". The advice is a
 * locale key for the lowest score ("advice_good" when none is below 100).
 */
class Trips {

    private static final String[] CATEGORIES = {"Acceleration", "Braking", "Turn", "Speed"};
    private static final String[] POINTS = {"HAC", "HBR", "HCO", "OSP"};

    static JsonObject served(JsonObject uploaded) {
        int[] counts = new int[4];
        double distance = 0;
        String lastTime = null;
        JsonArray pois = new JsonArray();
        StringBuilder path = new StringBuilder();
        long[] previous = {0, 0};
        double[] first = null;
        double[] last = null;
        for (JsonElement element : uploaded.has("events") ? uploaded.getAsJsonArray("events") : new JsonArray()) {
            JsonObject event = element.getAsJsonObject();
            distance = Math.max(distance, event.get("MI").getAsDouble());
            lastTime = event.get("D").getAsString() + " " + event.get("T").getAsString();
            double lat = event.get("LT").getAsDouble();
            double lng = event.get("LN").getAsDouble();
            if (lat == -1000 || lng == -1000) {
                continue;
            }
            last = new double[]{lat, lng};
            if (first == null) {
                first = last;
            }
            encode(path, previous, lat, lng);
            String code = event.get("EV").getAsString();
            int category = code.equals("6006") ? 0 : code.equals("6007") ? 1 : code.equals("6001") ? 2 : event.get("SP").getAsDouble() > 130 ? 3 : -1;
            if (category >= 0) {
                counts[category]++;
                pois.add(poi(POINTS[category], lat, lng));
            }
        }
        if (first != null) {
            pois.add(poi("START", first[0], first[1]));
            pois.add(poi("STOP", last[0], last[1]));
        }

        JsonObject trip = new JsonObject();
        trip.addProperty("serverTripId", uploaded.get("trip_id").getAsString());
        trip.addProperty("deviceTripId", uploaded.get("device_trip_id").getAsString());
        trip.addProperty("startTime", serverTime(uploaded.get("start").getAsLong()));
        long end = uploaded.get("end").getAsLong();
        trip.addProperty("endTime", end > 0 ? serverTime(end) : lastTime != null ? serverTime(eventTime(lastTime)) : serverTime(uploaded.get("start").getAsLong()));
        trip.addProperty("distance", distance);
        trip.addProperty("startLocation", place(first));
        trip.addProperty("endLocation", place(last));
        trip.addProperty("encoded_path", path.toString());
        int sum = 0;
        int lowest = -1;
        for (int i = 0; i < 4; i++) {
            int score = Math.max(0, 100 - 10 * counts[i]);
            trip.addProperty("score" + CATEGORIES[i], score);
            sum += score;
            if (score < 100 && (lowest < 0 || counts[i] > counts[lowest])) {
                lowest = i;
            }
        }
        trip.addProperty("scoreAverage", Math.round(sum / 4f));
        String advice = lowest < 0 ? "advice_good" : "advice_" + CATEGORIES[lowest].toLowerCase(Locale.ROOT);
        trip.addProperty("message", advice);
        trip.addProperty("advice_title", advice + "_title");
        trip.add("map_poi", pois);
        return trip;
    }

    private static JsonObject poi(String type, double lat, double lng) {
        JsonObject poi = new JsonObject();
        poi.addProperty("LT", String.valueOf(lat));
        poi.addProperty("LN", String.valueOf(lng));
        poi.addProperty("Type", type);
        return poi;
    }

    private static String place(double[] position) {
        return position == null ? "" : String.format(Locale.ROOT, "%.5f, %.5f", position[0], position[1]);
    }

    /** An event's "yyyy/MM/dd HH:mm:ss" time, which the library writes in GMT. */
    private static long eventTime(String gmt) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(gmt).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String serverTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Appends one point to a polyline in the usual encoding (1e-5 degrees, deltas, 5-bit chunks). */
    private static void encode(StringBuilder path, long[] previous, double lat, double lng) {
        long[] point = {Math.round(lat * 1e5), Math.round(lng * 1e5)};
        for (int i = 0; i < 2; i++) {
            long value = point[i] - previous[i];
            value = value < 0 ? ~(value << 1) : value << 1;
            while (value >= 0x20) {
                path.append((char) ((0x20 | (value & 0x1f)) + 63));
                value >>= 5;
            }
            path.append((char) (value + 63));
            previous[i] = point[i];
        }
    }
}
