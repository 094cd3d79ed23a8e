/*
 * Collects the current user's activity lists, saved collection, ring alarms and notices for the
 * UI. The three act loaders each build a URL from two string resources and fetch a typed response
 * through NetworkProvider. Each then filters and labels the list and hands it to the caller's
 * OnFinishListener. The collection is read on an AsyncTask and delivered when that task completes,
 * while ring alarms and the deprecated notice overload return their lists directly. The Context
 * given at construction supplies every resource string and every provider used here.
 */
package com.soldato.util;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.soldato.R;
import com.soldato.center.AttendedActResponse;
import com.soldato.center.CreatedActResponse;
import com.soldato.center.InnerActResponse;
import com.soldato.message.FetchAllMsgResponse;
import com.soldato.message.SoldatoMessageProvider;
import com.soldato.util.alarm_collection.SoldatoAlarmProvider;
import com.soldato.util.alarm_collection.SoldatoCollectionProvider;
import com.soldato.util.network.HttpCallback;
import com.soldato.util.network.HttpRequestInfo;
import com.soldato.util.network.NetworkProvider;
import com.soldato.util.network.OnFinishListener;
import com.soldato.util.object.act.SoldatoActAlarmInfo;
import com.soldato.util.object.act.SoldatoActCenterInfo;
import com.soldato.util.object.message.UserInfoResponse;
import com.soldato.util.object.notice.SoldatoNoticeInfo;
import com.soldato.util.object.user.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserInfoProvider {
    private final String TAG = UserInfoProvider.class.getSimpleName();

    /**
     * Kept for the life of this object; resource strings and the collection, alarm and message
     * providers are all built from it, so it must be non-null before any loader runs.
     */
    private Context context;

    public UserInfoProvider(Context con) {
        context = con;
    }
    public void getCreateAct(final OnFinishListener<List<SoldatoActCenterInfo>> onSuccessListener) {
        // The address is host plus path, both from string resources, joined with no separator, so
        // any slash between them has to come from the strings themselves.
        String url = context.getString(R.string.WebServerHost)
                + context.getString(R.string.url_get_create_act);
        NetworkProvider networkProvider = new NetworkProvider();
        networkProvider.get(url, CreatedActResponse.class,
                new HttpCallback<CreatedActResponse>() {
                    @Override
                    public void onResult(CreatedActResponse createdActResponse) {
                        // acts with status 2 or 3 are dropped from the list
                        Iterator<SoldatoActCenterInfo> iterator = createdActResponse.getCreatedActs().iterator();
                        // Iterator.remove is used because removing from the list inside a for-each
                        // loop would throw ConcurrentModificationException. Example: statuses 1,
                        // 2, 4 leave 1 and 4, both tagged with the created label.
                        while (iterator.hasNext()) {
                            SoldatoActCenterInfo soldatoActCenterInfo = iterator.next();
                            if ((soldatoActCenterInfo.getStatus() == 2)
                                    || (soldatoActCenterInfo.getStatus() == 3))
                                iterator.remove();
                            else
                                soldatoActCenterInfo.setTypeStr(context.getString(R.string.center_create));
                        }
                        onSuccessListener.onFinish(createdActResponse.getCreatedActs());
                    }
                }, new HttpRequestInfo(true));
    }

    /**
     * Same flow as getCreateAct, but against the attend path and with the attend label; statuses 2
     * and 3 are removed the same way.
     */
    public void getAttendAct(
            final OnFinishListener<List<SoldatoActCenterInfo>> onSuccessListener) {
        String url = context.getString(R.string.WebServerHost)
                + context.getString(R.string.url_get_attend_act);
        NetworkProvider networkProvider = new NetworkProvider();
        networkProvider.get(url, AttendedActResponse.class,
                new HttpCallback<AttendedActResponse>() {
                    @Override
                    public void onResult(AttendedActResponse attendedActResponse) {
                        Iterator<SoldatoActCenterInfo> iterator = attendedActResponse.getAttendActs().iterator();
                        while (iterator.hasNext()) {
                            SoldatoActCenterInfo soldatoActCenterInfo = iterator.next();
                            if ((soldatoActCenterInfo.getStatus() == 2)
                                    || (soldatoActCenterInfo.getStatus() == 3))
                                iterator.remove();
                            else
                                soldatoActCenterInfo.setTypeStr(context.getString(R.string.center_attend));
                        }
                        onSuccessListener.onFinish(attendedActResponse.getAttendActs());
                    }
                }, new HttpRequestInfo(true));

    }

    /**
     * Same filtering and labelling with the inner label; this request is sent through the
     * NetworkProvider.get overload that takes no HttpRequestInfo.
     */
    public void getInnerAct(
            final OnFinishListener<List<SoldatoActCenterInfo>> onSuccessListener) {
        String url = context.getString(R.string.WebServerHost)
                + context.getString(R.string.url_get_inner_act);
        NetworkProvider networkProvider = new NetworkProvider();
        networkProvider.get(url, InnerActResponse.class,
                new HttpCallback<InnerActResponse>() {
                    @Override
                    public void onResult(InnerActResponse innerActResponse) {
                        Iterator<SoldatoActCenterInfo> iterator = innerActResponse.getActs().iterator();
                        while (iterator.hasNext()) {
                            SoldatoActCenterInfo soldatoActCenterInfo = iterator.next();
                            if ((soldatoActCenterInfo.getStatus() == 2)
                                    || (soldatoActCenterInfo.getStatus() == 3))
                                iterator.remove();
                            else
                                soldatoActCenterInfo.setTypeStr(context.getString(R.string.center_inner));
                        }
                        onSuccessListener.onFinish(innerActResponse.getActs());
                    }
                });
    }
    /**
     * Reads the locally saved collection off the main thread. doInBackground fetches it, and
     * onPostExecute, which AsyncTask runs on the UI thread, passes it to the listener; no status
     * filtering or labelling is applied.
     */
    public void getCollectAct(final OnFinishListener<List<SoldatoActCenterInfo>> onSuccessListener) {
        final SoldatoCollectionProvider actsProvider = new SoldatoCollectionProvider(context);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Starts empty and is replaced by the provider's result; this field carries the data
            // from the background step to onPostExecute.
            List<SoldatoActCenterInfo> collection = new ArrayList<SoldatoActCenterInfo>();

            @Override
            protected Void doInBackground(Void... params) {
                collection = actsProvider.getCollection();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onSuccessListener.onFinish(collection);
            }
        };
        task.execute();
    }
    /**
     * Runs on the caller's thread and returns the alarm provider's list as it comes, unlike the
     * callback-based loaders above.
     */
    public List<SoldatoActAlarmInfo> getRingAct() {
        SoldatoAlarmProvider alarmsProvider = new SoldatoAlarmProvider(context);
        return alarmsProvider.getRing();
    }

    /**
     * Fetches and then reads the result from the same provider; a null result becomes an empty
     * list, so callers can iterate without a null check.
     */
    @Deprecated
    public List<SoldatoNoticeInfo> getNotification(String status,String page,String type) {
        SoldatoMessageProvider messageProvider = new SoldatoMessageProvider(context);
        messageProvider.fetchAllMessage(status,page,type);
        return (messageProvider.getAllMessage() == null) ? new ArrayList<SoldatoNoticeInfo>() : messageProvider.getAllMessage();
    }
    /**
     * Requests one page of notices selected by status and type, then passes the list to listener;
     * request errors go to errorListener without passing through here.
     */
    public void getNotification(
            String status,String page,String type,
            final Response.Listener<List<SoldatoNoticeInfo> > listener,
            Response.ErrorListener errorListener){
        SoldatoMessageProvider messageProvider = new SoldatoMessageProvider(context);
        messageProvider.fetchAllMessage(status, page, type,new Response.Listener<FetchAllMsgResponse>() {
            @Override
            public void onResponse(FetchAllMsgResponse fetchAllMsgResponse) {
                List<SoldatoNoticeInfo> noticeInfos = fetchAllMsgResponse.getMessage().getNoticeList();
                UserInfo userInfo = DataUtil.getUserInfo();
                // Each notice in the page gets the same name and photo, taken from DataUtil's
                // current user, replacing whatever the response held.
                for(SoldatoNoticeInfo info:noticeInfos){
                    info.setUsername(userInfo.getUserName());
                    info.setUserAvatar(userInfo.getPhoto());
                }
                listener.onResponse(noticeInfos);
            }


        },errorListener);
    }


    /**
     * Static and needs no Context: the user detail URL ends with the given id, the profile is read
     * from the object SoldatoHttpClient.get returns, and the requested id is then written into the
     * resulting UserInfo.
     */
    public static UserInfo getUserInfoById(String id) {
        String url = "http://campus-events.example/index.php/api/v1/user/detail/pub2/" + id;
        SoldatoHttpClient httpclient = new SoldatoHttpClient(url, null);
        UserInfoResponse profile = httpclient.get(true,
                UserInfoResponse.class);
        UserInfo info = profile.getUserInfo();
        info.setUid(id);
        return info;
    }
}
