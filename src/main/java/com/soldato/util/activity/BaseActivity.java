/*
 * Lets several activities close together: each instance listens for a broadcast with action
 * "finish", and on receiving it stops the message polling service and finishes. Pressing Back
 * twice within two seconds sends that broadcast, closing every instance that still has its
 * receiver registered.
 */
package com.soldato.util.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.message.SoldatoMessage;

public class BaseActivity extends SubscribeActivity {
    private final String finishAction = "finish";
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(finishAction)) {
                stopPollingService();
                finish();
            }
        }
    };
    /**
     * Time of the last hint-showing Back press; starting at 0 makes the first press always show
     * the hint. Example: a second press 1500 ms later gives 1500 ≤ 2000 and sends the broadcast,
     * while one 2500 ms later shows the hint again.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(finishAction);
        // Paired with unregisterReceiver in onDestroy, so the two must stay matched.
        registerReceiver(finishReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, this.getString(R.string.one_more_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent();
                intent.setAction(finishAction);
                sendBroadcast(intent);
            }
            // Back never reaches super.onKeyDown, so the key alone does not close the activity;
            // closing happens through the broadcast.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void stopPollingService(){
        SoldatoMessage soldatoMessage = new SoldatoMessage(getApplicationContext());
        soldatoMessage.stopPollingService();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
