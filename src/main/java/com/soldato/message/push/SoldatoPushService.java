/*
 * Wraps the AVOS Cloud push calls for one Context: initPushService sets the callback activity,
 * joins the "public" channel and saves the installation, and registerPushService later sends that
 * installation id and the device id to the app's web server on a background thread.
 * getInstallationId refreshes the installationId field that the request URL reads, and the reply's
 * SoldatoPushInsInfo is kept in soldatoPushInsInfo.
 */
package com.soldato.message.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.soldato.R;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.object.push.SoldatoPushInsInfo;

public class SoldatoPushService {
    private String TAG = "SoldatoPushService";
    private Context context;
    private String installationId = "";
    private String teamResultJson = "";
    private String actResultJson = "";

    private SoldatoPushInsInfo soldatoPushInsInfo;

    public SoldatoPushService(Context context) {
        this.context = context;
    }


    /**
     * Order: the default callback opens SoldatoHomeActivity, then the device joins "public", then
     * the installation is saved in the background.
     */
    public void initPushService(){
        PushService.setDefaultPushCallback(context, SoldatoHomeActivity.class);
        subscribe("public");
        saveInstallationId();
    }




    /**
     * Returns at once; the library stores the installation later and calls done with any
     * AVException.
     */
    public void saveInstallationId(){

        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // 保存成功
                    String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
                }
            }
        });
    }

    /**
     * Reads the id anew on each call and also stores it in the field that registerPushService puts
     * into its URL.
     */
    public String getInstallationId() {
        installationId = AVInstallation.getCurrentInstallation().getInstallationId();
        return installationId;
    }

    public void subscribe(String channel) {
        PushService.subscribe(context, channel, SoldatoHomeActivity.class);
    }

    public void unsubscribe(String channel) {
        PushService.unsubscribe(context, channel);
        saveInstallationId();
    }

    public void registerPushService() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Run for its side effect on installationId, which the URL reads; otherwise the
                // empty initial value would be sent.
                getInstallationId();
                String deviceId = DataUtil.getDeviceId();
                String url = context.getResources().getString(R.string.WebServerHost)
                        + String.format(context.getResources().getString(R.string.url_push_register),
                        installationId + "&",deviceId);
                Log.i(TAG, "url == " + url);
                SoldatoHttpClient client = new SoldatoHttpClient(url, null);
                // Runs on the AsyncTask's background thread.
                PushInsResponse pushInsResponse= client.get(true, PushInsResponse.class);
                // Written from the background thread with no notice when done, so other threads
                // may still see null here.
                soldatoPushInsInfo = pushInsResponse.getPushInsInfo();

                return null;
            }
        }.execute();
    }

}
