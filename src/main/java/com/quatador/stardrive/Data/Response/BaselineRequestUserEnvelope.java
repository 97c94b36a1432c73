package com.quatador.stardrive.Data.Response;

import com.quatador.stardrive.Data.Model.BaselineUser;

/**
 * Body of login: the user, with his email and password.
 */
public class BaselineRequestUserEnvelope {

    private BaselineUser user;

    public BaselineRequestUserEnvelope(BaselineUser user) {
        this.user = user;
    }
}
