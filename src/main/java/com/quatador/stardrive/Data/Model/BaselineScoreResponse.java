/*
 * Gson fills the private fields from the getScore answer's keys of the same names, and the getters
 * only expose them. A key missing from the answer leaves its field 0 or null. A score of 0 can
 * therefore mean a real zero or an absent key, and start and end come back as raw text that
 * callers must parse themselves.
 */
package com.quatador.stardrive.Data.Model;

/**
 * The user's aggregate scores over his trips.
 */
public class BaselineScoreResponse {

    private String start;
    private String end;
    private int scoreAcceleration;
    private int scoreBraking;
    private int scoreTurn;
    private int scoreSpeed;
    private int scoreAverage;
    private double distance;
    private int totalTripCount;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getScoreAcceleration() {
        return scoreAcceleration;
    }

    public int getScoreBraking() {
        return scoreBraking;
    }

    public int getScoreTurn() {
        return scoreTurn;
    }

    public int getScoreSpeed() {
        return scoreSpeed;
    }

    public int getScoreAverage() {
        return scoreAverage;
    }

    public double getDistance() {
        return distance;
    }

    public int getTotalTripCount() {
        return totalTripCount;
    }
}
