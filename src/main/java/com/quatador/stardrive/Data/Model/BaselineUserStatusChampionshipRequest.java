package com.quatador.stardrive.Data.Model;

/**
 * Whether the user takes part in the championship (1) or not (0); sent and received.
 */
public class BaselineUserStatusChampionshipRequest {

    private int championshipStatus;

    public int getChampionshipStatus() {
        return championshipStatus;
    }

    public void setChampionshipStatus(int championshipStatus) {
        this.championshipStatus = championshipStatus;
    }
}
