/*
 * Maps one row of the raw_events SQLite table to and from Android and Gson types. The static write
 * overloads fill a ContentValues for an insert from a Location, from a LocationEvent or from a
 * bare timestamp, and none of them sets the autoincrement id. The Cursor constructor reads a row
 * back by column position, and toJSONObject turns it into a JSON object. COLUMNS, COLUMNS_V6 and
 * getAllColumns share one column order, so a query must select getAllColumns() for the
 * constructor's indices to line up.
 */
package com.dordatix.telemetry.lib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class LocationRawEvent {
    public static final String TABLE_NAME = "raw_events";

    /**
     * Index-aligned with COLUMNS_DATA_TYPE: the name at position n takes the SQL type at the same
     * position. The cursor constructor relies on this order for indices 0 to 14.
     */
    public static final String[] COLUMNS = {
            "id", "trip_id", "type", "date", "LT", "LN", "SP", "HD", "accuracy", "AC", "DC", "extra", "device", "SDK", "battery"
    };
    public static final String[] COLUMNS_DATA_TYPE = {
            "INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "INTEGER", "REAL", "REAL",
            "REAL", "REAL", "REAL", "REAL", "REAL", "TEXT", "TEXT", "TEXT", "TEXT"
    };

    /**
     * Acceleration columns kept apart from COLUMNS. getAllColumns appends them after it, which
     * gives them cursor indices 15 to 17.
     */
    public static final String[] COLUMNS_V6 = {
            "acc_x", "acc_y", "acc_z"
    };

    public static final String[] COLUMNS_DATA_TYPE_V6 = {
            "REAL", "REAL", "REAL"
    };

    /**
     * Device label stored in each row's device column, computed once by the static block below.
     */
    public static String DEVICE = "";
    private String id;
    private String tripId;
    private String type;
    private long time;
    private double latitude;
    private double longitude;
    private float speed;
    private float heading;
    private float accuracy;
    private float ac;
    private float dc;
    private String extra;
    private String device;
    private String sdk;
    private String battery;

    private double acc_x;
    private double acc_y;
    private double acc_z;

    static {
        // Avoids repeating the maker when the model name already starts with it: a model "ACME X1"
        // from maker "ACME" and a model "X1" from the same maker both give "ACME X1-<release>".
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            DEVICE = Build.MODEL + "-" + Build.VERSION.RELEASE;
        } else {
            DEVICE = Build.MANUFACTURER + " " + Build.MODEL + "-" + Build.VERSION.RELEASE;
        }
    }

    /**
     * Millisecond-precision pattern, fixed to GMT by the static block below so the output does not
     * depend on the device's time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Reads columns strictly by position, so the cursor must select getAllColumns() in that order.
     */
    public LocationRawEvent(Cursor c) {
        id = c.getString(0);
        tripId = c.getString(1);
        type = c.getString(2);
        time = c.getLong(3);
        latitude = c.getDouble(4);
        longitude = c.getDouble(5);
        speed = c.getFloat(6);
        heading = c.getFloat(7);
        accuracy = c.getFloat(8);
        ac = c.getFloat(9);
        dc = c.getFloat(10);
        extra = c.getString(11);
        device = c.getString(12);
        sdk = c.getString(13);
        battery = c.getString(14);

        acc_x = c.getDouble(15);
        acc_y = c.getDouble(16);
        acc_z = c.getDouble(17);
    }

    /**
     * Builds a row from a GPS fix; acceleration and deceleration are stored as 0. The acceleration
     * columns are put only when max_acc is non-null, and otherwise they are absent from the
     * ContentValues.
     */
    public static void write(ContentValues values, String tripId, Location location, String type, String extra,AccelerometerManager.MaxAcceleration max_acc) {
        float speed = location.getSpeed();// m/s, convert to km/h by the *3.6 formula
        // Location.getSpeed is in m/s, and multiplying by 3.6 stores km/h: 10 m/s becomes 36.0.
        speed *= 3.6f;
        values.put(COLUMNS[1], tripId);
        values.put(COLUMNS[2], type);
        values.put(COLUMNS[3], location.getTime());
        values.put(COLUMNS[4], location.getLatitude());
        values.put(COLUMNS[5], location.getLongitude());
        values.put(COLUMNS[6], speed);
        values.put(COLUMNS[7], location.getBearing());
        values.put(COLUMNS[8], location.getAccuracy());
        values.put(COLUMNS[9], 0);
        values.put(COLUMNS[10], 0);
        values.put(COLUMNS[11], extra);
        values.put(COLUMNS[12], DEVICE);
        values.put(COLUMNS[13], LocationService.SDK_VERSION);
        values.put(COLUMNS[14], LocationService.batteryStatus.toString());

        if(max_acc!=null) {
            values.put(COLUMNS_V6[0], max_acc.getMaxX());
            values.put(COLUMNS_V6[1], max_acc.getMaxY());
            values.put(COLUMNS_V6[2], max_acc.getMaxZ());
        }
    }

    /**
     * Copies an already built LocationEvent. Its code enum is stored by name in type, its hp value
     * goes into accuracy, and extra is stored as an empty string.
     */
    public static void write(ContentValues values, LocationEvent event) {

        values.put(COLUMNS[1], event.getTripId());
        values.put(COLUMNS[2], event.getCode().name());
        values.put(COLUMNS[3], event.getDate().getTime());
        values.put(COLUMNS[4], event.getLat());
        values.put(COLUMNS[5], event.getLon());
        values.put(COLUMNS[6], event.getSpeed());
        values.put(COLUMNS[7], event.getDirection());
        values.put(COLUMNS[8], event.getHp());
        values.put(COLUMNS[9], event.getAc());
        values.put(COLUMNS[10], event.getDc());
        values.put(COLUMNS[11], "");
        values.put(COLUMNS[12], DEVICE);
        values.put(COLUMNS[13], LocationService.SDK_VERSION);
        values.put(COLUMNS[14], LocationService.batteryStatus.toString());

        values.put(COLUMNS_V6[0], event.getAccX());
        values.put(COLUMNS_V6[1], event.getAccY());
        values.put(COLUMNS_V6[2], event.getAccZ());

    }


    /**
     * Records a non-location event at the given time. Position, speed, heading, accuracy and all
     * accelerations are written as 0 rather than left out.
     */
    public static void write(long time,ContentValues values, String tripId, String type, String extra) {
        values.put(COLUMNS[1], tripId);
        values.put(COLUMNS[2], type);
        values.put(COLUMNS[3], time);
        values.put(COLUMNS[4], 0);
        values.put(COLUMNS[5], 0);
        values.put(COLUMNS[6], 0);
        values.put(COLUMNS[7], 0);
        values.put(COLUMNS[8], 0);
        values.put(COLUMNS[9], 0);
        values.put(COLUMNS[10], 0);
        values.put(COLUMNS[11], extra);
        values.put(COLUMNS[12], DEVICE);
        values.put(COLUMNS[13], LocationService.SDK_VERSION);
        values.put(COLUMNS[14], LocationService.batteryStatus.toString());

        values.put(COLUMNS_V6[0], 0);
        values.put(COLUMNS_V6[1], 0);
        values.put(COLUMNS_V6[2], 0);
    }

    /**
     * Emits every field except id and tripId; the extra column is published under the key "value".
     */
    public JsonElement toJSONObject() {
        JsonObject jsonEvent = new JsonObject();

        jsonEvent.addProperty("Type", type);
        jsonEvent.addProperty("TimeStamp", time);
        jsonEvent.addProperty("Latitude", latitude);
        jsonEvent.addProperty("Longitude", longitude);
        jsonEvent.addProperty("Speed", speed);
        jsonEvent.addProperty("Heading", heading);
        jsonEvent.addProperty("Accuracy", accuracy);
        jsonEvent.addProperty("Acceleration", ac);
        jsonEvent.addProperty("Deceleration", dc);
        jsonEvent.addProperty("value", extra);
        jsonEvent.addProperty("device", device);
        jsonEvent.addProperty("sdk", sdk);
        jsonEvent.addProperty("battery", battery);

        jsonEvent.addProperty("ACC_X", acc_x);
        jsonEvent.addProperty("ACC_Y", acc_y);
        jsonEvent.addProperty("ACC_Z", acc_z);

        return jsonEvent;
    }

    /**
     * Concatenates COLUMNS and then COLUMNS_V6 into a new 18-name array whose order matches the
     * indices read by the cursor constructor.
     */
    public static String[] getAllColumns() {
        int i = 0;
        String[] arr = new String[COLUMNS.length+COLUMNS_V6.length];
        int c = 0;
        for(  i = 0 ; i < COLUMNS.length ; i++ ) {
            arr[c++] = COLUMNS[i];
        }
        for(  i = 0 ; i < COLUMNS_V6.length ; i++ ) {
            arr[c++] = COLUMNS_V6[i];
        }
        return arr;
    }




}
