package com.quatador.stardrive.Data.Model;

/**
 * Body of getContestRanking: ranks startRange to endRange (from 1, both included) of a contest.
 */
public class BaselineContestRankingRequest {

    private String contestId;
    private int startRange;
    private int endRange;
    private boolean visibilityOption;

    public void setContestId(String contestId) {
        this.contestId = contestId;
    }

    public void setStartRange(int startRange) {
        this.startRange = startRange;
    }

    public void setEndRange(int endRange) {
        this.endRange = endRange;
    }

    public void setVisibilityOption(boolean visibilityOption) {
        this.visibilityOption = visibilityOption;
    }
}
