package com.quatador.stardrive.Data.Response;

/**
 * Answer of login and of the profile updates: the account signed in to.
 */
public class BaselineSuccessResponse {

    private String displayName;
    private String accountId;

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountId() {
        return accountId;
    }
}
