package com.dordatix.telemetry.lib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class models one location event with all necessary information.
 * Instances of this class can be serialized in JSON objects or inserted
 * into SQLite database.
 * 
 */
public class LocationEvent implements Serializable {

	/**
	 * Define a serial version ID for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The TAG used for log.
	 */
	private static final String TAG = "LocationEvent";

	/**
	 * The code that identifies the type of event.
	 *
	 */
	public enum EventCode {
		/**
		 * These numbers are stored in the EV column and sent as "EV", and forInt maps them back.
		 * Changing one makes rows already stored read as a different code or as null.
		 */
		HEARTBEAT_IGNITION_ON(4001),
		HEARTBEAT_IGNITION_OFF(4002),
		HEARTBEAT_FASTEST_SPEED_EVENT(4099),
		HEADING_CHANGE(6001),
		ACCELERATION(6006),
		DECELERATION(6007),
		LOW_BATTERY(6008),
		MOVEMENT_START(6030),
		MOVEMENT_STOP(6031),
		CALL_RINGING(8001),
		CALL_PICKUP(8002),
		CALL_HANGUP(8003),
		CALL_SEND(8004),
		SMS_SEND(8005),
		SMS_RECEIVED(8006),
		FIX_ACQUIRED(8007),
		FIX_LOST(8008),
		TRIP_STARTED(9001),
		TRIP_PAUSED(9002),
		TRIP_RESUMED(9003),
		TRIP_STOPPED(9004),
		GPS_DISABLED(9900),
		AIRPLANE_MODE_ENABLED(9901),
		WATCHDOG_AUTOSTOP(9997),
		WATCHDOG_WARNING(9998),
		WATCHDOG_ERROR(9999);

		private int value;

		private EventCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		@Override
		public String toString() {
			// Returns the number, not the name: HEARTBEAT_IGNITION_ON gives "4001". getCommand and
			// the JSON "EV" field depend on this.
			return String.valueOf(value);
		}
		
		/**
		 * Linear scan over all codes; any number not listed, such as 0, yields null.
		 */
		public static EventCode forInt(int val) {
			for (EventCode x : values()) {
			    if (x.value == val)
			        return x;
			}
			return null;
		}
	}

	/**
	 * The format of the day field : YYYY/MM/DD
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * The format of the time field : HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

	static {
		// D and T are always formatted in UTC, whatever the device zone. A date of 0 ms gives
		// "1970/01/01" and "00:00:00".
		DAY_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
		TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * The name of the event table in the SQLite database of the client app.
	 */
	public static final String TABLE_NAME =  "events";

	/**
	 * Define the columns of the event table in SQLite database.
	 */
	public static final String[] COLUMNS = {
		"id",
		"trip_id",
		"UID", 
		"EV",
		"date",
		"LT",
		"LN",
		"AL",
		"SP",
		"HD", 
		"SV", 
		"HP",
		"BV",
		"MI",
		"GS",
		"GT",
		"AC",
		"DC",
	};

	/**
	 * Define the data type for each column of the event table in SQLite database.
	 */
	public static final String[] COLUMNS_DATA_TYPE = {
		"INTEGER PRIMARY KEY AUTOINCREMENT", // id
		"TEXT",
		"TEXT", // UID
		"INTEGER", // EV
		"INTEGER", // date
		"REAL", // LT
		"REAL", // LN
		"REAL", // AL
		"REAL", // SP
		"REAL", // HD
		"INTEGER", // SV
		"REAL", // HP
		"REAL", // BV
		"REAL", // MI
		"INTEGER", // GS
		"TEXT", // GT
		"REAL", // AC
		"REAL", // DC
	};
	
	/**
	 * Define the additional accelerometer columns of the event table in SQLite database.
	 */
	public static final String[] COLUMNS_V6 = { 
		"acc_x", "acc_y", "acc_z",
	};

	/**
	 * Define the data type for each additional accelerometer column of the
	 * event table in SQLite database.
	 */
	public static final String[] COLUMNS_DATA_TYPE_V6 = { 
		"REAL", "REAL", "REAL",
	};

