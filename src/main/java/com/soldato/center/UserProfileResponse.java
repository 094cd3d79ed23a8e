package com.soldato.center;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.user.UserInfo;

/**
 * A Gson reply whose "user_profile" object maps to userProfile. error, msg and version come from
 * SoldatoHttpResponse.
 */
public class UserProfileResponse extends SoldatoHttpResponse {
    @SerializedName("user_profile")
    private UserInfo userProfile;

    public UserProfileResponse(){super();}

    public UserProfileResponse(Integer error, String msg, String version, UserInfo userProfile) {
        super(error, msg, version);
        this.userProfile = userProfile;
    }

    public UserInfo getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserInfo userProfile) {
        this.userProfile = userProfile;
    }
}
