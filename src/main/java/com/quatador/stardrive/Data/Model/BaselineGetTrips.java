package com.quatador.stardrive.Data.Model;

/**
 * Body of getTrips for the trips started on or after startDate (yyyy-MM-dd).
 */
public class BaselineGetTrips {

    private String startDate;

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
