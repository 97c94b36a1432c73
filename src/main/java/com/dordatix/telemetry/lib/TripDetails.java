/*
 * Holds a trip's status, ids, distance, score average, four counts, message and code; status
 * starts as UNKNOWN.
 */
package com.dordatix.telemetry.lib;

public class TripDetails {
    String status;
    String trip_id;
    String server_trip_id;
    String device_trip_id;
    Float distance;
    Float score_average;
    Integer hac_count;
    Integer hturn_count;
    Integer hbr_count;
    Integer hosp_count;
    String message;
    String code;

    public TripDetails() {
        status = "UNKNOWN";
    }
}
