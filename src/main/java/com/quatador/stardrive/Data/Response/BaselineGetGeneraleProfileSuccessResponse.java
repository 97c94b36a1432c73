package com.quatador.stardrive.Data.Response;

import com.quatador.stardrive.Data.Model.BaselineGeneralProfileResponse;

/**
 * The general profile: sent by setGeneralProfile, answered by getGeneralProfile with the
 * profile metadata that saveProfile stored.
 */
public class BaselineGetGeneraleProfileSuccessResponse {

    private BaselineGeneralProfileResponse generalProfile;
    private User user;

    public void setGeneralProfile(BaselineGeneralProfileResponse generalProfile) {
        this.generalProfile = generalProfile;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        private String metadata;

        public String getMetadata() {
            return metadata;
        }
    }
}
