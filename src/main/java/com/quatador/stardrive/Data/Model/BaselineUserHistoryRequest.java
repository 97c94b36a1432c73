package com.quatador.stardrive.Data.Model;

/**
 * Body of getUserHistory for the events on or after startDate (yyyy-MM-dd).
 */
public class BaselineUserHistoryRequest {

    private String startDate;

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
