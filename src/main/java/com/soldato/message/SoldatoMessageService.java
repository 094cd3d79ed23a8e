/*
 * Started service that checks for unread notices once per start: onStartCommand spawns a worker
 * thread that sums the unread counts from the server, posts a notification opening
 * SoldatoHomeActivity when the sum is positive, and then stops the service.
 */
package com.soldato.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.activity.SoldatoHomeActivity;

/**
 * 由SoldatoMessage的定时器启动(action SOLDATO_MESSAGE_SERVICE), 每次查询未读消息数, 有则发通知.
 */
public class SoldatoMessageService extends Service {
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The HTTP call blocks, so it runs on its own thread rather than the main thread that
        // calls onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = getUnreadCount();
                if (count > 0) {
                    showNotification(count);
                }
                // stopSelf without a start id stops the service even if another start arrived
                // while this thread ran.
                stopSelf();
            }
        }).start();
        // Not sticky: a killed process does not bring the service back until the next start.
        return START_NOT_STICKY;
    }

    private int getUnreadCount() {
        String url = getString(R.string.WebServerHost) + "/api/v1/notice/unread";
        SoldatoHttpClient client = new SoldatoHttpClient(url, null);
        FetchUnreadMsgResponse response = client.get(true, FetchUnreadMsgResponse.class);
        int count = 0;
        // 未登录或无应答时不提示
        if (response != null && response.getError() == 0) {
            // Every entry's number is added, so entries of 2 and 3 give 5.
            for (FetchUnreadMsgResponse.LocalUnreadMsgInfo info : response.getMessageInfo().getMessages()) {
                count += info.getNumber();
            }
        }
        return count;
    }

    private void showNotification(int count) {
        Intent intent = new Intent(this, SoldatoHomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across runs.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("您有" + count + "条未读消息")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes each new notification replace the previous one instead of stacking.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