	//
	// private fields (mapped to event table / columns in database)
	//
	private int seq;
	/**
	 * Not set by the full constructor; it is filled by setTripId or when the event is read from
	 * the database.
	 */
	private String tripId; // trip id stored with the event
	private String imei; // IMEI is the uid of the event
	private EventCode code; // the code that specifies the type of event (e.g. heartbeat event, speed event, watchdog event)
	private Date date; // the date of the event in UTC since 1970 in ms
	private double lat; // the latitude of the event
	private double lon; // the longitude of the event
	private double altitude; // the altitude of the event
	private float speed; // the speed of the event
	private float direction; // the heading of the event
	private int sv; // the satellites in view of the event
	private float hp; // the hdop of the event
	private float bv; // the battery level of the event
	/**
	 * cq, ph, adc, inio, outio and seq live only in memory. write() and toJSONObject() leave them
	 * out, so they are lost after a database round trip.
	 */
	private String cq; // the cq of the event
	private double mi; // the odometer of the event
	private int gs; // the gps fix of the event
	private String gt; // the gt of the event
	private float ac; // the ac (acceleration) of the event
	private float dc; // the dc (deceleration) of the event
	private String ph; // the ph of the event
	private String adc; // the adc of the event
	private String inio; // the input io of the event
	private String outio; // the output io of the event

	/**
	 * Zero until setMaxAcceleration is called; they are still written and sent as zero.
	 */
	private double acc_x; // acceleration of x
	private double acc_y; // acceleration of y
	private double acc_z; // acceleration of z

	/**
	 * Constructor for a new location event.
	 * 
	 * @param uid the uid of the device
	 * @param code the code with the type of event
	 * @param utcDate the utc date of the event
	 * @param latitude the latitude of the event
	 * @param longitude the longitude of the event
	 * @param altitude the altitude of the event
	 * @param speed the speed of the event
	 * @param heading the heading of the event
	 * @param satellitesInView satellites in view
	 * @param batteryLevel the battery level
	 * @param odometer the odometer
	 * @param gpsStatus the gps status
	 * @param acceleration the acceleration
	 * @param deceleration the deceleration
	 * @param hdop the current HDOP (Horizontal Dilution of Precision) value
	 */
	public LocationEvent(String uid, EventCode code, Date utcDate,
			double latitude, double longitude, double altitude, float speed,
			float heading, int satellitesInView, float hdop, float batteryLevel,
			String cq, double odometer, int gpsStatus, String gt,
			float acceleration, float deceleration, String ph, String adc,
			String inIO, String outIO) {

		// tripId, seq and the accelerometer values keep their defaults here.
		this.imei = uid;
		this.code = code;
		this.date = utcDate;
		this.lat = latitude;
		this.lon = longitude;
		this.altitude = altitude;
		this.speed = speed;
		this.direction = heading;
		this.sv = satellitesInView;
		this.hp = hdop;
		this.bv = batteryLevel;
		this.cq = cq;
		this.mi = odometer;
		this.gs = gpsStatus;
		this.gt = gt;
		this.ac = acceleration;
		this.dc = deceleration;
		this.ph = ph;
		this.adc = adc;
		this.inio = inIO;
		this.outio = outIO;
	}

	/**
	 * Copy accelerometer max 3D values to location event
	 *
	 * @param maxAcceleration
	 * 
	 */
	public void setMaxAcceleration(AccelerometerManager.MaxAcceleration maxAcceleration) {
		// Copies the values at call time; later changes to maxAcceleration are not seen.
		this.acc_x = maxAcceleration.getMaxX();
		this.acc_y = maxAcceleration.getMaxY();
		this.acc_z = maxAcceleration.getMaxZ();
	}

	/**
	 * Constructor for reading a location event from SQLite database.
	 * 
	 * @param cursor the cursor that reads all fields of an event in database
	 */
	public LocationEvent(Cursor cursor) {

		// Column indices follow getAllColumns(): 0 is id and is skipped, 1-17 are the base columns
		// and 18-20 are acc_x, acc_y and acc_z. A cursor with another projection or order fills
		// the wrong fields. cq, ph, adc, inio and outio stay null.
		this.tripId = cursor.getString(1);
		this.imei = cursor.getString(2);
		// Null when the stored number matches no EventCode. getCommand, toJSONObject and write
		// then throw NullPointerException.
		this.code = EventCode.forInt(cursor.getInt(3));
		// write() stores getTime(), so the long read here rebuilds the same instant.
		this.date = new Date(cursor.getLong(4));
		this.lat = cursor.getDouble(5);
		this.lon = cursor.getDouble(6);
		this.altitude = cursor.getDouble(7);
		this.speed = cursor.getFloat(8);
		this.direction = cursor.getFloat(9);
		this.sv = cursor.getInt(10);
		this.hp = cursor.getFloat(11);
		this.bv = cursor.getFloat(12);
		this.mi = cursor.getDouble(13);
		this.gs = cursor.getInt(14);
		this.gt = cursor.getString(15);
		this.ac = cursor.getFloat(16);
		this.dc = cursor.getFloat(17);
		this.acc_x = cursor.getDouble(18);
		this.acc_y = cursor.getDouble(19);
		this.acc_z = cursor.getDouble(20);

		// send a log of the loaded event through an async connection
		ConnectionHandler connHandler = new ConnectionHandler() {
			@Override
			public void didReceiveData(String data) {
			}

			@Override
			public void didDisconnect(Exception error) {
			}

			@Override
			public void didConnect() {
			}
		};
		AsyncConnection sendlog = new AsyncConnection(connHandler);
		sendlog.write("{\"android_trip_data\":{ \"trip_id\": \"" + tripId 
						+ " \" , \" trip_raw_data \":\" " + date + " " + mi +" " 
						+ lat + " " + lon + " " + altitude + " " + speed + " "
						+ direction + "  \" ,  \" imei \" : \" " + imei + " \" , \" code \": \"" + code + "\"}} ");

		Log.d(TAG, " sending data to the server ");
		
		System.out.println("as \" ");
	}

