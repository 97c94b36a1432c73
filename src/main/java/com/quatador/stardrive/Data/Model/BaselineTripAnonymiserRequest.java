package com.quatador.stardrive.Data.Model;

/**
 * Body of tripAnonymiser: a server trip id, or "all".
 */
public class BaselineTripAnonymiserRequest {

    private String trip;

    public void setTrip(String trip) {
        this.trip = trip;
    }
}
