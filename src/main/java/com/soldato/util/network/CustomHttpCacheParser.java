/*
 * Parses a Volley response's cache headers as usual, then overrides both expiry times so the entry
 * stays valid for a period the caller chooses.
 */
package com.soldato.util.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * To change cache time
 */
public class CustomHttpCacheParser extends HttpHeaderParser {

    /**
     *  set the preferred cache valid time
     * @param cacheTime (time milliseconds)
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response, int cacheTime) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            return null;
        } else {
            long now = System.currentTimeMillis();
            // For example, cacheTime 60000 makes the entry expire one minute after parsing;
            // because the parameter is an int, the period can be at most about 24.8 days.
            long softExpire = now + cacheTime;
            entry.softTtl = softExpire;
            entry.ttl = entry.softTtl;
        }

        return entry;
    }
}
