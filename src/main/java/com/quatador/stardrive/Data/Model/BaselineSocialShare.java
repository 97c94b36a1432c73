/*
 * Filled field by field through the setters, then posted whole by socialShare. Any field never set
 * stays null in the body Gson builds.
 */
package com.quatador.stardrive.Data.Model;

/**
 * Body of socialShare: what was shared, where and when.
 */
public class BaselineSocialShare {

    private String sharedOn;
    private String category;
    private String sharedData;
    /**
     * Time and date are separate strings in whatever format the caller passes; nothing here checks
     * or joins them.
     */
    private String time;
    private String date;

    public void setSharedOn(String sharedOn) {
        this.sharedOn = sharedOn;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSharedData(String sharedData) {
        this.sharedData = sharedData;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
