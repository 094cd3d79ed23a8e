/*
 * Keeps one process-wide holder of three device cookies (app version, Android version and device
 * id), created lazily by getInstance. Callers set each cookie individually, and toList then
 * collects whichever ones are present.
 */
package com.soldato.util.object.user;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 设备信息保存类，单例
 *
 * Name:DeviceInfo
 */
public class DeviceInfo {

    private Cookie appVersion;

    private Cookie androidVersion;

    private Cookie deviceId;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public volatile static DeviceInfo instance = null;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public Cookie getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(Cookie appVersion) {
        this.appVersion = appVersion;
    }

    public Cookie getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(Cookie androidVersion) {
        this.androidVersion = androidVersion;
    }

    public Cookie getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Cookie deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Builds a fresh list on each call in a fixed order, skipping null cookies; with nothing set
     * it returns an empty list, not null.
     */
    public List<Cookie> toList() {
        List<Cookie> deviceList = new ArrayList<Cookie>();
        if (appVersion != null) {
            deviceList.add(appVersion);
        }
        if (androidVersion != null) {
            deviceList.add(androidVersion);
        }
        if (deviceId != null) {
            deviceList.add(deviceId);
        }

        return deviceList;
    }
}
