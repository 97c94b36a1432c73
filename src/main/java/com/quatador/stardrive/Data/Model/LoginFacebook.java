/*
 * Filled through its three setters and placed in BaselineExternalAppLoginRequest. Gson sends each
 * field under its own name, so renaming a field changes its JSON key.
 */
package com.quatador.stardrive.Data.Model;

/**
 * The Facebook identity sent to the external-app login.
 */
public class LoginFacebook {

    private String accessToken;
    private String facebookId;
    private String displayName;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
