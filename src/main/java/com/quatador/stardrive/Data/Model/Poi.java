package com.quatador.stardrive.Data.Model;

/**
 * A point of interest on a trip's map (start, stop, hard acceleration or braking, speeding,
 * cornering). Stored as JSON in the trip row, so the field names are that JSON's keys.
 */
public class Poi {

    private String latitude;
    private String longitude;
    private String type;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
