/*
 * Stand-in for the Testin SDK's network description (com.testin.agent.entry.h): P() gives the
 * active network's type and whether it is connected, as JSON.
 */
package com.testin.agent.entry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class h {
    private Context context;

    public h(Context context) {
        this.context = context;
    }

    public JSONObject P() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        Map<String, Object> network = new LinkedHashMap<>();
        network.put("type", info == null ? "none" : info.getTypeName());
        network.put("connected", info != null && info.isConnected());
        return new JSONObject(network);
    }
}
