/*
 * Activity that initializes the TestinAgent library with itself before showing the
 * activity_soldato_push_act_send_main layout, with no other behavior.
 */
package com.soldato.message.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.testin.agent.TestinAgent;
import com.soldato.R;

public class SoldatoPushActSendActivity extends Activity {
    private String TAG = "SoldatoPushActSendActivity";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        TestinAgent.init(this);
        setContentView(R.layout.activity_soldato_push_act_send_main);
    }



}
