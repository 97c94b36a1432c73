package com.dordatix.telemetry.api;

/**
 * Interface to define the available intent strings to allow communication with
 * the API from the libraries.
 */
public interface Intents {
    /**
     * Intent for a significant acceleration occurrence.
     * 
     * @see #EXTRA_TRIP
     */
    public static final String ACTION_ACCELERATION = "com.dordatix.telemetry.action.ACCELERATION";

    /**
     * Intent for a significant deceleration occurrence.
     * 
     * @see #EXTRA_TRIP
     */
    public static final String ACTION_DECELERATION = "com.dordatix.telemetry.action.DECELERATION";

    /**
     * Intent for a movement start occurrence.
     */
    public static final String ACTION_MOVEMENT_START = "com.dordatix.telemetry.action.MOVEMENT_START";

    /**
     * Intent for a movement end occurrence.
     * 
     * @see #EXTRA_TRIP
     */
    public static final String ACTION_MOVEMENT_STOP = "com.dordatix.telemetry.action.MOVEMENT_STOP";

    /**
     * Intent for broadcasting that a trip has been transmitted.
     * 
     * @see #EXTRA_TRIP
     */
    public static final String ACTION_TRIP_TRANSMITTED = "com.dordatix.telemetry.action.TRIP_TRANSMITTED";

    /**
     * Intent for broadcasting a change in direction.
     * 
     * @see #EXTRA_TRIP
     */
    public static final String ACTION_DIRECTION_CHANGE = "com.dordatix.telemetry.action.DIRECTION_CHANGE";

    /**
     * Intent for broadcasting that a trip transmission has failed.
     * 
     * @see #EXTRA_TRIP
     */
    public static final String ACTION_TRIP_TRANSMISSION_FAILURE = "com.dordatix.telemetry.action.TRIP_TRANSMISSION_FAILURE";

    /**
     * Intent for broadcasting that a sendTrips() request has been completed.
     */
    public static final String ACTION_TRIP_PROCESS_COMPLETE = "com.dordatix.telemetry.action.TRIP_PROCESS_COMPLETE";

    /**
     * Intent for broadcasting a position acquisition.
     * 
     * @see #EXTRA_TRIP
     * @see #EXTRA_LOCATION_EVENT
     */
    public static final String ACTION_POSITION_ACQUIRED = "com.dordatix.telemetry.action.POSITION_ACQUIRED";

    /**
     * Intent for broadcasting a position loss.
     * 
     * @see #EXTRA_TRIP
     * @see #EXTRA_LOCATION_EVENT
     * @see #EXTRA_REASON
     */
    public static final String ACTION_POSITION_LOST = "com.dordatix.telemetry.action.POSITION_LOST";

    /**
     * Intent for broadcasting a trip end notification (just before switching
     * into {@link ITripController.ControllerStatus#STOPPED} state).
     * 
     * @see #EXTRA_TRIP
     */
    public static final String ACTION_TRIP_END_NOTIFICATION = "com.dordatix.telemetry.action.TRIP_END_NOTIFICATION";

    /**
     * Intent for broadcasting a "Start" automatic detection.
     * 
     * @see #EXTRA_DETECTION_CONFIDENCE
     * @see #EXTRA_DETECTION_METHOD
     */
    public static final String ACTION_AUTO_START_DETECTED = "com.dordatix.telemetry.action.AUTO_START_DETECTED";

    /**
     * Intent for broadcasting a "Stop" automatic detection.
     * 
     * @see #EXTRA_DETECTION_CONFIDENCE
     * @see #EXTRA_DETECTION_METHOD
     */
    public static final String ACTION_AUTO_STOP_DETECTED = "com.dordatix.telemetry.action.AUTO_STOP_DETECTED";

    /**
     * Intent for broadcasting a "Start" automatic detection error.
     * 
     * @see #EXTRA_EXCEPTION_MSG
     */
    public static final String ACTION_AUTO_START_ISSUE_DETECTED = "com.dordatix.telemetry.action.AUTO_START_ISSUE_DETECTED";

