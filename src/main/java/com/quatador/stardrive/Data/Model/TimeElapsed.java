package com.quatador.stardrive.Data.Model;

/**
 * A duration in whole hours and the minutes left over.
 */
public class TimeElapsed {

    private long hours;
    private long minutes;

    public long getHours() {
        return hours;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public long getMinutes() {
        return minutes;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }
}
