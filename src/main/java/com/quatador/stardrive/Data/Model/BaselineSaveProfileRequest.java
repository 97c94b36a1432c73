package com.quatador.stardrive.Data.Model;

/**
 * Body of saveProfile: the profile metadata, a JSON text such as {"badgeCount":3}.
 */
public class BaselineSaveProfileRequest {

    private String param;

    public void setParam(String param) {
        this.param = param;
    }
}
