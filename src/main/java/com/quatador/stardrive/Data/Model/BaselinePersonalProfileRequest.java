package com.quatador.stardrive.Data.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of setPersonalProfile: the user's city, postal code and country, in the shape that
 * getPersonalProfile answers.
 */
public class BaselinePersonalProfileRequest {

    @SerializedName("PersonalProfile")
    private PersonalProfile personalProfile = new PersonalProfile();

    public BaselinePersonalProfileRequest(BaselineUser user) {
        personalProfile.city_name = user.getDepartement();
        personalProfile.postal_code = user.getZipCode();
        personalProfile.country = user.getCountry();
    }

    static class PersonalProfile {
        String city_name;
        String postal_code;
        String country;
    }
}
