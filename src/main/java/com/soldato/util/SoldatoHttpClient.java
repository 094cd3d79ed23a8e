package com.soldato.util;

import com.google.gson.Gson;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP client; call it off the main thread. The boolean of get and post says whether
 * the stored session (DataUtil.getSession()) is sent as the Cookie header. The JSON reply is
 * parsed with Gson; null is returned when the request or the parsing fails.
 */
public class SoldatoHttpClient {
    private String url;
    private List<NameValuePair> params;
    private List<Header> headers;
    private BasicCookieStore cookieStore = new BasicCookieStore();

    public SoldatoHttpClient(String url, List<NameValuePair> params) {
        this(url, params, null);
    }

    public SoldatoHttpClient(String url, List<NameValuePair> params, List<Header> headers) {
        this.url = url;
        this.params = params;
        this.headers = headers;
    }

    /**
     * The params go into the query string.
     */
    public <T> T get(boolean useSession, Class<T> clazz) {
        String getUrl = url;
        if (params != null) {
            getUrl += "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        return parse(execute(new HttpGet(getUrl), useSession), clazz);
    }

    /**
     * The params are sent as a UTF-8 form body.
     */
    public <T> T post(boolean useSession, Class<T> clazz) {
        return parse(post(useSession), clazz);
    }

    /**
     * @return the reply body, or null on failure
     */
    public String post(boolean useSession) {
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        return execute(request, useSession);
    }

    /**
     * @return the cookies set by the last reply
     */
    public List<Cookie> getCookies() {
        return new ArrayList<Cookie>(cookieStore.getCookies());
    }

    private String execute(HttpRequestBase request, boolean useSession) {
        if (useSession) {
            request.addHeader("Cookie", DataUtil.getSession());
        }
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        cookieStore.clear();
        DefaultHttpClient client = new DefaultHttpClient();
        client.setCookieStore(cookieStore);
        // Routes through the JVM's proxy settings (http.proxyHost, http.proxyPort).
        client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
        try {
            HttpResponse response = client.execute(request);
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private <T> T parse(String body, Class<T> clazz) {
        if (body == null) {
            return null;
        }
        try {
            return new Gson().fromJson(body, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
