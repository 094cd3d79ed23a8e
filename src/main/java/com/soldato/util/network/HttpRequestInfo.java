/*
 * Gathers the form parameters and headers for one request. Construction adds the device-info
 * headers first and then, when useSession is set, a Cookie header carrying the stored session.
 * Later addParam and addHeader calls append to the same lists that NetworkProvider reads when
 * Volley asks for params and headers.
 */
package com.soldato.util.network;

import com.soldato.util.DataUtil;
import com.soldato.util.object.user.DeviceInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicHeader;

public class HttpRequestInfo {
    private boolean useSession;
    private List<NameValuePair> params;
    private List<Header> headers;

    public HttpRequestInfo() {
        this(false, null, null);
    }

    public HttpRequestInfo(boolean useSession) {
        this(useSession, null, null);
    }

    public HttpRequestInfo(List<NameValuePair> params, List<Header> headers) {
        this(false, params, headers);
    }

    public HttpRequestInfo(boolean useSession, List<NameValuePair> params, List<Header> headers) {
        this.useSession = useSession;

        // Lists passed in are kept, not copied, so the caller's own list receives every header
        // added here, and an unmodifiable list makes construction throw.
        this.params = params == null ? new LinkedList<NameValuePair>() : params;
        this.headers = headers == null ? new LinkedList<Header>() : headers;

        addDeviceInfo();
        if (useSession) addSessionCookie();
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    public void addParam(NameValuePair param) {
        params.add(param);
    }

    private void addDeviceInfo() {
        DeviceInfo deviceInfo = DataUtil.getDeviceInfo();

        // With no device info nothing is added; otherwise each cookie becomes a header with the
        // same name and value.
        if (deviceInfo != null) {
            for (Cookie c : deviceInfo.toList()) {
                headers.add(new BasicHeader(c.getName(), c.getValue()));
            }
        }
    }

    private void addSessionCookie() {
        headers.add(new BasicHeader("Cookie", DataUtil.getSession()));
    }
}
