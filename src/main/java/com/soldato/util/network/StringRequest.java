/*
 * Extends Volley's StringRequest with an optional Cookie header that carries the stored session;
 * everything else is Volley's own behaviour.
 */
package com.soldato.util.network;

import com.android.volley.Response;
import com.soldato.util.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley's StringRequest that can send the stored session as its Cookie header.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {
    private final Map<String, String> headers = new HashMap<>();

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Stores the session under the Cookie key of the map that getHeaders returns, and returns this
     * so the call can be chained after the constructor.
     */
    public StringRequest useSession() {
        headers.put("Cookie", DataUtil.getSession());
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