	/**
	 * @return the trip id
	 */
	public String getTripId() {
		return tripId;
	}

	/**
	 * @param tripId
	 *            the tripId to set
	 */
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	/**
	 * @return the imei
	 */
	public String getImei() {
		return imei;
	}

	/**
	 * @param imei
	 *            the imei to set
	 */
	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * @param code
	 *            the eventCode to set
	 */
	public void setCode(EventCode code) {
		this.code = code;
	}

	/**
	 * @return the EventCode
	 */
	public EventCode getCode() {
		return code;
	}

	/**
	 * @return the event code as a string
	 */
	public String getCommand() {
		return code.toString();
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * @param lat
	 *            the lat to set
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	/**
	 * @return the lon
	 */
	public double getLon() {
		return lon;
	}

	/**
	 * @param lon
	 *            the lon to set
	 */
	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * @return the speed
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * @return the altitude
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * @param altitude
	 *            the altitude to set
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * @return the direction
	 */
	public float getDirection() {
		return direction;
	}

	/**
	 * @param direction
	 *            the direction to set
	 */
	public void setDirection(float direction) {
		this.direction = direction;
	}

	/**
	 * @return the cq
	 */
	public String getCq() {
		return cq;
	}

	/**
	 * @param cq
	 *            the cq to set
	 */
	public void setCq(String cq) {
		this.cq = cq;
	}

	/**
	 * @return the sv
	 */
	public int getSv() {
		return sv;
	}

	/**
	 * @param sv
	 *            the sv to set
	 */
	public void setSv(int sv) {
		this.sv = sv;
	}

	/**
	 * @return the hp
	 */
	public float getHp() {
		return hp;
	}

	/**
	 * @param hp
	 *            the hp to set
	 */
	public void setHp(float hp) {
		this.hp = hp;
	}

	/**
	 * @return the bv
	 */
	public float getBv() {
		return bv;
	}

	/**
	 * @param bv
	 *            the bv to set
	 */
	public void setBv(float bv) {
		this.bv = bv;
	}

	/**
	 * @return the mi
	 */
	public double getMi() {
		return mi;
	}

	/**
	 * @param mi
	 *            the mi to set
	 */
	public void setMi(double mi) {
		this.mi = mi;
	}

	/**
	 * @return the gs
	 */
	public int getGs() {
		return gs;
	}

	/**
	 * @param gs
	 *            the gs to set
	 */
	public void setGs(int gs) {
		this.gs = gs;
	}

	/**
	 * @return the gt
	 */
	public String getGt() {
		return gt;
	}

	/**
	 * @param gt
	 *            the gt to set
	 */
	public void setGt(String gt) {
		this.gt = gt;
	}

	/**
	 * @return the ac
	 */
	public float getAc() {
		return ac;
	}

	/**
	 * @param ac
	 *            the ac to set
	 */
	public void setAc(float ac) {
		this.ac = ac;
	}

	/**
	 * @return the dc
	 */
	public float getDc() {
		return dc;
	}

	/**
	 * @param dc
	 *            the dc to set
	 */
	public void setDc(float dc) {
		this.dc = dc;
	}

	/**
	 * @return the ph
	 */
	public String getPh() {
		return ph;
	}

	/**
	 * @param ph
	 *            the ph to set
	 */
	public void setPh(String ph) {
		this.ph = ph;
	}

	/**
	 * @return the adc
	 */
	public String getAdc() {
		return adc;
	}

	/**
	 * @param adc
	 *            the adc to set
	 */
	public void setAdc(String adc) {
		this.adc = adc;
	}

	/**
	 * @return the inio
	 */
	public String getInio() {
		return inio;
	}

	/**
	 * @param inio
	 *            the inio to set
	 */
	public void setInio(String inio) {
		this.inio = inio;
	}

	/**
	 * @return the outio
	 */
	public String getOutio() {
		return outio;
	}

	/**
	 * @param outio
	 *            the outio to set
	 */
	public void setOutio(String outio) {
		this.outio = outio;
	}

	/**
	 * @return the seq
	 */
	public int getSeq() {
		return seq;
	}

	/**
	 * @param seq
	 *            the seq to set
	 */
	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * @return the acceleration X
	 */
	public double getAccX() {
		return acc_x;
	}

	/**
	 * @return the acceleration Y
	 */
	public double getAccY() {
		return acc_y;
	}

	/**
	 * @return the acceleration Z
	 */
	public double getAccZ() {
		return acc_z;
	}

	/**
	 * Convert the current location event to a JSON object.
	 * 
	 * @return the JSON object representing this location event
	 */
	public JsonObject toJSONObject() {

		JsonObject jsonEvent = new JsonObject();

		// Keys mirror the column names with these differences: D and T replace date, ACC_X/Y/Z
		// replace acc_x/y/z, and trip_id is left out.
		jsonEvent.addProperty("UID", this.imei);
		jsonEvent.addProperty("EV", this.getCommand());
		// date must be non-null here. Both fields come from the same instant, split into day and
		// time.
		jsonEvent.addProperty("D", DAY_FORMAT.format(this.date));
		jsonEvent.addProperty("T", TIME_FORMAT.format(this.date));
		jsonEvent.addProperty("LT", this.lat);
		jsonEvent.addProperty("LN", this.lon);
		jsonEvent.addProperty("AL", this.altitude);
		jsonEvent.addProperty("SP", this.speed);
		jsonEvent.addProperty("HD", this.direction);
		jsonEvent.addProperty("SV", this.sv);
		jsonEvent.addProperty("HP", this.hp);
		jsonEvent.addProperty("BV", this.bv);
		jsonEvent.addProperty("MI", this.mi);
		jsonEvent.addProperty("GS", this.gs);
		jsonEvent.addProperty("GT", this.gt);
		jsonEvent.addProperty("AC", this.ac);
		jsonEvent.addProperty("DC", this.dc);

		jsonEvent.addProperty("ACC_X", this.acc_x);
		jsonEvent.addProperty("ACC_Y", this.acc_y);
		jsonEvent.addProperty("ACC_Z", this.acc_z);

		return jsonEvent;
	}

	/**
	 * Convert the current location event to a JSON string.
	 * 
	 * @return the JSON string representing this location event
	 */
	public String toJSON() {
		return toJSONObject().toString();
	}

	/**
	 * Write the fields of this location event into the given values for a database insert.
	 * 
	 * @param values the values inserted in the database
	 */
	public void write(ContentValues values) {

		values.put(COLUMNS[1], this.tripId);
		values.put(COLUMNS[2], this.imei);
		// code and date must be non-null. id is not written, so SQLite assigns it through
		// AUTOINCREMENT.
		values.put(COLUMNS[3], this.code.getValue());
		values.put(COLUMNS[4], this.date.getTime());
		values.put(COLUMNS[5], this.lat);
		values.put(COLUMNS[6], this.lon);
		values.put(COLUMNS[7], this.altitude);
		values.put(COLUMNS[8], this.speed);
		values.put(COLUMNS[9], this.direction);
		values.put(COLUMNS[10], this.sv);
		values.put(COLUMNS[11], this.hp);
		values.put(COLUMNS[12], this.bv);
		values.put(COLUMNS[13], this.mi);
		values.put(COLUMNS[14], this.gs);
		values.put(COLUMNS[15], this.gt);
		values.put(COLUMNS[16], this.ac);
		values.put(COLUMNS[17], this.dc);

		// The table must already have the accelerometer columns, or the insert fails.
		values.put(COLUMNS_V6[0], this.acc_x);
		values.put(COLUMNS_V6[1], this.acc_y);
		values.put(COLUMNS_V6[2], this.acc_z);
	}

	/**
	 * @return array of the event table columns followed by the accelerometer columns.
	 */
	public static String[] getAllColumns() {
		// 18 base columns plus 3 accelerometer columns give 21 entries, in the order the cursor
		// constructor reads them.
		String[] column = new String[COLUMNS.length + COLUMNS_V6.length];
		int i = 0;
		for (int x = 0; x < COLUMNS.length; x++, i++) {
			column[i] = COLUMNS[x];
		}
		for (int y = 0; y < COLUMNS_V6.length; y++, i++) {
			column[i] = COLUMNS_V6[y];
		}
		return column;
	}
}
