package com.soldato.message.push;

import android.app.Activity;
import android.os.Bundle;

import com.soldato.R;

/**
 * Activity that only shows the activity_soldato_push_callback2 layout and keeps no state.
 */
public class Callback2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_push_callback2);
    }
}
