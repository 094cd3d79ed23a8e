package com.soldato.util.check.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldato.util.App;

/**
 * Reads the current network state.
 */
public class CheckNetwork {
    private Context context;

    public CheckNetwork() {
        this(App.getInstance());
    }

    public CheckNetwork(Context context) {
        this.context = context;
    }

    public static CheckNetwork getInstance(Context context) {
        return new CheckNetwork(context);
    }

    /**
     * @return 0 when not connected, otherwise the ConnectivityManager type of the active network
     * plus 1 (1 mobile, 2 wifi, ...)
     */
    public int getConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() + 1;
    }

    /**
     * Images are loaded only when there is a connection.
     */
    public boolean ifShowImage() {
        return getConnectionType() != 0;
    }
}
