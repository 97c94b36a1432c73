/*
 * Pairs a Trip with the section data of a sectioned list, so header rows and trip rows share one
 * type. isHeader holds whatever the caller passes, and nothing here ties it to whether a trip is
 * present.
 */
package com.quatador.stardrive.Data.Model;

public class TripSectionned {
    /**
     * Package-private, unlike the other fields, so code in the same package can read or replace it
     * without the accessors.
     */
    Trip trip;
    private int sectionManager;
    private int sectionFirstPosition;
    private boolean isHeader;
    private String sectionName;

    public TripSectionned(Trip trip, int sectionManager, int sectionFirstPosition, boolean isHeader, String sectionName) {
        this.trip = trip;
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
        this.isHeader = isHeader;
        this.sectionName = sectionName;
    }

    /**
     * Builds a row without a trip, so getTrip returns null until setTrip is called.
     */
    public TripSectionned(int sectionManager, int sectionFirstPosition, boolean isHeader, String sectionName) {
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
        this.isHeader = isHeader;
        this.sectionName = sectionName;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public int getSectionManager() {
        return sectionManager;
    }

    public void setSectionManager(int sectionManager) {
        this.sectionManager = sectionManager;
    }

    public int getSectionFirstPosition() {
        return sectionFirstPosition;
    }

    public void setSectionFirstPosition(int sectionFirstPosition) {
        this.sectionFirstPosition = sectionFirstPosition;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
