/*
 * One ranking row, built by the caller from points, rank and pseudo and only read afterwards. It
 * has no setters, so a change needs a new instance.
 */
package com.quatador.stardrive.Data.Model;

/**
 * One row of a contest ranking.
 */
public class LeaderboardUser {

    private double points;
    private int rank;
    private String pseudo;

    public LeaderboardUser(double points, int rank, String pseudo) {
        this.points = points;
        this.rank = rank;
        this.pseudo = pseudo;
    }

    public double getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    public String getPseudo() {
        return pseudo;
    }
}
