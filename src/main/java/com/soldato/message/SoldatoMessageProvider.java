/*
 * Builds notice API URLs under WebServerHost plus "/api/v1/notice" and issues the requests. List
 * fetches either block and store the list in allMessage or go through Volley with the session
 * attached; the read, delete and read-by-type calls are blocking GETs whose replies are dropped.
 */
package com.soldato.message;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.network.GsonRequest;
import com.soldato.util.network.VolleyClient;
import com.soldato.util.object.notice.SoldatoNoticeInfo;

import java.util.List;

/**
 * 消息中心的数据: 获取通知列表, 设置已读和删除, 都带着session.
 */
public class SoldatoMessageProvider {
    private Context context;
    /**
     * Written only by the blocking fetch: it holds the list from the last call that returned a
     * message body, stays null until one does, and a failed call leaves the earlier value in
     * place.
     */
    private List<SoldatoNoticeInfo> allMessage;

    public SoldatoMessageProvider(Context con) {
        context = con;
    }

    private String getUrl(String path) {
        return context.getString(R.string.WebServerHost) + "/api/v1/notice" + path;
    }

    private String getListUrl(String status, String page, String type) {
        // For example status "0", page "2", type "0" gives host +
        // "/api/v1/notice?status=0&page=2&type=0"; the values are concatenated as given, without
        // encoding.
        return getUrl("?status=" + status + "&page=" + page + "&type=" + type);
    }

    /**
     * 阻塞获取, 结果由getAllMessage取得, 失败时为null
     */
    @Deprecated
    public void fetchAllMessage(String status, String page, String type) {
        // Null parameters, since everything the request needs is in the query string.
        SoldatoHttpClient client = new SoldatoHttpClient(getListUrl(status, page, type), null);
        FetchAllMsgResponse response = client.get(true, FetchAllMsgResponse.class);
        if (response != null && response.getMessage() != null) {
            allMessage = response.getMessage().getNoticeList();
        }
    }

    public List<SoldatoNoticeInfo> getAllMessage() {
        return allMessage;
    }

    public void fetchAllMessage(String status, String page, String type,
                                Response.Listener<FetchAllMsgResponse> listener,
                                Response.ErrorListener errorListener) {
        // The class passed in is the type the reply is parsed into before it reaches listener;
        // useSession attaches the session.
        Request<FetchAllMsgResponse> request = new GsonRequest<FetchAllMsgResponse>(Request.Method.GET,
                getListUrl(status, page, type), FetchAllMsgResponse.class, listener, errorListener)
                .useSession();
        VolleyClient.getInstance().addRequest(request);
    }

    /**
     * 以下三个都是阻塞请求, 结果不用
     */
    public void setMessageRead(String id) {
        // For example id "15" gives a GET on host + "/api/v1/notice/read/15"; it runs on the
        // caller's thread, which is why CmtMessageActivity relaxes StrictMode before calling it.
        new SoldatoHttpClient(getUrl("/read/" + id), null).get(true, SoldatoHttpResponse.class);
    }

    public void setMessageDeleted(String id) {
        new SoldatoHttpClient(getUrl("/delete/" + id), null).get(true, SoldatoHttpResponse.class);
    }

    public void setMessageTypeRead(String type) {
        new SoldatoHttpClient(getUrl("/read_type/" + type), null).get(true, SoldatoHttpResponse.class);
    }
}
