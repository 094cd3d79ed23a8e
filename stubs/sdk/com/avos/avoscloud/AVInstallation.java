/*
 * Stand-in for the LeanCloud SDK's AVInstallation: this process's installation, with a generated
 * id. Saving records the channels subscribed through PushService at that moment.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AVInstallation {
    private static AVInstallation currentInstallation;

    private final String installationId = UUID.randomUUID().toString().replace("-", "");
    private List<String> savedChannels;

    public static synchronized AVInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new AVInstallation();
        }
        return currentInstallation;
    }

    public String getInstallationId() {
        return installationId;
    }

    /**
     * The callback runs on the calling thread's looper.
     */
    public void saveInBackground(final SaveCallback callback) {
        synchronized (this) {
            savedChannels = new ArrayList<>(PushService.getSubscriptions().keySet());
        }
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    /**
     * @return the channels recorded by the last save, or null if it was never saved
     */
    public synchronized List<String> getSavedChannels() {
        return savedChannels;
    }
}
