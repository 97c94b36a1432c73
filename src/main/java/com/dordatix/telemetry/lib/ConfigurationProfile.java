/*
 * Holds the thresholds, delays, endpoints and flags that steer telemetry collection, and can be
 * passed between Android components as a Parcelable. An instance starts from a named
 * DefaultProfile preset or from six event parameters, and is then adjusted through setters.
 * Several setters read values under 1000 as seconds and store milliseconds. A threshold of zero or
 * less switches off the matching event in the is...Enabled checks. writeToParcel and the private
 * Parcel constructor must stay in step, because CREATOR rebuilds instances by reading fields back
 * in write order.
 */
package com.dordatix.telemetry.lib;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConfigurationProfile implements Parcelable {
	
	/**
	 * Presets accepted by the DefaultProfile constructor; a constant added here without a matching
	 * case there makes that constructor throw.
	 */
	public enum DefaultProfile {
		UBI_DEFAULT_PROFILE, UBI_INTACT_PROFILE;
	}

	/**
	 * Zero is the value at which the is...Enabled checks report an event as off.
	 */
	public static final int DISABLED = 0;
	
	/* Conversion ratio between accuracy and HDOP for filtering out waypoints */
	public static final float ACCURACY_TO_HDOP_RATIO = 5.0f;
	
	// delay for 3 minutes before firing an auto-stop.
	public static final int DEFAULT_AUTO_STOP_DELAY = 180000;

	// direction-change threshold.
	public static final int DEFAULT_DIRECTION_CHANGE_THRESHOLD = 10;

	// heartbeat interval.
	public static final int DEFAULT_HEARTBEAT_INTERVAL = 60000; // 1 minute

	// braking threshold.
	public static final int DEFAULT_BRAKING_THRESHOLD = 10;

	// hard acceleration threshold.
	public static final int DEFAULT_ACCELERATION_THRESHOLD = 10;
	
	// auto-start blockout period of 2 minutes
	public static final int DEFAULT_AUTOSTART_BLOCKOUT_PERIOD = 120000;

	// 18m is the default accuracy threshold we use
	public static final float DEFAULT_ACCURACY_THRESHOLD = 18.0f;

	// 3 seconds to verify that we are moving (the vehicle has had some movement)
	public static final int DEFAULT_MOVEMENT_START_DELAY = 3000;
	
	// 30 seconds to verify that we have stopped moving(the vehicle is idling)
	public static final int DEFAULT_MOVEMENT_STOP_DELAY = 30000;

	// the movement speed threshold
	public static final float MOVEMENT_SPEED_THRESHOLD = 10;
	
	// battery levels
	public static final float DEFAULT_LOW_BATTERY_THRESHOLD = 0.15f;
	/**
	 * Both battery thresholds are fractions of a full charge, on the same 0 to 1 scale as the
	 * level BatteryStatus computes.
	 */
	public static final float DEFAULT_OKAY_BATTERY_THRESHOLD = 0.30f;
	
	// data collector
	public static final String DEFAULT_COLLECTOR_URL = "http://collector.sandbox.example/1.0/drive";
    /**
     * Only the UBI_DEFAULT_PROFILE preset assigns this as the trip status endpoint; the other
     * constructors leave tripStatusUrl null.
     */
    public static final String TRIP_STATUS_URL = "http://gamecenter.mobile.example/gamify/api/getTripStatus";
	/**
	 * Assigned only by the UBI_DEFAULT_PROFILE preset; the other constructors leave
	 * BLEDeviceCollector null.
	 */
	public static final String BLE_DEVICE_COLLECTOR_URL = "http://192.168.122.1:8080/1.0/t2";
	public static final String DEFAULT_DEBUG_URL = "http://api.mobile.example/telemetryhighrate.php";

	/**
	 * Heartbeat interval in milliseconds once set through a constructor or setHeartbeat.
	 */
	private int heartbeat;
	private float directionChange;
	/**
	 * Movement start and stop delays are kept in milliseconds, so they are longs.
	 */
	private long movementStart;
	private long movementStop;
	private double movementStartSpeed;
	private double movementStopSpeed;
	private int acceleration;
	private int braking;
	private float minimumAccuracy;
	private boolean useWifiOnly;
	private float lowBatteryLevel;
	private float okayBatteryLevel;
	private int autoStopDelay;
    private int autostartBlockoutPeriod;
	private String collector;
    private String tripStatusUrl;
	private String BLEDeviceCollector;
    private boolean getTripStatus;
	private int port;
	private String debugUrl;
	/**
	 * The only field with an initializer; no constructor but the Parcel one changes it, so new
	 * profiles use metric units.
	 */
	private boolean metricSystem = true;
    private boolean captureHighestSpeed;
	private boolean captureRawEvents;
    private boolean enableLogger;

    private boolean anonymousDriving;

	/**
	 * Same as requesting UBI_DEFAULT_PROFILE explicitly.
	 */
	public ConfigurationProfile() {
		this(DefaultProfile.UBI_DEFAULT_PROFILE);
	}
	
	/**
	 * Creates a configuration object with up to 6 event parameters.
	 * 
	 * @param heartbeat
	 * @param directionChange
	 * @param movementStart in seconds
	 * @param movementStop in seconds
	 * @param acceleration
	 * @param braking
	 */
	public ConfigurationProfile(int heartbeat, float directionChange, int movementStart, int movementStop, int acceleration, int braking) {
		// Heartbeat is stored as passed, without the seconds-to-milliseconds rule that
		// setHeartbeat applies.
		this.heartbeat = heartbeat;
		this.directionChange = directionChange;
		// Converts seconds to milliseconds with int arithmetic: 3 becomes 3000.
		this.movementStart = movementStart * 1000;
		// Both movement speeds take the shared threshold because this constructor has no
		// parameters for them.
		this.movementStartSpeed = MOVEMENT_SPEED_THRESHOLD;
		this.movementStop = movementStop * 1000;
		this.movementStopSpeed = MOVEMENT_SPEED_THRESHOLD;
		this.acceleration = acceleration;
		this.braking = braking;
		
		// set some sane defaults without prompting the user.
		this.minimumAccuracy = DEFAULT_ACCURACY_THRESHOLD;
		this.lowBatteryLevel = DEFAULT_LOW_BATTERY_THRESHOLD;
		this.okayBatteryLevel = DEFAULT_OKAY_BATTERY_THRESHOLD;
		this.autoStopDelay = DEFAULT_AUTO_STOP_DELAY;
		this.collector = DEFAULT_COLLECTOR_URL;
		this.debugUrl = DEFAULT_DEBUG_URL;
		// Fields not assigned here, such as tripStatusUrl, BLEDeviceCollector and
		// captureHighestSpeed, keep Java defaults (null or false).
		this.port = 80;

		// by default we skip the raw event tagging.
		this.captureRawEvents = false;
		this.captureRawEvents = false;
		this.autostartBlockoutPeriod = DEFAULT_AUTOSTART_BLOCKOUT_PERIOD;
    }
	
	/**
	 * Fields a case does not assign keep Java defaults. UBI_INTACT_PROFILE, for example, leaves
	 * useWifiOnly false and tripStatusUrl and BLEDeviceCollector null.
	 */
	public ConfigurationProfile(DefaultProfile profile) {
		switch(profile) {
			case UBI_DEFAULT_PROFILE:
				this.heartbeat = DEFAULT_HEARTBEAT_INTERVAL;
				this.directionChange = DEFAULT_DIRECTION_CHANGE_THRESHOLD;
				this.movementStart = DEFAULT_MOVEMENT_START_DELAY;
				this.movementStartSpeed = MOVEMENT_SPEED_THRESHOLD;
				this.movementStop = DEFAULT_MOVEMENT_STOP_DELAY;
				this.movementStopSpeed = MOVEMENT_SPEED_THRESHOLD;
				this.acceleration = DEFAULT_ACCELERATION_THRESHOLD;
				this.braking = DEFAULT_BRAKING_THRESHOLD;
				this.minimumAccuracy = DEFAULT_ACCURACY_THRESHOLD;
				this.useWifiOnly = false;
				this.lowBatteryLevel = DEFAULT_LOW_BATTERY_THRESHOLD;
				this.okayBatteryLevel = DEFAULT_OKAY_BATTERY_THRESHOLD;
				this.autoStopDelay = DEFAULT_AUTO_STOP_DELAY;
				this.collector = DEFAULT_COLLECTOR_URL;
				this.tripStatusUrl = TRIP_STATUS_URL;
				this.BLEDeviceCollector = BLE_DEVICE_COLLECTOR_URL;
				this.debugUrl = DEFAULT_DEBUG_URL;
				this.port = 80;
				this.captureHighestSpeed = true;
				this.captureRawEvents = true;
				this.anonymousDriving = false;
				this.autostartBlockoutPeriod = DEFAULT_AUTOSTART_BLOCKOUT_PERIOD;
				this.getTripStatus = false;
                this.enableLogger = false;
				break;

			case UBI_INTACT_PROFILE:
				this.heartbeat = DEFAULT_HEARTBEAT_INTERVAL;
				this.directionChange = DEFAULT_DIRECTION_CHANGE_THRESHOLD;
				this.movementStart = DEFAULT_MOVEMENT_START_DELAY;
				this.movementStartSpeed = MOVEMENT_SPEED_THRESHOLD;
				this.movementStop = DEFAULT_MOVEMENT_STOP_DELAY;
				this.movementStopSpeed = MOVEMENT_SPEED_THRESHOLD;
				// This preset uses 7 for acceleration and braking instead of the default 10.
				this.acceleration = 7;
				this.braking = 7;
				this.minimumAccuracy = DEFAULT_ACCURACY_THRESHOLD;
				this.lowBatteryLevel = DEFAULT_LOW_BATTERY_THRESHOLD;
				this.okayBatteryLevel = DEFAULT_OKAY_BATTERY_THRESHOLD;
				this.autoStopDelay = DEFAULT_AUTO_STOP_DELAY;
				this.collector = "http://api.sandbox.insurer.example/telemetrypack.php";
				this.debugUrl = DEFAULT_DEBUG_URL;
				this.port = 80;
				// Unlike the default preset, this one does not capture the highest speed.
				this.captureHighestSpeed = false;
				this.captureRawEvents = true;
				this.anonymousDriving = false;
				this.autostartBlockoutPeriod = DEFAULT_AUTOSTART_BLOCKOUT_PERIOD;
				this.getTripStatus = false;
                this.enableLogger = false;
				break;

			
			// Reached only by an enum constant without a case above.
			default:
				throw new IllegalArgumentException("Unsupported profile " + profile);
		}
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * one on either side misaligns every later read.
	 */
	private ConfigurationProfile(Parcel in) {
		this.heartbeat = in.readInt();
		this.directionChange = in.readFloat();
        this.movementStart = in.readLong();
        this.movementStartSpeed = in.readDouble();
		this.movementStop = in.readLong();
		this.movementStopSpeed = in.readDouble();
		this.acceleration = in.readInt();
		this.braking = in.readInt();
		this.minimumAccuracy = in.readFloat();
		// useWifiOnly travels as an int, 1 or 0, unlike the later flags, which travel as boolean
		// arrays.
		this.useWifiOnly = in.readInt() != 0;
		this.lowBatteryLevel = in.readFloat();
		this.okayBatteryLevel = in.readFloat();
		this.autoStopDelay = in.readInt();
		this.collector = in.readString();
        this.tripStatusUrl = in.readString();
		this.port = in.readInt();
		this.debugUrl = in.readString();
		// each flag is written as a one-element boolean array
		boolean[] flag = new boolean[1];
		in.readBooleanArray(flag);
		this.metricSystem = flag[0];
        in.readBooleanArray(flag);
        this.captureHighestSpeed = flag[0];
		in.readBooleanArray(flag);
		this.captureRawEvents = flag[0];
		this.autostartBlockoutPeriod = in.readInt();
		this.BLEDeviceCollector = in.readString();
		in.readBooleanArray(flag);
		this.anonymousDriving = flag[0];
		in.readBooleanArray(flag);
		this.getTripStatus = flag[0];
		in.readBooleanArray(flag);
		this.enableLogger = flag[0];
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must write fields in exactly the order the Parcel constructor reads them.
		out.writeInt(this.heartbeat);
		out.writeFloat(this.directionChange);
		out.writeLong(this.movementStart);
		out.writeDouble(this.movementStartSpeed);
		out.writeLong(this.movementStop);
		out.writeDouble(this.movementStopSpeed);
		out.writeInt(this.acceleration);
		out.writeInt(this.braking);
		out.writeFloat(this.minimumAccuracy);
		// Written as an int so that the Parcel constructor's readInt() != 0 reads it back.
		out.writeInt(this.useWifiOnly ? 1 : 0);
		out.writeFloat(this.lowBatteryLevel);
		out.writeFloat(this.okayBatteryLevel);
		out.writeInt(this.autoStopDelay);
		out.writeString(this.collector);
        out.writeString(this.tripStatusUrl);
		out.writeInt(this.port);
		out.writeString(this.debugUrl);
		// Each flag goes out as a one-element array because the reader fills one reused
		// one-element array per flag.
		out.writeBooleanArray(new boolean[] {this.metricSystem});
        out.writeBooleanArray(new boolean[] {this.captureHighestSpeed});
		out.writeBooleanArray(new boolean[] {this.captureRawEvents});
		out.writeInt(this.autostartBlockoutPeriod);
		out.writeString(this.BLEDeviceCollector);
		out.writeBooleanArray(new boolean[] {this.anonymousDriving});
		out.writeBooleanArray(new boolean[] {this.getTripStatus});
		out.writeBooleanArray(new boolean[] {this.enableLogger});
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents bitmask is 0.
		return 0;
	}

	/**
	 * Determines whether or not the waypoint 'heartbeat' event is enabled.
	 * 
	 * @return <code>true</code> if enabled, false otherwise.
	 */
	public boolean isHeartbeatEnabled() {
		// Zero or a negative interval turns the heartbeat event off.
		return heartbeat > 0;
	}

	public int getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(int heartbeat) {
		// Values under 1000 count as seconds: 60 becomes 60000, while 1500 stays 1500 ms. Zero
		// stays 0 and -1 becomes -1000, so both still disable the heartbeat.
		this.heartbeat = (heartbeat < 1000) ? heartbeat * 1000 : heartbeat;
	}

	/**
	 * Determines whether or not the waypoint 'direction change' event is enabled.
	 * 
	 * @return <code>true</code> if enabled, false otherwise.
	 */
	public boolean isDirectionChangeEnabled() {
		// Any positive angle threshold enables the event; 0 or less disables it.
		return directionChange > 0f;
	}

	public float getDirectionChange() {
		return directionChange;
	}

	public void setDirectionChange(float directionChange) {
		this.directionChange = directionChange;
	}

	public boolean isMovementEnabled() {
		// Only the start delay decides this; movementStop is not checked.
		return movementStart > 0;
	}

	public long getMovementStart() {
		return movementStart;
	}

	public long getMovementStop() {
		return movementStop;
	}

	public void setMovementStart(long movement) {
		// Same seconds-or-milliseconds rule as setHeartbeat, done in long arithmetic: 3 becomes
		// 3000.
		this.movementStart = (movement < 1000) ? movement * 1000 : movement;
	}

	public void setMovementStop(long movement) {
		// Same rule: 30 becomes 30000, 30000 stays 30000.
		this.movementStop = (movement < 1000) ? movement * 1000 : movement;
	}

	public double getMovementStartSpeed() {
		return movementStartSpeed;
	}

	public void setMovementStartSpeed(double movementStartSpeed) {
		this.movementStartSpeed = movementStartSpeed;
	}

	public double getMovementStopSpeed() {
		return movementStopSpeed;
	}

	public void setMovementStopSpeed(double movementStopSpeed) {
		this.movementStopSpeed = movementStopSpeed;
	}

	public boolean isAccelerationEnabled() {
		return acceleration > 0;
	}

	public int getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(int acceleration) {
		this.acceleration = acceleration;
	}

	public boolean isBrakingEnabled() {
		return braking > 0;
	}

	public int getBraking() {
		return braking;
	}

	public void setBraking(int braking) {
		this.braking = braking;
	}

	public float getMinimumAccuracy() {
		return minimumAccuracy;
	}

	public void setMinimumAccuracy(float minimumAccuracy) {
		this.minimumAccuracy = minimumAccuracy;
	}

	public float getLowBatteryLevel() {
		return this.lowBatteryLevel;
	}

	public void setLowBatteryLevel(float lowBatteryLevel) {
		this.lowBatteryLevel = lowBatteryLevel;
	}

	public float getOkayBatteryLevel() {
		return this.okayBatteryLevel;
	}

	public void setOkayBatteryLevel(float okayBatteryLevel) {
		this.okayBatteryLevel = okayBatteryLevel;
	}


	public boolean isAutoStopEnabled() {
		// A delay of 0 or less disables auto-stop.
		return autoStopDelay > 0;
	}

	public int getAutoStopDelay() {
		return autoStopDelay;
	}

	public void setAutoStopDelay(int autoStopDelay) {
		// Same seconds rule: 180 becomes 180000 ms (three minutes), matching
		// DEFAULT_AUTO_STOP_DELAY.
		this.autoStopDelay = (autoStopDelay < 1000) ? autoStopDelay * 1000
				: autoStopDelay;
	}

	public boolean isUseWifiOnly() {
		return useWifiOnly;
	}
	
	public void setUseWifiOnly(boolean useWifiOnly) {
		this.useWifiOnly = useWifiOnly;
	}

	public String getCollector() {
		return collector;
	}
	
	public void setCollector(String collector) {
		this.collector = collector;
	}

    public String getTripStatusUrl() {
        return tripStatusUrl;
    }

    public void setTripStatusUrl(String url) {
        this.tripStatusUrl = url;
    }

	public String getBLEDeviceCollector() {
		return BLEDeviceCollector;
	}

	public void setBLEDeviceCollector(String url) {
		this.BLEDeviceCollector = url;
	}
	/**
	 * May need a host name lookup, and throws UnknownHostException when the host cannot be
	 * resolved.
	 */
	public InetAddress getCollectorIp() throws UnknownHostException {
		// The collector is a full URL; only its host is looked up.
		return InetAddress.getByName(Uri.parse(collector).getHost());
	}

	/**
	 * Set to 80 by every constructor except the Parcel one, which restores the sent value.
	 */
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}

	public String getDebugUrl() {
		return debugUrl;
	}

	public void setDebugUrl(String debugUrl) {
		this.debugUrl = debugUrl;
	}

	/**
	 * Required by Parcelable; rebuilds a profile through the private Parcel constructor, so it
	 * depends on the write order kept by writeToParcel.
	 */
	public static final Parcelable.Creator<ConfigurationProfile> CREATOR 
		= new Parcelable.Creator<ConfigurationProfile>() {

		@Override
		public ConfigurationProfile createFromParcel(Parcel in) {
			return new ConfigurationProfile(in);
		}

		@Override
		public ConfigurationProfile[] newArray(int size) {
			// Returns an array of nulls for the framework to fill.
			return new ConfigurationProfile[size];
		}
	};

	public boolean isMetricSystem() {
		return metricSystem;
	}
	
	public void setMetricSystem(boolean metricSystem) {
		this.metricSystem = metricSystem;
	}


    public boolean isCaptureHighestSpeed() {
        return captureHighestSpeed;
    }

    public void setCaptureHighestSpeed(boolean captureHighestSpeed) {
        this.captureHighestSpeed = captureHighestSpeed;
    }

	public boolean isCaptureRawEvents() {
		return this.captureRawEvents;
	}

	public void setCaptureRawEvents(boolean captureRawEvents) {
		this.captureRawEvents = captureRawEvents;
	}

	public boolean isAnonymousDriving() {
		return anonymousDriving;
	}
	
	public void setAnonymousDriving(boolean anonymousDriving) {
		this.anonymousDriving = anonymousDriving;
	}


	public int getAutostartBlockoutPeriod() {
		return autostartBlockoutPeriod;
	}
	
	public void setAutostartBlockoutPeriod(int autostartBlockoutPeriod) {
		this.autostartBlockoutPeriod = autostartBlockoutPeriod;
	}

    /**
     * Stores into the getTripStatus field, which the parcel carries after anonymousDriving.
     */
    public void setGetTripStatusNotification(boolean getTripStatus) {
        this.getTripStatus = getTripStatus;
    }

    public boolean isGetTripStatusNotification() {
        return getTripStatus;
    }

    /**
     * The Boolean argument is unboxed into the primitive field.
     */
    public void setEnableLogger(Boolean enableLogger){
        this.enableLogger = enableLogger;
    }
    
    /**
     * Boxes the primitive field on each call.
     */
    public Boolean isEnableLogger(){
        return enableLogger;
    }
}
