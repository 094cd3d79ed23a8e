/*
 * Lazily creates one shared Volley request queue, backed by a 1 MB disk cache in the app cache
 * directory and an HttpURLConnection-based stack, and lets callers add requests to it.
 */
package com.soldato.util.network;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.soldato.util.App;

public class VolleyClient {
    private static VolleyClient client = null;
    private RequestQueue requestQueue = null;

    private VolleyClient() {
        requestQueue = getRequestQueue();
        // A queue built by hand dispatches nothing until start() launches its cache and network
        // threads.
        requestQueue.start();
    }

     /**
      * Synchronized so that concurrent first calls create and start only one queue.
      */
     public static synchronized VolleyClient getInstance() {
         if (client == null)
             client = new VolleyClient();

         return client;
     }

    private RequestQueue getRequestQueue() {
        // 1 MB disk cache
        Cache cache = new DiskBasedCache(App.getInstance().getCacheDir(), 1024 * 1024);

        Network network = new BasicNetwork(new HurlStack());

        return new RequestQueue(cache, network);
    }

    public <T> void addRequest(Request<T> req) {
        this.requestQueue.add(req);
    }
}
