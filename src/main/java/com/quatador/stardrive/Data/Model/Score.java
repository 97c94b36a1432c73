/*
 * The four part scores and the global one are set one by one, and only global can be read back
 * here. Any field never set stays 0.
 */
package com.quatador.stardrive.Data.Model;

/**
 * The user's aggregate scores as stored locally.
 */
public class Score {

    private int acceleration;
    private int breakScore;
    private int turn;
    private int speed;
    private int global;

    public void setAcceleration(int acceleration) {
        this.acceleration = acceleration;
    }

    public void setBreakScore(int breakScore) {
        this.breakScore = breakScore;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getGlobal() {
        return global;
    }

    public void setGlobal(int global) {
        this.global = global;
    }
}
