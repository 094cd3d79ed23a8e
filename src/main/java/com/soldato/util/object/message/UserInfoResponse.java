package com.soldato.util.object.message;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.user.UserInfo;

/**
 * A Gson reply whose "user_info" object is a user's public profile.
 */
public class UserInfoResponse extends SoldatoHttpResponse {
    @SerializedName("user_info")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
