/*
 * Pairs a user's contest entry, reusing the UserContest type of BaselineUserCurrentLeagueResponse,
 * with a user object carrying only a display name; both are read-only here.
 */
package com.quatador.stardrive.Data.Model;

/**
 * One ranked user of a contest.
 */
public class BaselineContestRankingResponse {

    private BaselineUserCurrentLeagueResponse.UserContest userContest;
    private User user;

    public BaselineUserCurrentLeagueResponse.UserContest getUserContest() {
        return userContest;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        private String displayName;

        public String getDisplayName() {
            return displayName;
        }
    }
}
