package com.soldato.util;

import android.app.Application;

/**
 * The Application named in the manifest. It keeps its instance so that classes without a context
 * of their own (DataUtil, ToastUtils, CheckNetwork, VolleyClient) can reach one.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new InitImageLoaderUtil(this).initImageLoader();
    }
}
