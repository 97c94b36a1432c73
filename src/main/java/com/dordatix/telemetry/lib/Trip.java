/*
 * Holds one recorded trip: its identity, user and device, start and end times, location-quality
 * counters, transmission status and free-form custom fields, plus its location events and raw
 * events. A trip is saved through write into a ContentValues and restored by the Cursor
 * constructor, both using the column order of COLUMNS. Events are filled separately through
 * loadEvents and loadRawEvents from a TripDatabase. toJSONObject and extraDataToJSON build the
 * outgoing payloads, while markAsWaiting, markAsSent and markAsFailed record a transmission
 * outcome with a timestamp.
 */
package com.dordatix.telemetry.lib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class Trip implements Serializable {
    private static final String TAG = "Trip";
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "trips";

    /**
     * A new trip starts as LOCAL. Only the mark methods change the state, and each also stamps
     * txStatusDate with the current time.
     */
    public enum TransmitStatus {
        LOCAL,
        WAITING,
        SENT,
        FAILED
    };

    /**
     * Marks times that were never set. end and txStatusDate keep this value until stop or a mark
     * method runs.
     */
    private static final long NOT_SET = -1;

    /**
     * Index-aligned with COLUMNS_DATA_TYPE and with the positions read in the Cursor constructor,
     * so reordering here breaks both.
     */
    public static final String [] COLUMNS = new String [] {
            "id",
            "user_id",
            "device_id",
            "start",
            "end",
            "no_accuracy_points", // a counter of location without enough accuracy
            "inacurrate_points", // a counter of "inacurrate" points, ex: speed no matching geographical distance
            "incomplete_points", // a counter of location with null speed or bearing, sure signs that GPS had no signal
            "tx_status",
            "tx_status_date",
            "tx_status_reason",
            "custom_fields"
    };

    public static final String [] COLUMNS_DATA_TYPE = new String [] {
            "TEXT PRIMARY KEY",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "TEXT",
            "TEXT"
    };

    /**
     * Second-precision GMT format used for the start and end strings in toJSONObject.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private String id = null;

    private String userId;
    private String userToken;
    private String deviceId;

    private long start = NOT_SET;
    private long end = NOT_SET;

    /**
     * Saved as one "key=value;key=value" text column. Keys or values that contain ';' or '=' do
     * not survive a save and reload.
     */
    private Map<String, String> customFields = new HashMap<String, String>();

    public int noAccuracyLocations = 0;
    public int inacurrateLocations = 0;
    public int incompleteLocations = 0;

    private TransmitStatus txStatus = TransmitStatus.LOCAL;
    private long txStatusDate = NOT_SET;
    private String txStatusReason = null;

    private List<LocationEvent> events = new ArrayList<LocationEvent>();
    private List<LocationRawEvent> rawEvents = new ArrayList<LocationRawEvent>();
    /**
     * Gives the trip a random UUID and starts it now. The Trip(String) constructor below does
     * neither, so its start stays at NOT_SET.
     */
    public Trip() {
        //generate an new uuid for this trip
        id = UUID.randomUUID().toString();
        start = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }


    public Trip(String id) {
        this.id = id;
    }

    /**
     * Reads columns by position. Any exception, such as valueOf meeting an unknown or null status
     * name, is printed and swallowed, leaving that field and all later ones at their defaults.
     */
    public Trip(Cursor c) {
        try {
            id = c.getString(0);
            userId = c.getString(1);
            deviceId = c.getString(2);
            start = c.getLong(3);
            end = c.getLong(4);
            noAccuracyLocations = c.getInt(5);
            inacurrateLocations = c.getInt(6);
            incompleteLocations = c.getInt(7);
            txStatus = TransmitStatus.valueOf(c.getString(8));
            txStatusDate = c.getLong(9);
            txStatusReason = c.getString(10);
            customFields.clear();
            // custom fields are stored as "key=value" pairs separated by ';'
            String cfi = c.getString(11);
            if(cfi!=null) {
                // Example: "a=1;b;c=2=3" gives a=1 and c=2. "b" has no '=' and is skipped, and
                // text after a second '=' is dropped.
                String []pairs = cfi.split(";");
                for(String f:pairs) {
                    String []elts = f.split("=");
                    if(elts.length>=2) {
                        customFields.put(elts[0],elts[1]);
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();

        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String user_device_id) {
        this.deviceId = user_device_id;
    }

    /**
     * Only sets end and does not touch start, so a trip built from an id alone keeps start at
     * NOT_SET.
     */
    public void stop() {
        end = System.currentTimeMillis();
    }

    public TransmitStatus getTransmitStatus() {
        return txStatus;
    }

    public void markAsWaiting() {
        txStatus = TransmitStatus.WAITING;
        txStatusDate = System.currentTimeMillis();
    }

    public void markAsSent() {
        txStatus = TransmitStatus.SENT;
        txStatusDate = System.currentTimeMillis();
    }

    /**
     * Only a failure records a reason. markAsWaiting and markAsSent leave any earlier reason in
     * place.
     */
    public void markAsFailed(String reason) {
        txStatus = TransmitStatus.FAILED;
        txStatusDate = System.currentTimeMillis();
        txStatusReason = reason;
    }

    /**
     * An empty list also counts as not loaded, so a trip with no events looks the same as one
     * whose events were never loaded.
     */
    public boolean areEventsLoaded() {
        return events != null && !events.isEmpty();
    }

    /**
     * Call this method only if you truly believe that this object will live in a
     * single execution context.
     */
    public void loadEvents(TripDatabase db) {
        // Replaces the current list with whatever the database returns for this trip.
        events = db.loadEvents(this);
    }

    public void loadRawEvents(TripDatabase db) {
        rawEvents = db.loadRawEvents(this);
    }

    /**
     * Returns null and logs a warning for an out-of-range index or an unloaded list, instead of
     * throwing.
     */
    public LocationEvent getEvent(int i) {
        LocationEvent ret = null;
        try {
            if (null != events) {
                if (i >= 0 && i < events.size())
                    ret = events.get(i);
                else {
                    Log.w(TAG,"Invalid index requested (" + i + ") for trip " + id + ". events.size = " + events.size());
                }
            } else {
                Log.w(TAG, "Events are not loaded for trip " + id + ", returning null");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return ret;
    }

    public List<LocationEvent> getEvents() {
        return events;
    }

    /**
     * Builds the JSON object of this trip with its events and custom fields.
     */
    public JsonObject toJSONObject() {
        // Custom fields are added as top-level properties after the fixed ones, so a field named
        // "id" or "start" replaces that value. "events" is added last, so a custom field of that
        // name is overwritten by the array. On an exception the partly built object is still
        // returned.
        JsonObject jsonData = new JsonObject();

        try {
            jsonData.addProperty("id",id);
            jsonData.addProperty("user_id",userId);
            jsonData.addProperty("start",DATE_FORMAT.format(new Date(start)));
            // An unfinished trip reports an empty string rather than a formatted -1.
            if(end!=NOT_SET) {
                jsonData.addProperty("end",DATE_FORMAT.format(new Date(end)));
            } else {
                jsonData.addProperty("end","");
            }
            jsonData.addProperty("SDK",LocationService.SDK_VERSION);
            JsonArray jsonEvents = new JsonArray();
            for (LocationEvent le : events) {
                jsonEvents.add(le.toJSONObject());
            }

            //add the custom fields
            for(String key : customFields.keySet()) {
                jsonData.addProperty(key, customFields.get(key));
            }

            jsonData.add("events",jsonEvents);
        }
        catch(Exception e) {
            e.printStackTrace();

        }

        return jsonData;
    }


    public String toJSON() {
        return toJSONObject().toString();
    }

    public String extraDataToJSON() {
        JsonArray jsonRawEvents = new JsonArray();
        int i = 0;
        // Only the first 200 raw events are serialized. An exception ends the loop silently and
        // returns what was added so far.
        int max_load = 200;
        try {
            for (LocationRawEvent le : rawEvents) {
                jsonRawEvents.add(le.toJSONObject());
                i++;
                if(i>=max_load){
                    break;
                }
            }
        } catch (Exception ex) {

        }


        return jsonRawEvents.toString();
    }
    /**
     * Writes every column, including the primary key id. Custom fields come out in HashMap
     * iteration order, and an empty map gives an empty string. Exceptions are swallowed, which can
     * leave cv partly filled.
     */
    public void write(ContentValues cv) {
        try {
            cv.put(COLUMNS[0],id);
            cv.put(COLUMNS[1],userId);
            cv.put(COLUMNS[2],deviceId);
            cv.put(COLUMNS[3],start);
            cv.put(COLUMNS[4],end);
            cv.put(COLUMNS[5],noAccuracyLocations);
            cv.put(COLUMNS[6],inacurrateLocations);
            cv.put(COLUMNS[7],incompleteLocations);
            cv.put(COLUMNS[8],txStatus.name());
            cv.put(COLUMNS[9],txStatusDate);
            cv.put(COLUMNS[10],txStatusReason);

            StringBuilder sb = new StringBuilder();
            if(!customFields.isEmpty()) {
            	boolean first = true;
                for(String key : customFields.keySet()) {
                	if(!first) {
                		sb.append(';');
                	} else {
                		first = false;
                	}
                    sb.append(key);
                    sb.append('=');
                    sb.append(customFields.get(key));
                }
            }
            cv.put(COLUMNS[11],sb.toString());
        }
        catch(Exception e) {
        }
    }

    /**
     * dump the trip to a file, only if that file does not exist yet
     */
    public void dumpToFile() {
        // Writes to log<id>.txt at the external storage root and never overwrites an existing
        // file. Each event becomes one comma-separated line ending in its 0-based sequence number.
        try {
            File root = Environment.getExternalStorageDirectory();
            File outputLogFile = new File(root.toString(),"log"+id+".txt");
            if(!outputLogFile.exists()) {
                outputLogFile.createNewFile();
                BufferedWriter output = new BufferedWriter(new FileWriter(outputLogFile));
                try {
                    int seq = 0;
                    for (LocationEvent o: events) {
                        output.write(o.getImei() + "," + o.getCommand() + "," + o.getDate() + "," + LocationEvent.DAY_FORMAT.format(o.getDate()) + "," + LocationEvent.TIME_FORMAT.format(o.getDate()) + "," + o.getLat() + "," + o.getLon() + "," + o.getAltitude() + "," + o.getSpeed() + "," + o.getDirection() + "," + o.getSv() + "," + o.getHp() + "," + o.getBv() + "," + o.getCq() + "," + o.getMi() + "," + o.getGs() + "," + o.getGt() + "," + o.getAc() + "," + o.getDc() + "," + o.getPh() + "," + o.getAdc() + "," + o.getInio() + "," + o.getOutio() + "," + seq + "\n");
                        seq++;
                    }
                } finally {
                    // Closing in finally flushes the buffered lines and releases the file even
                    // when a write throws.
                    output.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setCustomField(String name, String value) {
    	try {
    		customFields.put(name,value);
    	}
        catch(Exception e) {
        }
    }

    /**
     * Returns null for a name that was never set or has been removed.
     */
    public String getCustomField(String name) {
        return customFields.get(name);
    }

    public void removeCustomField(String name) {
        customFields.remove(name);
    }
}
