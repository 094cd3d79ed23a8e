/*
 * Creates one shared OkHttpClient on the first call; the method is synchronized so concurrent
 * first calls get the same client.
 */
package com.soldato.util.network.retrofit;

import com.squareup.okhttp.OkHttpClient;

/**
 * The one OkHttpClient that Retrofit uses.
 */
public class OkHttpClientProvider {
    private static OkHttpClient client = null;

    public static synchronized OkHttpClient getInstance() {
        if (client == null)
            client = new OkHttpClient();

        return client;
    }
}
