/*
 * Stand-in for the Testin SDK's network check (com.testin.agent.utils.c): n(ctx) is true when a
 * network is connected, so a record can be uploaded.
 */
package com.testin.agent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class c {
    public static boolean n(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
