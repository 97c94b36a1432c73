/*
 * Wraps one LoginFacebook identity under the JSON key login for loginFacebook.
 */
package com.quatador.stardrive.Data.Model;

/**
 * Body of loginFacebook.
 */
public class BaselineExternalAppLoginRequest {

    private LoginFacebook login;

    public void setLogin(LoginFacebook login) {
        this.login = login;
    }
}
