package com.quatador.stardrive.Data.Model;

/**
 * Answer of loginFacebook: the account the Facebook identity signed in to.
 */
public class BaselineExternalAppLoginResponse {

    private String display_name;
    private String accountId;

    public String getDisplay_name() {
        return display_name;
    }

    public String getAccountId() {
        return accountId;
    }
}
