/*
 * Sends a Volley request, decodes the response body as text and turns it with Gson into an
 * instance of the given class, which goes to the success listener. Builder-style calls made before
 * the request runs choose whether the reply is cached with a fixed freshness window and whether
 * the stored session is sent as a Cookie header. parseNetworkResponse does the decoding, picks the
 * cache entry and turns any failure into a ParseError for the error listener.
 */
package com.soldato.util.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.soldato.util.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose JSON reply is parsed with Gson into clazz.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * How long a cached reply stays fresh when useCache(true) is set.
     */
    private static final int CACHE_TIME = 60 * 1000;

    /**
     * One Gson per request, used only by this request's parse.
     */
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Read in parseNetworkResponse to pick the cache parser, so it must be set before the response
     * is parsed.
     */
    private boolean useCache = false;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * When on, the reply is cached and stays fresh for CACHE_TIME.
     */
    public GsonRequest<T> useCache(boolean useCache) {
        this.useCache = useCache;
        // The flag and Volley's own shouldCache change together: the flag picks how freshness is
        // computed, while setShouldCache decides whether Volley stores the reply at all.
        setShouldCache(useCache);
        return this;
    }

    /**
     * Sends the stored session as the Cookie header.
     */
    public GsonRequest<T> useSession() {
        // Writes into the map that getHeaders hands to Volley, so a second call replaces the
        // Cookie value rather than adding another.
        headers.put("Cookie", DataUtil.getSession());
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 used when the header
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Cache.Entry entry = useCache ? CustomHttpCacheParser.parseCacheHeaders(response, CACHE_TIME)
                    : HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(gson.fromJson(json, clazz), entry);
        } catch (Exception e) {
            // Any exception from decoding or from Gson, such as malformed JSON, is caught here and
            // reported as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
