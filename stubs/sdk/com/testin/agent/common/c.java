/*
 * Stand-in for the Testin SDK's uploader (com.testin.agent.common.c): a(url, body, action,
 * timeout) POSTs the JSON body to the url, with the action in an "action" header and the
 * timeout in milliseconds, and returns the reply.
 */
package com.testin.agent.common;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class c {
    public HttpResponse a(String url, String body, String action, int timeout) throws IOException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpPost post = new HttpPost(url);
        post.setHeader("action", action);
        StringEntity entity = new StringEntity(body, "UTF-8");
        entity.setContentType("application/json; charset=UTF-8");
        post.setEntity(entity);
        return new DefaultHttpClient(params).execute(post);
    }
}
