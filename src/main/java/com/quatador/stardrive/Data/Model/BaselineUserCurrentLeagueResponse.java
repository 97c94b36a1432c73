package com.quatador.stardrive.Data.Model;

/**
 * The user's place in his current league.
 */
public class BaselineUserCurrentLeagueResponse {

    private UserContest userContest;
    private BaselineContestsResponse contest;

    public UserContest getUserContest() {
        return userContest;
    }

    public BaselineContestsResponse getContest() {
        return contest;
    }

    /**
     * A user's rank and points in a contest.
     */
    public static class UserContest {

        private int rank;
        private double userPoints;

        public int getRank() {
            return rank;
        }

        public double getUserPoints() {
            return userPoints;
        }
    }
}
