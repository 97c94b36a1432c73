/*
 * Turns a stream of GPS fixes into LocationEvent objects for registered observers. Each full
 * updatePosition call runs the movement state machine first and then the speed, heading and
 * odometer updates, collecting event codes into lists that are resolved before the call returns.
 * Events raised while movement is only starting are held until movement is confirmed or dropped;
 * the rest are sent at the end of the same call. Calls from outside (onWatchdog, triggerEvent,
 * triggerSpeedEvent) emit events stamped with a UTC time extrapolated from the last fix. A
 * ConfigurationProfile must be set before positions, battery levels or watchdog ticks arrive,
 * because their thresholds are read from it.
 */
package com.dordatix.telemetry.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dordatix.telemetry.lib.LocationEvent.EventCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocationEngine {

    static final String TAG = "LocationEngine";

    /**
     * One speed sample: the fix's utcDate in milliseconds, its speed, position and heading. speed
     * NOT_SET marks an empty slot. weight is the elapsed milliseconds times the speed change since
     * the previous sample.
     */
    private class SpeedHistory {
        public long tstamp = 0;
        public float speed = NOT_SET;
        public float weight = 0F;

        public double latitude;
        public double longitude;
        public double altitude;
        public float heading;

        public void clear() {
            tstamp = 0;
            speed = NOT_SET;
            weight = 0F;

            latitude = 0;
            longitude = 0;
            altitude = 0;
            heading = 0;
        }

        /**
         * Copies every field, so shifting the history array moves values between fixed slot
         * objects rather than swapping references.
         */
        public void copy(SpeedHistory value) {
            tstamp = value.tstamp;
            speed = value.speed;
            weight = value.weight;

            latitude = value.latitude;
            longitude = value.longitude;
            altitude = value.altitude;
            heading = value.heading;
        }
    }

    /**
     * Pairs a computed acceleration with the reference sample it was measured against. The sample
     * is copied because history slots are overwritten in place on every new fix, and the event
     * built later must keep the reference sample's position and time.
     */
    private class AccelerationInfo {
        public float acceleration = 0;
        public SpeedHistory speedHistory;

        public AccelerationInfo(float acceleration, SpeedHistory speedHistory) {
            this.acceleration = acceleration;
            this.speedHistory = new SpeedHistory();
            this.speedHistory.copy(speedHistory);
        }
    }

    /**
     * Snapshot of the fastest fix since the last triggerSpeedEvent. speed NOT_SET means nothing
     * has been recorded, and odometer NOT_SET means fillBufferedEvents has not yet filled the
     * non-GPS fields.
     */
    private class SpeedEvent {

        public Date utcDate = null;
        public float speed = NOT_SET;
        public float acceleration = NOT_SET;
        public float deceleration = NOT_SET;

        public double latitude = NOT_SET;
        public double longitude = NOT_SET;
        public double altitude = NOT_SET;
        public float heading = NOT_SET;

        public float batteryLevel;
        public String gt;
        public float hdop;
        public String inIO;
        public String outIO;
        public int satellitesInView;
        public int gpsFix;

        private float batteryThresholdLevel = 0;

        public double odometer = NOT_SET;

        /**
         * Resets only the GPS-derived fields and the odometer. Battery, IO, hdop and satellite
         * values stay until they are overwritten the next time odometer is found NOT_SET.
         */
        public void clear() {
            utcDate = null;
            speed = NOT_SET;
            acceleration = NOT_SET;
            deceleration = NOT_SET;

            latitude = NOT_SET;
            longitude = NOT_SET;
            altitude = NOT_SET;
            heading = NOT_SET;
            odometer = NOT_SET;
        }
    }

    /**
     * An event code waiting to become a LocationEvent. Without a speedHistory the event takes the
     * engine's position at the time it is built; with one, it takes that sample's position, speed
     * and heading.
     */
    private class DelayedEvent {
        public EventCode eventCode;
        public Date utcDate;
        public SpeedHistory speedHistory;

        public DelayedEvent(EventCode eventCode, Date utcDate) {
            this.eventCode = eventCode;
            this.utcDate = utcDate;

            speedHistory = null;
        }

        /**
         * The event time is the sample's own timestamp, so an acceleration event is dated to its
         * reference fix rather than to the fix that detected it.
         */
        public DelayedEvent(EventCode eventCode, SpeedHistory speedHistory) {
            this.eventCode = eventCode;
            this.utcDate = new Date(speedHistory.tstamp);

            this.speedHistory = speedHistory;
        }
    }

    public static final int GPS_FIX_ACQUIRED = 1;
    public static final int NO_GPS_FIX = 0;
    /**
     * Bounds in milliseconds on the gap between the current fix and the reference sample used to
     * compute acceleration.
     */
    private static final int MIN_ACCELERATION_FREQUENCY = 1700;
    private static final int MAX_ACCELERATION_FREQUENCY = 2300;
    private static final long MS_PER_MINUTE = 60000;
    /**
     * Watchdog thresholds in milliseconds since the last position or resetWatchdog call: 2 and 4
     * minutes.
     */
    private static final int WATCHDOG_WARNING_DELAY = 120000;
    private static final int WATCHDOG_ERROR_DELAY = 240000;
    public static final float METERS_PER_SECOND_TO_KM_PER_HOUR = 3.6f;
    public static final float KM_PER_KNOT = 1.852f;
    /**
     * Sentinel for an unset speed, heading, position or odometer. It lies outside any real
     * heading, latitude or longitude.
     */
    private static final float NOT_SET = -1000;
    /**
     * Placeholder passed to LocationEvent for unused fields. It is also used as gt while a fix is
     * held.
     */
    private static final String RESERVED = "0";
    /**
     * Number of speed samples kept, with the newest at index 0, and number of previous headings
     * compared when looking for a direction change.
     */
    private static final int SPEED_HISTORY_SIZE = 10;
    private static final int HEADING_HISTORY_SIZE = 4;

    private LocalBroadcastManager mLocalBroadcastManager;

    private ConfigurationProfile profile;

    private String uid = "000000000000000";
    private int gpsFix = NO_GPS_FIX;
    /**
     * Whole minutes without a fix, held as a string. It is recomputed when events are sent during
     * an outage.
     */
    private String gt = "0";
    private int satellitesInView = 0;
    private float hdop = 0;
    private float batteryLevel = 0;
    private float batteryThresholdLevel = 0;
    private double latitude = NOT_SET;
    private double longitude = NOT_SET;
    /**
     * Last position ever received. Unlike latitude and longitude it survives gpsFixLost, so events
     * raised without a fix still carry a location.
     */
    private double lastKnownLat = NOT_SET;
    private double lastKnownLon = NOT_SET;
    private double altitude = 0;
    private float speed = 0;
    private float heading = 0;
    private float acceleration = 0;
    private float deceleration = 0;
    private double odometer = 0;
    private String inIO = "";
    private String outIO = "";

    private SpeedEvent speedEvent = new SpeedEvent();

    private long fixLostTStamp = 0;
    private Date utcDate;
    /**
     * Timestamp of the fix that set utcDate. triggerEvent compares it with
     * System.currentTimeMillis to advance utcDate; a value of 0 disables the advance.
     */
    private long utcDateTStamp = 0;

    /**
     * utcDate milliseconds at which the last STOPPED to STARTING or MOVING to STOPPING change
     * began; it stays 0 until the first such change.
     */
    private long movementTStamp = 0;

    private long watchdogTStamp = System.currentTimeMillis();
    private boolean watchdogWarningLevel = false;

    /**
     * Shared Calendar reused for the date arithmetic in triggerEvent.
     */
    private Calendar tempCal = Calendar.getInstance();

    private MovementStatus movementStatus = MovementStatus.STOPPED;

    /**
     * Snapshot built when a debounce state is entered. It is sent when the matching MOVEMENT_START
     * or MOVEMENT_STOP is queued, so the report carries the time and place where the change began.
     */
    private LocationEvent movementEvent = null;

    private float[] headingHistory = new float[HEADING_HISTORY_SIZE];
    private SpeedHistory[] speedHistory = new SpeedHistory[SPEED_HISTORY_SIZE];

    /**
     * Per-fix event lists. eventsQueued is sent at the end of the same updatePosition call.
     * eventsToBuffer is turned into LocationEvents in bufferedEvents, which wait until
     * MOVEMENT_STARTING resolves: to MOVING, and they are sent; to STOPPED, and they are dropped.
     */
    private List<DelayedEvent> eventsQueued = new ArrayList<>();
    private List<DelayedEvent> eventsToBuffer = new ArrayList<>();
    private List<LocationEvent> bufferedEvents = new ArrayList<>();

    /**
     * Observers are called synchronously, in registration order, on the calling thread.
     */
    private List<ILocationEventObserver> observers = new ArrayList<>();

    /**
     * Slots start empty because a new SpeedHistory has speed NOT_SET. fixLostTStamp starts now, so
     * gt counts minutes since construction until the first fix arrives.
     */
    public LocationEngine() {
        for (int i = 0; i < SPEED_HISTORY_SIZE; i++) {
            speedHistory[i] = new SpeedHistory();
        }

        // No heading seen yet: the first one is not compared with zeros.
        clearHistory(false, true);

        tempCal = Calendar.getInstance();
        fixLostTStamp = System.currentTimeMillis();
        utcDate = tempCal.getTime();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public float getBatteryLevel() { return batteryLevel; }

    /**
     * Fires LOW_BATTERY only when the level crosses from at or above the profile's low level to
     * below it; repeated low readings fire nothing. With a positive low level, a first reading
     * that is already low does not fire, because batteryLevel starts at 0.
     */
    public void setBatteryLevel(float value) {
        if (value < profile.getLowBatteryLevel() && batteryLevel >= profile.getLowBatteryLevel()) {
            triggerEvent(EventCode.LOW_BATTERY);
        }
        batteryLevel = value;
    }

    /**
     * Broadcasts through LocalBroadcastManager, using the thresholds of a default
     * ConfigurationProfile instead of the active profile. LOW_BATTERY goes out on a downward
     * crossing to at or below the low level. OKAY_BATTERY goes out on every call at or above the
     * okay level, not only on the crossing.
     */
    public void setBatteryThreshold(float value, Context context) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        String action = null;
        ConfigurationProfile defaultProfile = new ConfigurationProfile();

        if (value <= defaultProfile.getLowBatteryLevel() && batteryThresholdLevel >= defaultProfile.getLowBatteryLevel()) {
            action = "com.dordatix.telemetry.action.LOW_BATTERY";
        }
        else if (value >= defaultProfile.getOkayBatteryLevel()) {
            action = "com.dordatix.telemetry.action.OKAY_BATTERY";
        }

        if (action != null) {
            intent.setAction(action);
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        batteryThresholdLevel = value;
    }

    public String getInIO() { return inIO; }

    public void setInIO(String value) { inIO = value; }

    public String getOutIO() { return outIO; }

    public void setOutIO(String value) { outIO = value; }

    public Date getUtcDate() { return utcDate; }

    public ConfigurationProfile getProfile() {
        return profile;
    }

    public void setProfile(ConfigurationProfile value) {
        profile = value;
    }

    public MovementStatus getMovementStatus() {
        return movementStatus;
    }

    public void setMovementStatus(MovementStatus value) {
        movementStatus = value;
    }

    public long getMovementTStamp() {
        return movementTStamp;
    }

    public void addLocationEventObserver(ILocationEventObserver listener) {
        observers.add(listener);
    }

    public void removeLocationEventObserver(ILocationEventObserver listener) {
        observers.remove(listener);
    }

    /**
     * Called on every position update. It clears the warning flag so the next outage can warn
     * again.
     */
    public void resetWatchdog() {
        watchdogTStamp = System.currentTimeMillis();
        watchdogWarningLevel = false;
    }

    /**
     * The warning fires once per outage, after 2 minutes. The error fires on every call from 4
     * minutes on, until a position arrives or resetWatchdog is called. Example: a last position
     * 130000 ms ago gives one WATCHDOG_WARNING; at 250000 ms every call gives WATCHDOG_ERROR.
     */
    public synchronized void onWatchdog() {
        long currentTStamp = System.currentTimeMillis();
        long timeDiff = currentTStamp - watchdogTStamp;

        if (timeDiff >= WATCHDOG_ERROR_DELAY) {
            triggerEvent(EventCode.WATCHDOG_ERROR);
        }
        else if (timeDiff >= WATCHDOG_WARNING_DELAY && watchdogWarningLevel == false) {
            triggerEvent(EventCode.WATCHDOG_WARNING);
            watchdogWarningLevel = true;
        }

        // While STOPPED, auto-stop measures from the last movement change if there was one, and
        // otherwise from the last position. It fires on each call once the profile delay has
        // passed.
        if (profile.isAutoStopEnabled() && movementStatus == MovementStatus.STOPPED) {
            currentTStamp = System.currentTimeMillis();

            if (movementTStamp > 0) {
                if (currentTStamp - movementTStamp >= profile.getAutoStopDelay()) {
                    triggerEvent(EventCode.WATCHDOG_AUTOSTOP);
                }
            }
            else {
                if (timeDiff >= profile.getAutoStopDelay()) {
                    triggerEvent(EventCode.WATCHDOG_AUTOSTOP);
                }
            }
        }
    }

    /**
     * Builds an event from the current state. Without a fix, gt becomes the whole minutes since
     * the fix was lost: 150000 ms gives "2".
     */
    public synchronized void triggerEvent(EventCode eventCode) {
        if (gpsFix == NO_GPS_FIX && fixLostTStamp != 0) {
            gt = String.valueOf((System.currentTimeMillis() - fixLostTStamp) / MS_PER_MINUTE);
        }

        // Update UTC date depending on seconds elapsed since last update.
        if (utcDateTStamp > 0) {
            long currentTimeStamp = System.currentTimeMillis();
            // Example: 2500 ms since the last advance adds 2 seconds to utcDate and moves
            // utcDateTStamp on by 2000 ms.
            int seconds = (int) (currentTimeStamp - utcDateTStamp) / 1000;

            if (seconds > 0) {
                tempCal.setTime(utcDate);
                tempCal.add(Calendar.SECOND, seconds);
                utcDate = tempCal.getTime();

                // Only the whole seconds added are taken off, so the fraction counts next time.
                utcDateTStamp += seconds * 1000L;
            }
        }

        sendEvent(eventCode, utcDate);
    }

    /**
     * Emits the fastest sample recorded since the previous call as HEARTBEAT_FASTEST_SPEED_EVENT,
     * with the acceleration and position of that moment. It then clears the record so the next
     * period starts over. Nothing is sent if no speed was recorded while a fix was held.
     */
    public synchronized void triggerSpeedEvent() {
        if (speedEvent.speed != NOT_SET) {
            LocationEvent event = new LocationEvent(uid, EventCode.HEARTBEAT_FASTEST_SPEED_EVENT,
                    speedEvent.utcDate,
                    speedEvent.latitude, speedEvent.longitude, speedEvent.altitude,
                    speedEvent.speed, speedEvent.heading, speedEvent.satellitesInView, speedEvent.hdop,
                    speedEvent.batteryLevel, RESERVED, speedEvent.odometer, speedEvent.gpsFix, speedEvent.gt,
                    speedEvent.acceleration, speedEvent.deceleration, RESERVED, RESERVED,
                    speedEvent.inIO, speedEvent.outIO);

            for (ILocationEventObserver listener : observers) {
                listener.onLocationEvent(event);
            }

            // Clear flag
            speedEvent.clear();
        }
    }

    /**
     * gt becomes "0" as soon as a fix is held.
     */
    public void gpsFixAcquired(int satellitesInView, float hdop) {
        gpsFix = GPS_FIX_ACQUIRED;
        this.satellitesInView = satellitesInView;
        this.hdop = hdop;
        gt = RESERVED;
    }

    /**
     * Setting utcDateTStamp to 0 stops triggerEvent from advancing utcDate. The histories are
     * cleared so acceleration and heading change are not measured across the gap. latitude NOT_SET
     * keeps updatePositionAndOdometer from adding the jump between the last fix and the next one.
     */
    public void gpsFixLost() {
        gpsFix = NO_GPS_FIX;
        utcDateTStamp = 0;
        fixLostTStamp = System.currentTimeMillis();

        clearHistory(true, true);

        latitude = NOT_SET;
        longitude = NOT_SET;
        acceleration = 0;
        deceleration = 0;
        speed = 0;
    }

    public void satellitesInViewUpdated(int value) { satellitesInView = value; }

    public void hdopUpdated(float value) { hdop = value; }

    /**
     * Position-only update, with no movement, speed or heading processing. Both histories are
     * cleared afterwards, so the next full update cannot compute acceleration or a direction
     * change against samples older than this fix.
     */
    public synchronized void updatePosition(long gpsTStamp, Date utcDate,
                                            double latitude, double longitude, double altitude) {
        this.utcDate = utcDate;
        utcDateTStamp = gpsTStamp;
        this.altitude = altitude;

        resetWatchdog();

        updatePositionAndOdometer(latitude, longitude);

        clearHistory(true, true);
    }

    /**
     * Full fix update, and the order matters. Movement status is decided first, so the speed,
     * heading and odometer logic see the new state and the change flag. Movement snapshots are
     * built after the odometer is updated. eventsToBuffer is converted before the queued events
     * are sent.
     */
    public synchronized void updatePosition(long gpsTStamp, Date utcDate,
                                            double latitude, double longitude, double altitude,
                                            float speed, float heading) {
        this.utcDate = utcDate;
        utcDateTStamp = gpsTStamp;
        this.altitude = altitude;

        resetWatchdog();

        boolean movementStatusChanged = updateMovementStatus(utcDate, speed);

        updateSpeedStatus(utcDate, speed, movementStatusChanged, latitude, longitude, altitude, heading);
        updateHeadingStatus(utcDate, heading);
        updatePositionAndOdometer(latitude, longitude);

        // A snapshot is taken only on entering a debounce state. The MOVEMENT_START or
        // MOVEMENT_STOP it stands for is queued later, when that state is confirmed.
        if (movementStatusChanged) {
            if (movementStatus == MovementStatus.MOVEMENT_STARTING) {
                movementEvent = new LocationEvent(uid, EventCode.MOVEMENT_START, utcDate, latitude, longitude,
                        altitude, speed,
                        heading, satellitesInView, hdop, batteryLevel, RESERVED, odometer, gpsFix, gt,
                        acceleration, deceleration, RESERVED, RESERVED, inIO, outIO);
            }
            else if (movementStatus == MovementStatus.MOVEMENT_STOPPING) {
                movementEvent = new LocationEvent(uid, EventCode.MOVEMENT_STOP, utcDate, latitude, longitude,
                        altitude, speed,
                        heading, satellitesInView, hdop, batteryLevel, RESERVED, odometer, gpsFix, gt,
                        acceleration, deceleration, RESERVED, RESERVED, inIO, outIO);
            }
        }

        fillBufferedEvents();
        triggerQueuedEvents();

        Log.d(TAG, "New position completed. SP = " + this.speed + ", HD = " + this.heading +
                ", MI = " + odometer + ", AC = " + acceleration + ", DC = " + deceleration);
    }

    private void bufferEvent(EventCode eventCode, Date utcDate) {
        eventsToBuffer.add(new DelayedEvent(eventCode, utcDate));
    }

    private void bufferEvent(EventCode eventCode, SpeedHistory history) {
        eventsToBuffer.add(new DelayedEvent(eventCode, history));
    }

    /**
     * Turns this fix's pending buffered codes into LocationEvents using the state after the whole
     * update, so they carry the new odometer, acceleration and IO values. Without a fix, the last
     * known position replaces the event's position.
     */
    private void fillBufferedEvents() {
        SpeedHistory history;

        for (DelayedEvent event : eventsToBuffer) {
            LocationEvent locationEvent;

            if (event.speedHistory == null) {
                locationEvent = new LocationEvent(uid, event.eventCode, event.utcDate, latitude,
                        longitude, altitude, speed,
                        heading, satellitesInView, hdop, batteryLevel, RESERVED, odometer, gpsFix, gt,
                        acceleration, deceleration, RESERVED, RESERVED, inIO, outIO);
            }
            else {
                history = event.speedHistory;
                locationEvent = new LocationEvent(uid, event.eventCode, event.utcDate,
                        history.latitude, history.longitude, history.altitude, history.speed,
                        history.heading, satellitesInView, hdop, batteryLevel, RESERVED, odometer, gpsFix, gt,
                        acceleration, deceleration, RESERVED, RESERVED, inIO, outIO);
            }

            if (gpsFix == NO_GPS_FIX) {
                locationEvent.setLat(lastKnownLat);
                locationEvent.setLon(lastKnownLon);
            }

            bufferedEvents.add(locationEvent);
        }

        eventsToBuffer.clear();

        // Fill in non-GPS fields of the fastest speed event if not yet set.
        if (speedEvent.odometer == NOT_SET) {
            // speedEvent.clear sets odometer to NOT_SET, so these fields are captured once per new
            // fastest sample, at the fix that set it.
            speedEvent.batteryLevel = batteryLevel;
            speedEvent.gpsFix = gpsFix;
            speedEvent.gt = gt;
            speedEvent.hdop = hdop;
            speedEvent.inIO = inIO;
            speedEvent.outIO = outIO;
            speedEvent.odometer = odometer;
            speedEvent.satellitesInView = satellitesInView;
        }
    }

    private void queueEvent(EventCode eventCode, Date utcDate) {
        eventsQueued.add(new DelayedEvent(eventCode, utcDate));
    }

    private void queueEvent(EventCode eventCode, SpeedHistory history) {
        eventsQueued.add(new DelayedEvent(eventCode, history));
    }

    /**
     * Sends every event queued during this fix, then empties the list.
     */
    private void triggerQueuedEvents() {
        SpeedHistory history;

        // Update gt.
        if (gpsFix == NO_GPS_FIX) {
            gt = String.valueOf((System.currentTimeMillis() - fixLostTStamp) / MS_PER_MINUTE);
        }

        for (DelayedEvent event : eventsQueued) {
            // Movement events use the snapshot taken when the debounce began, and clear it so it
            // is sent once. Without a snapshot, an event built from the current state is sent and
            // a warning is logged.
            if (event.eventCode == EventCode.MOVEMENT_START ||
                event.eventCode == EventCode.MOVEMENT_STOP   ) {
                if (movementEvent != null) {
                    sendEvent(movementEvent);
                    movementEvent = null;
                }
                else {
                    Log.w(TAG, "No buffered movementEvent found for event code " + event.eventCode);
                    sendEvent(event.eventCode, event.utcDate);
                }
            }
            else if (event.speedHistory == null) {
                sendEvent(event.eventCode, event.utcDate);
            }
            else {
                history = event.speedHistory;

                LocationEvent locationEvent = new LocationEvent(uid, event.eventCode, event.utcDate,
                        history.latitude, history.longitude, history.altitude,
                        history.speed, history.heading, satellitesInView, hdop, batteryLevel, RESERVED,
                        odometer, gpsFix, gt, acceleration, deceleration, RESERVED, RESERVED,
                        inIO, outIO);

                sendEvent(locationEvent);
            }
        }

        eventsQueued.clear();
    }

    /**
     * TRIP_STARTED always goes out without a position (NOT_SET). Other events use the current
     * position, or the last known one while no fix is held.
     */
    private void sendEvent(EventCode eventCode, Date utcDate) {
        LocationEvent event = new LocationEvent(uid, eventCode, utcDate, latitude, longitude, altitude,
                speed, heading, satellitesInView, hdop, batteryLevel, RESERVED, odometer, gpsFix,
                gt, acceleration, deceleration, RESERVED, RESERVED, inIO, outIO);

        if (eventCode.equals(EventCode.TRIP_STARTED)) {
            event.setLat(NOT_SET);
            event.setLon(NOT_SET);
        }
        else {
            if (gpsFix == NO_GPS_FIX) {
                event.setLat(lastKnownLat);
                event.setLon(lastKnownLon);
            }
        }

        for (ILocationEventObserver listener : observers) {
            listener.onLocationEvent(event);
        }
    }

    private void sendEvent(LocationEvent event) {
        for (ILocationEventObserver listener : observers) {
            listener.onLocationEvent(event);
        }
    }

    /**
     * Two-speed debounce. STOPPED enters MOVEMENT_STARTING above the start speed, and becomes
     * MOVING only if each following fix stays above that speed for longer than getMovementStart
     * milliseconds; dropping back returns it to STOPPED. Stopping mirrors this with the stop
     * speed. Example with start speed 5 and delay 3000: speed 6 at t=0 starts, and speed 7 at
     * t=3500 confirms MOVING and queues MOVEMENT_START. Returns whether the state changed on this
     * fix.
     */
    private boolean updateMovementStatus(Date utcDate, double speed) {
        MovementStatus previousStatus = movementStatus;

        switch (movementStatus) {
            case STOPPED:
                if (speed > profile.getMovementStartSpeed()) {
                    // The timestamp comes from the fix's utcDate, so the debounce runs on GPS
                    // time.
                    movementTStamp = utcDate.getTime();
                    movementStatus = MovementStatus.MOVEMENT_STARTING;
                }
                break;
            case MOVEMENT_STARTING:
                if (speed > profile.getMovementStartSpeed()) {
                    if (utcDate.getTime() - movementTStamp > profile.getMovementStart()) {
                        movementStatus = MovementStatus.MOVING;
                        if (profile.isMovementEnabled()) {
                            queueEvent(EventCode.MOVEMENT_START, utcDate);
                        }
                    }
                }
                else {
                    movementStatus = MovementStatus.STOPPED;
                }
                break;
            case MOVING:
                if (speed < profile.getMovementStopSpeed()) {
                    movementTStamp = utcDate.getTime();
                    movementStatus = MovementStatus.MOVEMENT_STOPPING;
                }
                break;
            case MOVEMENT_STOPPING:
                if (speed < profile.getMovementStopSpeed()) {
                    if (utcDate.getTime() - movementTStamp > profile.getMovementStop()) {
                        movementStatus = MovementStatus.STOPPED;
                        if (profile.isMovementEnabled()) {
                            queueEvent(EventCode.MOVEMENT_STOP, utcDate);
                        }
                    }
                }
                else {
                    movementStatus = MovementStatus.MOVING;
                }
                break;
        }

        boolean statusChanged = false;

        if (previousStatus != movementStatus) {
            statusChanged = true;

            Log.i(TAG, "Movement status " + previousStatus + " -> " + movementStatus);

            if (previousStatus == MovementStatus.MOVEMENT_STARTING) {
                if (movementStatus == MovementStatus.MOVING) {
                    // Send out movement and acceleration/deceleration events triggered during
                    // status MOVEMENT_STARTING.
                    for (LocationEvent event : bufferedEvents) {
                        sendEvent(event);
                    }
                    bufferedEvents.clear();
                }
                else {
                    // "Jolt" false alarm. Clear out movement and acceleration/deceleration events
                    // buffered up during status MOVEMENT_STARTING.
                    bufferedEvents.clear();
                }
            }
        }

        return statusChanged;
    }

    /**
     * In STOPPED with no state change, nothing is computed and the sample only overwrites slot 0.
     * Otherwise a positive result sets acceleration and a negative one sets deceleration (as a
     * magnitude), with the other set to 0. ACCELERATION events are buffered while starting and
     * queued while MOVING, so none is raised in MOVEMENT_STOPPING or on stopping.
     */
    private void updateSpeedStatus(Date utcDate, float speed, boolean movementStatusChanged,
                                   double latitude, double longitude, double altitude, float heading) {
        long currentTimeStamp = utcDate.getTime();
        boolean updateHistory = true;
        boolean clearHistory = false;

        switch (movementStatus) {
            case STOPPED:
                if (!movementStatusChanged) {
                    updateHistory = false;
                    acceleration = 0;
                    deceleration = 0;
                    break;
                }
                clearHistory = true;
                // Just stopped: still evaluate the final acceleration/deceleration.
            case MOVEMENT_STARTING:
            case MOVING:
            case MOVEMENT_STOPPING:
                AccelerationInfo info = calculateAcceleration(currentTimeStamp, speed);
                if (info != null) {
                    float d = 0;                                                                    // Deceleration
                    float a = 0;                                                                    // Acceleration

                    float factor = info.acceleration;
                    // Example: speed 10 to 14 over 2000 ms gives a factor of 2; speed 14 to 10
                    // gives -2, which becomes a deceleration of 2.
                    if (factor != Float.NEGATIVE_INFINITY && factor < d) {
                        d = factor;
                    }
                    else if (factor != Float.POSITIVE_INFINITY && factor > a) {
                        a = factor;
                    }

                    d = Math.abs(d);

                    if (a > d) {
                        acceleration = a;
                        deceleration = 0;

                        if (profile.isAccelerationEnabled() && acceleration > profile.getAcceleration()) {
                            if (movementStatus == MovementStatus.MOVEMENT_STARTING) {
                                bufferEvent(EventCode.ACCELERATION, info.speedHistory);
                            } else if (movementStatus == MovementStatus.MOVING) {
                                queueEvent(EventCode.ACCELERATION, info.speedHistory);
                            }
                        }
                    }
                    else {
                        acceleration = 0;
                        deceleration = d;

                        // Deceleration is never reported while starting. It is queued in MOVING,
                        // in MOVEMENT_STOPPING and on the transition into STOPPED, against the
                        // braking threshold.
                        if (profile.isBrakingEnabled() && deceleration > profile.getBraking() &&
                                movementStatus != MovementStatus.MOVEMENT_STARTING) {
                            queueEvent(EventCode.DECELERATION, info.speedHistory);
                        }
                    }
                }
                else {
                    acceleration = 0;
                    deceleration = 0;
                }
                break;
            default:
                acceleration = 0;
                deceleration = 0;
                break;
        }

        float weight = 0;

        // On entering STOPPED, the whole history is cleared and this fix becomes the only sample.
        // Otherwise older samples shift one slot and the oldest, at the last index, is dropped.
        if (clearHistory) {
            clearHistory(true, false);
        }
        else if (updateHistory) {
            for (int i = SPEED_HISTORY_SIZE - 2; i >= 0; i--) {
                speedHistory[i + 1].copy(speedHistory[i]);
            }

            // weight is the elapsed milliseconds times the speed change since the previous sample:
            // 1000 ms and +2 give 2000. The first sample after a clear gets 0.
            if (speedHistory[0].speed != NOT_SET) {
                float dt = currentTimeStamp - speedHistory[0].tstamp;
                float dv = speed - speedHistory[0].speed;
                weight = dt * dv;
            }
        }

        // Slot 0 always takes the current fix. When the history was not shifted, the previous fix
        // in that slot is replaced.
        speedHistory[0].speed = speed;
        speedHistory[0].tstamp = currentTimeStamp;
        speedHistory[0].weight = weight;
        speedHistory[0].altitude = altitude;
        speedHistory[0].latitude = latitude;
        speedHistory[0].longitude = longitude;
        speedHistory[0].heading = heading;

        this.speed = speed;

        // Track the fastest speed event.
        if (gpsFix != NO_GPS_FIX && speed > speedEvent.speed) {
            // Only fixes taken while a fix is held count, and any speed beats an empty record
            // because NOT_SET is -1000. clear also sets odometer to NOT_SET, so fillBufferedEvents
            // refreshes the non-GPS fields.
            speedEvent.clear();
            speedEvent.speed = speed;
            speedEvent.utcDate = utcDate;
            speedEvent.acceleration = acceleration;
            speedEvent.deceleration = deceleration;

            speedEvent.altitude = altitude;
            speedEvent.latitude = latitude;
            speedEvent.longitude = longitude;
            speedEvent.heading = heading;
        }
    }

    /**
     * Scans from the oldest slot to the newest and takes the first set sample at most 2300 ms old,
     * which is the oldest one inside the window, as the reference. Acceleration is the speed
     * change per second against it, returned only if the reference is at least 1700 ms old;
     * otherwise the result is null. Example: samples at 7000, 8000 and 9000 with the fix at 10000
     * choose 8000, because 7000 is 3000 ms away, giving dv*1000/2000.
     */
    private AccelerationInfo calculateAcceleration(long currentTimeStamp, float speed) {
        float weightSum = 0;

        int refIndex = -1;
        for (int i = SPEED_HISTORY_SIZE - 1; i >= 0; i--) {
            if (speedHistory[i].speed != NOT_SET) {
                if (currentTimeStamp - speedHistory[i].tstamp <= MAX_ACCELERATION_FREQUENCY) {
                    if (refIndex == -1) {
                        refIndex = i;
                        break;
                    } else {
                        weightSum += speedHistory[i].weight;
                    }
                }
            }
        }

        AccelerationInfo info = null;

        if (refIndex != -1 && currentTimeStamp - speedHistory[refIndex].tstamp >= MIN_ACCELERATION_FREQUENCY) {
            float dt = currentTimeStamp - speedHistory[refIndex].tstamp;
            float dv = speed - speedHistory[refIndex].speed;

            float acceleration = (dv * 1000) / dt;
            info = new AccelerationInfo(acceleration, speedHistory[refIndex]);
        }

        return info;
    }

    /**
     * Heading changes are checked only when not STOPPED. A heading of 0 on either side is adopted
     * without comparison or history update. Otherwise the new heading is compared with up to four
     * stored headings, and a difference of at least the profile's threshold raises HEADING_CHANGE,
     * buffered while starting and queued otherwise.
     */
    private void updateHeadingStatus(Date utcDate, float heading) {
        if (movementStatus != MovementStatus.STOPPED) {
            if (this.heading == 0 || heading == 0) {
                this.heading = heading;
                return;
            }

            this.heading = heading;
            if (profile.isDirectionChangeEnabled()) {
                float maxDiff = 0;

                for (int i = 0; i < HEADING_HISTORY_SIZE; i++) {
                    if (headingHistory[i] != NOT_SET) {
                        float diff = Math.abs(heading - headingHistory[i]);
                        // Differences wrap past north, so 350 against 10 counts as 20.
                        if (diff > 180) {
                            diff = 360 - diff;
                        }
                        if (diff > maxDiff) {
                            maxDiff = diff;
                        }
                    }
                }

                if (maxDiff >= profile.getDirectionChange()) {
                    if (movementStatus == MovementStatus.MOVEMENT_STARTING) {
                        bufferEvent(EventCode.HEADING_CHANGE, utcDate);
                    }
                    else {
                        queueEvent(EventCode.HEADING_CHANGE, utcDate);
                    }

                    // Clear history to prevent this from triggerring more than once.
                    clearHistory(false, true);
                }
                else {
                    for (int i = HEADING_HISTORY_SIZE - 2; i >= 0; i--) {
                        headingHistory[i + 1] = headingHistory[i];
                    }
                }

                // After a trigger the history holds only this heading; otherwise the history was
                // shifted and this becomes the newest of four.
                headingHistory[0] = heading;
            }
        }
        else if (!profile.isMovementEnabled()) {
            // While STOPPED, the reported heading stays fixed unless movement events are disabled.
            this.heading = heading;
        }
    }

    /**
     * The odometer grows only in MOVING or MOVEMENT_STOPPING, and only when a previous position
     * exists, so latitude NOT_SET after gpsFixLost skips one segment. Distance during the stop
     * debounce is counted, while distance during MOVEMENT_STARTING is not.
     */
    private void updatePositionAndOdometer(double latitude, double longitude) {
        if (movementStatus == MovementStatus.MOVING || movementStatus == MovementStatus.MOVEMENT_STOPPING) {
            if (this.latitude != NOT_SET) {
                double distance = Point.distance(this.latitude, this.longitude,
                        latitude, longitude);
                odometer += distance;
            }
        }

        this.latitude = latitude;
        this.longitude = longitude;

        lastKnownLat = latitude;
        lastKnownLon = longitude;
    }

    /**
     * The flags choose which history to reset. Speed slots become empty (speed NOT_SET), and
     * headings become NOT_SET so they are skipped in comparisons.
     */
    private void clearHistory(boolean speedHistory, boolean headingHistory) {
        if (speedHistory) {
            for (int i = 0; i < SPEED_HISTORY_SIZE; i++) {
                this.speedHistory[i].clear();
            }
        }

        if (headingHistory) {
            for (int i = 0; i < HEADING_HISTORY_SIZE; i++) {
                this.headingHistory[i] = NOT_SET;
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getHdop() { return hdop; }

    public float getSpeed() {
        return speed;
    }

    public float getHeading() {
        return heading;
    }

    public double getOdometer() { return odometer; }

    /**
     * Resets only the total. The engine's position is kept, so the next segment is still added.
     */
    public void resetOdomoter() { odometer = 0; }

    /**
     * Two debounce states sit between STOPPED and MOVING; updateMovementStatus moves between them.
     */
    enum MovementStatus {
        STOPPED,
        MOVEMENT_STARTING,
        MOVING,
        MOVEMENT_STOPPING
    }
}
