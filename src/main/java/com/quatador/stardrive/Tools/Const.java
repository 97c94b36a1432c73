/*
 * Holds app-wide constants: the version parts that getVersion joins, web service base addresses
 * per environment, back-office error codes, intent actions and extra keys exchanged over local
 * broadcasts, and timing values.
 */
package com.quatador.stardrive.Tools;

public final class Const {

    public static final int BUILD_NUMBER 	    	= 1;
    public static final int MINOR_NUMBER    	    = 0;
    public static final int MAJOR_NUMBER    	    = 1;

    public static final String BASELINE_WS_PRODUCTION  = "https://api.fleet-service.example/gamify/api";
    public static final String BASELINE_WS_DEV         = "http://sandbox.fleet-service.example/gamify/api";
    public static final String BASELINE_WS_STAGING     = "http://staging.fleet-service.example/gamify/api";
    public static final String BASELINE_WS_STAGING2   = "http://staging2.fleet-service.example/gamify/api";


    // Error code backoffice
    public static final int LOGIN_ALREADY_TAKEN 	= 1001;
    public static final int FORGOT_INTERNAL_ERROR  	= 1002;
    public static final int LOGIN_ACCOUNT_LOCKED 	= 1003;
    public static final int FORGOT_NO_ACCOUNT_FOUND = 1004;
    public static final int EMAIL_ALREADY_USED 		= 1006;
    public static final int ACCOUNT_ALREADY_EXISTS 	= 1007;
    public static final int PASSWORD_SECURITY_NOT_MET = 1008;
    public static final int WRONG_OLD_PASSWORD 		= 1009;
    public static final int FORGOT_MAIL_NOT_SENT   	= 1011;
    public static final int FORGOT_ERROR   			= 1012;
    /**
     * FORGOT_ERROR2 and LOGIN_NEEDED share 400, so a code of 400 alone cannot tell them apart, and
     * a switch cannot use both as case labels.
     */
    public static final int FORGOT_ERROR2   		= 400;
    public static final int LOGIN_NEEDED            = 400;
    public static final int NOT_LOGGED			    = 401;
    public static final int CONSENT_REJECTED        = 1022;
    public static final int ACCOUNT_INACTIVE        = 1023;
    public static final int INVALID_USERNAME_PASSWORD = 1028;

    /**
     * USER_ID here has a different value from TelemetryService.USER_ID, so the two keys are not
     * interchangeable on the same intent.
     */
    public static final String ACTION_STOP_TRIP = "stop_trip";
    public static final String ACTION_START_TRIP = "start_trip";
    public static final String ACTION_NEW_USER = "new_user";
    public static final String USER_ID   = "user_id";

    /**
     * TelemetryService receives TRIP_MANUAL_STARTED, TRIP_MANUAL_STOPPED and CHANGE_AUTOSTART, and
     * sends TRIP_AUTO_STARTED and TRIP_AUTO_STOPPED.
     */
    public static final String TRIP_MANUAL_STARTED = "com.quatador.intent.telemetry_trip_manual_started";
    public static final String TRIP_AUTO_STARTED = "com.quatador.intent.telemetry_trip_auto_started";

    public static final String TRIP_MANUAL_STOPPED = "com.quatador.intent.telemetry_trip_manual_stopped";
    public static final String TRIP_AUTO_STOPPED = "com.quatador.intent.telemetry_trip_auto_stopped";

    /**
     * Boolean extra key read from a CHANGE_AUTOSTART intent; TelemetryService treats a missing
     * extra as false.
     */
    public static final String AUTOSTART = "auto_start";
    public static final String CHANGE_AUTOSTART = "change_auto_start";


    public static final int SPLASH_DISPLAY_LENGTH   = 3000;
    public static final int READ_TIMEOUT			= 2 * 60000; // 2 minutes
    public static final int REQUEST_TIMEOUT			= 2 * 60000; // 2 minutes
    public static final int SYNC_INTERVAL			= 10000;

    public static final int DELAY_FOR_CHALLENGE_START = 86400000;

    public static final int BADGEDURATION      = 1000;


    public static String getVersion() {
        // With the values above this returns "1.0.1", in the order major, minor, build.
        return MAJOR_NUMBER + "." + MINOR_NUMBER + "." + BUILD_NUMBER;
    }
}
