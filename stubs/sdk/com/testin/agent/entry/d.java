/*
 * Stand-in for the Testin SDK's device description (com.testin.agent.entry.d): P() gives the
 * device's maker, model and Android version as JSON.
 */
package com.testin.agent.entry;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class d {
    public JSONObject P() {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("release", Build.VERSION.RELEASE);
        device.put("sdk", Build.VERSION.SDK_INT);
        return new JSONObject(device);
    }
}