    /**
     * Intent for broadcasting a Google Play services status.
     * 
     * @see #EXTRA_GOOGLE_PLAY_STATUS
     */
    public static final String ACTION_GOOGLE_PLAY_STATUS = "com.dordatix.telemetry.action.GOOGLE_PLAY_STATUS";

    /**
     * Intent for broadcasting a Google Play services issue.
     * 
     * @see #EXTRA_GOOGLE_PLAY_SETTINGS_RESULT
     * @see #EXTRA_GOOGLE_PLAY_VERSION_CODE
     */
    public static final String ACTION_GOOGLE_PLAY_ISSUE_DETECTED = "com.dordatix.telemetry.action.GOOGLE_PLAY_ISSUE_DETECTED";

    /**
     * Receivers match the string value, not the constant name, so editing any literal in this
     * interface breaks receivers registered with the old text.
     */
    public static final String ACTION_DEVICE_CONFIGURATION_ISSUE_DETECTED = "com.dordatix.telemetry.action.DEVICE_CONFIGURATION_ISSUE_DETECTED";

    /**
     * Intent for broadcasting a low battery level state.
     */
    public static final String ACTION_LOW_BATTERY = "com.dordatix.telemetry.action.LOW_BATTERY";

    /**
     * Intent broadcast to extend the alert about battery. This is an
     * informational reminder.
     */
    public static final String ACTION_WARNING_LOW_BATTERY = "com.dordatix.telemetry.action.WARNING_LOW_BATTERY";

    /**
     * Intent for broadcasting a battery level okay state.
     */
    public static final String ACTION_OKAY_BATTERY = "com.dordatix.telemetry.action.OKAY_BATTERY";

    /**
     * Intent broadcast to signal that the guard should monitor for low battery.
     */
    public static final String ACTION_START_BATTERY_MONITOR = "com.dordatix.telemetry.action.ACTION_START_BATTERY_MONITOR";

    /**
     * Intent broadcast to signal that the low battery guard should stop
     * monitoring.
     */
    public static final String ACTION_STOP_BATTERY_MONITOR = "com.dordatix.telemetry.action.ACTION_STOP_BATTERY_MONITOR";

    /**
     * The value differs from EXTRA_STATUS only by the extra ".action" segment. These are separate
     * strings, so editing one does not change the other.
     */
    public static final String ACTION_LOGGER_ENABLE = "com.dordatix.telemetry.action.logger.status";

    /**
     * Unlike most actions here, the value is lower-case and dot-separated. Receivers must use this
     * exact literal, not the upper-case pattern of its neighbours.
     */
    public static final String ACTION_LOGGER_DELETE = "com.dordatix.telemetry.action.delete.logs";

    /**
     * There is one state-change action per radio or provider. Each has an extra key with a
     * matching name further down, from EXTRA_WIFI_STATE to EXTRA_GPS_STATE. Adding an action here
     * means adding its key there too.
     */
    public static final String ACTION_WIFI_STATE_CHANGE = "com.dordatix.telemetry.action.ACTION_WIFI_STATE_CHANGE";
    
    public static final String ACTION_BLUETOOTH_STATE_CHANGE = "com.dordatix.telemetry.action.ACTION_BLUETOOTH_STATE_CHANGE";
    
    public static final String ACTION_AIRPLANE_STATE_CHANGE = "com.dordatix.telemetry.action.ACTION_AIRPLANE_STATE_CHANGE";
    
    public static final String ACTION_CELLULAR_STATE_CHANGE = "com.dordatix.telemetry.action.ACTION_CELLULAR_STATE_CHANGE";
    
    public static final String ACTION_GPS_STATE_CHANGE = "com.dordatix.telemetry.action.ACTION_GPS_STATE_CHANGE";
    
    /**
     * Attach this extra to ACTION_STOP_TELEMETRY to indicate why telemetry is
     * stopping.
     */
    public static final String REASON_AIRPLANE_MODE = "com.dordatix.telemetry.action.airplaneMode";
    /**
     * Attach this extra to ACTION_STOP_TELEMETRY to indicate why telemetry is
     * stopping.
     */
    public static final String REASON_ACTIVITY_RECOGNITION_FAILURE = "com.dordatix.telemetry.action.activityRecognitionFailure";

