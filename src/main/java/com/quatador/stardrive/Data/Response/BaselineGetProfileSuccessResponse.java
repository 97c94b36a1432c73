/*
 * Unwraps the user object in getProfile's answer; Gson reads it from the key user.
 */
package com.quatador.stardrive.Data.Response;

import com.quatador.stardrive.Data.Model.BaselineUser;

/**
 * Answer of getProfile.
 */
public class BaselineGetProfileSuccessResponse {

    private BaselineUser user;

    public BaselineUser getBaselineUser() {
        return user;
    }
}
