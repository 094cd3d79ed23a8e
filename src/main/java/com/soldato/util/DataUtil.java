package com.soldato.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.google.gson.Gson;
import com.soldato.util.object.message.ChatManager;
import com.soldato.util.object.user.DeviceInfo;
import com.soldato.util.object.user.UserInfo;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Locally stored data: the session (the whole Cookie header value), the current user, the saved
 * login account and facts about this device.
 */
public class DataUtil {
    private static final String SPF_DATA = "soldato_data";
    private static final String KEY_SESSION = "session";
    private static final String KEY_USER_INFO = "user_info";

    private static final String SPF_USER_ACCOUNT = "user_account";
    private static final String KEY_USERNAME = "key_user_account_soldato_username";
    private static final String KEY_PASSWORD = "key_user_account_soldato_password";

    private static SharedPreferences getSpf(String file) {
        return App.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getSpfString(String file, String key, String defValue) {
        return getSpf(file).getString(key, defValue);
    }

    public static void setSpfString(String file, String key, String value) {
        getSpf(file).edit().putString(key, value).commit();
    }

    public static String getSession() {
        return getSpfString(SPF_DATA, KEY_SESSION, "");
    }

    public static void setSession(String session) {
        setSpfString(SPF_DATA, KEY_SESSION, session);
    }

    public static void clearSession() {
        getSpf(SPF_DATA).edit().remove(KEY_SESSION).commit();
    }

    /**
     * @return the stored user, or null when none is stored
     */
    public static UserInfo getUserInfo() {
        String json = getSpfString(SPF_DATA, KEY_USER_INFO, null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public static void setUserInfo(UserInfo userInfo) {
        setSpfString(SPF_DATA, KEY_USER_INFO, new Gson().toJson(userInfo));
    }

    public static void clearUserInfo() {
        getSpf(SPF_DATA).edit().remove(KEY_USER_INFO).commit();
    }

    /**
     * Forgets the account that LoginActivity saved, and a password that an older version saved.
     */
    public static void clearLoginInfo() {
        getSpf(SPF_USER_ACCOUNT).edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).commit();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName() {
        try {
            return App.getInstance().getPackageManager()
                    .getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fills the DeviceInfo singleton with this app's version, the Android version and the device
     * id; each cookie's name is the header name it is sent under.
     */
    public static DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.setAppVersion(new BasicClientCookie("appVersion", getVersionName()));
        deviceInfo.setAndroidVersion(new BasicClientCookie("androidVersion", Build.VERSION.RELEASE));
        deviceInfo.setDeviceId(new BasicClientCookie("deviceId", getDeviceId()));
        return deviceInfo;
    }

    /**
     * The chat client id is the uid of the stored user; null when no user is stored.
     */
    public static String getClientId() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.getUid();
    }

    public static AVIMClient getIMClient() {
        return ChatManager.getInstance().getImClient();
    }
}
