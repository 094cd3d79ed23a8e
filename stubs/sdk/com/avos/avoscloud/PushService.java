/*
 * Stand-in for the LeanCloud SDK's PushService. There is no push server here: it records the
 * activity that a push opens by default and the subscribed channels, which can be read back.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushService {
    private static Class<? extends Activity> defaultPushCallback;
    private static final Map<String, Class<? extends Activity>> subscriptions = new LinkedHashMap<>();

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        subscriptions.put(channel, cls);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        subscriptions.remove(channel);
    }

    public static synchronized Class<? extends Activity> getDefaultPushCallback() {
        return defaultPushCallback;
    }

    /**
     * @return channel -> activity a push on it opens
     */
    public static synchronized Map<String, Class<? extends Activity>> getSubscriptions() {
        return new LinkedHashMap<>(subscriptions);
    }
}
