/*
 * Holds one contest as plain properties. Only some fields have setters, so a contest built locally
 * can fill id, name, distance, user counts and dates, while created, modified, status, noOfWinners
 * and pointsToQualify stay null or 0 on such an instance.
 */
package com.quatador.stardrive.Data.Model;

/**
 * A contest (league): sent by the server and kept as the local contest model.
 */
public class BaselineContestsResponse {

    private String id;
    /**
     * All four dates are kept as raw strings; this class neither parses nor compares them.
     */
    private String created;
    private String modified;
    private String status;
    private String contestName;
    /**
     * noOfWinners and pointsToQualify are read-only here, and no rule ties them to the user
     * counts.
     */
    private int noOfWinners;
    private int pointsToQualify;
    private float totalKms;
    private int totalUsers;
    private String startDate;
    /**
     * activeUsers and totalUsers are set independently; nothing here keeps activeUsers at or below
     * totalUsers.
     */
    private int activeUsers;
    private String endDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public String getStatus() {
        return status;
    }

    public String getContestName() {
        return contestName;
    }

    public void setContestName(String contestName) {
        this.contestName = contestName;
    }

    public int getNoOfWinners() {
        return noOfWinners;
    }

    public int getPointsToQualify() {
        return pointsToQualify;
    }

    public float getTotalKms() {
        return totalKms;
    }

    public void setTotalKms(float totalKms) {
        this.totalKms = totalKms;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(int activeUsers) {
        this.activeUsers = activeUsers;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