    /**
     * Attach this extra to ACTION_STOP_TELEMETRY to indicate why telemetry is
     * force stopping.
     */
    public static final String REASON_GPS_DISABLED = "com.dordatix.telemetry.action.gpsDisabled";

    /**
     * This belongs to the same REASON_ group as the constants documented for
     * ACTION_STOP_TELEMETRY. Its text also sits under "action.", so the prefix alone does not tell
     * a reason from an action.
     */
    public static final String REASON_AUTO_START_WATCHDOG_TRIGGERED = "com.dordatix.telemetry.action.autoStartWatchdogTriggered";

    /**
     * Intent broadcast to signal that telemetry should be force stopped.
     * Attach an extra to indicate the reason.
     */
    public static final String ACTION_STOP_TELEMETRY = "com.dordatix.telemetry.action.ACTION_STOP_TELEMETRY";

    /**
     * Defines the reason associated to an action or handling performed by the
     * core API.
     */
    public static final String EXTRA_REASON = "com.dordatix.telemetry.action.reason";

    /**
     * Defines the status associated to the action.
     */
    public static final String EXTRA_STATUS = "com.dordatix.telemetry.logger.status";

    /**
     * Defines the trip associated to the action.
     */
    public static final String EXTRA_TRIP = "com.dordatix.telemetry.action.trip";

    /**
     * Defines the detection method triggering the algorithm action.
     */
    public static final String EXTRA_DETECTION_METHOD = "com.dordatix.telemetry.action.method";

    /**
     * Defines the confidence about the accuracy related to the detection
     * method.
     */
    public static final String EXTRA_DETECTION_CONFIDENCE = "com.dordatix.telemetry.action.confidence";

    /**
     * Defines the exception message if any.
     */
    public static final String EXTRA_EXCEPTION_MSG = "com.dordatix.telemetry.action.exception";

    /**
     * Defines the Google Play Services status.
     */
    public static final String EXTRA_GOOGLE_PLAY_STATUS = "com.dordatix.telemetry.action.status";

    /**
     * Defines the Google Play Services settings app intent result.
     */
    public static final String EXTRA_GOOGLE_PLAY_SETTINGS_RESULT = "com.dordatix.telemetry.action.settings.result";

    /**
     * Defines the Google Play Services version code.
     */
    public static final String EXTRA_GOOGLE_PLAY_VERSION_CODE = "com.dordatix.telemetry.action.versionCode";

    /**
     * This belongs to the Google Play extra group with EXTRA_GOOGLE_PLAY_STATUS. That key's value
     * ends in "action.status" and must stay distinct from EXTRA_STATUS, which ends in
     * "logger.status".
     */
    public static final String EXTRA_GOOGLE_PLAY_ERROR_CODE = "com.dordatix.telemetry.action.errorCode";

    /**
     * Like the other Google Play keys, only this literal reaches receivers. Two keys with the same
     * text would overwrite each other in one intent's extras.
     */
    public static final String EXTRA_GOOGLE_PLAY_PACKAGE = "com.dordatix.telemetry.action.package";

    /**
     * Defines the location event associated to an action, if applicable.
     */
    public static final String EXTRA_LOCATION_EVENT = "com.dordatix.telemetry.action.event";

    /**
     * These values follow a "<name>.status" pattern under "action.", parallel to the
     * ACTION_*_STATE_CHANGE constants.
     */
    public static final String EXTRA_WIFI_STATE = "com.dordatix.telemetry.action.wifi.status";
    
    public static final String EXTRA_BLUETOOTH_STATE = "com.dordatix.telemetry.action.bluetooth.status";
    
    public static final String EXTRA_AIRPLANE_STATE = "com.dordatix.telemetry.action.airplane.status";
    
    public static final String EXTRA_CELLULAR_STATE = "com.dordatix.telemetry.action.cellular.status";
    
    public static final String EXTRA_GPS_STATE = "com.dordatix.telemetry.action.gps.status";

}
