/*
 * Sends GET or POST requests through the shared VolleyClient queue and reports each one through an
 * HttpCallback: onStart runs before queueing, then onResult or onError, and onFinish runs after
 * either. The untyped path delivers the raw response string, and the typed path builds a
 * GsonRequest for the given class. Both copy the HttpRequestInfo params and headers into maps only
 * when Volley asks for them.
 */
package com.soldato.util.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/**
 * A class used to provide network services.
 */
public class NetworkProvider {
    /**
     * Holds the process-wide singleton, so every provider shares one queue and its disk cache.
     */
    private VolleyClient volleyClient;

    public NetworkProvider() {
        this.volleyClient = VolleyClient.getInstance();
    }

    /**
     * Overloads without an info argument send a fresh HttpRequestInfo, so the device-info headers
     * are still attached but no session cookie is.
     */
    public void get(String url, HttpCallback callback) {
        get(url, callback, new HttpRequestInfo());
    }

    public void get(String url, Class clazz, HttpCallback callback) {
        get(url, clazz, callback, new HttpRequestInfo());
    }

    public void get(String url, HttpCallback callback, HttpRequestInfo info) {
        // A null callback is replaced by the base HttpCallback, so the lifecycle calls never hit
        // null and errors are only logged.
        callback = callback == null ? new HttpCallback() : callback;
        sendRequest(Request.Method.GET, url, callback, info);
    }

    public void get(String url, Class clazz, HttpCallback callback, HttpRequestInfo info) {
        callback = callback == null ? new HttpCallback() : callback;
        sendRequest(Request.Method.GET, url, clazz, callback, info);
    }

    public void post(String url, HttpCallback callback) {
        post(url, callback, new HttpRequestInfo());
    }

    public void post(String url, Class clazz, HttpCallback callback) {
        post(url, clazz, callback, new HttpRequestInfo());
    }

    public void post(String url, HttpCallback callback, HttpRequestInfo info) {
        callback = callback == null ? new HttpCallback() : callback;
        sendRequest(Request.Method.POST, url, callback, info);
    }

    public void post(String url, Class clazz, HttpCallback callback, HttpRequestInfo info) {
        callback = callback == null ? new HttpCallback() : callback;
        sendRequest(Request.Method.POST, url, clazz, callback, info);
    }

    private void sendRequest(final int method,
                             String url,
                             final HttpCallback callback,
                             final HttpRequestInfo requestInfo) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // onFinish runs after onResult on success and after onError on failure, so cleanup
                // placed there runs once per request either way.
                callback.onResult(response);
                callback.onFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
                callback.onFinish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // 如果需要添加param，可以使用这种方式
                final Map<String, String> params = new HashMap<>();
                // The map is built only when Volley asks for the body, so it reflects the info's
                // params at that moment. Volley encodes params as a form body only for methods
                // that carry a body, such as POST, so a GET ignores them.
                for (final NameValuePair item : requestInfo.getParams()) {
                    params.put(item.getName(), item.getValue());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                // A later header with the same name replaces an earlier one; for example, if
                // device info supplied a Cookie header, the session Cookie added after it is the
                // one sent.
                for (final Header header : requestInfo.getHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }

                return headers;
            }
        };

        // Called before queueing, so it always comes before the result or error callback for this
        // request.
        callback.onStart();
        volleyClient.addRequest(request);
    }

    private <T> void sendRequest(int method,
                                 String url,
                                 final Class<T> clazz,
                                 final HttpCallback<T> callback,
                                 final HttpRequestInfo requestInfo) {
        // Follows the same flow as the string request, but clazz is passed to GsonRequest and the
        // listener receives a T. useCache(false) is applied before the request is queued.
        GsonRequest<T> request = new GsonRequest<T>(method, url, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onResult(response);
                callback.onFinish();
            }},
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
                callback.onFinish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // 如果需要添加param，可以使用这种方式
                final Map<String, String> params = new HashMap<>();
                for (final NameValuePair item : requestInfo.getParams()) {
                    params.put(item.getName(), item.getValue());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                for (final Header header : requestInfo.getHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }

                return headers;
            }
        }.useCache(false);

        callback.onStart();
        volleyClient.addRequest(request);
    }
}
